/*
 * Runs SQL requests asynchronously: callers queue a SqlMsg with MessagePost into a bounded
 * LinkedList, and one worker thread started by Initialize takes the messages in order through
 * MessageGet. For each message the worker builds a prepared SELECT, INSERT, DELETE or UPDATE from
 * element lists read through m_Node, runs it on its own JDBC connection, and passes the result
 * string back through the overridable OnExeResult. The list is both the queue and the monitor that
 * posting callers and the worker share. Initialize must run before MessagePost, and Clean sets the
 * exit flag, wakes the worker and joins it; a failed connection is retried every 15 seconds.
 */
package com.briletor.applib;

import com.briletor.plugin.pgJNINode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * One instance owns one queue, one worker thread and one database connection; subclasses receive
 * results by overriding OnExeResult.
 */
public class pgUnsyncSql {
    //
    // 方法类型
    //
    public static final int METH_Select = 0;        // 查询记录
    /**
     * The METH_ values are the only codes MessageProc executes; any other code, such as the exit
     * message Clean posts, runs no SQL.
     */
    public static final int METH_Insert = 1;        // 插入记录
    public static final int METH_Delete = 2;        // 删除记录
    public static final int METH_Update = 3;        // 更新记录

    //
    // 输出信息.
    //
    public static void OutString(String sInfo) {
        System.out.println(sInfo);
    }

