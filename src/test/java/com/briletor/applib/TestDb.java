package com.briletor.applib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** The README's MariaDB, from the system properties db.host, db.name, db.user and db.pass. */
public class TestDb {
    public static final String HOST = System.getProperty("db.host", "127.0.0.1");
    public static final String NAME = System.getProperty("db.name", "applib_test");
    public static final String USER = System.getProperty("db.user", "applib");
    public static final String PASS = System.getProperty("db.pass", "applib");

    public static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + NAME + "?useSSL=false", USER, PASS);
    }

    public static void exec(String sSql) throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute(sSql);
        }
    }

    /** The first column of the first row, "" when there is none. */
    public static String query(String sSql) throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sSql)) {
            return rs.next() ? rs.getString(1) : "";
        }
    }
}
