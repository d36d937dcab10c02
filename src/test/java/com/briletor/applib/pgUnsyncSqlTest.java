/*
 * Runs pgUnsyncSql against the test MariaDB on a fresh three-column table. Statements are posted
 * with MessagePost, and each result comes back later through OnExeResult, which the subclass
 * queues as method|handle|param|object|param|result. The tests check that handle, param and both
 * strings come back as posted, and what select, insert, update and delete return. They also check
 * that failures report 0 or an empty result, and that a full queue refuses posts.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class pgUnsyncSqlTest {

    static class Sql extends pgUnsyncSql {
        LinkedBlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();

        @Override
        protected void OnExeResult(int iMethod, String sResult, int iHandle, int iParam, String sObject, String sParam) {
            m_queue.add(iMethod + "|" + iHandle + "|" + iParam + "|" + sObject + "|" + sParam + "|" + sResult);
        }

        String next() throws InterruptedException {
            String s = m_queue.poll(10, TimeUnit.SECONDS);
            return (s == null) ? "timeout" : s;
        }
    }

    private static final String TABLE = "t_unsync_test";
    private Sql m_sql;

    @Before
    public void setUp() throws Exception {
        TestDb.exec("DROP TABLE IF EXISTS " + TABLE);
        TestDb.exec("CREATE TABLE " + TABLE + " (Name VARCHAR(64), Score INTEGER, Note VARCHAR(64))");
        m_sql = new Sql();
        // 64 is the queue limit; the last test shows its effect with a limit of 2.
        assertTrue(m_sql.Initialize(TestDb.HOST, TestDb.NAME, TestDb.USER, TestDb.PASS, 64));
    }

    @After
    public void tearDown() {
        m_sql.Clean();
    }

    private void insert(String sName, int iScore, String sNote) throws InterruptedException {
        // [I] marks Score as an integer, and the note is OML-encoded so the brackets in it
        // survive.
        String sValue = "(Name){" + sName + "}(Score)[I]{" + iScore + "}(Note){" + new com.briletor.plugin.pgJNINode().omlEncode(sNote) + "}";
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Insert, TABLE, sValue, "", "", 0, 0, 5, 6, "obj", "par"));
        // Method 1 is insert, and result 1 is success; handle 5, param 6 and both strings come
        // back as posted.
        assertEquals("1|5|6|obj|par|1", m_sql.next());
    }

    @Test
    public void insertSelectUpdateDeleteReportWithTheirPostedArguments() throws Exception {
        insert("a", 10, "x(y){z}");
        insert("b", 20, "");
        insert("c", 5, "");
        insert("d", 30, "");

        // Score=10 OR Score>'15', highest first, the second page of two.
        String sMatch = "(Score)[I]{10}(){OR}(Score)[:>]{15}";
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Select, TABLE, "(Name){}(Note){}", sMatch, "(Score){DESC}",
                1, 2, 7, 8, "sel", "p2"));
        // The match finds a(10), b(20) and d(30); sorted descending that is d, b, a, and start 1
        // with size 2 leaves b and a, with the note's brackets escaped in the result.
        assertEquals("0|7|8|sel|p2|(0){(Name){b}(Note){}}(1){(Name){a}(Note){x\\(y\\)\\{z\\}}}", m_sql.next());
        // An empty match list selects every row.
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Select, TABLE, "(Name){}", "", "(Score){ASC}", 0, 0, 7, 8, "", ""));
        // Ascending by score: c 5, a 10, b 20, d 30.
        assertEquals("0|7|8|||(0){(Name){c}}(1){(Name){a}}(2){(Name){b}}(3){(Name){d}}", m_sql.next());

        // With [I] the value goes in as an expression, so c's score of 5 becomes 6.
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Update, TABLE, "(Score)[I]{Score+1}(Note){up}", "(Name){c}",
                "", 0, 0, 1, 2, "", ""));
        assertEquals("3|1|2|||1", m_sql.next());
        assertEquals("6", TestDb.query("SELECT Score FROM " + TABLE + " WHERE Name='c'"));
        assertEquals("up", TestDb.query("SELECT Note FROM " + TABLE + " WHERE Name='c'"));

        // Score below 20 matches a and c; the result is 1 although two rows go, so it reports
        // success, not a row count.
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Delete, TABLE, "", "(Score)[I:<]{20}", "", 0, 0, 3, 4, "", ""));
        assertEquals("2|3|4|||1", m_sql.next());
        assertEquals("2", TestDb.query("SELECT COUNT(*) FROM " + TABLE));

        // With iSize, a delete removes at most iSize rows.
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Delete, TABLE, "", "(Score)[I:>]{0}", "", 0, 1, 3, 4, "", ""));
        assertEquals("2|3|4|||1", m_sql.next());
        // Only one of b and d was removed.
        assertEquals("1", TestDb.query("SELECT COUNT(*) FROM " + TABLE));
    }

    @Test
    public void failingStatementsReportFailure() throws Exception {
        // A missing table fails the insert with result 0.
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Insert, "t_unsync_missing", "(Name){a}", "", "", 0, 0, 1, 0, "", ""));
        assertEquals("1|1|0|||0", m_sql.next());
        // An unknown column fails the update the same way.
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Update, TABLE, "(Nope){a}", "(Name){a}", "", 0, 0, 2, 0, "", ""));
        assertEquals("3|2|0|||0", m_sql.next());
        assertTrue(m_sql.MessagePost(pgUnsyncSql.METH_Select, "t_unsync_missing", "(Name){}", "(Name){a}", "", 0, 0, 3, 0, "", ""));
        // A failing select reports an empty result rather than 0.
        assertEquals("0|3|0|||", m_sql.next());
    }

    @Test(timeout = 40000)
    public void queueLimitAndCleanWithoutAServer() throws InterruptedException {
        Sql sql = new Sql();
        // Nothing listens on port 1, so the SQL thread never takes a message off the queue.
        assertTrue(sql.Initialize("127.0.0.1:1", TestDb.NAME, TestDb.USER, TestDb.PASS, 2));
        // With a queue limit of 2 the first two posts are accepted and the third is refused.
        assertTrue(sql.MessagePost(pgUnsyncSql.METH_Insert, TABLE, "(Name){a}", "", "", 0, 0, 0, 0, "", ""));
        assertTrue(sql.MessagePost(pgUnsyncSql.METH_Insert, TABLE, "(Name){b}", "", "", 0, 0, 0, 0, "", ""));
        assertFalse(sql.MessagePost(pgUnsyncSql.METH_Insert, TABLE, "(Name){c}", "", "", 0, 0, 0, 0, "", ""));
        // Let the first connection fail, so that Clean finds the thread in its reconnect loop.
        Thread.sleep(4000);
        sql.Clean();
        // Clean returned, and neither queued post reported a result.
        assertEquals(0, sql.m_queue.size());
    }
}