    /**
     * Reads the column as raw bytes and decodes them as UTF-8 here, so the text does not depend on
     * the driver's charset conversion. A SQL NULL and any read error both give "".
     */
    public static String getDBString(ResultSet rs,String sField) {
        try {
            byte []byData = rs.getBytes(sField);
            if (byData == null) {
                return "";
            }
            return new String(byData, "UTF8");
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Binds the string as UTF-8 bytes, matching how getDBString reads it back; a null sVal throws
     * inside the try and gives false.
     */
    public static boolean setDBString(PreparedStatement pstmt, int iPos, String sVal) {
        try {
            byte []byData = sVal.getBytes("UTF8");
            if (byData == null) {
                return false;
            }
            pstmt.setBytes(iPos, byData);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Used only on error paths, where the statement may be null or half used; close failures are
     * ignored so the original error stays the one logged.
     */
    private static void closeStmt(PreparedStatement pstmt) {
        try {
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (Exception ex) {

        }
    }

    //
    // SQL消息, 等待SQL线程处理.
    //
    class SqlMsg {
        /**
         * Non-static inner class, because the cookie comes from the owning instance's m_Random.
         */
        public int iCookie = 0;
        public int iMethod = METH_Select;
        public String sTable = "";
        public String sValueList = "";
        public String sMatchList = "";
        public String sOrder = "";
        public int iPos = 0;
        public int iSize = 0;
        public int iHandle = 0;
        public int iParam = 0;
        public String sObject = "";
        public String sParam = "";

        /**
         * Fields are stored as given; iHandle, iParam, sObject and sParam are handed back
         * unchanged to OnExeResult.
         */
        public SqlMsg(int iMeth, String sTab, String sValue, String sMatch, String sOrd, 
                      int iP1, int iP2, int iHan, int iParm, String sObj, String sParm) {
            iCookie = m_Random.nextInt();
            iMethod = iMeth;
            sTable = sTab;
            sValueList = sValue;
            sMatchList = sMatch;
            sOrder = sOrd;
            iPos = iP1;
            iSize = iP2;
            iHandle = iHan;
            iParam = iParm;
            sObject = sObj;
            sParam = sParm;
        }
    }

    //
    // SQL消息
    //
    private Random m_Random = new Random();         // Cookie生成
    /**
     * Used only on the worker thread to split and encode the element lists and result values.
     */
    private pgJNINode m_Node = new pgJNINode();     // 节点
    /**
     * Null until Initialize and again after Clean; while null, MessagePost throws inside its try
     * and returns false.
     */
    private LinkedList<SqlMsg> m_listMsg = null;    // 消息队列
    /**
     * Opened, used and closed only on the worker thread inside ThreadProc.
     */
    private Connection m_DBCnnt = null;             // 数据库连接
    /**
     * MessagePost rejects a message once the queue holds this many, so the default 0 (and 0 after
     * Clean) rejects every post.
     */
    private int m_iMaxQueSize = 0;                  // 最大消息队列
    private String m_sDBHost = "";                  // Host主机
    private String m_sDBName = "";                  // 数据库名字
    private String m_sDBUser = "";                  // 用户
    private String m_sDBPass = "";                  // 密码

    //
    // 功能  : 初始化.
    // 参数  : sDBHost    - 数据库主机名字
    //         sDBName    - 数据库名字
    //         sDBUser    - 数据库用户
    //         sDBPass    - 数据库密码
    //         iMaxQueSize- 最大消息数量, 然后消息会被遗弃.
    // 返回  : 成功返回true, 失败返回false.
    //
    public boolean Initialize(String sDBHost, String sDBName, String sDBUser, String sDBPass, int iMaxQueSize) {
        // The queue and connection settings are set before the thread starts, so the worker never
        // sees a null list or empty host.
        try {
            // 链表消息队列
            m_listMsg = new LinkedList<>();

            // 数据库信息
            m_sDBHost = sDBHost;
            m_sDBName = sDBName;
            m_sDBUser = sDBUser;
            m_sDBPass = sDBPass;
            m_iMaxQueSize = iMaxQueSize;

            // SQL启动线程.
            m_thread = new SqlThread();
            // If start throws, Clean runs with m_thread already set, and Initialize returns false.
            m_thread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            Clean();
            return false;
        }

        return true;
    }

    //
    // 功能  : 垃圾回收
    // 参数  : 无.
    // 返回  : 无.
    //
    public void Clean() {
        // Setting the flag before posting means the worker, once woken, returns from MessageProc
        // without running the posted message.
        try {
            // SQL线程清理.
            m_bThreadExit = true;
            // The post only exists to wake a worker blocked in MessageGet; it is queued only if
            // the queue is below m_iMaxQueSize.
            MessagePost(0xFFFF, "", "", "", "", 0, 0, 0, 0, "", "");      // 抛出退出消息
            if (m_thread != null) {
                // Waits for ThreadProc to finish, which may include the rest of a 15-second
                // reconnect sleep before the loop sees the flag.
                m_thread.join();
                m_thread = null;
            }

            // 数据库消息
            m_iMaxQueSize = 0;
            if (m_listMsg != null) {
                m_listMsg.clear();
                m_listMsg = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //
    // 功能  : 消息抛出到队列里面等待执行. 队列中没有消息的时候会自动通知被阻塞的线程.
    // 参数  : iMethod  - 方法, 请参考METH_XXX说明, 请在上面查找定义.
    //         sTable   - SQL语句表头.
    //         sValue   - SQL语句字段节点列表.
    //         sMatch   - SQL语句字段节点列表.
    //         sOrder   - 排序字段.
    //         iPos     - 当前记录全集的位置.
    //         iSize    - 页尺寸.
    //         iHandle  - 结果消息句柄, 由外部程序传入原样传出.
    //         iParam   - 参数, 外部程序传递参数, 原样传回.
    //         sObject  - 对象名字, 外部程序传递参数, 原样传回.
    //         sParam   - 参数, 外部程序传递参数, 原样传回.
    // 返回  : 正确返回true, 否则返回false.
    //
    public boolean MessagePost(int iMethod, String sTable, String sValueList, String sMatchList, 
                               String sOrder, int iPos, int iSize, 
                               int iHandle, int iParam, String sObject, String sParam) {
        try {
            boolean bRet = false;
            synchronized (m_listMsg) {
                // A full queue drops the new message: nothing is added and false is returned.
                if (m_listMsg.size() < m_iMaxQueSize) {
                    boolean bNeedNotify = false;
                    // Only the single worker waits, and only when the list is empty, so a notify
                    // is needed only on the change from empty to one message.
                    if (m_listMsg.size() <= 0) {
                        bNeedNotify = true;
                    }

                    m_listMsg.add(new SqlMsg(iMethod, sTable, sValueList, sMatchList, sOrder, iPos, iSize,
                                          iHandle, iParam, sObject, sParam));
                    if (bNeedNotify) {
                        m_listMsg.notify();
                    }

                    bRet = true;
                }
            }

            return bRet;
        } catch (Exception ex) {
            OutString("pgUnsyncSql.MessagePost, ex=" + ex.toString());
        }
        return false;
    }

    //
    // 功能  : 执行结果回调
    // 参数  : iMethod  - 方法, 请参考METH_XXX说明, 请在上面查找定义.
    //         sResult  - 大字符串-结果. 如果没有结果, 就是""个空串. 本次操作
    //                    有结果, 结果必定放到sResult里面, 既然空串也可能表示一
    //                    种意义. 用户自己判断是否成功和失败, 以及如何处理错误.
    //         iHandle  - 结果消息句柄, 由外部程序传入原样传出.
    //         iParam   - 参数, 外部程序传递参数, 原样传回.
    //         sObject  - 对象名字, 外部程序传递参数, 原样传回.
    //         sParam   - 参数, 外部程序传递参数, 原样传回.
    // 返回  : 无.
    //
    protected void OnExeResult(int iMethod, String sResult, 
                               int iHandle, int iParam, String sObject, String sParam) {
        // Runs on the worker thread, so an override that blocks delays every later message; it is
        // also called with "" for unknown method codes.
        OutString("pgUnsyncSql.OnExeResult, iMethod=" + iMethod + ", sResult=" + sResult);
    }

    //
    // 功能  : 消息获取.
    // 参数  : 无.
    // 返回  : 取到的消息, 没有消息或出错返回null.
    //
    private SqlMsg MessageGet() {
        // The wait sits inside the synchronized block because Object.wait requires holding the
        // list's monitor, and it releases it while waiting.
        try {
            SqlMsg Msg = null;
            synchronized (m_listMsg) {
                // Waits only when empty; a message already queued is taken at once without
                // waiting.
                if (m_listMsg.size() <= 0) {
                    m_listMsg.wait();
                }

                // A wake-up that finds the list still empty returns null, and MessageProc then
                // sleeps and calls again.
                if (m_listMsg.size() > 0) {
                    Msg = m_listMsg.removeFirst();
                }
            }

            return Msg;
        } catch (Exception ex) {
            OutString("pgUnsyncSql.MessageGet, ex=" + ex.toString());
        }
        return null;
    }

    //
    // 线程, 不断从消息队列里面获取消息执行.
    //
    Thread m_thread = null;
    /**
     * Volatile so the worker sees the value Clean sets from another thread.
     */
    volatile boolean m_bThreadExit = false;
    /**
     * Delegates to ThreadProc so the loop can use the outer instance's fields.
     */
    class SqlThread extends Thread {
        @Override
        public void run() {
            ThreadProc();
        }
    }

    //
    // 功能  : 消息线程
    // 参数  : 无.
    // 返回  : 无.
    //
    private void ThreadProc() {
        // Each pass opens a connection and processes messages; only a normal return from
        // MessageProc ends the loop with break, while an exception falls through to the 15-second
        // wait and the next pass.
        while (!m_bThreadExit) {
            try {
                // 连接数据库.
                Class.forName("com.mysql.jdbc.Driver").newInstance(); 
                String sURL = "jdbc:mysql://" + m_sDBHost + "/" + m_sDBName;
                m_DBCnnt = DriverManager.getConnection(sURL + 
                    "?autoReconnect=true&failOverReadOnly=false&initialTimeout=1&useSSL=false", 
                    m_sDBUser, m_sDBPass);

                // 消息处理
                MessageProc();

                // 关闭连接.
                m_DBCnnt.close();
                m_DBCnnt = null;
                // Skips the reconnect wait; the finally block still runs but finds the connection
                // already null.
                break;  // 正常退出.
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes a connection left open when connecting or message processing threw, so
                // the next pass starts fresh.
                if (m_DBCnnt != null) {
                    try {
                        m_DBCnnt.close();
                    } catch (Exception ex) {
                        OutString("pgUnsyncSql.ThreadProc, Database connect close. ex=" + ex.toString());
                    }
                    m_DBCnnt = null;
                }
            }

            // 等待重连.
            try {
                OutString("pgUnsyncSql.ThreadProc, Database reconnect after 15 seconds");
                // Messages posted during this wait stay queued and are processed after the next
                // connect.
                Thread.sleep(15000);
            } catch (Exception ex) {
                OutString("pgUnsyncSql.ThreadProc, sleep. ex=" + ex.toString());
            }
        }
    }

    //
    // 功能  : 消息处理.
    // 参数  : 无.
    // 返回  : 无.
    //
    private void MessageProc() {
        // Loops until the exit flag is seen; any exception from the SQL helpers is caught inside
        // them, so a failed statement does not end the loop.
        for (;;) {
            SqlMsg msg = MessageGet();

            // Checked after taking a message and before running it, so a message taken once Clean
            // has set the flag is dropped with no OnExeResult.
            if (m_bThreadExit) {
                return; // 退出线程
            }

            if (msg == null) {
                try {Thread.sleep(100);} catch (Exception ex) {
                    OutString("pgUnsyncSql.MessageProc, Thread.sleep ex=" + ex.toString());
                }
                continue;
            }

            // 执行消息
            String sResult = "";
            // SELECT uses all six statement fields; INSERT uses only the value list, DELETE the
            // match list and size, UPDATE the value and match lists.
            switch (msg.iMethod) {
                case METH_Select:
                    sResult = SqlSelect(msg.sTable, msg.sValueList, msg.sMatchList, msg.sOrder, msg.iPos, msg.iSize);
                    break;
                case METH_Insert:
                    sResult = SqlInsert(msg.sTable, msg.sValueList);
                    break;
                case METH_Delete:
                    sResult = SqlDelete(msg.sTable, msg.sMatchList, msg.iPos, msg.iSize);
                    break;
                case METH_Update:
                    sResult = SqlUpdate(msg.sTable, msg.sValueList, msg.sMatchList);
                    break;
                // Unknown codes leave sResult as "" and still report it.
                default:
            }

            // 抛出执行结果.
            OnExeResult(msg.iMethod, sResult, msg.iHandle, msg.iParam, msg.sObject, msg.sParam);
        }
    }

    //
    // 功能  : 查询记录
    // 参数  : sTable   - SQL语句表头.
    //         sValue   - SQL语句字段节点列表.
    //         sMatch   - SQL语句字段节点列表.
    //         sOrder   - 排序字段.
    //         iPos     - 当前记录全集的位置.
    //         iSize    - 页尺寸.
    // 返回  : 查询结果字符串, 出错返回"".
    //
    private String SqlSelect(String sTable, String sValueList, String sMatchList, String sOrder, int iPos, int iSize) {
        // Builds "SELECT fields FROM table [WHERE ...] [ORDER BY ...] [LIMIT pos, size]" and
        // returns every row as text, or "" on error, which looks the same as no rows.
        PreparedStatement Stmt = null;
        try {
            // 字段节点
            String sValue = "*";
            // Column names are kept so each row can be read back by name in the same order they
            // were selected.
            ArrayList<String> listField = new ArrayList<String>();
            int iField = 0;
            for (;; ++iField) {
                String sField = m_Node.omlGetEle(sValueList, "", 1, iField);
                if (sField.equals("")) {
                    break;
                }

                String sFieldName = m_Node.omlGetName(sField, "");
                // The first name replaces "*"; with no field elements the query selects "*" but
                // listField stays empty, so two rows give "(0){}(1){}".
                if (iField == 0) {
                    sValue = sFieldName;
                } else {
                    sValue += "," + sFieldName;
                }
                listField.add(sFieldName);
            }

            // 匹配节点
            String sMatch = "";
            ArrayList<String> listMatch = new ArrayList<String>();
            // Condition pieces are joined with no separator, so connectives such as AND must be
            // sent as nameless elements.
            for (int iMatch = 0;; ++iMatch) {
                String sMatchEle = m_Node.omlGetEle(sMatchList, "", 1, iMatch);
                if (sMatchEle.equals("")) {
                    break;
                }

                String sName = m_Node.omlGetName(sMatchEle, "");
                String sClass = m_Node.omlGetClass(sMatchEle, "");
                String sContent = m_Node.omlGetContent(sMatchEle, "");

                // A nameless element is copied raw with spaces around it; for example (a,"S","1"),
                // ("","","AND"), (b,"I","2") build "a=? AND b=2".
                if (sName.equals("")) {
                    sMatch += " " + sContent + " ";
                } else {
                    String sOpt = "";
                    String sOperator = "";
                    // The class is "option:operator"; without a colon the whole class is the
                    // option and the operator is "=", so "S:>=" on age gives "age>=?".
                    int iPos1 = sClass.indexOf(":");
                    if (iPos1 < 0) {
                        sOpt = sClass;
                        sOperator = "=";
                    } else {
                        sOpt = sClass.substring(0, iPos1);
                        sOperator = sClass.substring(iPos1 + 1);
                    }

                    // Option "I" places the content straight into the SQL text; any other option
                    // uses a placeholder and binds the content later.
                    if (sOpt.equals("I")) {
                        sMatch += sName + sOperator + sContent;
                    } else {
                        sMatch += sName + sOperator + "?";
                        listMatch.add(sContent);
                    }
                }
            }

            // 排序
            String sOrderCls = "";
            // Sort direction comes from the order element's content and defaults to ASC; a
            // nameless order element adds no ORDER BY.
            String sName = m_Node.omlGetName(sOrder, "");
            if (!sName.equals("")) {
                String sContent = m_Node.omlGetContent(sOrder, "");
                if (sContent.equals("")) {
                    sContent = "ASC";
                }
                sOrderCls = " ORDER BY " + sName + " " + sContent;
            }

            // 范围限定符
            String sScale = "";
            // Paging applies only when iSize is positive; iPos 20 and iSize 10 give " LIMIT 20,
            // 10", the 21st to 30th matching rows.
            if (iSize > 0) {
                sScale = " LIMIT " + iPos + ", " + iSize;
            }

            // 语句组织. 匹配列表为空时查询全部记录.
            String sPrepare = "SELECT " + sValue + " FROM " + sTable + (sMatch.equals("") ? "" : " WHERE " + sMatch) + sOrderCls + sScale + ";";

            // 参数设置
            Stmt = m_DBCnnt.prepareStatement(sPrepare);
            // Placeholders are bound from index 1 in the order their conditions were appended to
            // sMatch.
            for (int i = 0; i < listMatch.size(); ++i) {
                setDBString(Stmt, i + 1, listMatch.get(i));
            }

            // 执行查询
            int iAllRec = 0;
            // Rows are numbered from 0 in the order the database returns them.
            String sResult = "";
            ResultSet RetSet = Stmt.executeQuery();
            while (RetSet.next()) {
                sResult += "(" + iAllRec + "){";
                for (int i = 0; i < listField.size(); ++i) {
                    // Each value is passed through omlEncode before being wrapped, so a row with
                    // id 1 and name "abc" becomes "(0){(id){1}(name){abc}}" when encoding leaves
                    // them unchanged.
                    String sField = getDBString(RetSet, listField.get(i));
                    sResult += "(" + listField.get(i) + "){" + m_Node.omlEncode(sField) + "}";
                }
                sResult += "}";

                ++iAllRec;
            }
            RetSet.close();
            Stmt.close();

            return sResult;
        } catch (Exception ex) {
            OutString("pgUnsyncSql.SqlSelect: ex=" + ex.toString());
            closeStmt(Stmt);
        }
        return "";
    }

    //
    // 功能  : 插入记录
    // 参数  : sTable   - SQL语句表头.
    //         sValue   - SQL语句字段节点列表.
    // 返回  : 成功返回"1", 失败返回"0".
    //
    private String SqlInsert(String sTable, String sValueList) {
        // Builds "INSERT INTO table (names) VALUES(values)" from one value list; returns "1" when
        // executeUpdate does not throw, whatever the row count, and "0" otherwise.
        PreparedStatement Stmt = null;
        try {
            // 字段节点
            String sValue = "";
            String sValueLst = "";
            ArrayList<String> listMatch = new ArrayList<String>();

            // 组织语句
            for (int iValue = 0;; ++iValue) {
                // Names and values are appended in the same pass, so each column lines up with its
                // value.
                String sValueEle = m_Node.omlGetEle(sValueList, "", 1, iValue);
                if (sValueEle.equals("")) {
                    break;
                }

                String sName = m_Node.omlGetName(sValueEle, "");
                String sClass = m_Node.omlGetClass(sValueEle, "");
                String sContent = m_Node.omlGetContent(sValueEle, "");

                if (iValue > 0) {
                    sValue += ",";
                    sValueLst += ",";
                }
                sValue += sName;
                // Here the whole class is compared with "I", with no colon split: (name,"S","bob")
                // and (age,"I","3") give "(name,age) VALUES(?,3)" with "bob" bound.
                if (sClass.equals("I")) {
                    sValueLst += sContent;
                } else {
                    sValueLst += "?";
                    listMatch.add(sContent);
                }
            }

            // 语句组织.
            String sPrepare = "INSERT INTO " + sTable + " (" + sValue + ") VALUES(" + sValueLst + ");";

            // 参数设置
            Stmt = m_DBCnnt.prepareStatement(sPrepare);
            // Only the non-"I" values were replaced by placeholders, so they are bound in order
            // from index 1.
            for (int i = 0; i < listMatch.size(); ++i) {
                setDBString(Stmt, i + 1, listMatch.get(i));
            }

            // 执行查询
            Stmt.executeUpdate();
            Stmt.close();

            return "1";
        } catch (Exception ex) {
            OutString("pgUnsyncSql.SqlInsert: ex=" + ex.toString());
            closeStmt(Stmt);
        }
        return "0";
    }

    //
    // 功能  : 删除记录
    // 参数  : sTable   - SQL语句表头.
    //         sMatch   - SQL语句字段节点列表.
    //         iPos     - 当前记录全集的位置.
    //         iSize    - 页尺寸.
    // 返回  : 成功返回"1", 失败返回"0".
    //
    private String SqlDelete(String sTable, String sMatchList, int iPos, int iSize) {
        // The WHERE clause is always emitted, so sMatchList must yield at least one condition for
        // the statement to run; conditions are built exactly as in SqlSelect.
        PreparedStatement Stmt = null;
        try {
            // 匹配节点
            String sMatch = "";
            ArrayList<String> listMatch = new ArrayList<String>();
            for (int iMatch = 0;; ++iMatch) {
                String sMatchEle = m_Node.omlGetEle(sMatchList, "", 1, iMatch);
                if (sMatchEle.equals("")) {
                    break;
                }

                String sName = m_Node.omlGetName(sMatchEle, "");
                String sClass = m_Node.omlGetClass(sMatchEle, "");
                String sContent = m_Node.omlGetContent(sMatchEle, "");

                if (sName.equals("")) {
                    sMatch += " " + sContent + " ";
                } else {
                    String sOpt = "";
                    String sOperator = "";
                    int iPos1 = sClass.indexOf(":");
                    if (iPos1 < 0) {
                        sOpt = sClass;
                        sOperator = "=";
                    } else {
                        sOpt = sClass.substring(0, iPos1);
                        sOperator = sClass.substring(iPos1 + 1);
                    }

                    if (sOpt.equals("I")) {
                        sMatch += sName + sOperator + sContent;
                    } else {
                        sMatch += sName + sOperator + "?";
                        listMatch.add(sContent);
                    }
                }
            }

            // 范围限定符
            String sScale = "";
            // DELETE takes a row count only, so a positive iSize gives " LIMIT 10" for 10 and no
            // offset is applied.
            if (iSize > 0) {
                sScale = " LIMIT " + iSize;
            }

            // 语句组织.
            String sPrepare = "DELETE FROM " + sTable + " WHERE " + sMatch + sScale + ";";

            // 参数设置
            Stmt = m_DBCnnt.prepareStatement(sPrepare);
            for (int i = 0; i < listMatch.size(); ++i) {
                setDBString(Stmt, i + 1, listMatch.get(i));
            }

            // 执行查询
            Stmt.executeUpdate();
            Stmt.close();

            return "1";
        } catch (Exception ex) {
            OutString("pgUnsyncSql.SqlDelete: ex=" + ex.toString());
            closeStmt(Stmt);
        }
        return "0";
    }

    //
    // 功能  : 更新记录
    // 参数  : sTable   - SQL语句表头.
    //         sValue   - SQL语句字段节点列表.
    //         sMatch   - SQL语句字段节点列表.
    // 返回  : 成功返回"1", 失败返回"0".
    //
    private String SqlUpdate(String sTable, String sValueList, String sMatchList) {
        // Builds "UPDATE table SET ... WHERE ..." with the same value and match rules as SqlInsert
        // and SqlSelect; the WHERE is always emitted, so a match list is required.
        PreparedStatement Stmt = null;
        try {
            // 字段节点
            String sValue = "";
            ArrayList<String> listValue = new ArrayList<String>();
            // SET items are joined with commas, unlike the match pieces; a class of exactly "I"
            // inlines the value, anything else uses a placeholder.
            for (int iValue = 0;; ++iValue) {
                String sValueEle = m_Node.omlGetEle(sValueList, "", 1, iValue);
                if (sValueEle.equals("")) {
                    break;
                }

                String sName = m_Node.omlGetName(sValueEle, "");
                String sClass = m_Node.omlGetClass(sValueEle, "");
                String sContent = m_Node.omlGetContent(sValueEle, "");

                if (iValue > 0) {
                    sValue += ",";
                }

                if (sClass.equals("I")) {
                    sValue += sName + "=" + sContent;
                } else {
                    sValue += sName + "=?";
                    listValue.add(sContent);
                }
            }

            // 匹配节点
            String sMatch = "";
            ArrayList<String> listMatch = new ArrayList<String>();
            for (int iMatch = 0;; ++iMatch) {
                String sMatchEle = m_Node.omlGetEle(sMatchList, "", 1, iMatch);
                if (sMatchEle.equals("")) {
                    break;
                }

                String sName = m_Node.omlGetName(sMatchEle, "");
                String sClass = m_Node.omlGetClass(sMatchEle, "");
                String sContent = m_Node.omlGetContent(sMatchEle, "");

                if (sName.equals("")) {
                    sMatch += " " + sContent + " ";
                } else {
                    String sOpt = "";
                    String sOperator = "";
                    // A local iPos is declared here; this method has no iPos parameter, unlike
                    // SqlSelect and SqlDelete.
                    int iPos = sClass.indexOf(":");
                    if (iPos < 0) {
                        sOpt = sClass;
                        sOperator = "=";
                    } else {
                        sOpt = sClass.substring(0, iPos);
                        sOperator = sClass.substring(iPos + 1);
                    }

                    if (sOpt.equals("I")) {
                        sMatch += sName + sOperator + sContent;
                    } else {
                        sMatch += sName + sOperator + "?";
                        listMatch.add(sContent);
                    }
                }
            }

            // 语句组织.
            String sPrepare = "UPDATE " + sTable + " SET " + sValue + " WHERE " + sMatch + ";";

            // 参数设置
            Stmt = m_DBCnnt.prepareStatement(sPrepare);
            // SET placeholders appear before WHERE placeholders in the statement, so they take
            // indexes 1 to n first.
            for (int i = 0; i < listValue.size(); ++i) {
                setDBString(Stmt, i + 1, listValue.get(i));
            }
            // Match values continue after the SET values: with two SET placeholders the first
            // match value binds at index 3.
            for (int i = 0; i < listMatch.size(); ++i) {
                setDBString(Stmt, i + listValue.size() + 1, listMatch.get(i));
            }

            // 执行查询
            Stmt.executeUpdate();
            Stmt.close();

            return "1";
        } catch (Exception ex) {
            OutString("pgUnsyncSql.SqlUpdate: ex=" + ex.toString());
            closeStmt(Stmt);
        }
        return "0";
    }
}
