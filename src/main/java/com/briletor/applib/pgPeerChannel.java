/*
 * Stores and queries records that pair a user and a remote user with their login and channel
 * addresses in a MySQL table. Initialize creates the table if it is absent and then sets up a
 * SqlPeerChannel. Report, Query and CleanExpire build field/value strings and pass them to its
 * MessagePost with an insert, select or delete method and a CALLBACK_ value. SqlPeerChannel
 * overrides OnExeResult to forward to SqlPeerChannelResult, which is empty here so that a subclass
 * can override it. Report, Query and CleanExpire need a successful Initialize first.
 */
package com.briletor.applib;

import com.briletor.plugin.pgJNINode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pgPeerChannel
{
    /**
     * Passed to MessagePost with each request to tag it as a report insert, a user query or an
     * expiry delete.
     */
    public static final int  CALLBACK_Report  = 0;
    public static final int  CALLBACK_Query   = 1;
    public static final int  CALLBACK_Expire  = 2;

    /**
     * The table must exist before SqlPeerChannel is set up, so DBCreateTable runs first; any
     * failure returns false.
     */
    public boolean Initialize(String sURL, String sDBName, String sDBUser, String sDBPswd, String sTabPeerChannel)
    {
        try {
            if (!DBCreateTable(sURL, sDBName, sDBUser, sDBPswd, sTabPeerChannel)) {
                return false;
            }

            m_sqlPeerChannel = new SqlPeerChannel();
            if (!m_sqlPeerChannel.Initialize(sURL, sDBName, sDBUser, sDBPswd, 512)) {
                return false;
            }

            m_sTabPeerChannel = sTabPeerChannel;
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Once m_sqlPeerChannel is null, calling this again does nothing.
     */
    public void Clean()
    {
        if (m_sqlPeerChannel != null) {
            m_sqlPeerChannel.Clean();
            m_sqlPeerChannel = null;
        }
    }

    /**
     * Time is stamped here from getCurTime. The user names go through omlEncode, while the address
     * values are inserted as given. Returns false only when MessagePost does.
     */
    public boolean Report(String sUser, String sUserRemote, int iType, String sAddrLogin, String sAddrLoginRemote, String sAddrChannel, String sAddrChannelRemote)
    {
        String sTime = getCurTime();
        String sPri = "(Type)[I]{" + iType + "}"
                + "(Time){" + sTime + "}"
                + "(User){" + m_Node.omlEncode(sUser) + "}"
                + "(UserRemote){" + m_Node.omlEncode(sUserRemote) + "}"
                + "(AddrLogin){" + sAddrLogin + "}"
                + "(AddrLoginRemote){" + sAddrLoginRemote + "}"
                + "(AddrChannel){" + sAddrChannel + "}"
                + "(AddrChannelRemote){" + sAddrChannelRemote + "}";
        if (!m_sqlPeerChannel.MessagePost(pgUnsyncSql.METH_Insert, m_sTabPeerChannel, sPri, "", "", 0, 0, 0, CALLBACK_Report, "", "")) {
            return false;
        }
        return true;
    }

    public boolean Query(String sUser, int iStart, int iCount, int iCookie)
    {
        String sPriSel = "(Type){}(Time){}(User){}(UserRemote){}(AddrLogin){}(AddrLoginRemote){}(AddrChannel){}(AddrChannelRemote){}";
        // Matches rows where sUser is on either side, newest Time first.
        String sPriWhere = "(User){" + m_Node.omlEncode(sUser) + "}(){OR}(UserRemote){" + m_Node.omlEncode(sUser) + "}";
        String sPriOrderBy = "(Time){DESC}";
        int iRowStart = iStart;
        // A negative start becomes 0 and a count of zero or less becomes 1, so Query(u, -5, 0, c)
        // asks for row 0 only.
        if (iRowStart < 0) {
            iRowStart = 0;
        }
        int iRowCount = iCount;
        if (iRowCount <= 0) {
            iRowCount = 1;
        }
        if (!m_sqlPeerChannel.MessagePost(pgUnsyncSql.METH_Select, m_sTabPeerChannel, sPriSel,
                sPriWhere, sPriOrderBy, iRowStart, iRowCount,
                iCookie, CALLBACK_Query, "", sUser)) {
            return false;
        }
        return true;
    }

    public void CleanExpire(int iExpireDay)
    {
        try {
            Date dateExpire = new Date();
            // The cast to long comes before the multiplication; 30 days is 2,592,000,000 ms, which
            // is past the int maximum of 2,147,483,647.
            dateExpire.setTime(dateExpire.getTime() - (long)iExpireDay*24*60*60*1000);
            // The cutoff uses the same format as getCurTime, so it matches the stored Time text.
            // Its fixed-width, zero-padded fields make text order match time order.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
            String sTimeExpire = fmt.format(dateExpire);
            OutString("pgPeerChannel.CleanExpire" + ", Time=" + sTimeExpire);
            String sPriDelWhere = "(Time)[:<]{" + sTimeExpire + "}";
            if (!m_sqlPeerChannel.MessagePost(pgUnsyncSql.METH_Delete, m_sTabPeerChannel, "", sPriDelWhere, "", 0, 0, 0, CALLBACK_Expire, "", "")) {
                return;
            }

        } catch (Exception ex) {
            OutString("pgPeerChannel.CleanExpire: ex=" + ex.toString());
        }
    }

    private void OutString(String s)
    {
        System.out.println(s);
    }

    /**
     * Shared formatter used by getCurTime for every stored Time value.
     */
    static  SimpleDateFormat s_dateFmt = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
    public static String getCurTime()
    {
        try {
            return s_dateFmt.format(new Date());

        } catch (Exception ex) {
            return "";
        }
    }

    private pgJNINode m_Node = new pgJNINode();
    private String   m_sTabPeerChannel = "";

    /**
     * Loads the MySQL JDBC driver and connects. It creates the table only when the metadata lookup
     * finds no table by that name. Time is kept as text.
     */
    private boolean DBCreateTable(String sURL, String sDBName, String sDBUser, String sDBPswd, String sTabPeerChannel)
    {
        try {
            Class drvClass = Class.forName("com.mysql.jdbc.Driver");
            drvClass.newInstance();

            String sDBFullURL = "jdbc:mysql://" + sURL + "/" + sDBName;
            Connection dbConn = DriverManager.getConnection(sDBFullURL + "?autoReconnect=true&failOverReadOnly=false&initialTimeout=1&useSSL=false", sDBUser, sDBPswd);
            ResultSet res = dbConn.getMetaData().getTables(null, null, sTabPeerChannel, null);
            if (!res.next()) {
                String sCmdSQL = "CREATE table " + sTabPeerChannel
                        + " (Type INTEGER,Time VARCHAR(127),"
                        + "User VARCHAR(127),UserRemote VARCHAR(127),AddrLogin VARCHAR(127),"
                        + "AddrLoginRemote VARCHAR(127),AddrChannel VARCHAR(127),AddrChannelRemote VARCHAR(127));";
                Statement dbStmt = dbConn.createStatement();
                dbStmt.executeUpdate(sCmdSQL);
                dbStmt.close();
                OutString("pgPeerChannel.DBCreateTable: Create peer channel table success");
            }
            dbConn.close();
            dbConn = null;

            OutString("pgPeerChannel.DBCreateTable: success");
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    class SqlPeerChannel extends pgUnsyncSql
    {
        protected void OnExeResult(int iTaskType, String sExeResult, int iCookie, int iExeParam, String sTabName, String sQuery)
        {
            // iCookie and iExeParam swap places here to match SqlPeerChannelResult's parameter
            // order.
            SqlPeerChannelResult(iTaskType, sExeResult, iExeParam, iCookie, sTabName, sQuery);
        }
    }
    private SqlPeerChannel  m_sqlPeerChannel = null;
    /**
     * Empty hook; override it in a subclass to receive results.
     */
    protected void SqlPeerChannelResult(int iTaskType, String sExeResult, int iExeParam, int iCookie, String sTabName, String sQuery)
    {
    }
}
