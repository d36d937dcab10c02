/*
 * Maps a numeric error code to a readable message by using the code as an index into a fixed
 * table; negative codes mean the result is still pending, and codes past the end of the table are
 * unknown.
 */
package com.briletor.applib;

/**
 * 列举错误代码的含义。
 *
 */
public class pgErrMsg {

    /**
     * The position in this table is the error code, so entries must not be reordered. For example,
     * code 2 gives "Bad parameter" and code 18 gives "The resouce is not exist", which are codes
     * that pgFileServer returns.
     */
    private static String[] errMessages = { 
        "Success (PG_ERR_Normal)",
        "System error (PG_ERR_System)",
        "Bad parameter (PG_ERR_BadParam)",
        "Bad class (PG_ERR_BadClass)",
        "Bad method (PG_ERR_BadMethod)",
        "Bad object (PG_ERR_BadObject)",
        "Bad status (PG_ERR_BadStatus)",
        "Bad file (PG_ERR_BadFile)",
        "Bad user (PG_ERR_BadUser)",
        "Bad pass (PG_ERR_BadPass)",
        "No login (PG_ERR_NoLogin)",
        "Network error (PG_ERR_Network)",
        "Timeout (PG_ERR_Timeout)",
        "Reject (PG_ERR_Reject)",
        "Busy (PG_ERR_Busy)",
        "The resouce is opened (PG_ERR_Opened)",
        "The resouce is closed (PG_ERR_Closed)",
        "The resouce is exist (PG_ERR_Exist)",
        "The resouce is not exist (PG_ERR_NoExist)",
        "Has no space (PG_ERR_NoSpace)",
        "Bad type (PG_ERR_BadType)",
        "Check error (PG_ERR_CheckErr)",
        "Bad server (PG_ERR_BadServer)",
        "Bad domain (PG_ERR_BadDomain)",
        "No data (PG_ERR_NoData)"
    };

    /**
     * 取得指定错误代码的错误信息。
     * @param iError 错误代码。
     * @return 错误信息。
     */
    public static String GetMsg(int iError) {
        // A negative value has no entry in the table and is reported as a pending result.
        if (iError < 0) {
            return "Waitting";
        }
        // This bounds check is what turns code 25 or higher into "Unknown".
        if (iError < errMessages.length) {
            return errMessages[iError];
        }
        return "Unknown";
    }
}
