/*
 * Tests pgUserManage against a real database reached through TestDb, checking in-memory state,
 * table rows and the write results the class reports later through SqlUserManageResult. Manage
 * captures each of those results in a queue, and tests wait on it with written() or next() before
 * reading a table, because a call can return before its row is written. setUp drops both tables
 * before each test, open() cleans any earlier instance and initializes a new one, and tearDown
 * cleans the last one. Calling open() twice in one test reloads from the tables written by the
 * first instance, which simulates a restart.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class pgUserManageTest {

    /**
     * Records every write result as "handle|object|param|method|result|param" in a blocking queue,
     * so a test can wait for results that arrive after the call that caused them has returned.
     */
    static class Manage extends pgUserManage {
        LinkedBlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();

        @Override
        protected void SqlUserManageResult(int iHandle, String sObject, int iParam, int iMethod, String sResult, String sParam) {
            m_queue.add(iHandle + "|" + sObject + "|" + iParam + "|" + iMethod + "|" + sResult + "|" + sParam);
        }

        String next() throws InterruptedException {
            // Waits at most ten seconds. "timeout" is returned instead of null so a missing result
            // fails the assert below with a readable message rather than a NullPointerException.
            String s = m_queue.poll(10, TimeUnit.SECONDS);
            return (s == null) ? "timeout" : s;
        }

        // Waits for iCount writes, each of which must have succeeded.
        void written(int iCount) throws InterruptedException {
            for (int i = 0; i < iCount; i++) {
                String s = next();
                // The suffix "|1|" needs result "1" and an empty sParam. The default callback, as
                // in "0||0|<insert>|1|", passes this check; a callback set with a non-empty sParam
                // would not.
                assertTrue(s, s.endsWith("|1|"));
            }
        }
    }

    private static final String TAB_USER = "t_um_user";
    private static final String TAB_DOMAIN = "t_um_domain";
    /**
     * Default domain in OML: def.com with priority 1, option 3 and comment "default". After open()
     * it is reported as the default, with DomainGetOpt giving 3.
     */
    private static final String DEF = "(Item){(Domain){def.com}(Prio){1}(Opt){3}(Cmmt){default}}";
    /**
     * Per-priority limits. Priority 1 allows 100 users and priority 2 allows 1000. A domain with
     * priority 2 therefore gets 1000 from DomainGetMaxUser, and priority 3 is not valid because it
     * is not listed.
     */
    private static final String LIMIT = "(1){(MaxUser){100}}(2){(MaxUser){1000}}";

    /**
     * Kept in a field so tearDown can clean whichever instance the test opened last.
     */
    private Manage m_um;

    @Before
    public void setUp() throws Exception {
        // Dropping both tables lets every test begin with none. Initialize must then create them,
        // and COUNT(*) checks see only rows from this test.
        TestDb.exec("DROP TABLE IF EXISTS " + TAB_USER);
        TestDb.exec("DROP TABLE IF EXISTS " + TAB_DOMAIN);
    }

    @After
    public void tearDown() {
        // Null when a test fails before calling open().
        if (m_um != null) {
            m_um.Clean();
        }
    }

    /**
     * bDBSave turns table writes on or off, and bDomain turns domain support on or off. When
     * bDomain is off, domain calls return 13 or null and users get an empty domain.
     */
    private Manage open(boolean bDBSave, boolean bDomain) {
        if (m_um != null) {
            m_um.Clean();
        }
        m_um = new Manage();
        assertTrue(m_um.Initialize(bDBSave, TestDb.HOST, TestDb.NAME, TestDb.USER, TestDb.PASS,
                TAB_USER, TAB_DOMAIN, DEF, LIMIT, bDomain, 0, 0, 0));
        return m_um;
    }

    private static int addDomain(pgUserManage um, String sDomain, int iPrio, String sMng) {
        // Passes empties and zeros for every other field and returns the error code. The tests
        // show 0 for success, 17 when the domain already exists and 13 when domains are off.
        return um.DomainAdd(sDomain, iPrio, 0, sMng, "", "", "", "", "", "", "", 0, 0, "", "", "", "");
    }

    private static int addUser(pgUserManage um, String sUser, String sStatus, String sAddr, String sCmmt) {
        // The password is always "pw", so reload tests can check it came back from the table.
        return um.UserAdd(sUser, "pw", "", sCmmt, 0, sStatus, sAddr, 0, "", "", "", "", "", "", "", "");
    }

    /**
     * Returns the query result as text, so tests compare counts as strings such as "0" and use ""
     * for no row.
     */
    private static String db(String sSql) throws Exception {
        return TestDb.query(sSql);
    }

    private static List<String> users(ArrayList<pgUserManage.UserInfo> list) {
        ArrayList<String> names = new ArrayList<String>();
        for (pgUserManage.UserInfo u : list) {
            // Every list result must carry an empty password, while UserGetInfoAll does return it
            // ("pw"); each list call in these tests goes through this check.
            assertEquals("", u.sPass);
            names.add(u.sUser);
        }
        return names;
    }

    private static List<String> peers(ArrayList<pgUserManage.OnlineInfo> list) {
        ArrayList<String> names = new ArrayList<String>();
        for (pgUserManage.OnlineInfo o : list) {
            names.add(o.sPeer);
        }
        return names;
    }

    private static List<String> domains(ArrayList<pgUserManage.DomainInfo> list) {
        ArrayList<String> names = new ArrayList<String>();
        for (pgUserManage.DomainInfo d : list) {
            names.add(d.sDomain);
        }
        return names;
    }

    @Test
    public void initializeCreatesTablesLoadsDefaultsAndSurvivesARestart() throws Exception {
        Manage um = open(true, true);
        assertEquals(TAB_USER, db("SHOW TABLES LIKE '" + TAB_USER + "'"));
        assertEquals(TAB_DOMAIN, db("SHOW TABLES LIKE '" + TAB_DOMAIN + "'"));
        assertTrue(um.DomainIsDef("def.com"));
        assertEquals(3, um.DomainGetOpt("def.com"));
        assertEquals(LIMIT, um.DomainGetLimitList());
        assertEquals(1000, um.DomainGetMaxUser(2));

        assertEquals(0, addDomain(um, "a.com", 2, "boss"));
        assertEquals(0, um.DomainSetInfo("a.com", pgUserManage.DOMAIN_FLD_Cmmt, "c(1){x}"));
        assertEquals(0, addUser(um, "u1@a.com", "", "", ""));
        assertEquals(0, um.UserSetInfo("u1@a.com", pgUserManage.USER_FLD_Email, "u1@mail"));
        // Five writes: the default domain inserted by Initialize, DomainAdd, DomainSetInfo,
        // UserAdd and UserSetInfo.
        um.written(5);
        assertTrue(um.Statistics().contains("ItemUsedSize=2"));

        // Cleans the first instance and loads users and domains back from the tables it wrote.
        um = open(true, true);
        List<String> loaded = domains(um.DomainList(0, 10));
        // Sorted because the order in which rows are loaded is not asserted.
        java.util.Collections.sort(loaded);
        assertEquals(Arrays.asList("a.com", "def.com"), loaded);
        pgUserManage.DomainInfo d = um.DomainGetInfoAll("a.com");
        assertEquals("boss", d.sMng);
        assertEquals("c(1){x}", d.sCmmt);
        assertEquals(2, d.iPrio);
        pgUserManage.UserInfo u = um.UserGetInfoAll("u1@a.com");
        assertEquals("pw", u.sPass);
        // Not passed to addUser; it comes from the part of the name after '@'.
        assertEquals("a.com", u.sDomain);
        assertEquals("u1@mail", u.sEmail);
        // The default domain was loaded, not written again.
        assertEquals(null, um.m_queue.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void domainsAreKeptFoundChangedAndSaved() throws Exception {
        Manage um = open(true, true);
        // Consumes the default domain insert, so each later written(1) lines up with exactly one
        // call.
        um.written(1);
        // Full form of DomainAdd; times are written as "YYYY-MM-DD,hh:mm:ss", with a comma between
        // date and time.
        assertEquals(0, um.DomainAdd("a.com", 2, 1, "boss", "ext", "cm", "par", "PC1", "sub.a",
                "2026-01-01,00:00:00", "2027-01-01,00:00:00", 1, 2, "in", "out", "cfg", "cl"));
        // A second add of the same name returns 17 and queues no write, so the next written(1) is
        // for the first add.
        assertEquals(17, addDomain(um, "a.com", 1, ""));
        um.written(1);
        assertEquals("sub.a", db("SELECT SubDNS FROM " + TAB_DOMAIN + " WHERE Domain='a.com'"));

        assertEquals("PC1", um.DomainGetInfo("a.com", pgUserManage.DOMAIN_FLD_PassCode).sValue);
        // 18 means no such domain; 2 means a field index out of range, both DOMAIN_FLD_Butt and 0.
        assertEquals(18, um.DomainGetInfo("x.com", pgUserManage.DOMAIN_FLD_Prio).iErr);
        assertEquals(2, um.DomainGetInfo("a.com", pgUserManage.DOMAIN_FLD_Butt).iErr);
        assertEquals(2, um.DomainSetInfo("a.com", 0, "x"));
        assertEquals(18, um.DomainSetInfo("x.com", pgUserManage.DOMAIN_FLD_Cmmt, "x"));

        assertEquals(0, um.DomainSetInfo("a.com", pgUserManage.DOMAIN_FLD_PassCode, "PC2"));
        um.written(1);
        assertEquals("PC2", db("SELECT PassCode FROM " + TAB_DOMAIN + " WHERE Domain='a.com'"));
        assertEquals("a.com", um.DomainGetByPassCode("PC2").sValue);
        // The old pass code no longer finds the domain, so the lookup follows the change and does
        // not keep the previous value.
        assertEquals(18, um.DomainGetByPassCode("PC1").iErr);
        assertEquals("a.com", um.DomainGetBySubDNS("sub.a").sValue);
        assertEquals("a.com", um.DomainGetByPrio(2).sValue);
        assertEquals(18, um.DomainGetByPrio(9).iErr);
        assertTrue(um.DomainCheckMng("a.com", "boss"));
        assertFalse(um.DomainCheckMng("a.com", "other"));
        assertEquals(2, um.DomainGetPrio("a.com"));
        // Missing domains give -1 for priority and 0 for max users. a.com has priority 2, which
        // maps through LIMIT to 1000.
        assertEquals(-1, um.DomainGetPrio("x.com"));
        assertEquals(1, um.DomainGetOpt("a.com"));
        assertEquals(1000, um.DomainGetMaxUser("a.com"));
        assertEquals(0, um.DomainGetMaxUser("x.com"));
        assertTrue(um.DomainValidLimitPrio(2));
        assertFalse(um.DomainValidLimitPrio(3));
        assertFalse(um.DomainIsDef("a.com"));

        // The wait below counts only DomainSetInfoAll, so this call is expected to change memory
        // without a queued write.
        assertEquals(0, um.DomainSetExpire("a.com", "2030-01-01,00:00:00", "2031-01-01,00:00:00"));
        assertEquals("2031-01-01,00:00:00", um.DomainGetInfoAll("a.com").sExpireEnd);
        assertEquals(18, um.DomainSetExpire("x.com", "", ""));

        // Also changes the priority from 2 to 1, which DomainGetInfoAll shows below.
        assertEquals(0, um.DomainSetInfoAll("a.com", 1, 0, "boss2", "", "cm2", "", "PC3", "", "", "", 0, 0, "", "", "", "cl2"));
        assertEquals(18, um.DomainSetInfoAll("x.com", 1, 0, "", "", "", "", "", "", "", "", 0, 0, "", "", "", ""));
        um.written(1);
        assertEquals("boss2", db("SELECT Mng FROM " + TAB_DOMAIN + " WHERE Domain='a.com'"));
        pgUserManage.DomainInfo d = um.DomainGetInfoAll("a.com");
        assertEquals("cl2", d.sCluster);
        assertEquals(1, d.iPrio);
        assertEquals(18, um.DomainGetInfoAll("x.com").iErr);

        assertEquals(0, um.DomainDelete("a.com"));
        um.written(1);
        assertFalse(um.DomainIsExist("a.com"));
        assertEquals("0", db("SELECT COUNT(*) FROM " + TAB_DOMAIN + " WHERE Domain='a.com'"));
    }

    @Test
    public void domainListsPageAndFilterByManager() {
        // No database here, so the lists are checked directly. The order is insertion order with
        // def.com first, arguments are (offset, count), and with a manager the offset applies
        // after filtering. For example, (1, 10, "boss") skips a.com and gives c.com.
        Manage um = open(false, true);
        addDomain(um, "a.com", 1, "boss");
        addDomain(um, "b.com", 1, "other");
        addDomain(um, "c.com", 1, "boss");
        assertEquals(Arrays.asList("def.com", "a.com", "b.com", "c.com"), domains(um.DomainList(0, 10)));
        assertEquals(Arrays.asList("a.com", "b.com"), domains(um.DomainList(1, 2)));
        assertEquals(Arrays.asList("a.com", "c.com"), domains(um.DomainList(0, 10, "boss")));
        assertEquals(Arrays.asList("a.com"), domains(um.DomainList(0, 1, "boss")));
        assertEquals(Arrays.asList("c.com"), domains(um.DomainList(1, 10, "boss")));
        // Same filter with the manager first: ("boss", 1, 10) skips a.com and gives c.com.
        assertEquals(Arrays.asList("a.com", "c.com"), um.DomainListNameByMng("boss", 0, 10));
        assertEquals(Arrays.asList("c.com"), um.DomainListNameByMng("boss", 1, 10));
    }

    @Test
    public void usersAreKeptChangedDeletedAndSaved() throws Exception {
        Manage um = open(true, true);
        um.written(1);
        // Full form of UserAdd; the domain is not an argument and is taken from the name.
        assertEquals(0, um.UserAdd("u1@a.com", "pw", "e1", "cm", 1, "ok", "1.2.3.4:5", 2, "cli", "ci", "cfg", "st",
                "home", "grp", "b", "e"));
        // A repeated name gives 17 and queues no write.
        assertEquals(17, addUser(um, "u1@a.com", "", "", ""));
        um.written(1);
        assertEquals("cli", db("SELECT Client FROM " + TAB_USER + " WHERE User='u1@a.com'"));

        assertEquals("pw", um.UserGetInfo("u1@a.com", pgUserManage.USER_FLD_Pass).sValue);
        assertEquals("a.com", um.UserGetInfo("u1@a.com", pgUserManage.USER_FLD_Domain).sValue);
        assertEquals(18, um.UserGetInfo("nobody", pgUserManage.USER_FLD_Pass).iErr);
        assertEquals(2, um.UserGetInfo("u1@a.com", pgUserManage.USER_FLD_Butt).iErr);
        assertEquals(2, um.UserSetInfo("u1@a.com", 0, "x"));
        assertEquals(18, um.UserSetInfo("nobody", pgUserManage.USER_FLD_Cmmt, "x"));
        // A field that is not saved is refused, and memory keeps the old value.
        assertEquals(2, um.UserSetInfo("u1@a.com", pgUserManage.USER_FLD_Domain, "b.com"));
        assertEquals("a.com", um.UserGetInfo("u1@a.com", pgUserManage.USER_FLD_Domain).sValue);

        assertEquals(0, um.UserSetInfo("u1@a.com", pgUserManage.USER_FLD_Cmmt, "cm2"));
        um.written(1);
        assertEquals("cm2", db("SELECT Cmmt FROM " + TAB_USER + " WHERE User='u1@a.com'"));

        // UserSetInfoAll leaves the domain alone, so it stays a.com below.
        assertEquals(0, um.UserSetInfoAll("u1@a.com", "pw2", "e2", "cm3", 4, "st2", "9.9.9.9:1", 3, "cli2", "ci2",
                "cfg2", "st2", "home2", "grp2", "b2", "e2"));
        assertEquals(18, um.UserSetInfoAll("nobody", "", "", "", 0, "", "", 0, "", "", "", "", "", "", "", ""));
        um.written(1);
        assertEquals("pw2", db("SELECT Pass FROM " + TAB_USER + " WHERE User='u1@a.com'"));
        pgUserManage.UserInfo u = um.UserGetInfoAll("u1@a.com");
        assertEquals("a.com", u.sDomain);
        assertEquals(4, u.iType);
        assertEquals(3, u.iNatType);
        assertEquals("grp2", u.sGroupList);
        assertEquals(18, um.UserGetInfoAll("nobody").iErr);

        assertTrue(um.UserIsExist("u1@a.com"));
        assertEquals(1, um.UserCountTotal());
        assertEquals(1, um.UserCountByDomain("a.com"));
        assertEquals(Arrays.asList("u1@a.com"), users(um.UserList(0, 10)));

        // The second delete gives 18 and queues nothing, so only one write is awaited.
        assertEquals(0, um.UserDelete("u1@a.com"));
        assertEquals(18, um.UserDelete("u1@a.com"));
        um.written(1);
        assertFalse(um.UserIsExist("u1@a.com"));
        assertEquals("0", db("SELECT COUNT(*) FROM " + TAB_USER));
    }

    @Test
    public void userListsPageAndTheirManagerFormsKeepOnlyManagedDomains() {
        // Each user logs in under session "<user>:p" from its stored address, so the online lists
        // below have entries. Users of a.com are managed by "boss"; b.com is not.
        Manage um = open(false, true);
        addDomain(um, "a.com", 1, "boss");
        addDomain(um, "b.com", 1, "other");
        addUser(um, "u1@a.com", "s1", "10.0.0.1:1", "vip one");
        addUser(um, "u2@b.com", "s1", "10.0.0.1:2", "vip two");
        addUser(um, "u3@a.com", "s1", "10.0.0.1:3", "vip three");
        for (String sUser : new String[] {"u1@a.com", "u2@b.com", "u3@a.com"}) {
            um.OnlineLogin(sUser + ":p", um.UserGetInfo(sUser, pgUserManage.USER_FLD_Addr).sValue, "", "", "");
        }
        List<String> managed = Arrays.asList("u1@a.com", "u3@a.com");

        assertEquals(Arrays.asList("u1@a.com", "u2@b.com", "u3@a.com"), users(um.UserList(0, 10)));
        assertEquals(Arrays.asList("u2@b.com"), users(um.UserList(1, 1)));
        // Manager forms keep only users whose domain is managed by the given name; paging then
        // counts within that result.
        assertEquals(managed, users(um.UserList(0, 10, "boss")));
        assertEquals(Arrays.asList("u3@a.com"), users(um.UserList(1, 10, "boss")));

        assertEquals(managed, users(um.UserListByDomain("a.com", 0, 10)));
        assertEquals(managed, users(um.UserListByDomain("a.com", 0, 10, "boss")));
        assertEquals("a.com", um.UserListByDomain("a.com", 0, 10, "boss").get(0).sDomain);
        assertEquals(0, um.UserListByDomain("b.com", 0, 10, "boss").size());

        assertEquals("a.com", um.UserListByStatus("s1", 0, 10).get(0).sDomain);
        // The offset counts over every match, so 1 skips u1 and leaves u2 and u3.
        assertEquals(Arrays.asList("u2@b.com", "u3@a.com"), users(um.UserListByStatus("s1", 1, 10)));
        assertEquals(managed, users(um.UserListByStatus("s1", 0, 10, "boss")));

        assertEquals(Arrays.asList("u2@b.com"), users(um.UserListIncludeUser("@b", 0, 10)));
        assertEquals(managed, users(um.UserListIncludeUser("u", 0, 10, "boss")));

        // Matches the address without its port; offset 2 skips u1 and u2.
        assertEquals(Arrays.asList("u3@a.com"), users(um.UserListByIP("10.0.0.1", 2, 10)));
        assertEquals(managed, users(um.UserListByIP("10.0.0.1", 0, 10, "boss")));

        assertEquals(Arrays.asList("u2@b.com"), users(um.UserListIncludeCmmt("two", 0, 10)));
        assertEquals(managed, users(um.UserListIncludeCmmt("vip", 0, 10, "boss")));
        assertEquals(Arrays.asList("u3@a.com"), users(um.UserListIncludeCmmt("vip", 1, 10, "boss")));

        assertEquals(managed, users(um.UserListOnline(0, 10, "boss")));
        // Logging out removes u1 from the online lists but not from the user lists.
        um.OnlineLogout("u1@a.com:p");
        assertEquals(Arrays.asList("u2@b.com", "u3@a.com"), users(um.UserListOnline(0, 10)));
        assertEquals(Arrays.asList("u3@a.com"), users(um.UserListOnline(0, 10, "boss")));
    }

    @Test
    public void cacheChangesStayInMemory() throws Exception {
        Manage um = open(true, true);
        um.written(1);
        assertEquals(0, um.UserAddCache("c1@a.com", "pw", "", "", 0, "", "", 0, "", "", "", "", "", "", "", ""));
        assertEquals(0, um.UserAddCache("c1@a.com", "pw2", "", "", 0, "", "", 0, "", "", "", "", "", "", "", ""));
        assertEquals(1, um.UserCountTotal());
        assertEquals("pw2", um.UserGetInfo("c1@a.com", pgUserManage.USER_FLD_Pass).sValue);
        assertEquals("a.com", um.UserGetInfo("c1@a.com", pgUserManage.USER_FLD_Domain).sValue);
        assertEquals(0, um.UserSetInfoCache("c1@a.com", pgUserManage.USER_FLD_Email, "e"));
        assertEquals("e", um.UserGetInfoAll("c1@a.com").sEmail);
        assertEquals(2, um.UserSetInfoCache("c1@a.com", 0, "x"));
        assertEquals(18, um.UserSetInfoCache("nobody", pgUserManage.USER_FLD_Email, "x"));
        assertEquals(0, um.UserDeleteCache("c1@a.com"));
        assertEquals(18, um.UserDeleteCache("c1@a.com"));
        assertEquals(0, um.UserAddCache("c2@a.com", "pw", "", "", 0, "", "", 0, "", "", "", "", "", "", "", ""));

        // Writes are done in order, so once this one is in, nothing before it was written.
        assertEquals(0, addUser(um, "w@a.com", "", "", ""));
        um.written(1);
        assertEquals("1", db("SELECT COUNT(*) FROM " + TAB_USER));
        assertEquals(2, um.UserCountTotal());
    }

    @Test
    public void onlineSessionsFollowLoginsAndReachTheUser() throws Exception {
        Manage um = open(true, true);
        addDomain(um, "a.com", 1, "boss");
        addUser(um, "u1@a.com", "", "", "");
        addUser(um, "u2@a.com", "", "", "");
        // Four writes: the default domain, a.com, u1 and u2.
        um.written(4);

        // A login queues one write, which updates the user row; LoginCount is then 1 in both
        // memory and the table.
        assertTrue(um.OnlineLogin("u1@a.com:pc", "1.1.1.1:10", "cli", "v1", "cl1"));
        um.written(1);
        pgUserManage.UserInfo u = um.UserGetInfoAll("u1@a.com");
        assertEquals("1.1.1.1:10", u.sAddr);
        assertEquals("cli", u.sClient);
        assertEquals(1, u.iLoginCount);
        assertFalse(u.sLoginTime.equals(""));
        assertEquals(1, u.iOnline);
        assertEquals("1", db("SELECT LoginCount FROM " + TAB_USER + " WHERE User='u1@a.com'"));

        // Logging in again on the same session replaces it rather than adding one. After three
        // logins for u1 (pc twice, then phone) LoginCount is 3, while the sessions are u1:pc,
        // u1:phone and u2:pc.
        assertTrue(um.OnlineLogin("u1@a.com:pc", "1.1.1.1:11", "cli2", "v2", "cl2"));
        assertTrue(um.OnlineLogin("u1@a.com:phone", "2.2.2.2:1", "mob", "v1", "cl1"));
        assertTrue(um.OnlineLogin("u2@a.com:pc", "3.3.3.3:1", "cli", "v1", "cl1"));
        um.written(3);
        assertEquals("3", db("SELECT LoginCount FROM " + TAB_USER + " WHERE User='u1@a.com'"));
        assertEquals(3, um.OnlineCount());
        assertEquals(2, um.OnlineCountByUser("u1@a.com"));

        assertEquals("1.1.1.1:11", um.OnlineGetInfo("u1@a.com:pc", pgUserManage.ONLINE_FLD_Addr));
        pgUserManage.OnlineInfo o = um.OnlineGetInfoAll("u1@a.com:pc");
        assertEquals("u1@a.com", o.sUser);
        assertEquals("a.com", o.sDomain);
        // The session holds the data of its latest login; its count is 2, the user's count at the
        // time u1:pc logged in again.
        assertEquals("v2", o.sVersion);
        assertEquals("cl2", o.sCluster);
        assertEquals(2, o.iLoginCount);
        assertEquals(18, um.OnlineGetInfoAll("x").iErr);

        // Session changes are passed on to the user record and queue one write each; NatType is
        // given as text and stored as the number 3.
        assertTrue(um.OnlineSetInfo("u1@a.com:pc", pgUserManage.ONLINE_FLD_Addr, "5.5.5.5:5"));
        assertTrue(um.OnlineSetInfo("u1@a.com:pc", pgUserManage.ONLINE_FLD_NatType, "3"));
        // Field 0 and an unknown session both fail without a write, so two writes are awaited.
        assertFalse(um.OnlineSetInfo("u1@a.com:pc", 0, "x"));
        assertFalse(um.OnlineSetInfo("x", pgUserManage.ONLINE_FLD_Addr, "x"));
        um.written(2);
        assertEquals("5.5.5.5:5", um.UserGetInfoAll("u1@a.com").sAddr);
        assertEquals(3, um.UserGetInfoAll("u1@a.com").iNatType);
        assertEquals("3", db("SELECT NatType FROM " + TAB_USER + " WHERE User='u1@a.com'"));

        List<String> all = Arrays.asList("u1@a.com:pc", "u1@a.com:phone", "u2@a.com:pc");
        assertEquals(all, peers(um.OnlineList(0, 10)));
        assertEquals(all, peers(um.OnlineList(0, 10, "boss")));
        assertEquals(all.subList(1, 3), peers(um.OnlineList(1, 10, "boss")));
        assertEquals(0, um.OnlineList(0, 10, "other").size());
        assertEquals(all.subList(0, 2), peers(um.OnlineList(pgUserManage.ONLINE_FLD_User, "u1@a.com", 0, 10)));
        // Only sessions whose cluster is "cl1" match. u1:pc moved to "cl2" when it logged in
        // again, which leaves phone and u2, and paging then applies.
        assertEquals(all.subList(1, 3), peers(um.OnlineList(pgUserManage.ONLINE_FLD_Cluster, "cl1", 0, 10, "boss")));
        assertEquals("cl2", um.OnlineList(0, 1).get(0).sCluster);
        assertTrue(um.OnlineCheck("u1@a.com:pc"));
        // Enumeration is by position in the session order used by OnlineList.
        assertEquals("u1@a.com:pc", um.OnlineEnumPeer(0));

        assertTrue(um.OnlineLogout("u1@a.com:pc"));
        assertFalse(um.OnlineLogout("u1@a.com:pc"));
        assertFalse(um.OnlineCheck("u1@a.com:pc"));
        // After the logout the remaining sessions move up one position.
        assertEquals(all.subList(1, 3), Arrays.asList(um.OnlineEnumPeer(0), um.OnlineEnumPeer(1)));
        // Removes every remaining session of u1 (only phone); a second call finds none and returns
        // false.
        assertTrue(um.OnlineLogoutByUser("u1@a.com"));
        assertFalse(um.OnlineLogoutByUser("u1@a.com"));
        // One write for the single logout and one for the logout by user.
        um.written(2);
        assertEquals(0, um.OnlineCountByUser("u1@a.com"));
        assertEquals(1, um.OnlineCount());
        assertEquals(0, um.UserGetInfoAll("u1@a.com").iOnline);
    }

    @Test
    public void writesReportWithTheCallbackThatWasSet() throws Exception {
        Manage um = open(true, true);
        // Initialize's insert of the default domain comes with the default callback values: handle
        // 0, empty object, param 0 and empty sParam.
        assertEquals("0||0|" + pgUnsyncSql.METH_Insert + "|1|", um.next());
        // The handle, param, object and sParam given here come back in every result that follows,
        // until SqlCallbackReset restores the defaults.
        assertTrue(um.SqlCallbackSet(7, 8, "obj", "par"));
        addUser(um, "u1@a.com", "", "", "");
        assertEquals("7|obj|8|" + pgUnsyncSql.METH_Insert + "|1|par", um.next());
        um.UserSetInfo("u1@a.com", pgUserManage.USER_FLD_Email, "e");
        assertEquals("7|obj|8|" + pgUnsyncSql.METH_Update + "|1|par", um.next());
        um.UserDelete("u1@a.com");
        assertEquals("7|obj|8|" + pgUnsyncSql.METH_Delete + "|1|par", um.next());
        um.SqlCallbackReset();
        addDomain(um, "a.com", 1, "");
        assertEquals("0||0|" + pgUnsyncSql.METH_Insert + "|1|", um.next());
    }

    // Without the database, and domain calls with domains off
    @Test
    public void memoryOnlyWritesNothingAndDomainCallsNeedDomainsOn() throws Exception {
        // Memory only: no table is created and no result is queued, yet every change, including
        // the login count, is kept in memory.
        Manage um = open(false, true);
        assertEquals("", db("SHOW TABLES LIKE '" + TAB_USER + "'"));
        assertEquals(0, addDomain(um, "a.com", 1, "boss"));
        assertEquals(0, addUser(um, "u1@a.com", "", "", ""));
        assertEquals(0, um.UserSetInfo("u1@a.com", pgUserManage.USER_FLD_Email, "e"));
        assertTrue(um.OnlineLogin("u1@a.com:pc", "1.1.1.1:1", "", "", ""));
        assertEquals("e", um.UserGetInfoAll("u1@a.com").sEmail);
        assertEquals(1, um.UserGetInfoAll("u1@a.com").iLoginCount);
        assertTrue(um.DomainIsExist("def.com"));
        // A short bounded wait; any queued result within it fails the test.
        assertNull(um.m_queue.poll(300, TimeUnit.MILLISECONDS));

        // A fresh memory-only instance starts empty, since nothing from the previous one was
        // written.
        um = open(false, false);
        assertFalse(um.UserIsExist("u1@a.com"));
        assertEquals(13, addDomain(um, "a.com", 1, "boss"));
        assertEquals(13, um.DomainDelete("a.com"));
        assertEquals(13, um.DomainSetInfo("a.com", pgUserManage.DOMAIN_FLD_Cmmt, "x"));
        assertEquals(13, um.DomainSetInfoAll("a.com", 1, 0, "", "", "", "", "", "", "", "", 0, 0, "", "", "", ""));
        assertEquals(13, um.DomainSetExpire("a.com", "", ""));
        assertNull(um.DomainGetInfo("def.com", pgUserManage.DOMAIN_FLD_Prio));
        assertNull(um.DomainList(0, 10));
        assertEquals(0, addUser(um, "u1@a.com", "", "", ""));
        // With domains off the user gets no domain from its name.
        assertEquals("", um.UserGetInfoAll("u1@a.com").sDomain);
        assertEquals("", db("SHOW TABLES LIKE '" + TAB_DOMAIN + "'"));
    }
}
