import com.briletor.applib.pgUserManage;

/**
 * A caller of pgUserManage with the database and domains on: adds a domain managed by one user,
 * two users under it, logs one in, prints what the lists give, then cleans up.
 * The database comes from the system properties db.host, db.name, db.user and db.pass.
 */
public class UserManageExample {

    static volatile int s_iResults = 0;

    public static void main(String[] args) throws Exception {
        pgUserManage um = new pgUserManage() {
            @Override
            protected void SqlUserManageResult(int iHandle, String sObject, int iParam, int iMethod, String sResult, String sParam) {
                s_iResults++;   // only the SQL thread writes it
            }
        };
        String sDomainDef = "(Item){(Domain){default.example}(Prio){1}(Opt){0}(Cmmt){default}}";
        String sLimit = "(1){(MaxUser){100}}(2){(MaxUser){1000}}";
        if (!um.Initialize(true, System.getProperty("db.host", "127.0.0.1"), System.getProperty("db.name", "applib_test"),
                System.getProperty("db.user", "applib"), System.getProperty("db.pass", "applib"),
                "example_user", "example_domain", sDomainDef, sLimit, true, 0, 0, 0)) {
            System.out.println("Initialize failed");
            return;
        }

        System.out.println("DomainAdd: " + um.DomainAdd("shop.example", 2, 0, "admin", "", "a shop", "", "", "", "", "",
                0, 0, "", "", "", ""));
        for (String sUser : new String[] {"alice@shop.example", "bob@shop.example"}) {
            System.out.println("UserAdd " + sUser + ": " + um.UserAdd(sUser, "secret", sUser, "", 0, "", "", 0, "",
                    "", "", "", "", "", "", ""));
        }
        System.out.println("OnlineLogin: " + um.OnlineLogin("alice@shop.example:pc1", "10.0.0.5:5000", "desktop", "1.0", "c1"));

        pgUserManage.UserInfo u = um.UserGetInfoAll("alice@shop.example");
        System.out.println("UserGetInfoAll: " + u.sUser + " domain=" + u.sDomain + " addr=" + u.sAddr
                + " logins=" + u.iLoginCount + " online=" + u.iOnline);
        for (pgUserManage.OnlineInfo o : um.OnlineList(0, 10)) {
            System.out.println("OnlineList: " + o.sPeer + " user=" + o.sUser + " addr=" + o.sAddr + " cluster=" + o.sCluster);
        }
        for (pgUserManage.UserInfo ui : um.UserList(0, 10, "admin")) {
            System.out.println("UserList(admin): " + ui.sUser + " domain=" + ui.sDomain + " online=" + ui.iOnline);
        }

        // Clean drops writes still queued, so wait until the database has answered them all.
        for (int iLast = -1; iLast != s_iResults;) {
            iLast = s_iResults;
            Thread.sleep(300);
        }
        um.Clean();
    }
}
