/*
 * Checks pgPeerChannel against the test MariaDB: Initialize creates the table, Report adds a row
 * per call, Query lists a user's rows and CleanExpire drops old ones. Each call answers
 * asynchronously through SqlPeerChannelResult, which the subclass queues as
 * type|param|cookie|query|result for next to take.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class pgPeerChannelTest {

    static class Channel extends pgPeerChannel {
        LinkedBlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();

        @Override
        protected void SqlPeerChannelResult(int iTaskType, String sExeResult, int iExeParam, int iCookie, String sTabName, String sQuery) {
            m_queue.add(iTaskType + "|" + iExeParam + "|" + iCookie + "|" + sQuery + "|" + sExeResult);
        }

        String next() throws InterruptedException {
            String s = m_queue.poll(10, TimeUnit.SECONDS);
            return (s == null) ? "timeout" : s;
        }
    }

    private static final String TABLE = "t_peer_channel_test";

    private static String row(String sTime, String sUser, String sRemote) {
        return "(0){(Time){" + sTime + "}(User){" + sUser + "}(UserRemote){" + sRemote + "}}";
    }

    @Test
    public void reportQueryAndCleanExpire() throws Exception {
        // The table is dropped first, so Initialize has to create it, which the count of 0 then
        // confirms.
        TestDb.exec("DROP TABLE IF EXISTS " + TABLE);
        Channel ch = new Channel();
        assertTrue(ch.Initialize(TestDb.HOST, TestDb.NAME, TestDb.USER, TestDb.PASS, TABLE));
        try {
            assertEquals("0", TestDb.query("SELECT COUNT(*) FROM " + TABLE));
            // An old row in which u1 is only the remote side, for Query and CleanExpire to find.
            TestDb.exec("INSERT INTO " + TABLE + " (Type, Time, User, UserRemote) VALUES (1, '2020-01-01,00:00:00', 'u4', 'u1')");

            assertTrue(ch.Report("u1", "u2", 1, "1.1.1.1:1", "2.2.2.2:2", "3.3.3.3:3", "4.4.4.4:4"));
            assertTrue(ch.Report("u2", "u3", 2, "", "", "", ""));
            for (int i = 0; i < 2; i++) {
                // Each Report answers with type 1 and result 1.
                assertEquals("1|0|0||1", ch.next());
            }
            // The stored time of u1's report, used to match the newest row below.
            String sNow = TestDb.query("SELECT Time FROM " + TABLE + " WHERE User='u1'");
            assertEquals("1.1.1.1:1", TestDb.query("SELECT AddrLogin FROM " + TABLE + " WHERE User='u1'"));

            // u1 stands on either side; the newest comes first.
            assertTrue(ch.Query("u1", 0, 10, 77));
            String sResult = ch.next();
            assertTrue(sResult, sResult.startsWith("0|" + pgPeerChannel.CALLBACK_Query + "|77|u1|(0){(Type){1}(Time){" + sNow
                    + "}(User){u1}(UserRemote){u2}"));
            assertTrue(sResult, sResult.contains("(1){(Type){1}(Time){2020-01-01,00:00:00}(User){u4}(UserRemote){u1}"));

            // Start 1 with size 1 yields only the second, older row.
            assertTrue(ch.Query("u1", 1, 1, 78));
            assertTrue(ch.next().startsWith("0|1|78|u1|(0){(Type){1}(Time){2020-01-01,00:00:00}"));

            // CleanExpire(30) removes the 2020 row for u4, keeps the two fresh reports and answers
            // with type 2.
            ch.CleanExpire(30);
            assertEquals("2|" + pgPeerChannel.CALLBACK_Expire + "|0||1", ch.next());
            assertEquals("2", TestDb.query("SELECT COUNT(*) FROM " + TABLE));
            assertEquals("", TestDb.query("SELECT User FROM " + TABLE + " WHERE User='u4'"));
        } finally {
            // Clean runs even when an assertion fails.
            ch.Clean();
        }
    }
}
