/*
 * Keeps domain, user and online-session records in three in-memory multi-key hashes (pgMultiHash).
 * It loads domains and users from MySQL tables at start, and mirrors changes back by posting
 * encoded field strings to an asynchronous SQL unit. Initialize must run first: it opens the JDBC
 * connection, builds the hashes and starts the SQL unit. It then loads the tables and, when domain
 * management is on, applies default domains and priority limits; Clean releases the same pieces in
 * reverse. Public methods find a record by a key field, read or write fields by index constants,
 * and return integer codes or holders carrying iErr. Methods filtered by manager page through the
 * plain lists 16 entries at a time and keep only entries whose domain that manager owns.
 */
package com.briletor.applib;

import com.briletor.plugin.pgJNINode;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 *  BrileTor 用户管理库，提供对用户信息的管理功能接口。
 *  <br>
 *  数据散列(Hash)化，同步到关系数据库执行数据的持久存储。初始化时将数据从关系数据库加载到内存
 *  中执行快速访问。
 *  <br>
 *
 */
public class pgUserManage {
    /**
     *  域名信息。
     */
    public class DomainInfo {
        /**
         *  错误码，定义见错误码列表 (ERROR CODE)。
         */
        public int iErr = 0;
        //  域名
        public String sDomain = "";
        //  域优先级
        public int iPrio = 0;
        //  域管理选项
        public int iOpt = 0;
        //  所属用户，管理本域的用户名。
        public String sMng = "";
        //  扩展所属用户。
        public String sMngExt = "";
        //  域名注释信息。
        public String sCmmt = "";
        //  扩展参数
        public String sParam = "";
        //  域名认证码
        public String sPassCode = "";
        //  子域名
        public String sSubDNS = "";
        //  到期开始时间，`2023-01-01,00:00:00` 格式字串。
        public String sExpireBegin = "";
        //  到期结束时间，`2023-01-01,00:00:00` 格式字串。
        public String sExpireEnd = "";
        //  进入访问控制模式。
        public int iAclModeIn = 0;
        //  输出访问控制模式。
        public int iAclModeOut = 0;
        //  进入访问控制列表。
        public String sAclListIn = "";
        //  输出访问控制列表。
        public String sAclListOut = "";
        //  域名配置
        public String sConfig = "";
        //  集群
        public String sCluster = "";
        /**
         *  初始化函数。
         */
        public DomainInfo() {}
        /**
         * DomainInfo
         *
         * @param sDomain - String
         * @param iPrio - int
         * @param iOpt - int
         * @param sMng - String
         * @param sMngExt - String
         * @param sCmmt - String
         * @param sParam - String
         * @param sPassCode - String
         * @param sSubDNS - String
         * @param sExpireBegin - String
         * @param sExpireEnd - String
         * @param iAclModeIn - int
         * @param iAclModeOut - int
         * @param sAclListIn - String
         * @param sAclListOut - String
         * @param sConfig - String
         * @param sCluster - String
         */
        public DomainInfo(String sDomain, int iPrio, int iOpt, String sMng, String sMngExt, String sCmmt, String sParam,
                String sPassCode, String sSubDNS, String sExpireBegin, String sExpireEnd, int iAclModeIn, int iAclModeOut,
                String sAclListIn, String sAclListOut, String sConfig, String sCluster) {
            // Copies every argument into the field of the same name. iErr stays at its default 0,
            // so a DomainInfo built this way, as DomainList does, reads as a successful result.
            this.sDomain = sDomain;
            this.iPrio = iPrio;
            this.iOpt = iOpt;
            this.sMng = sMng;
            this.sMngExt = sMngExt;
            this.sCmmt = sCmmt;
            this.sParam = sParam;
            this.sPassCode = sPassCode;
            this.sSubDNS = sSubDNS;
            this.sExpireBegin = sExpireBegin;
            this.sExpireEnd = sExpireEnd;
            this.iAclModeIn = iAclModeIn;
            this.iAclModeOut = iAclModeOut;
            this.sAclListIn = sAclListIn;
            this.sAclListOut = sAclListOut;
            this.sConfig = sConfig;
            this.sCluster = sCluster;
        }
    }
    /**
     *  用户信息。
     */
    public class UserInfo {
        /**
         * Result code for the lookup that filled this object. UserGetInfoAll leaves 0 after a
         * successful lookup and sets 18 when no user of that name is in the user hash.
         */
        public int iErr = 0;
        //  用户名
        public String sUser = "";
        //  用户认证码，登录服务器时认证匹配使用。
        public String sPass = "";
        //  用户所属域
        public String sDomain = "";
        //  邮件地址
        public String sEmail = "";
        //  用户备注说明。
        public String sCmmt = "";
        //  用户类型
        public int iType = 0;
        //  用户登录控制选项
        public String sStatus = "";
        //  用户最后一次登录时的地址
        public String sAddr = "";
        //  用户最后一次登录时的NAT类型
        public int iNatType = 0;
        //  用户最后一次登录的客户端
        public String sClient = "";
        //  用户账户注册时间
        public String sRegTime = "";
        //  用户最后一次登录的时间，"年-月-日,时:分:秒" 格式字串。
        public String sLoginTime = "";
        //  用户登录次数(累加),默认0
        public int iLoginCount = 0;
        //  本地登录信息
        public String sClientInfo = "";
        //  用户配置参数
        public String sConfig = "";
        //  用户存储信息，默认为""。
        public String sStore = "";
        //  智能家居 HomeID
        public String sHomeID = "";
        //  智能家居 分组列表
        public String sGroupList = "";
        //  到期开始时间，`2023-01-01,00:00:00` 格式字串。
        public String sExpireBegin = "";
        //  到期结束时间，`2023-01-01,00:00:00` 格式字串。
        public String sExpireEnd = "";
        //  在线状态
        public int iOnline = 0;
        /**
         *  初始化函数。
         */
        public UserInfo() {}
        /**
         * UserInfo
         *
         * @param sUser - String
         * @param sPass - String
         * @param sDomain - String
         * @param sEmail - String
         * @param sCmmt - String
         * @param iType - int
         * @param sStatus - String
         * @param sAddr - String
         * @param iNatType - int
         * @param sClient - String
         * @param sRegTime - String
         * @param sLoginTime - String
         * @param iLoginCount - int
         * @param sClientInfo - String
         * @param sConfig - String
         * @param sStore - String
         * @param sHomeID - String
         * @param sGroupList - String
         * @param sExpireBegin - String
         * @param sExpireEnd - String
         * @param iOnline - int
         */
        public UserInfo(String sUser, String sPass, String sDomain, String sEmail, String sCmmt,
                int iType, String sStatus, String sAddr, int iNatType, String sClient,
                String sRegTime, String sLoginTime, int iLoginCount, String sClientInfo,
                String sConfig, String sStore, String sHomeID, String sGroupList,
                String sExpireBegin, String sExpireEnd, int iOnline)
        {
            // Assigns each argument to the same-named field. The list methods call this with ""
            // for sPass, sConfig, sStore, sHomeID and sGroupList, so those stored values are not
            // handed out in list results.
            this.sUser = sUser;
            this.sPass = sPass;
            this.sDomain = sDomain;
            this.sEmail = sEmail;
            this.sCmmt = sCmmt;
            this.iType = iType;
            this.sStatus = sStatus;
            this.sAddr = sAddr;
            this.iNatType = iNatType;
            this.sClient = sClient;
            this.sRegTime = sRegTime;
            this.sLoginTime = sLoginTime;
            this.iLoginCount = iLoginCount;
            this.sClientInfo = sClientInfo;
            this.sConfig = sConfig;
            this.sStore = sStore;
            this.sHomeID = sHomeID;
            this.sGroupList = sGroupList;
            this.sExpireBegin = sExpireBegin;
            this.sExpireEnd = sExpireEnd;
            // iOnline is stored as given. The list methods pass the number of online entries found
            // for the user, while UserGetInfoAll writes only 0 or 1.
            this.iOnline = iOnline;
        }
    }
    /**
     *  在线状态信息。
     */
    public class OnlineInfo {
        /**
         * Set to 18 by OnlineGetInfoAll when no online entry has the requested peer id, and to 0
         * after a successful lookup.
         */
        public int iErr = 0;
        //  用户标识
        public String sPeer = "";
        //  用户名
        public String sUser = "";
        //  域名
        public String sDomain = "";
        //  客户端登录后的地址
        public String sAddr = "";
        //  客户端
        public String sClient = "";
        //  客户端登录的时间，"年-月-日,时:分:秒" 格式字串。
        public String sLoginTime = "";
        //  累计登录次数，默认0。
        public int iLoginCount = 0;
        //  版本号
        public String sVersion = "";
        //  NAT类型
        public int iNatType = 0;
        //  集群
        public String sCluster = "";
        /**
         * Empty holder that OnlineGetInfoAll fills field by field after finding the entry.
         */
        public OnlineInfo() {}
        /**
         * Used by the OnlineList overloads, which read each value from the online hash and parse
         * the login count and NAT type with ParseInt, defaulting to 0.
         */
        public OnlineInfo(String sPeer, String sUser, String sDomain, String sAddr, String sClient,
                String sLoginTime, int iLoginCount, String sVersion, int iNatType, String sCluster)
        {
            // Plain one-to-one copy of the arguments; iErr keeps its default 0.
            this.sPeer = sPeer;
            this.sUser = sUser;
            this.sDomain = sDomain;
            this.sAddr = sAddr;
            this.sClient = sClient;
            this.sLoginTime = sLoginTime;
            this.iLoginCount = iLoginCount;
            this.sVersion = sVersion;
            this.iNatType = iNatType;
            this.sCluster = sCluster;
        }
    }

    /**
     *  域名字段，DomainGetInfo / DomainSetInfo 函数使用。
     */
    public static final int DOMAIN_FLD_Domain = 0;      //  域名
    /**
     * Each DOMAIN_FLD value is the index of that column in the String[] rows that DomainAdd,
     * DomainSetInfoAll and DomainLoadToHash build and that GetAll returns. The constants and those
     * array orders must stay in step. Prio is kept as decimal text, e.g. "3".
     */
    public static final int DOMAIN_FLD_Prio = 1;        //  域优先级
    public static final int DOMAIN_FLD_Opt = 2;         //  域管理选项
    /**
     * Mng is one of the four bucket key fields set up in Initialize. DomainListNameByMng,
     * DomainCheckMng and every manager-filtered list rely on an exact match of this column.
     */
    public static final int DOMAIN_FLD_Mng = 3;         //  所属用户，管理本域的用户名
    /**
     * Stored and returned by DomainGetInfoAll, but no lookup or ownership check in this class
     * reads it.
     */
    public static final int DOMAIN_FLD_MngExt = 4;      //  扩展所属用户
    public static final int DOMAIN_FLD_Cmmt = 5;        //  域名注释
    public static final int DOMAIN_FLD_Param = 6;       //  扩展参数
    /**
     * Bucket key field; DomainGetByPassCode returns the domain of the first row whose code equals
     * the given text.
     */
    public static final int DOMAIN_FLD_PassCode = 7;    //  域名认证码
    /**
     * Bucket key field; DomainGetBySubDNS returns the domain of the first row whose sub-domain
     * equals the given text.
     */
    public static final int DOMAIN_FLD_SubDNS = 8;      //  子域名
    /**
     * Kept as given. DomainSetExpire changes both expiry times in memory only, and nothing in this
     * class parses or compares them.
     */
    public static final int DOMAIN_FLD_ExpireBegin = 9; //  到期开始时间，`2023-01-01,00:00:00` 格式字串。
    public static final int DOMAIN_FLD_ExpireEnd = 10;  //  到期结束时间，`2023-01-01,00:00:00` 格式字串。
    /**
     * Like Prio and Opt, the two ACL mode fields are held as decimal text in memory and written to
     * INTEGER columns with the [I] marker.
     */
    public static final int DOMAIN_FLD_AclModeIn = 11;  //  进入访问控制模式
    public static final int DOMAIN_FLD_AclModeOut = 12; //  输出访问控制模式
    public static final int DOMAIN_FLD_AclListIn = 13;  //  进入访问控制列表
    public static final int DOMAIN_FLD_AclListOut = 14; //  输出访问控制列表
    public static final int DOMAIN_FLD_Config = 15;     //  域名配置
    /**
     * Index 16 is the last domain column, so valid field indexes run 0..16. DomainSetInfo accepts
     * only 1..16 because index 0 is the name that its update's where clause matches on.
     */
    public static final int DOMAIN_FLD_Cluster = 16;    //  集群
    /**
     *  域名字段边界。
     */
    public static final int DOMAIN_FLD_Butt = 17;

    /**
     * 用户字段，UserGetInfo / UserSetInfo 函数使用。
     */
    public static final int USER_FLD_User = 0;          //  用户名
    /**
     * As with the domain constants, each USER_FLD index is the position in the 20-element rows
     * that UserAdd, UserAddCache, UserSetInfoAll and UserLoadToHash build. Pass is returned by
     * UserGetInfo and UserGetInfoAll but blanked by every list method.
     */
    public static final int USER_FLD_Pass = 1;          //  用户认证码，登录服务器时认证匹配使用
    /**
     * Filled by ParseDomain from the text after the last '@' of the user name when domain
     * management is on, otherwise "". UserSetInfo refuses to change it, while UserSetInfoCache
     * accepts it.
     */
    public static final int USER_FLD_Domain = 2;        //  用户所属域
    public static final int USER_FLD_Email = 3;         //  用户邮件地址
    public static final int USER_FLD_Cmmt = 4;          //  用户备注说明。
    /**
     * Held as decimal text and parsed back with ParseInt, so unreadable text shows up as type 0.
     */
    public static final int USER_FLD_Type = 5;          //  用户类型
    /**
     * Bucket key field; UserListByStatus matches it as exact text.
     */
    public static final int USER_FLD_Status = 6;        //  用户登录控制选项
    /**
     * Holds the address as the client reported it, port included. UserListByIP strips everything
     * from the last ':' before comparing.
     */
    public static final int USER_FLD_Addr = 7;          //  用户最后一次登录时的地址
    public static final int USER_FLD_NatType = 8;       //  用户最后一次登录时的NAT类型
    /**
     * Bucket key field, set on login by UserSetInfoOnline and by the add and set methods.
     */
    public static final int USER_FLD_Client = 9;        //  用户最后一次登录的客户端
    /**
     * Set to the current time by UserAdd and UserAddCache, and never changed by UserSetInfo or
     * UserSetInfoAll. UserLoadToHash reads users in descending RegTime order.
     */
    public static final int USER_FLD_RegTime = 10;      //  用户账户注册时间
    /**
     * Written by UserSetInfoOnline on login and by UserSetInfoOffline on logout, so after logout
     * it holds the logout time.
     */
    public static final int USER_FLD_LoginTime = 11;    //  用户最后一次登录的时间，"年-月-日,时:分:秒" 格式字串。
    /**
     * Incremented by one on every OnlineLogin, e.g. "4" becomes "5", and written back as an
     * integer column.
     */
    public static final int USER_FLD_LoginCount = 12;   //  用户登录次数(累加),默认0
    public static final int USER_FLD_ClientInfo = 13;   //  本地登录信息
    public static final int USER_FLD_Config = 14;       //  用户配置参数
    public static final int USER_FLD_Store = 15;        //  用户存储信息，默认为""
    public static final int USER_FLD_HomeID = 16;       //  智能家居 HomeID
    public static final int USER_FLD_GroupList = 17;    //  智能家居 分组列表
    /**
     * The expiry pair is stored and returned as given; nothing in this class checks it against the
     * current time.
     */
    public static final int USER_FLD_ExpireBegin = 18;  //  账号有效期开始时间。
    public static final int USER_FLD_ExpireEnd = 19;    //  账号有效期结束时间。
    //  用户字段边界。
    public static final int USER_FLD_Butt = 20;

    /**
     * 在线用户字段，OnlineGetInfo / OnlineSetInfo / OnlineList 函数使用。
     */
    public static final int ONLINE_FLD_Peer = 0;        //  用户标识
    /**
     * User holds the peer id with its last ':' suffix removed by ParseUserPeer, so several peers
     * of one user share the same value. OnlineCountByUser and OnlineLogoutByUser match on this
     * column.
     */
    public static final int ONLINE_FLD_User = 1;        //  用户名
    /**
     * Taken from the peer id by ParseDomain at login, whether or not domain management is on; the
     * manager-filtered online lists compare it with the managed domain names.
     */
    public static final int ONLINE_FLD_Domain = 2;      //  域名
    public static final int ONLINE_FLD_Addr = 3;        //  用户登录后的地址
    public static final int ONLINE_FLD_Client = 4;      //  客户端
    public static final int ONLINE_FLD_LoginTime = 5;   //  用户登录的时间，"年-月-日,时:分:秒" 格式字串。
    public static final int ONLINE_FLD_LoginCount = 6;  //  用户累计登录次数，默认0。
    /**
     * Bucket key field; it is replaced on every re-login of the same peer.
     */
    public static final int ONLINE_FLD_Version = 7;     //  版本号
    /**
     * Starts as "0" when the peer first logs in. OnlineSetInfo copies changes of this field, and
     * of the address, into the user record.
     */
    public static final int ONLINE_FLD_NatType = 8;     //  NAT类型
    /**
     * Bucket key field, sized 256 in Initialize; OnlineList with a key of ONLINE_FLD_Cluster lists
     * the peers of one cluster.
     */
    public static final int ONLINE_FLD_Cluster = 9;     //  集群
    /**
     * Ext0 to Ext7 are written as "" by OnlineLogin. They can be read or set only by index through
     * OnlineGetInfo, OnlineSetInfo and the keyed OnlineList.
     */
    public static final int ONLINE_FLD_Ext0 = 10;
    public static final int ONLINE_FLD_Ext1 = 11;
    public static final int ONLINE_FLD_Ext2 = 12;
    public static final int ONLINE_FLD_Ext3 = 13;
    public static final int ONLINE_FLD_Ext4 = 14;
    public static final int ONLINE_FLD_Ext5 = 15;
    public static final int ONLINE_FLD_Ext6 = 16;
    public static final int ONLINE_FLD_Ext7 = 17;
    /**
     * Row width of the online hash (18 columns). OnlineGetInfo and OnlineSetInfo reject indexes at
     * or above it.
     */
    public static final int ONLINE_FLD_Butt = 18;

    /**
     * 执行SQL结果处理。
     * @param iHandle - int
     * @param sObject - String
     * @param iParam - int
     * @param iMethod - int
     * @param sResult - String
     * @param sParam - String
     */
    protected void SqlUserManageResult(int iHandle, String sObject, int iParam, int iMethod, String sResult, String sParam)
    {
    }

    /**
     * 通用返回查询结果。
     */
    public class Result {
        /**
         * 0 on success. The domain and user getters set 18 when the key is not found and 2 when
         * the field index is too large.
         */
        public int iErr = 0;
        /**
         * Field value as stored text; it stays "" when nothing was found.
         */
        public String sValue = "";
        public Result() {}
        public Result(int iErr, String sValue) {
            this.iErr = iErr;
            this.sValue = sValue;
        }
    }

    public static final int SQL_METH_DomainAdd = 0;
    public static final int SQL_METH_DomainDelete = 1;

    /**
     *  初始化用户管理库。
     *
     * @param bDBSave - boolean
     * @param sHost - String
     * @param sDbName - String
     * @param sDbUser - String
     * @param sDbPass - String
     * @param sTabUser - String
     * @param sTabDomain - String
     * @param sDomainDefList - String
     * @param sDomainLimit - String
     * @param bDomainEnable - boolean
     * @param iMaxDomain - int
     * @param iMaxUser - int
     * @param iMaxOnline - int
     * @return boolean
     */
    public boolean Initialize(boolean bDBSave, String sHost, String sDbName, String sDbUser, String sDbPass, String sTabUser, String sTabDomain,
                            String sDomainDefList, String sDomainLimit, boolean bDomainEnable, int iMaxDomain, int iMaxUser, int iMaxOnline)
    {
        // Every step below that fails calls Clean, so the hashes, SQL unit and JDBC connection
        // made so far are released before false is returned. An exception takes the same path
        // through the catch.
        try {
            // Opens the JDBC connection and creates missing tables only when bDBSave is true. On
            // its own failure it already closes the connection, and no hash exists yet, so the
            // method returns without Clean.
            if(!DBInitialize(bDBSave, sHost, sDbName, sDbUser, sDbPass, sTabUser, sTabDomain, bDomainEnable))
                return false;

            //  Domain存储
            int iDomainSize = iMaxDomain;
            // A non-positive domain limit falls back to 2048 slots per bucket.
            if(iDomainSize <= 0)
                iDomainSize = 2048;
            // All four domain buckets get the same size, e.g. iMaxDomain 500 gives {500, 500, 500,
            // 500}.
            int[] iDomainBucketSize = new int[] {iDomainSize, iDomainSize, iDomainSize, iDomainSize};
            // Bucket key fields, paired by position with the sizes above; the domain lookups in
            // this class match on these four columns and, in DomainGetByPrio, on Prio.
            int[] iDomainBucketFld = new int[] {
                    DOMAIN_FLD_Domain,              //  -- 主域名
                    DOMAIN_FLD_Mng,                 //  -- 主域名管理用户
                    DOMAIN_FLD_PassCode,            //  -- 域名认证码
                    DOMAIN_FLD_SubDNS               //  -- 子域名
            };
            m_hashDomain = new pgMultiHash();
            // Rows get DOMAIN_FLD_Butt (17) columns, one per DOMAIN_FLD constant.
            if(!m_hashDomain.Initialize(DOMAIN_FLD_Butt, iDomainBucketSize, iDomainBucketFld))
            {
                Clean();
                return false;
            }

            //  User存储
            //  用户数不大于4个时取默认8K值
            int iUserSize = iMaxUser;
            // Limits of 4 or less, including 0 and negatives, are replaced by 8192.
            if(iUserSize <= 4)
                iUserSize = 8192;
            // The user name bucket gets the full size, domain a quarter, and client and status a
            // fixed 32. For example, iMaxUser 1000 gives {1000, 250, 32, 32}, and iMaxUser 3 gives
            // {8192, 2048, 32, 32}.
            int[] iUserBucketSize = new int[] {
                iUserSize,
                iUserSize/4,
                32,
                32
            };
            // Key fields paired with the sizes above: exact user name, domain, client and status
            // lookups use these columns.
            int[] iUserBucketFld = new int[] {
                    USER_FLD_User,          //  -- 用户名
                    USER_FLD_Domain,        //  -- 主域
                    USER_FLD_Client,        //  -- 客户端
                    USER_FLD_Status         //  -- Account Status
            };
            m_hashUser = new pgMultiHash();
            // User rows are 20 columns wide, one per USER_FLD constant.
            if(!m_hashUser.Initialize(USER_FLD_Butt, iUserBucketSize, iUserBucketFld))
            {
                Clean();
                return false;
            }

            //  OnlineUser存储
            int iOnlineSize = iMaxOnline;
            // As with users, a limit of 4 or less is replaced by a default, here 4096.
            if(iOnlineSize <= 4)
                iOnlineSize = 4096;
            // Peer and user get the full size, domain a quarter, version and NAT type 32 each,
            // cluster 256. For example, iMaxOnline 4000 gives {4000, 4000, 1000, 32, 32, 256}.
            int[] iOnlineBucketSize = new int[] {
                iOnlineSize,
                iOnlineSize,
                iOnlineSize/4,
                32,
                32,
                256
            };
            // Six key fields for the online hash, in the same order as the sizes above.
            int[] iOnlineBucketFld = new int[] {
                    ONLINE_FLD_Peer,        // -- 用户标识
                    ONLINE_FLD_User,        // -- 用户名
                    ONLINE_FLD_Domain,      // -- 主域
                    ONLINE_FLD_Version,     // -- 版本号
                    ONLINE_FLD_NatType,     // -- NAT类型
                    ONLINE_FLD_Cluster      // -- 集群
            };
            m_hashOnline = new pgMultiHash();
            // Online rows are 18 columns wide, the ten named fields plus eight Ext slots.
            if(!m_hashOnline.Initialize(ONLINE_FLD_Butt, iOnlineBucketSize, iOnlineBucketFld))
            {
                Clean();
                return false;
            }

            //  Sql异步服务单元。
            m_sqlUserManager = new SqlUserManage();
            // The SQL unit is given the same host, database and credentials. It, not m_DBCnnt,
            // carries every insert, update and delete posted later.
            if(!m_sqlUserManager.Initialize(sHost, sDbName, sDbUser, sDbPass, 512))
            {
                Clean();
                return false;
            }

            // Table names and the two flags must be stored before the loads below, because
            // DomainLoadToHash, UserLoadToHash and DomainAdd read these fields rather than the
            // arguments.
            m_sTabUser = sTabUser;
            m_sTabDomain = sTabDomain;

            m_bDomainEnable = bDomainEnable;
            // When false, each write method stops after the memory change and returns 0, and both
            // loads return true without reading anything.
            m_bDBSaveEnable = bDBSave;

            //  域名管理初始化
            if(m_bDomainEnable)
            {
                //  加载 DB表 中全部 域名信息。
                if(!DomainLoadToHash())
                {
                    Clean();
                    return false;
                }

                // Default domains are added after the table rows are loaded. A default already
                // stored in the table then yields 17 from DomainAdd and is accepted instead of
                // being inserted twice.
                if(!DomainDefListInit(sDomainDefList))
                {
                    Clean();
                    return false;
                }

                // Parses the priority-to-user-limit list that DomainGetMaxUser and
                // DomainValidLimitPrio scan.
                if(!DomainLimitInit(sDomainLimit))
                {
                    Clean();
                    return false;
                }
                // The raw configuration strings are kept so DomainGetLimitList can return the
                // limit list exactly as configured.
                m_sDomainDefList = sDomainDefList;
                m_sDomainLimit = sDomainLimit;
            }

            //  加载 DB表 全部用户信息。
            if(!UserLoadToHash())
            {
                // Users are loaded last; a failure here also releases the domains already loaded.
                Clean();
                return false;
            }
            OutString("pgUserManage.Initialize: success");
        } catch(Exception e) {
            // Any exception not handled inside the steps is printed and turned into a false result
            // after cleanup.
            e.printStackTrace();
            Clean();
            return false;
        }
        return true;
    }

    /**
     *  清除清理用户管理库。
     */
    public void Clean()
    {
        // Releases the SQL unit first, then the online, user and domain hashes, then the JDBC
        // connection. Each reference is set to null, so a repeated Clean skips it and Statistics
        // leaves it out.
        try {
            if(m_sqlUserManager != null) {
                m_sqlUserManager.Clean();
                m_sqlUserManager = null;
            }
            if(m_hashOnline != null) {
                m_hashOnline.Clean();
                m_hashOnline = null;
            }
            if(m_hashUser != null) {
                m_hashUser.Clean();
                m_hashUser = null;
            }
            if(m_hashDomain != null) {
                m_hashDomain.Clean();
                m_hashDomain = null;
            }
            // Closes m_DBCnnt if it is open; it is null when saving to the database was off.
            DBClean();
        } catch(Exception e) {
            // Errors while releasing are printed and not rethrown, so Clean can safely be called
            // from each failure path of Initialize.
            e.printStackTrace();
        }
    }

    /**
     *  设置 Sql 回调信息
     *
     * @param iHandle - int
     * @param iParam - int
     * @param sObject - String
     * @param sParam - String
     * @return boolean
     */
    public boolean SqlCallbackSet(int iHandle, int iParam, String sObject, String sParam)
    {
        try {
            // These four values are passed to MessagePost by every later database write until
            // SqlCallbackSet or SqlCallbackReset changes them. OnExeResult receives values of the
            // same names and forwards them to SqlUserManageResult.
            m_sqlCallback.iHandle = iHandle;
            m_sqlCallback.iParam = iParam;
            m_sqlCallback.sObject = sObject;
            m_sqlCallback.sParam = sParam;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  复位重置 Sql 回调信息。
     */
    public void SqlCallbackReset()
    {
        // Zero and empty strings are what each write carries when no callback context has been
        // set.
        m_sqlCallback.iHandle = 0;
        m_sqlCallback.iParam = 0;
        m_sqlCallback.sObject = "";
        m_sqlCallback.sParam = "";
    }

    /**
     *  添加新的域名。
     *
     * @param sDomain - String
     * @param iPrio - int
     * @param iOpt - int
     * @param sMng - String
     * @param sMngExt - String
     * @param sCmmt - String
     * @param sParam - String
     * @param sPassCode - String
     * @param sSubDNS - String
     * @param sExpireBegin - String
     * @param sExpireEnd - String
     * @param iAclModeIn - int
     * @param iAclModeOut - int
     * @param sAclListIn - String
     * @param sAclListOut - String
     * @param sConfig - String
     * @param sCluster - String
     * @return int <ERROR CODE>
     */
    public int DomainAdd(String sDomain, int iPrio, int iOpt,
                    String sMng, String sMngExt, String sCmmt,
                    String sParam, String sPassCode,
                    String sSubDNS,
                    String sExpireBegin, String sExpireEnd,
                    int iAclModeIn, int iAclModeOut,
                    String sAclListIn, String sAclListOut,
                    String sConfig, String sCluster)
    {
        // Code 13 is returned by each domain write method when domain management was off at
        // Initialize.
        if(!m_bDomainEnable)
            return 13;

        try {
            //  检查域名是否存在
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            // Looks for one row whose Domain equals sDomain. Any match means the name is taken and
            // 17 is returned, which keeps names unique in memory.
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0)
                return 17;

            //  添加到Hash表
            String  sPrio = Integer.valueOf(iPrio).toString();
            String  sOpt = Integer.valueOf(iOpt).toString();
            String  sAclModeIn = Integer.valueOf(iAclModeIn).toString();
            String  sAclModeOut = Integer.valueOf(iAclModeOut).toString();
            // Element order follows the DOMAIN_FLD indexes 0..16.
            String[] sDomainVal = new String[] {
                    sDomain,        //  DOMAIN_FLD_Domain
                    sPrio,          //  DOMAIN_FLD_Prio
                    sOpt,           //  DOMAIN_FLD_Opt
                    sMng,           //  DOMAIN_FLD_Mng
                    sMngExt,        //  DOMAIN_FLD_MngExt
                    sCmmt,          //  DOMAIN_FLD_Cmmt
                    sParam,         //  DOMAIN_FLD_Param
                    sPassCode,      //  DOMAIN_FLD_PassCode
                    sSubDNS,        //  DOMAIN_FLD_SubDNS
                    sExpireBegin,   //  DOMAIN_FLD_ExpireBegin
                    sExpireEnd,     //  DOMAIN_FLD_ExpireEnd
                    sAclModeIn,     //  DOMAIN_FLD_AclModeIn
                    sAclModeOut,    //  DOMAIN_FLD_AclModeOut
                    sAclListIn,     //  DOMAIN_FLD_AclListIn
                    sAclListOut,    //  DOMAIN_FLD_AclListOut
                    sConfig,        //  DOMAIN_FLD_Config
                    sCluster        //  DOMAIN_FLD_Cluster
            };
            // A negative result from Add is treated as failure and gives code 1, with nothing
            // posted to the database.
            if(m_hashDomain.Add(sDomainVal) < 0)
                return 1;

            // In memory-only mode the row exists only in the hash and is lost when the process
            // ends.
            if(!m_bDBSaveEnable)
                return 0;

            //  添加到数据库
            String  sSql = "(Domain){"+m_Node.omlEncode(sDomain)+"}"+
                           "(Prio)[I]{"+sPrio+"}"+
                           "(Opt)[I]{"+sOpt+"}"+
                           "(Mng){"+m_Node.omlEncode(sMng)+"}"+
                           "(MngExt){"+m_Node.omlEncode(sMngExt)+"}"+
                           "(Cmmt){"+m_Node.omlEncode(sCmmt)+"}"+
                           "(Param){"+m_Node.omlEncode(sParam)+"}"+
                           "(PassCode){"+m_Node.omlEncode(sPassCode)+"}"+
                           "(SubDNS){"+m_Node.omlEncode(sSubDNS)+"}"+
                           "(ExpireBegin){"+m_Node.omlEncode(sExpireBegin)+"}"+
                           "(ExpireEnd){"+m_Node.omlEncode(sExpireEnd)+"}"+
                           "(AclModeIn)[I]{"+iAclModeIn+"}"+
                           "(AclModeOut)[I]{"+iAclModeOut+"}"+
                           "(AclListIn){"+m_Node.omlEncode(sAclListIn)+"}"+
                           "(AclListOut){"+m_Node.omlEncode(sAclListOut)+"}"+
                           "(Config){"+m_Node.omlEncode(sConfig)+"}"+
                           "(Cluster){"+m_Node.omlEncode(sCluster)+"}"+
                           "(Field17){}"+   //  保留扩展位
                           "(Field18){}"+   //  保留扩展位
                           "(Field19){}"    //  保留扩展位
                    ;
            // Posts an insert for the domain table. Text values pass through omlEncode inside
            // braces, and the INTEGER columns carry the [I] marker. Field17 to Field19 are sent
            // empty to fill the spare columns that DBInitialize creates.
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Insert, m_sTabDomain, sSql, "", "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
            {
                // If the insert cannot be posted, the new row is removed from memory so hash and
                // table stay alike, and 14 is returned.
                m_hashDomain.Delete(iMatchFld, sMatchVal, 0, 1);
                return 14;
            }
        } catch(Exception e) {
            // Any exception maps to code 1.
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  删除域名信息。
     *
     * @param sDomain - String
     * @return int <ERROR CODE>
     */
    public int DomainDelete(String sDomain)
    {
        if(!m_bDomainEnable)
            return 13;

        try {
            //  从Hash表删除
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            // Removes up to 16 rows whose Domain matches. Finding none is not an error, so
            // deleting an unknown domain still returns 0; users of the domain are not touched.
            m_hashDomain.Delete(iMatchFld, sMatchVal, 0, 16);

            if(!m_bDBSaveEnable)
                return 0;
            //  从数据库表删除
            String  sWhere = "(Domain){"+m_Node.omlEncode(sDomain)+"}";
            // Posts a delete selecting the Domain column. The boolean result of the call is not
            // used, so the method returns 0 once the memory rows are gone.
            m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Delete, m_sTabDomain, "", sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam);
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  获取域名关键字段信息。
     *
     * @param sDomain - String
     * @param iField - int
     * @return Result
     */
    public Result DomainGetInfo(String sDomain, int iField)
    {
        // Returns null, not a Result, when domain management is off or an exception occurs;
        // DomainGetPrio and DomainGetOpt check for null before reading.
        if(!m_bDomainEnable)
            return null;

        Result r = new Result();
        try {
            // Indexes of 17 and above give iErr 2 without a lookup.
            if(iField < DOMAIN_FLD_Butt)
            {
                //  Hash表 中查询 域名字段信息。
                int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
                String[] sMatchVal = new String[] {sDomain};
                // Only the first matching row is needed, because DomainAdd never stores two rows
                // with the same name.
                ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
                if(iPosList == null || iPosList.size() <= 0) {
                    r.iErr = 18;
                    return r;
                }

                //  返回获得的域名信息字符串
                int p = iPosList.get(0);
                // p is the hash position of the row, and Get returns that column as text. For
                // example, DOMAIN_FLD_Prio gives "3" for a domain added with priority 3.
                r.sValue = m_hashDomain.Get(p, iField);
                r.iErr = 0;
            } else
                r.iErr = 2;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return r;
    }

    /**
     *  设置域名关键字段。
     *
     * @param sDomain - String
     * @param iField - int
     * @param sValue - String
     * @return int <ERROR CODE>
     */
    public int DomainSetInfo(String sDomain, int iField, String sValue)
    {
        if(!m_bDomainEnable)
            return 13;

        try {
            // Accepts only 1..16. Index 0 is the domain name that the update's where clause
            // matches on, so it cannot be changed here; 17 or more is out of range. Both cases
            // give 2.
            if(iField <= 0 || iField >= DOMAIN_FLD_Butt)
                return 2;

            //  Hash表 中查询 域名信息。
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            //  Hash表 中设置 域名字段信息。
            int p = iPosList.get(0);
            // The previous value is kept so memory can be put back if the update cannot be posted.
            String sOld = m_hashDomain.Get(p, iField);
            // Memory is changed before the database, so readers see the new value at once.
            if(!m_hashDomain.Set(p, iField, sValue))
                return 1;

            if(!m_bDBSaveEnable)
                return 0;
            //  更新字段信息到 DB 数据库
            String  sOml = "", sFld = "";
            // bInt marks the columns DBInitialize creates as INTEGER (Prio, Opt, AclModeIn,
            // AclModeOut); their value is sent with the [I] marker.
            boolean bInt = false;
            // Maps the field index to its table column name; every index that passed the range
            // check has a case.
            switch(iField) {
            case DOMAIN_FLD_Prio:
                sFld = "Prio";
                bInt = true;
                break;
            case DOMAIN_FLD_Opt:
                sFld = "Opt";
                bInt = true;
                break;
            case DOMAIN_FLD_Mng:
                sFld = "Mng";
                break;
            case DOMAIN_FLD_MngExt:
                sFld = "MngExt";
                break;
            case DOMAIN_FLD_Cmmt:
                sFld = "Cmmt";
                break;
            case DOMAIN_FLD_Param:
                sFld = "Param";
                break;
            case DOMAIN_FLD_PassCode:
                sFld = "PassCode";
                break;
            case DOMAIN_FLD_SubDNS:
                sFld = "SubDNS";
                break;
            case DOMAIN_FLD_ExpireBegin:
                sFld = "ExpireBegin";
                break;
            case DOMAIN_FLD_ExpireEnd:
                sFld = "ExpireEnd";
                break;
            case DOMAIN_FLD_AclModeIn:
                sFld = "AclModeIn";
                bInt = true;
                break;
            case DOMAIN_FLD_AclModeOut:
                sFld = "AclModeOut";
                bInt = true;
                break;
            case DOMAIN_FLD_AclListIn:
                sFld = "AclListIn";
                break;
            case DOMAIN_FLD_AclListOut:
                sFld = "AclListOut";
                break;
            case DOMAIN_FLD_Config:
                sFld = "Config";
                break;
            case DOMAIN_FLD_Cluster:
                sFld = "Cluster";
                break;
            }
            // For example, DOMAIN_FLD_Opt with "2" yields the Opt column with the [I] marker and
            // the encoded "2" inside the braces.
            if(bInt)
                sOml = "("+sFld+")[I]{"+m_Node.omlEncode(sValue)+"}";
            else
                sOml = "("+sFld+"){"+m_Node.omlEncode(sValue)+"}";

            // The row is selected by domain name, the table's primary key.
            String sWhere = "(Domain){"+m_Node.omlEncode(sDomain)+"}";
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Update, m_sTabDomain, sOml, sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
            {
                // Restores the old value in memory when the update cannot be posted, then returns
                // 14.
                m_hashDomain.Set(p, iField, sOld);
                return 14;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  获得域名的所有注册信息。
     *
     * @param sDomain - String
     * @return DomainInfo
     */
    public DomainInfo DomainGetInfoAll(String sDomain)
    {
        // Returns null when domain management is off, whereas an unknown name gives an object with
        // iErr 18.
        if(!m_bDomainEnable)
            return null;

        // Returned with iErr 18 when the name is unknown, so callers must check iErr before using
        // any field.
        DomainInfo dm = new DomainInfo();
        try {
            //  Hash表 中查询 域名信息。
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0) {
                dm.iErr = 18;
                return dm;
            }

            //  返回域名信息
            int p = iPosList.get(0);
            // GetAll returns the whole row indexed by the DOMAIN_FLD constants.
            String[] sRes = m_hashDomain.GetAll(p);
            dm.sDomain = sRes[DOMAIN_FLD_Domain];
            // Numeric columns go through ParseInt: empty text gives 0, and text that is not a
            // number also falls back to 0.
            dm.iPrio = ParseInt(sRes[DOMAIN_FLD_Prio], 0);
            dm.iOpt = ParseInt(sRes[DOMAIN_FLD_Opt], 0);
            dm.sMng = sRes[DOMAIN_FLD_Mng];
            dm.sMngExt = sRes[DOMAIN_FLD_MngExt];
            dm.sCmmt = sRes[DOMAIN_FLD_Cmmt];
            dm.sParam = sRes[DOMAIN_FLD_Param];
            dm.sPassCode = sRes[DOMAIN_FLD_PassCode];
            dm.sSubDNS = sRes[DOMAIN_FLD_SubDNS];
            dm.sExpireBegin = sRes[DOMAIN_FLD_ExpireBegin];
            dm.sExpireEnd = sRes[DOMAIN_FLD_ExpireEnd];
            dm.iAclModeIn = ParseInt(sRes[DOMAIN_FLD_AclModeIn], 0);
            dm.iAclModeOut = ParseInt(sRes[DOMAIN_FLD_AclModeOut], 0);
            dm.sAclListIn = sRes[DOMAIN_FLD_AclListIn];
            dm.sAclListOut = sRes[DOMAIN_FLD_AclListOut];
            dm.sConfig = sRes[DOMAIN_FLD_Config];
            dm.sCluster = sRes[DOMAIN_FLD_Cluster];

            dm.iErr = 0;
        } catch(Exception e) {
            e.printStackTrace();
            // An exception, e.g. a row shorter than expected, gives null rather than a partly
            // filled object.
            return null;
        }
        return dm;
    }

    /**
     *  修改域名所有信息。
     *
     * @param sDomain - String
     * @param iPrio - int
     * @param iOpt - int
     * @param sMng - String
     * @param sMngExt - String
     * @param sCmmt - String
     * @param sParam - String
     * @param sPassCode - String
     * @param sSubDNS - String
     * @param sExpireBegin - String
     * @param sExpireEnd - String
     * @param iAclModeIn - int
     * @param iAclModeOut - int
     * @param sAclListIn - String
     * @param sAclListOut - String
     * @param sConfig - String
     * @param sCluster - String
     * @return int <ERROR CODE>
     */
    public int DomainSetInfoAll(String sDomain, int iPrio, int iOpt,
                    String sMng, String sMngExt, String sCmmt,
                    String sParam, String sPassCode,
                    String sSubDNS,
                    String sExpireBegin, String sExpireEnd,
                    int iAclModeIn, int iAclModeOut,
                    String sAclListIn, String sAclListOut,
                    String sConfig, String sCluster)
    {
        if(!m_bDomainEnable)
            return 13;

        try {
            //  Hash表 中查询 域名信息。
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            // Unknown domain gives 18 and nothing changes.
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            //  保存旧配置，以供更新数据库失败时回复旧配置。
            int p = iPosList.get(0);
            // The row as GetAll returns it is kept so SetAll can restore it if posting fails; a
            // null row gives 1.
            String[] sOld = m_hashDomain.GetAll(p);
            if(sOld == null)
                return 1;

            //  Hash表 中设置所有域名字段信息。
            String  sPrio = Integer.valueOf(iPrio).toString();
            String  sOpt = Integer.valueOf(iOpt).toString();
            String  sAclModeIn = Integer.valueOf(iAclModeIn).toString();
            String  sAclModeOut = Integer.valueOf(iAclModeOut).toString();
            // sDomain is written back at index 0, so the key stays the same. Every other column,
            // including ACL lists, config and cluster, is replaced by the arguments.
            String[] sDomainVal = new String[] {
                    sDomain,        //  DOMAIN_FLD_Domain
                    sPrio,          //  DOMAIN_FLD_Prio
                    sOpt,           //  DOMAIN_FLD_Opt
                    sMng,           //  DOMAIN_FLD_Mng
                    sMngExt,        //  DOMAIN_FLD_MngExt
                    sCmmt,          //  DOMAIN_FLD_Cmmt
                    sParam,         //  DOMAIN_FLD_Param
                    sPassCode,      //  DOMAIN_FLD_PassCode
                    sSubDNS,        //  DOMAIN_FLD_SubDNS
                    sExpireBegin,   //  DOMAIN_FLD_ExpireBegin
                    sExpireEnd,     //  DOMAIN_FLD_ExpireEnd
                    sAclModeIn,     //  DOMAIN_FLD_AclModeIn
                    sAclModeOut,    //  DOMAIN_FLD_AclModeOut
                    sAclListIn,     //  DOMAIN_FLD_AclListIn
                    sAclListOut,    //  DOMAIN_FLD_AclListOut
                    sConfig,        //  DOMAIN_FLD_Config
                    sCluster        //  DOMAIN_FLD_Cluster
            };
            // A SetAll failure gives 1 before anything is posted.
            if(!m_hashDomain.SetAll(p, sDomainVal))
                return 1;

            if(!m_bDBSaveEnable)
                return 0;

            //  更新字段信息到 DB 数据库
            String  sSql = "(Prio)[I]{"+sPrio+"}"+
                           "(Opt)[I]{"+sOpt+"}"+
                           "(Mng){"+m_Node.omlEncode(sMng)+"}"+
                           "(MngExt){"+m_Node.omlEncode(sMngExt)+"}"+
                           "(Cmmt){"+m_Node.omlEncode(sCmmt)+"}"+
                           "(Param){"+m_Node.omlEncode(sParam)+"}"+
                           "(PassCode){"+m_Node.omlEncode(sPassCode)+"}"+
                           "(SubDNS){"+m_Node.omlEncode(sSubDNS)+"}"+
                           "(ExpireBegin){"+m_Node.omlEncode(sExpireBegin)+"}"+
                           "(ExpireEnd){"+m_Node.omlEncode(sExpireEnd)+"}"+
                           "(AclModeIn)[I]{"+iAclModeIn+"}"+
                           "(AclModeOut)[I]{"+iAclModeOut+"}"+
                           "(AclListIn){"+m_Node.omlEncode(sAclListIn)+"}"+
                           "(AclListOut){"+m_Node.omlEncode(sAclListOut)+"}"+
                           "(Config){"+m_Node.omlEncode(sConfig)+"}"+
                           "(Cluster){"+m_Node.omlEncode(sCluster)+"}"
                    ;

            // The update sets every column except Domain, which selects the row, and leaves
            // Field17 to Field19 untouched.
            String sWhere = "(Domain){"+m_Node.omlEncode(sDomain)+"}";
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Update, m_sTabDomain, sSql, sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
            {
                // Puts the previous row back in memory when the update cannot be posted, then
                // returns 14.
                m_hashDomain.SetAll(p, sOld);
                return 14;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  列出域名列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<DomainInfo>
     */
    public ArrayList<DomainInfo> DomainList(int iStart, int iSize)
    {
        // Null when domain management is off; otherwise a list, possibly empty.
        if(!m_bDomainEnable)
            return null;

        try {
            ArrayList<DomainInfo> dList = new ArrayList<>();
            //  从Hash表查询。
            ArrayList<Integer> iPosList = m_hashDomain.List(iStart, iSize);
            // iStart and iSize go to the hash's positional List. A null from the hash yields an
            // empty list rather than null.
            if(iPosList != null)
            {
                for(int ti=0; ti<iPosList.size(); ti++) {
                    int p = iPosList.get(ti);
                    // Only Domain, Prio, Opt, Mng, Cmmt, SubDNS and the two expiry times are
                    // copied. MngExt, Param, PassCode, the ACL fields, Config and Cluster come
                    // back as "" or 0, so callers that need them use DomainGetInfoAll.
                    DomainInfo dm = new DomainInfo (      //  只从Hash表取部分域名信息。
                        m_hashDomain.Get(p, DOMAIN_FLD_Domain),
                        ParseInt(m_hashDomain.Get(p, DOMAIN_FLD_Prio), 0),
                        ParseInt(m_hashDomain.Get(p, DOMAIN_FLD_Opt), 0),
                        m_hashDomain.Get(p, DOMAIN_FLD_Mng),
                        "",
                        m_hashDomain.Get(p, DOMAIN_FLD_Cmmt),
                        "",
                        "",
                        m_hashDomain.Get(p, DOMAIN_FLD_SubDNS),
                        m_hashDomain.Get(p, DOMAIN_FLD_ExpireBegin),
                        m_hashDomain.Get(p, DOMAIN_FLD_ExpireEnd),
                        0,
                        0,
                        "",
                        "",
                        "",
                        ""
                    );
                    dList.add(dm);
                }
            }
            return dList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return null;
    }

    /**
     *  列出指定用户管理的域名信息列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<DomainInfo>
     */
    public ArrayList<DomainInfo> DomainList(int iStart, int iSize, String sMng)
    {
        // Null when domain management is off.
        if(!m_bDomainEnable)
            return null;

        try {
            ArrayList<DomainInfo> dList = new ArrayList<>();
            int  ti = 0;

            //  取所有符合条件域名信息列表。
            ArrayList<String> listName = DomainListNameByMng(sMng, 0, 1024);
            // Only the first 1024 domain names held by sMng are considered. A manager with none
            // gets the empty list.
            if(listName != null && listName.size() > 0) {
                //  跳过past个信息，确定起始位置。
                int past = 0, c = 0, ts = 0;
                // Skip phase, run only when iStart > 0. It walks the full list in pages of 16 and
                // counts domains owned by sMng until the iStart-th, then sets past just after it.
                // For iStart 2 with owned entries at 0 and 2 of the first page, c reaches 2 at ts
                // 2 and past becomes 0+2+1 = 3.
                for(; iStart > 0; ) {
                    ArrayList<DomainInfo> allList = DomainList(past, 16);
                    if(allList == null || allList.size() <= 0)
                        break;
                    // ti defaults to the page size, so a page with too few owned entries advances
                    // past by a whole page. If the list runs out first, an empty page ends the
                    // skip and the collect phase returns nothing.
                    ti = allList.size();
                    for(ts=0; ts<allList.size(); ts++) {
                        DomainInfo ud = allList.get(ts);
                        if(FindStringInList(listName, ud.sDomain)) {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // ti below the page size means the scan stopped on the iStart-th owned entry.
                    if(ti < allList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终数据列表
                for(; ;) {
                    //  allList内所有记录处理完毕，重新取所有信息列表
                    ArrayList<DomainInfo> allList = DomainList(past, 16);
                    // Collect phase: reads pages of 16 from past and keeps owned domains until
                    // iSize are gathered. An empty page ends it, so the result may be shorter than
                    // iSize.
                    if(allList == null || allList.size() <= 0)
                        break;
                    ti = allList.size();
                    for(ts=0; ts<allList.size(); ts++) {
                        DomainInfo ud = allList.get(ts);
                        if(FindStringInList(listName, ud.sDomain)) {
                            dList.add(ud);
                            // When the list is full, ti is set to the index of the last kept
                            // entry, which makes the check below end the loop.
                            if(dList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // A full page with no early stop moves on to the next 16 entries.
                    if(ti < allList.size()) {   //  已取满
                        break;
                    }
                }
            }    //  取所有符合条件域名信息列表,end.
            return dList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  获得指定用户管理的域名列表。
     *
     * @param sMng - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<String>
     */
    public ArrayList<String> DomainListNameByMng(String sMng, int iStart, int iSize)
    {
        if(!m_bDomainEnable)
            return null;

        try {
            ArrayList<String> sList = new ArrayList<>();
            //  查询Hash表。
            int[] iMatchFld = new int[] {DOMAIN_FLD_Mng};
            String[] sMatchVal = new String[] {sMng};
            // Matches the Mng column only, so domains where the user appears only in MngExt are
            // not returned. iStart and iSize count matching rows.
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, iStart, iSize);
            if(iPosList != null)
            {
                for(int ti=0; ti<iPosList.size(); ti++) {
                    int p = iPosList.get(ti);
                    // Only the domain names are collected, ready for FindStringInList checks in
                    // the filtered lists.
                    sList.add(m_hashDomain.Get(p, DOMAIN_FLD_Domain));
                }
            }
            return sList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  根据域名认证码获得域名，一对一转换。
     *
     * @param sPassCode - String
     * @return Result 域名
     */
    public Result DomainGetByPassCode(String sPassCode)
    {
        if(!m_bDomainEnable)
            return null;

        try {
            Result r = new Result();
            int[] iSrcFld = new int[] {DOMAIN_FLD_PassCode};
            String[] sSrcVal = new String[] {sPassCode};
            // Takes the first row with this pass code; none gives iErr 18.
            ArrayList<Integer> iPosList = m_hashDomain.List(iSrcFld, sSrcVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0){
                int p = iPosList.get(0);
                r.sValue = m_hashDomain.Get(p, DOMAIN_FLD_Domain);
                r.iErr = 0;
            } else
                r.iErr = 18;
            // Null is returned only when domain management is off or an exception occurs.
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  根据子域名获得域名，一对一转换。
     *
     * @param sSubDNS - String
     * @return Result
     */
    public Result DomainGetBySubDNS(String sSubDNS)
    {
        if(!m_bDomainEnable)
            return null;

        try {
            Result r = new Result();
            int[] iSrcFld = new int[] {DOMAIN_FLD_SubDNS};
            String[] sSrcVal = new String[] {sSubDNS};
            // Takes the first row with this sub-domain; none gives iErr 18.
            ArrayList<Integer> iPosList = m_hashDomain.List(iSrcFld, sSrcVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0){
                int p = iPosList.get(0);
                r.sValue = m_hashDomain.Get(p, DOMAIN_FLD_Domain);
                r.iErr = 0;
            } else
                r.iErr = 18;
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  根据域优先级提取域名，一对一转换。
     *
     * @param iPrio - int
     * @return Result
     */
    public Result DomainGetByPrio(int iPrio)
    {
        if(!m_bDomainEnable)
            return null;

        try {
            Result r = new Result();
            int[] iSrcFld = new int[] {DOMAIN_FLD_Prio};
            // The priority is matched as decimal text, the same form DomainAdd stores, so 7 looks
            // for "7". Domains sharing a priority give only the first row found.
            String[] sSrcVal = new String[] {Integer.valueOf(iPrio).toString()};
            ArrayList<Integer> iPosList = m_hashDomain.List(iSrcFld, sSrcVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0){
                int p = iPosList.get(0);
                r.sValue = m_hashDomain.Get(p, DOMAIN_FLD_Domain);
                r.iErr = 0;
            } else {
                r.iErr = 18;
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  检查域名管理的Mng属性。
     *
     * @param sDomain - String
     * @param sMng - String
     * @return boolean
     */
    public boolean DomainCheckMng(String sDomain, String sMng)
    {
        if(!m_bDomainEnable)
            return false;

        try {
            //  Hash表 中查询 域名字段信息。
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            // An unknown domain fails the check.
            if(iPosList == null || iPosList.size() <= 0)
                return false;

            int p = iPosList.get(0);
            String sOrg = m_hashDomain.Get(p, DOMAIN_FLD_Mng);
            // Exact, case-sensitive comparison with the Mng column; MngExt is not consulted. A
            // null sMng throws inside the try and yields false.
            if(!sMng.equals(sOrg))
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  根据域名查询该域名的优先级。
     *
     * @param sDomain - String
     * @return int
     */
    public int DomainGetPrio(String sDomain)
    {
        // -1 stands for both "domain management off" and "unknown domain".
        if(!m_bDomainEnable)
            return -1;

        Result r = DomainGetInfo(sDomain, DOMAIN_FLD_Prio);
        // A stored empty priority gives 0 here, because ParseInt returns 0 for ""; only
        // non-numeric text falls back to -1.
        if(r != null && r.iErr == 0)
            return ParseInt(r.sValue, -1);
        return -1;
    }

    /**
     *  获取域名选项。
     *
     * @param sDomain - String
     * @return int
     */
    public int DomainGetOpt(String sDomain)
    {
        if(!m_bDomainEnable)
            return 0;

        // 0 is returned both for option 0 and for a missing domain, so the two cannot be told
        // apart here.
        Result r = DomainGetInfo(sDomain, DOMAIN_FLD_Opt);
        if(r != null && r.iErr == 0)
            return ParseInt(r.sValue, 0);
        return 0;
    }

    /**
     *  修改域名有效期(仅修改内存)。
     *
     * @param sDomain - String
     * @param sExpireBegin - String
     * @param sExpireEnd - String
     * @return int <ERROR CODE>
     */
    public int DomainSetExpire(String sDomain, String sExpireBegin, String sExpireEnd)
    {
        if(!m_bDomainEnable)
            return 13;

        try {
            //  检查域名是否存在
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            int p = iPosList.get(0);
            // Only memory changes, and nothing is posted, so the table keeps its old times and the
            // next DomainLoadToHash brings them back. If setting the end time fails, the begin
            // time has already changed.
            if(!m_hashDomain.Set(p, DOMAIN_FLD_ExpireBegin, sExpireBegin))
                return 1;
            if(!m_hashDomain.Set(p, DOMAIN_FLD_ExpireEnd, sExpireEnd))
                return 1;
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  检查域名是否存在。
     *
     * @param sDomain - String
     * @return boolean
     */
    public boolean DomainIsExist(String sDomain)
    {
        if(!m_bDomainEnable)
            return false;

        try {
            //  检查域名是否存在
            int[] iMatchFld = new int[] {DOMAIN_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            // Existence is judged from the hash only, never from the table.
            ArrayList<Integer> iPosList = m_hashDomain.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  检查是否是缺省域名(在缺省域名列表中配置的域名)。
     *
     * @param sDomain - String
     * @return boolean
     */
    public boolean DomainIsDef(String sDomain)
    {
        // The guard also keeps the loop from reading m_listDomainDef, which is only created when
        // domain management is on.
        if(!m_bDomainEnable)
            return false;

        // Exact match against the names from the default list rather than the hash, so a default
        // domain later removed with DomainDelete still counts.
        for(int i=0; i<m_listDomainDef.size(); i++) {
            DomainDef dd = m_listDomainDef.get(i);
            if(dd.sDomain.equals(sDomain))
                return true;
        }
        return false;
    }

    /**
     * 获得域名的最大用户数（根据配置的Prio表）。
     *
     * @param sDomain - String
     * @return int
     */
    public int DomainGetMaxUser(String sDomain)
    {
        // -1, for disabled or unknown domains, maps to 0 users.
        int iPrio = DomainGetPrio(sDomain);
        if(iPrio < 0)
            return 0;
        // The cap depends only on the domain's priority, so all domains sharing a priority share
        // the cap.
        return DomainGetMaxUser(iPrio);
    }

    /**
     * 根据优先级获得最大用户数。
     * @param iPrio - int
     * @return int
     */
    public int DomainGetMaxUser(int iPrio)
    {
        if(!m_bDomainEnable)
            return 0;
        // The first entry with an equal priority wins, and no entry gives 0. For example, limits
        // {1:100, 2:500} and priority 2 give 500.
        for(int i=0; i<m_listDomainLimit.size(); i++) {
            DomainLimit dl = m_listDomainLimit.get(i);
            if(dl.iPrio == iPrio)
                return dl.iMaxUser;
        }
        return 0;
    }

    /**
     * 检查优先级是否不超过限制列表中的某个优先级。
     *
     * @param iPrio - int
     * @return boolean
     */
    public boolean DomainValidLimitPrio(int iPrio)
    {
        if(!m_bDomainEnable)
            return false;
        // True when iPrio is at most any listed priority, which is the same as at most the largest
        // one. With priorities {1, 5}, 3 and 5 pass and 6 fails; an empty list fails everything.
        for(int i=0; i<m_listDomainLimit.size(); i++) {
            DomainLimit dl = m_listDomainLimit.get(i);
            if(iPrio <= dl.iPrio)
                return true;
        }
        return false;
    }

    /**
     *  获取域名Prio列表配置字串。
     *
     * @return String
     */
    public String DomainGetLimitList()
    {
        if(!m_bDomainEnable)
            return "";
        // Returns the configuration string unchanged; its parsed form is m_listDomainLimit.
        return m_sDomainLimit;
    }

    /**
     *  添加新的用户。
     *
     * @param sUser - String
     * @param sPass - String
     * @param sEmail - String
     * @param sCmmt - String
     * @param iType - int
     * @param sStatus - String
     * @param sAddr - String
     * @param iNatType - int
     * @param sClient - String
     * @param sClientInfo - String
     * @param sConfig - String
     * @param sStore - String
     * @param sHomeID - String
     * @param sGroupList - String
     * @param sExpireBegin - String
     * @param sExpireEnd - String
     * @return int <ERROR CODE>
     */
    public int UserAdd(String sUser, String sPass,
                String sEmail, String sCmmt,
                int iType, String sStatus,
                String sAddr, int iNatType, String sClient,
                String sClientInfo, String sConfig, String sStore,
                String sHomeID, String sGroupList,
                String sExpireBegin, String sExpireEnd)
    {
        try {
            //  用户是否已存在判断。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Names are unique in memory: an existing user gives 17 before anything changes.
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0)
                return 17;

            //  获取 Domain 根域
            String  sDomain = "";
            // With domain management on, the domain is the text after the last '@' up to the next
            // ':', e.g. "u1@d1" gives "d1". With it off, or without '@', it is "". The domain need
            // not exist in the domain hash.
            if(m_bDomainEnable)
                sDomain = ParseDomain(sUser);

            //  添加到Hash表
            String sITypeVal = Integer.valueOf(iType).toString();
            String sNatType = Integer.valueOf(iNatType).toString();
            // RegTime is set to now in "yyyy-MM-dd,HH:mm:ss" form, while the login time starts
            // empty and the count at "0".
            String sRegTime = getCurTime();
            String sLoginTime = "";
            String sLoginCount = "0";
            // Element order follows the USER_FLD indexes 0..19.
            String[] sUserVal = new String[] {
                sUser,          //  USER_FLD_User
                sPass,          //  USER_FLD_Pass
                sDomain,        //  USER_FLD_Domain
                sEmail,         //  USER_FLD_Email
                sCmmt,          //  USER_FLD_Cmmt
                sITypeVal,      //  USER_FLD_Type
                sStatus,        //  USER_FLD_Status
                sAddr,          //  USER_FLD_Addr
                sNatType,       //  USER_FLD_NatType
                sClient,        //  USER_FLD_Client
                sRegTime,       //  USER_FLD_RegTime
                sLoginTime,     //  USER_FLD_LoginTime
                sLoginCount,    //  USER_FLD_LoginCount
                sClientInfo,    //  USER_FLD_ClientInfo
                sConfig,        //  USER_FLD_Config
                sStore,         //  USER_FLD_Store
                sHomeID,        //  USER_FLD_HomeID
                sGroupList,     //  USER_FLD_GroupList
                sExpireBegin,   //  USER_FLD_ExpireBegin
                sExpireEnd      //  USER_FLD_ExpireEnd
            };
            // A negative result from Add gives code 1 with nothing posted.
            if(m_hashUser.Add(sUserVal) < 0)
                return 1;

            // In memory-only mode the new user lives only in the hash.
            if(!m_bDBSaveEnable)
                return 0;

            //  添加到数据库
            String sOml = "(User){"+m_Node.omlEncode(sUser)+"}"+    //  用户名
                        "(Pass){"+m_Node.omlEncode(sPass)+"}"+      //  用户认证码
                        "(Domain){"+m_Node.omlEncode(sDomain)+"}"+  //  用户所属域
                        "(Email){"+m_Node.omlEncode(sEmail)+"}"+    //  用户邮件地址
                        "(Cmmt){"+m_Node.omlEncode(sCmmt)+"}"+      //  用户备注说明
                        "(Type)[I]{"+sITypeVal+"}"+                 //  用户类型
                        "(Status){"+m_Node.omlEncode(sStatus)+"}"+  //  用户登录控制选项
                        "(Addr){"+m_Node.omlEncode(sAddr)+"}"+      //  用户地址
                        "(NatType)[I]{"+sNatType+"}"+               //  NAT类型
                        "(Client){"+m_Node.omlEncode(sClient)+"}"+  //  客户端
                        "(RegTime){"+sRegTime+"}"+                  //  用户账户注册时间
                        "(LoginTime){"+sLoginTime+"}"+              //  用户登录时间
                        "(LoginCount)[I]{"+sLoginCount+"}"+         //  用户登录次数
                        "(ClientInfo){"+m_Node.omlEncode(sClientInfo)+"}"+  //  本地登录信息
                        "(Config){"+m_Node.omlEncode(sConfig)+"}"+  //  用户配置
                        "(Store){"+m_Node.omlEncode(sStore)+"}"+    //  用户通用存储数据
                        "(HomeID){"+m_Node.omlEncode(sHomeID)+"}"+  //  智能家居 HomeID
                        "(GroupList){"+m_Node.omlEncode(sGroupList)+"}"+    //  智能家居 分组列表
                        "(ExpireBegin){"+m_Node.omlEncode(sExpireBegin)+"}"+    //  到期开始时间
                        "(ExpireEnd){"+m_Node.omlEncode(sExpireEnd)+"}"+        //  到期结束时间
                        "(Field20){}"+  //  保留扩展位
                        "(Field21){}"+  //  保留扩展位
                        "(Field22){}"+  //  保留扩展位
                        "(Field23){}"   //  保留扩展位
                    ;
            // The insert includes every user column plus empty Field20 to Field23, and Type,
            // NatType and LoginCount carry [I]. RegTime and LoginTime are placed without omlEncode
            // since this method produced them itself.
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Insert, m_sTabUser, sOml, "", "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
            {
                // A failed post removes the new row from memory and returns 14, leaving hash and
                // table alike.
                m_hashUser.Delete(iMatchFld, sMatchVal, 0, 1);
                return 14;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  删除用户信息。
     *
     * @param sUser - String
     * @return int <ERROR CODE>
     */
    public int UserDelete(String sUser)
    {
        try {
            //  从Hash表删除(返回成功删除数据条数)
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Removes up to 16 matching rows; a non-positive result from Delete is reported as 18.
            // Online entries for the user are not touched.
            if(m_hashUser.Delete(iMatchFld, sMatchVal, 0, 16) <= 0)
                return 18;

            if(!m_bDBSaveEnable)
                return 0;
            //  从数据库表删除
            String  sWhere = "(User){"+m_Node.omlEncode(sUser)+"}";
            // Posts a delete selecting the User column; the boolean result of the call is not
            // used.
            m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Delete, m_sTabUser, "", sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  获取用户关键字数据。
     *
     * @param sUser - String
     * @param iField - int
     * @return Result
     */
    public Result UserGetInfo(String sUser, int iField)
    {
        try {
            Result r = new Result();
            // Any index below 20 is allowed, including USER_FLD_Pass, so this can return the
            // stored credential text.
            if(iField < USER_FLD_Butt)
            {
                //  Hash表 中查询 用户字段信息。
                int[] iMatchFld = new int[] {USER_FLD_User};
                String[] sMatchVal = new String[] {sUser};
                ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
                if(iPosList == null || iPosList.size() <= 0) {
                    r.iErr = 18;
                    return r;
                }

                //  返回数据记录字段信息
                int p = iPosList.get(0);
                // The value comes back as stored text; numeric fields such as USER_FLD_LoginCount
                // need ParseInt by the caller.
                r.sValue = m_hashUser.Get(p, iField);
                r.iErr = 0;
            } else
                r.iErr = 2;
            return r;
        } catch(Exception e) {
            e.printStackTrace();
            // Null only on an exception; a missing user gives iErr 18 instead.
            return null;
        }
    }

    /**
     *  更新指定用户字段相关信息。
     *
     * @param sUser - String
     * @param iField - int
     * @param sValue - String
     * @return int <ERROR CODE>
     */
    public int UserSetInfo(String sUser, int iField, String sValue)
    {
        try {
            // Index 0, the user name that the where clause matches, and indexes of 20 or more are
            // rejected with 2.
            if(iField <= 0 || iField >= USER_FLD_Butt)
                return 2;

            //  Hash表 中查询 用户字段信息。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            //  Hash表 中设置 指定用户字段信息。
            int p = iPosList.get(0);
            // The previous value is kept for the two rollback paths below.
            String sOld = m_hashUser.Get(p, iField);
            if(!m_hashUser.Set(p, iField, sValue))
                return 1;

            if(!m_bDBSaveEnable)
                return 0;

            //  更新字段信息到 DB 数据库
            String sOml = "", sFld = "";
            boolean bInt = false;
            // Only columns the caller may edit are mapped. Domain, RegTime, LoginTime and
            // LoginCount reach the default case, which restores the old memory value and returns
            // 2.
            switch(iField) {
            case USER_FLD_Pass:
                sFld = "Pass";
                break;
            case USER_FLD_Email:
                sFld = "Email";
                break;
            case USER_FLD_Cmmt:
                sFld = "Cmmt";
                break;
            case USER_FLD_Type:
                sFld = "Type";
                break;
            case USER_FLD_Status:
                sFld = "Status";
                break;
            case USER_FLD_Addr:
                sFld = "Addr";
                break;
            case USER_FLD_NatType:
                sFld = "NatType";
                break;
            case USER_FLD_Client:
                sFld = "Client";
                break;
            case USER_FLD_ClientInfo:
                sFld = "ClientInfo";
                break;
            case USER_FLD_Config:
                sFld = "Config";
                break;
            case USER_FLD_Store:
                sFld = "Store";
                break;
            case USER_FLD_HomeID:
                sFld = "HomeID";
                break;
            case USER_FLD_GroupList:
                sFld = "GroupList";
                break;
            case USER_FLD_ExpireBegin:
                sFld = "ExpireBegin";
                break;
            case USER_FLD_ExpireEnd:
                sFld = "ExpireEnd";
                break;
            default:
                m_hashUser.Set(p, iField, sOld);
                return 2;
            }
            if(bInt)
                sOml = "("+sFld+")[I]{"+m_Node.omlEncode(sValue)+"}";
            else
                sOml = "("+sFld+"){"+m_Node.omlEncode(sValue)+"}";

            // The row is selected by user name, the table's primary key.
            String sWhere = "(User){"+m_Node.omlEncode(sUser)+"}";
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Update, m_sTabUser, sOml, sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
            {
                // Restores the old value in memory when the update cannot be posted, then returns
                // 14.
                m_hashUser.Set(p, iField, sOld);
                return 14;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  获取用户所有信息。
     *
     * @param sUser - String
     * @return pgUserManage.UserInfo
     */
    public UserInfo UserGetInfoAll(String sUser)
    {
        try {
            UserInfo u = new UserInfo();
            //  Hash表 中查询 用户信息。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0) {
                u.iErr = 18;
                return u;
            }

            //  返回数据记录
            int p = iPosList.get(0);
            // GetAll returns the row indexed by the USER_FLD constants.
            String[] sRes = m_hashUser.GetAll(p);
            u.sUser = sRes[USER_FLD_User];
            // Unlike the list methods, the full record is returned, including Pass, Config, Store,
            // HomeID and GroupList.
            u.sPass = sRes[USER_FLD_Pass];
            u.sDomain = sRes[USER_FLD_Domain];
            u.sEmail = sRes[USER_FLD_Email];
            u.sCmmt = sRes[USER_FLD_Cmmt];
            // Numeric columns are parsed with ParseInt, so "" and unreadable text both become 0.
            u.iType = ParseInt(sRes[USER_FLD_Type], 0);
            u.sStatus = sRes[USER_FLD_Status];
            u.sAddr = sRes[USER_FLD_Addr];
            u.iNatType = ParseInt(sRes[USER_FLD_NatType], 0);
            u.sClient = sRes[USER_FLD_Client];
            u.sRegTime = sRes[USER_FLD_RegTime];
            u.sLoginTime = sRes[USER_FLD_LoginTime];
            u.iLoginCount = ParseInt(sRes[USER_FLD_LoginCount], 0);
            u.sClientInfo = sRes[USER_FLD_ClientInfo];
            u.sConfig = sRes[USER_FLD_Config];
            u.sStore = sRes[USER_FLD_Store];
            u.sHomeID = sRes[USER_FLD_HomeID];
            u.sGroupList = sRes[USER_FLD_GroupList];
            u.sExpireBegin = sRes[USER_FLD_ExpireBegin];
            u.sExpireEnd = sRes[USER_FLD_ExpireEnd];
            // iOnline is 1 when at least one online entry carries this user name, else 0.
            u.iOnline = OnlineCountByUser(u.sUser) > 0 ? 1 : 0;
            u.iErr = 0;
            return u;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  设置用户所有信息。
     *
     * @param sUser - String
     * @param sPass - String
     * @param sEmail - String
     * @param sCmmt - String
     * @param iType - int
     * @param sStatus - String
     * @param sAddr - String
     * @param iNatType - int
     * @param sClient - String
     * @param sClientInfo - String
     * @param sConfig - String
     * @param sStore - String
     * @param sHomeID - String
     * @param sGroupList - String
     * @param sExpireBegin - String
     * @param sExpireEnd - String
     * @return int <ERROR CODE>
     */
    public int UserSetInfoAll(String sUser, String sPass,
                String sEmail, String sCmmt,
                int iType, String sStatus,
                String sAddr, int iNatType, String sClient,
                String sClientInfo, String sConfig, String sStore,
                String sHomeID, String sGroupList,
                String sExpireBegin, String sExpireEnd)
    {
        try {
            //  Hash表 中查询 用户信息。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            //  保存旧配置，以供更新数据库失败时回复旧配置。
            int p = iPosList.get(0);
            // The row as GetAll returns it is kept so SetAll can restore it if posting fails.
            String[] sOld = m_hashUser.GetAll(p);
            if(sOld == null)
                return 1;

            //  Hash表 中设置所有字段信息。
            String sITypeVal = Integer.valueOf(iType).toString();
            String sNatType = Integer.valueOf(iNatType).toString();
            // Domain, RegTime, LoginTime and LoginCount are carried over from the stored row, so
            // only the caller-editable fields change.
            String sDomain = m_hashUser.Get(p, USER_FLD_Domain);
            String sRegTime = m_hashUser.Get(p, USER_FLD_RegTime);
            String sLoginTime = m_hashUser.Get(p, USER_FLD_LoginTime);
            String sLoginCount = m_hashUser.Get(p, USER_FLD_LoginCount);
            String[] sUserVal = new String[] {
                sUser,          //  USER_FLD_User
                sPass,          //  USER_FLD_Pass
                sDomain,        //  USER_FLD_Domain
                sEmail,         //  USER_FLD_Email
                sCmmt,          //  USER_FLD_Cmmt
                sITypeVal,      //  USER_FLD_Type
                sStatus,        //  USER_FLD_Status
                sAddr,          //  USER_FLD_Addr
                sNatType,       //  USER_FLD_NatType
                sClient,        //  USER_FLD_Client
                sRegTime,       //  USER_FLD_RegTime
                sLoginTime,     //  USER_FLD_LoginTime
                sLoginCount,    //  USER_FLD_LoginCount
                sClientInfo,    //  USER_FLD_ClientInfo
                sConfig,        //  USER_FLD_Config
                sStore,         //  USER_FLD_Store
                sHomeID,        //  USER_FLD_HomeID
                sGroupList,     //  USER_FLD_GroupList
                sExpireBegin,   //  USER_FLD_ExpireBegin
                sExpireEnd      //  USER_FLD_ExpireEnd
            };
            // SetAll failure gives 1 before anything is posted.
            if(!m_hashUser.SetAll(p, sUserVal))
                return 1;

            if(!m_bDBSaveEnable)
                return 0;
            //  更新字段信息到 DB 数据库
            String sOml = "(Pass){"+m_Node.omlEncode(sPass)+"}"+      //  用户认证码
                        "(Email){"+m_Node.omlEncode(sEmail)+"}"+    //  用户邮件地址
                        "(Cmmt){"+m_Node.omlEncode(sCmmt)+"}"+      //  用户备注说明
                        "(Type)[I]{"+sITypeVal+"}"+                 //  用户类型
                        "(Status){"+m_Node.omlEncode(sStatus)+"}"+  //  用户登录控制选项
                        "(Addr){"+m_Node.omlEncode(sAddr)+"}"+      //  用户地址
                        "(NatType)[I]{"+sNatType+"}"+               //  NAT类型
                        "(Client){"+m_Node.omlEncode(sClient)+"}"+  //  客户端
                        "(ClientInfo){"+m_Node.omlEncode(sClientInfo)+"}"+  //  本地登录信息
                        "(Config){"+m_Node.omlEncode(sConfig)+"}"+  //  用户配置
                        "(Store){"+m_Node.omlEncode(sStore)+"}"+    //  用户通用存储数据
                        "(HomeID){"+m_Node.omlEncode(sHomeID)+"}"+  //  智能家居 HomeID
                        "(GroupList){"+m_Node.omlEncode(sGroupList)+"}"+    //  智能家居 分组列表
                        "(ExpireBegin){"+m_Node.omlEncode(sExpireBegin)+"}"+    //  到期开始时间
                        "(ExpireEnd){"+m_Node.omlEncode(sExpireEnd)+"}"
                    ;

            // The update omits User, Domain, RegTime, LoginTime and LoginCount, matching what was
            // carried over in memory.
            String sWhere = "(User){"+m_Node.omlEncode(sUser)+"}";
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Update, m_sTabUser, sOml, sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
            {
                // Puts the previous row back in memory when the update cannot be posted, then
                // returns 14.
                m_hashUser.SetAll(p, sOld);
                return 14;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  Node上线，更新用户表内与上线相关的项信息。
     *
     * @param sUser - String
     * @param sAddr - String
     * @param sClient - String
     * @param sLoginTime - String
     * @param sLoginCount - String
     * @return int <ERROR CODE>
     */
    public int UserSetInfoOnline(String sUser, String sAddr, String sClient,
                String sLoginTime, String sLoginCount)
    {
        try {
            //  用户名查询Hash表。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            // An unknown user gives 18 and nothing changes.
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            //  设置Node上线记录项内容。
            int p = iPosList.get(0);
            // Four separate Sets: if one fails, 1 is returned and the earlier fields keep their
            // new values.
            if(!m_hashUser.Set(p, USER_FLD_Addr, sAddr))
                return 1;
            if(!m_hashUser.Set(p, USER_FLD_Client, sClient))
                return 1;
            if(!m_hashUser.Set(p, USER_FLD_LoginTime, sLoginTime))
                return 1;
            if(!m_hashUser.Set(p, USER_FLD_LoginCount, sLoginCount))
                return 1;

            if(!m_bDBSaveEnable)
                return 0;
            //  更新字段信息到 DB 数据库
            String sOml = "(Addr){"+m_Node.omlEncode(sAddr)+"}"+  //  最近一次登录的地址
                        "(Client){"+m_Node.omlEncode(sClient)+"}"+    //  最近一次登录的客户端
                        "(LoginTime){"+m_Node.omlEncode(sLoginTime)+"}"+  //  最近一次登录的时间
                        "(LoginCount)[I]{"+m_Node.omlEncode(sLoginCount)+"}"  //  登录次数
                        ;

            // LoginCount arrives as text and is sent with [I]; OnlineLogin passes the count
            // already incremented.
            String sWhere = "(User){"+m_Node.omlEncode(sUser)+"}";
            // On a failed post 14 is returned, and the four new values stay in memory.
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Update, m_sTabUser, sOml, sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
                return 14;
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  Node下线，更新用户表内与离线相关的项信息。
     *
     * @param sUser - String
     * @param sLoginTime - String
     * @return int <ERROR CODE>
     */
    public int UserSetInfoOffline(String sUser, String sLoginTime)
    {
        try {
            //  用户名查询Hash表。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            int p = iPosList.get(0);
            // Only LoginTime changes, so after logout it holds the logout time while address and
            // client keep their last login values.
            if(!m_hashUser.Set(p, USER_FLD_LoginTime, sLoginTime))
                return 1;

            if(!m_bDBSaveEnable)
                return 0;
            //  更新字段信息到 DB 数据库
            String sOml = "(LoginTime){"+m_Node.omlEncode(sLoginTime)+"}";
            String sWhere = "(User){"+m_Node.omlEncode(sUser)+"}";
            // A failed post gives 14 while memory keeps the new time.
            if(!m_sqlUserManager.MessagePost(pgUnsyncSql.METH_Update, m_sTabUser, sOml, sWhere,  "",
                    0, 0, m_sqlCallback.iHandle, m_sqlCallback.iParam, m_sqlCallback.sObject, m_sqlCallback.sParam))
                return 14;
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  获取用户列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserList(int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  查询Hash表。
            ArrayList<Integer> iPosList = m_hashUser.List(iStart, iSize);
            // iStart and iSize go straight to the hash's positional List, and a null from the hash
            // gives an empty list.
            if(iPosList == null)
                return uList;

            for(int ti=0; ti<iPosList.size(); ti++) {
                int p = iPosList.get(ti);
                String sUser = m_hashUser.Get(p, USER_FLD_User);
                //  不返回用户密码信息。
                UserInfo u = new UserInfo (
                    sUser, "",
                    m_hashUser.Get(p, USER_FLD_Domain),
                    m_hashUser.Get(p, USER_FLD_Email),
                    m_hashUser.Get(p, USER_FLD_Cmmt),
                    ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                    m_hashUser.Get(p, USER_FLD_Status),
                    m_hashUser.Get(p, USER_FLD_Addr),
                    ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                    m_hashUser.Get(p, USER_FLD_Client),
                    m_hashUser.Get(p, USER_FLD_RegTime),
                    m_hashUser.Get(p, USER_FLD_LoginTime),
                    ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                    m_hashUser.Get(p, USER_FLD_ClientInfo),
                    "", "", "",
                    "",
                    m_hashUser.Get(p, USER_FLD_ExpireBegin),
                    m_hashUser.Get(p, USER_FLD_ExpireEnd),
                    OnlineCountByUser(sUser)
                );
                // Each entry hides Pass, Config, Store, HomeID and GroupList. iOnline carries the
                // number of online entries for the user, e.g. 2 when logged in from two peers.
                uList.add(u);
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取指定用户管理的域名下的用户列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserList(int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            int  ti = 0;

            //  取所有域名信息列表。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Users are kept when their Domain is one of the first 1024 domains managed by sMng; a
            // manager with no domains gets an empty list.
            if(listDomain != null && listDomain.size() > 0) {
                //  跳过past个信息，确定起始位置。
                int past = 0, c = 0, ts = 0;
                // Skip phase: counts owned users in pages of 16 until the iStart-th. For iStart 3
                // with two owned users in the first page and the next at index 0 of the second,
                // past becomes 16+0+1 = 17, just after the third.
                for(; iStart > 0; ) {
                    ArrayList<UserInfo> tmpList = UserList(past, 16);
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    // A page without the target match leaves ti at the page size, moving past a
                    // whole page on.
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Stopping inside a page means the start point was found; past then points one
                    // entry beyond it.
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终UserList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有user信息列表
                    ArrayList<UserInfo> tmpList = UserList(past, 16);
                    // Collect phase: reads 16 users at a time from past and keeps owned ones until
                    // iSize are gathered or a page comes back empty.
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            uList.add(ud);
                            // With iSize 2 and owned users at 5 and 9 of a page starting at 17,
                            // the list fills at ts 9 and the loop ends.
                            if(uList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // A page scanned to its end without filling the list moves on to the next 16.
                    if(ti < tmpList.size()) {   //  已取满
                        break;
                    }
                }
            }
            //  取所有user信息列表,end.
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  获取某个域名下的用户列表信息。
     *
     * @param sDomain - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListByDomain(String sDomain, int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  用户域名查询Hash表。
            int[] iMatchFld = new int[] {USER_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            // Matches the Domain column exactly; iStart and iSize count users of that domain, not
            // all users.
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, iStart, iSize);
            if(iPosList == null)
                return uList;

            for(int ti=0; ti<iPosList.size(); ti++) {
                int p = iPosList.get(ti);
                String sUser = m_hashUser.Get(p, USER_FLD_User);
                UserInfo u = new UserInfo (     //  只从Hash表取用户信息。不返回用户密码信息。
                    sUser, "",
                    m_hashUser.Get(p, USER_FLD_Domain),
                    m_hashUser.Get(p, USER_FLD_Email),
                    m_hashUser.Get(p, USER_FLD_Cmmt),
                    ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                    m_hashUser.Get(p, USER_FLD_Status),
                    m_hashUser.Get(p, USER_FLD_Addr),
                    ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                    m_hashUser.Get(p, USER_FLD_Client),
                    m_hashUser.Get(p, USER_FLD_RegTime),
                    m_hashUser.Get(p, USER_FLD_LoginTime),
                    ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                    m_hashUser.Get(p, USER_FLD_ClientInfo),
                    "", "", "",
                    "",
                    m_hashUser.Get(p, USER_FLD_ExpireBegin),
                    m_hashUser.Get(p, USER_FLD_ExpireEnd),
                    OnlineCountByUser(sUser)
                );
                // Entries hide the same fields as UserList, and iOnline again holds the online
                // count.
                uList.add(u);
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获得某个域名下的用户列表信息(指定用户管理)。
     *
     * @param sDomain - String
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListByDomain(String sDomain, int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  检查域名是否属于指定用户管理。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Returns the one-domain listing only when sDomain is among the first 1024 domains
            // managed by sMng, and otherwise an empty list, not null.
            if(listDomain != null && listDomain.size() > 0) {
                if(FindStringInList(listDomain, sDomain))
                    uList = UserListByDomain(sDomain, iStart, iSize);
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  根据状态获取用户列表，不限制域名。
     *
     * @param sStatus - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo> Found Node Array
     */
    public ArrayList<UserInfo> UserListByStatus(String sStatus, int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  用户状态查询Hash表。
            int[] iMatchFld = new int[] {USER_FLD_Status};
            String[] sMatchVal = new String[] {sStatus};
            // Status text must match exactly, using the status bucket; iStart and iSize count
            // users with that status.
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, iStart, iSize);
            if(iPosList == null)
                return uList;

            for(int ti=0; ti<iPosList.size(); ti++) {
                int p = iPosList.get(ti);
                String sUser = m_hashUser.Get(p, USER_FLD_User);
                UserInfo u = new UserInfo (     //  只从Hash表取用户信息。不返回用户密码信息。
                    sUser, "",
                    m_hashUser.Get(p, USER_FLD_Domain),
                    m_hashUser.Get(p, USER_FLD_Email),
                    m_hashUser.Get(p, USER_FLD_Cmmt),
                    ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                    m_hashUser.Get(p, USER_FLD_Status),
                    m_hashUser.Get(p, USER_FLD_Addr),
                    ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                    m_hashUser.Get(p, USER_FLD_Client),
                    m_hashUser.Get(p, USER_FLD_RegTime),
                    m_hashUser.Get(p, USER_FLD_LoginTime),
                    ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                    m_hashUser.Get(p, USER_FLD_ClientInfo),
                    "", "", "",
                    "",
                    m_hashUser.Get(p, USER_FLD_ExpireBegin),
                    m_hashUser.Get(p, USER_FLD_ExpireEnd),
                    OnlineCountByUser(sUser)
                );
                // Same reduced entry as the other lists: no password, config, store, home id or
                // group list.
                uList.add(u);
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取指定用户管理的域名下指定状态的用户信息列表。
     *
     * @param sStatus - String
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListByStatus(String sStatus, int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            int  ti = 0;

            //  取所有域名信息列表。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Managed-domain filter as in UserList; only the first 1024 domains of sMng count.
            if(listDomain != null && listDomain.size() > 0) {
                //  过滤指定状态Node
                //  跳过past个信息，确定起始位置。
                int past=0, c=0, ts=0;
                // Skip phase over the status-filtered list: past counts positions in that list,
                // since UserListByStatus treats its start as a count of matching users.
                for(; iStart > 0; ) {
                    ArrayList<UserInfo> tmpList = UserListByStatus(sStatus, past, 16);
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain))
                        {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Found the iStart-th owned user; collection starts right after it.
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终UserList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有user信息列表
                    ArrayList<UserInfo> tmpList = UserListByStatus(sStatus, past, 16);
                    // Collect phase: pages of 16 users with the status, keeping those in managed
                    // domains until iSize are gathered.
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            uList.add(ud);
                            // Once iSize is reached the page index of the last kept entry ends the
                            // loop.
                            if(uList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Otherwise the whole page was used and the next page is fetched.
                    if(ti < tmpList.size()) {    //  已取满
                        break;
                    }
                }
            }   //  取所有user信息列表,end.
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取用户名包含关键字的用户列表。
     *
     * @param sUserName - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListIncludeUser(String sUserName, int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  跳过前iStart个匹配项，确定起始位置
            int  c1 = 0, ti = 0;
            // Scans all users by ordinal 0..Size()-1 through PosItem. The first loop skips iStart
            // matches, and ti carries on into the second loop so no entry is checked twice.
            for( ; ti<m_hashUser.Size() && c1<iStart; ti++) {
                int p = m_hashUser.PosItem(ti);
                String sTmp = m_hashUser.Get(p, USER_FLD_User);
                // Case-sensitive substring match anywhere in the name; an empty keyword matches
                // every user. For example, "ab" matches "xab1" and "ab" but not "aB".
                if(sTmp.indexOf(sUserName) >= 0)
                    c1++;
            }
            //  获取用户信息
            int  c2 = 0;
            // Collects until iSize matches are taken or every user has been checked.
            for( ; ti<m_hashUser.Size() && c2<iSize; ti++) {
                int p = m_hashUser.PosItem(ti);
                String sTmp = m_hashUser.Get(p, USER_FLD_User);
                if(sTmp.indexOf(sUserName) >= 0) {
                    UserInfo u = new UserInfo (     //  只从Hash表取用户信息。不返回用户密码信息。
                        sTmp, "",
                        m_hashUser.Get(p, USER_FLD_Domain),
                        m_hashUser.Get(p, USER_FLD_Email),
                        m_hashUser.Get(p, USER_FLD_Cmmt),
                        ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                        m_hashUser.Get(p, USER_FLD_Status),
                        m_hashUser.Get(p, USER_FLD_Addr),
                        ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                        m_hashUser.Get(p, USER_FLD_Client),
                        m_hashUser.Get(p, USER_FLD_RegTime),
                        m_hashUser.Get(p, USER_FLD_LoginTime),
                        ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                        m_hashUser.Get(p, USER_FLD_ClientInfo),
                        "", "", "",
                        "",
                        m_hashUser.Get(p, USER_FLD_ExpireBegin),
                        m_hashUser.Get(p, USER_FLD_ExpireEnd),
                        OnlineCountByUser(sTmp)
                    );
                    uList.add(u);
                    // c2 counts only matches, so iSize limits the result size, not the number of
                    // users scanned.
                    c2++;
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  指定用户管理的域名下用户名包含关键字的用户信息列表。
     *
     * @param sUserName - String
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListIncludeUser(String sUserName, int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            int  ti = 0, ts = 0;

            //  取所有域名信息列表。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Managed-domain filter as in the other lists; without managed domains the list stays
            // empty.
            if(listDomain != null && listDomain.size() > 0) {
                //  跳过past个信息，确定起始位置。
                int past =0, c = 0;
                // Skip phase over the keyword matches: past counts matches, since the keyword
                // list's start is itself a count of matches.
                for(; iStart > 0; ) {
                    ArrayList<UserInfo> tmpList = UserListIncludeUser(sUserName, past, 16);
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain))
                        {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // The iStart-th owned match was found; collecting starts one beyond it.
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终UserList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有user信息列表
                    ArrayList<UserInfo> tmpList = UserListIncludeUser(sUserName, past, 16);
                    // Collect phase: 16 keyword matches per page, kept when their domain is
                    // managed by sMng.
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            uList.add(ud);
                            // Filled; the break ends the page scan and the check below ends the
                            // loop.
                            if(uList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // The page was used up without filling the list, so the next page is read.
                    if(ti < tmpList.size()) {    //  已取满
                        break;
                    }
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  根据用户IP获取用户信息。
     *
     * @param sAddr - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListByIP(String sAddr, int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  跳过前iStart个匹配项，确定起始位置
            int  c = 0, ti = 0, pos;
            String  sUserIP = "", sIP = "";
            // Scans all users by ordinal; the first loop skips iStart users whose address matches.
            for( ; ti<m_hashUser.Size() && c<iStart; ti++) {
                int p = m_hashUser.PosItem(ti);
                sUserIP = m_hashUser.Get(p, USER_FLD_Addr);
                pos = sUserIP.lastIndexOf(':');           //  获得地址，去掉端口号。
                if(pos > 0)
                    sIP = sUserIP.substring(0, pos);
                else
                    sIP = sUserIP;
                // Exact text match with sAddr, which must itself be given without a port.
                if(sIP.equals(sAddr))     //  比较Node的IP
                    c++;
            }
            //  获取用户信息
            int  c1 = 0;
            // Continues from where skipping stopped and takes up to iSize matching users.
            for( ; ti<m_hashUser.Size() && c1<iSize; ti++) {
                int p = m_hashUser.PosItem(ti);
                sUserIP = m_hashUser.Get(p, USER_FLD_Addr);
                pos = sUserIP.lastIndexOf(':');           //  获得地址，去掉端口号。
                if(pos > 0)
                    sIP = sUserIP.substring(0, pos);
                else
                    sIP = sUserIP;
                if(sIP.equals(sAddr))     //  比较Node的IP
                {
                    String sUser = m_hashUser.Get(p, USER_FLD_User);
                    UserInfo u = new UserInfo (     //  只从Hash表取用户信息。不返回用户密码信息。
                        sUser, "",
                        m_hashUser.Get(p, USER_FLD_Domain),
                        m_hashUser.Get(p, USER_FLD_Email),
                        m_hashUser.Get(p, USER_FLD_Cmmt),
                        ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                        m_hashUser.Get(p, USER_FLD_Status),
                        sUserIP,
                        ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                        m_hashUser.Get(p, USER_FLD_Client),
                        m_hashUser.Get(p, USER_FLD_RegTime),
                        m_hashUser.Get(p, USER_FLD_LoginTime),
                        ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                        m_hashUser.Get(p, USER_FLD_ClientInfo),
                        "", "", "",
                        "",
                        m_hashUser.Get(p, USER_FLD_ExpireBegin),
                        m_hashUser.Get(p, USER_FLD_ExpireEnd),
                        OnlineCountByUser(sUser)
                    );
                    // The entry keeps the full stored address with its port, not the stripped
                    // form.
                    uList.add(u);
                    c1++;
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取指定用户管理的域名下指定IP的用户信息列表。
     *
     * @param sAddr - String
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListByIP(String sAddr, int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            int  ti = 0, ts = 0;

            //  取所有域名信息列表。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Only users in the first 1024 domains managed by sMng are kept.
            if(listDomain != null && listDomain.size() > 0) {
                //  过滤指定IP
                //  跳过past个信息，确定起始位置。
                int past=0, c=0;
                // Skip phase over the address matches, in pages of 16, counting only users in
                // managed domains.
                for(; iStart > 0; ) {
                    ArrayList<UserInfo> tmpList = UserListByIP(sAddr, past, 16);
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Start found; collection begins at the next address match.
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终UserList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有user信息列表
                    ArrayList<UserInfo> tmpList = UserListByIP(sAddr, past, 16);
                    // Collect phase: pages of 16 address matches, filtered by managed domain until
                    // iSize are gathered.
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain))
                        {
                            uList.add(ud);
                            // Full list: ti marks the last kept entry and the loop ends.
                            if(uList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // No stop inside the page, so past moves a whole page on.
                    if(ti < tmpList.size()) {    //  已取满
                        break;
                    }
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取备注包含某关键字的用户信息。
     *
     * @param sCmmt - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListIncludeCmmt(String sCmmt, int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  跳过前iStart个匹配项，确定起始位置。
            int  c1 = 0, ti = 0;
            // Skips the first iStart users whose comment contains sCmmt, counting only those.
            for( ; ti<m_hashUser.Size() && c1<iStart; ti++) {
                int p = m_hashUser.PosItem(ti);
                // Case-sensitive substring test; an empty keyword matches every user.
                if(m_hashUser.Get(p, USER_FLD_Cmmt).indexOf(sCmmt) >= 0)
                    c1++;
            }
            //  获取用户信息。
            int c2 = 0;
            for( ; ti<m_hashUser.Size() && c2<iSize; ti++) {
                int p = m_hashUser.PosItem(ti);
                // The comment is read once and reused in the entry built below.
                String sTmp = m_hashUser.Get(p, USER_FLD_Cmmt);
                if(sTmp.indexOf(sCmmt) >= 0) {
                    String sUser = m_hashUser.Get(p, USER_FLD_User);
                    UserInfo u = new UserInfo (     //  只从Hash表取用户信息。不返回用户密码信息。
                        sUser, "",
                        m_hashUser.Get(p, USER_FLD_Domain),
                        m_hashUser.Get(p, USER_FLD_Email),
                        sTmp,
                        ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                        m_hashUser.Get(p, USER_FLD_Status),
                        m_hashUser.Get(p, USER_FLD_Addr),
                        ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                        m_hashUser.Get(p, USER_FLD_Client),
                        m_hashUser.Get(p, USER_FLD_RegTime),
                        m_hashUser.Get(p, USER_FLD_LoginTime),
                        ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                        m_hashUser.Get(p, USER_FLD_ClientInfo),
                        "", "", "",
                        "",
                        m_hashUser.Get(p, USER_FLD_ExpireBegin),
                        m_hashUser.Get(p, USER_FLD_ExpireEnd),
                        OnlineCountByUser(sUser)
                    );
                    // c2 counts matches only, so at most iSize users are returned.
                    uList.add(u);
                    c2++;
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  指定用户管理的域名下备注包含sCmmt关键字的用户信息列表。
     *
     * @param sCmmt - String
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListIncludeCmmt(String sCmmt, int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            int  ti = 0, ts = 0;

            //  取所有域名信息列表。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Manager filter: only the first 1024 domains of sMng are considered; none gives an
            // empty list.
            if(listDomain != null && listDomain.size() > 0) {
                //  跳过past个信息，确定起始位置。
                int past = 0, c = 0;
                // Skip phase over the comment matches: counts owned matches until the iStart-th.
                for(; iStart > 0; ) {
                    ArrayList<UserInfo> tmpList = UserListIncludeCmmt(sCmmt, past, 16);
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain))
                        {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Collection starts one entry after the iStart-th owned match.
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终UserList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有user信息列表
                    ArrayList<UserInfo> tmpList = UserListIncludeCmmt(sCmmt, past, 16);
                    // Collect phase over comment matches in pages of 16 until iSize owned users
                    // are found or the matches run out.
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            uList.add(ud);
                            // The list is full, so ti is set to the last kept index to end the
                            // loop.
                            if(uList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Page exhausted without filling the list; the next page is read.
                    if(ti < tmpList.size()) {    //  已取满
                        break;
                    }
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取在线用户信息列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListOnline(int iStart, int iSize)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            //  跳过前iStart个在线用户，确定起始位置。
            int  c1 = 0, ti = 0;
            // A user counts as online when at least one online entry carries its name. Skipped
            // users are tested the same way, so iStart counts online users only.
            for( ; ti<m_hashUser.Size() && c1<iStart; ti++) {
                int p = m_hashUser.PosItem(ti);
                String sUser = m_hashUser.Get(p, USER_FLD_User);
                if(OnlineCountByUser(sUser) > 0)
                    c1++;
            }
            //  获取用户信息。
            int count = 0, c2 = 0;
            for( ; ti<m_hashUser.Size() && c2<iSize; ti++) {
                int p = m_hashUser.PosItem(ti);
                String sUser = m_hashUser.Get(p, USER_FLD_User);
                // The count is kept and stored in iOnline, e.g. 3 for a user with three peers
                // logged in.
                count = OnlineCountByUser(sUser);
                if(count > 0)
                {
                    UserInfo u = new UserInfo (     //  只从Hash表取用户信息。不返回用户密码信息。
                            sUser, "",
                            m_hashUser.Get(p, USER_FLD_Domain),
                            m_hashUser.Get(p, USER_FLD_Email),
                            m_hashUser.Get(p, USER_FLD_Cmmt),
                            ParseInt(m_hashUser.Get(p, USER_FLD_Type), 0),
                            m_hashUser.Get(p, USER_FLD_Status),
                            m_hashUser.Get(p, USER_FLD_Addr),
                            ParseInt(m_hashUser.Get(p, USER_FLD_NatType), 0),
                            m_hashUser.Get(p, USER_FLD_Client),
                            m_hashUser.Get(p, USER_FLD_RegTime),
                            m_hashUser.Get(p, USER_FLD_LoginTime),
                            ParseInt(m_hashUser.Get(p, USER_FLD_LoginCount), 0),
                            m_hashUser.Get(p, USER_FLD_ClientInfo),
                            "", "", "",
                            "",
                            m_hashUser.Get(p, USER_FLD_ExpireBegin),
                            m_hashUser.Get(p, USER_FLD_ExpireEnd),
                            count
                        );
                    // c2 counts online users added, so iSize caps the result.
                    uList.add(u);
                    c2++;
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  指定用户管理的域名下在线用户信息列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<UserInfo>
     */
    public ArrayList<UserInfo> UserListOnline(int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<UserInfo> uList = new ArrayList<>();
            int  ti = 0, ts = 0;

            //  取所有域名信息列表。
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Only the first 1024 domains managed by sMng are considered.
            if(listDomain != null && listDomain.size() > 0) {
                //  过滤域
                //  跳过past个信息，确定起始位置。
                int past = 0, c=0;
                // Skip phase over the online users in pages of 16, counting those in managed
                // domains.
                for(; iStart > 0; ) {
                    ArrayList<UserInfo> tmpList = UserListOnline(past, 16);
                    if(tmpList == null || tmpList.size() <= 0) {
                        break;
                    }
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }
                //  获得最终UserList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有user信息列表
                    ArrayList<UserInfo> tmpList = UserListOnline(past, 16);
                    // Collect phase: pages of 16 online users, filtered by managed domain, until
                    // iSize are gathered or a page is empty.
                    if(tmpList == null || tmpList.size() <= 0) {
                        break;
                    }
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        UserInfo ud = tmpList.get(ts);
                        if(FindStringInList(listDomain, ud.sDomain)) {
                            uList.add(ud);
                            // Once iSize users are kept the loop ends after this page.
                            if(uList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // A page scanned to the end moves past a full page on.
                    if(ti < tmpList.size()) {    //  已取满
                        break;
                    }
                }
            }
            return uList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取域名下的用户数量。
     *
     * @param sDomain - String
     * @return int
     */
    public int UserCountByDomain(String sDomain)
    {
        try {
            //  查询Hash表。
            int[] iMatchFld = new int[] {USER_FLD_Domain};
            String[] sMatchVal = new String[] {sDomain};
            // Lists up to 1024*1024 = 1048576 matches and returns how many came back; null or an
            // exception gives 0.
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1024*1024);
            if(iPosList == null)
                return 0;

            return iPosList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     *  检查用户是否存在。
     *
     * @param sUser - String
     * @return boolean
     */
    public boolean UserIsExist(String sUser)
    {
        try {
            //  查询Hash表。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Existence comes from the hash only; the table is not queried.
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  获得用户数目。
     *
     * @return int
     */
    public int UserCountTotal()
    {
        try {
            // Size of the user hash, which includes users added with UserAddCache and never
            // written to the table.
            return m_hashUser.Size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     *  添加或更新指定的用户信息(存在则更新，不存在则添加，仅存到内存)。
     *  工作方式类似于 Map 类型的 put(key, value) 方式。
     *
     * @param sUser - String
     * @param sPass - String
     * @param sEmail - String
     * @param sCmmt - String
     * @param iType - int
     * @param sStatus - String
     * @param sAddr - String
     * @param iNatType - int
     * @param sClient - String
     * @param sClientInfo - String
     * @param sConfig - String
     * @param sStore - String
     * @param sHomeID - String
     * @param sGroupList - String
     * @param sExpireBegin - String
     * @param sExpireEnd - String
     * @return int <ERROR CODE>
     */
    public int UserAddCache(String sUser, String sPass,
                String sEmail, String sCmmt,
                int iType, String sStatus,
                String sAddr, int iNatType, String sClient,
                String sClientInfo, String sConfig, String sStore,
                String sHomeID, String sGroupList,
                String sExpireBegin, String sExpireEnd)
    {
        try {
            //  获取 Domain 根域
            String  sDomain = "";
            // Same domain rule as UserAdd: text after the last '@' up to ':', or "" when domain
            // management is off.
            if(m_bDomainEnable)
                sDomain = ParseDomain(sUser);

            //  添加到Hash表
            String sITypeVal = Integer.valueOf(iType).toString();
            String sNatType = Integer.valueOf(iNatType).toString();
            // Even when the user already exists, RegTime is reset to now, LoginTime to "" and
            // LoginCount to "0", because the whole row is replaced.
            String sRegTime = getCurTime();
            String sLoginTime = "";
            String sLoginCount = "0";
            String[] sUserVal = new String[] {
                    sUser,          //  USER_FLD_User
                    sPass,          //  USER_FLD_Pass
                    sDomain,        //  USER_FLD_Domain
                    sEmail,         //  USER_FLD_Email
                    sCmmt,          //  USER_FLD_Cmmt
                    sITypeVal,      //  USER_FLD_Type
                    sStatus,        //  USER_FLD_Status
                    sAddr,          //  USER_FLD_Addr
                    sNatType,       //  USER_FLD_NatType
                    sClient,        //  USER_FLD_Client
                    sRegTime,       //  USER_FLD_RegTime
                    sLoginTime,     //  USER_FLD_LoginTime
                    sLoginCount,    //  USER_FLD_LoginCount
                    sClientInfo,    //  USER_FLD_ClientInfo
                    sConfig,        //  USER_FLD_Config
                    sStore,         //  USER_FLD_Store
                    sHomeID,        //  USER_FLD_HomeID
                    sGroupList,     //  USER_FLD_GroupList
                    sExpireBegin,   //  USER_FLD_ExpireBegin
                    sExpireEnd      //  USER_FLD_ExpireEnd
            };
            //  用户是否已存在判断。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Decides between replacing the existing row and adding a new one, like a map put.
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0)
            {
                //  更新
                int p = iPosList.get(0);
                // Existing user: the whole row is replaced in memory, and nothing is posted to the
                // table.
                if(!m_hashUser.SetAll(p, sUserVal)) {
                    OutString("pgUserManage: UserAddCache, Set hash item failed.");
                    return 1;
                }
            } else {
                //  添加
                if(m_hashUser.Add(sUserVal) < 0) {
                    // A new row that the hash refuses gives 1; the message goes to standard
                    // output.
                    OutString("pgUserManage: UserAddCache, Add hash item failed.");
                    return 1;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  修改用户关键字段信息(仅存到内存，不存到数据库)。
     *
     * @param sUser - String
     * @param iField - int
     * @param sValue - String
     * @return int <ERROR CODE>
     */
    public int UserSetInfoCache(String sUser, int iField, String sValue)
    {
        try {
            // Same range check as UserSetInfo, but every index 1..19 is accepted here, including
            // Domain, RegTime, LoginTime and LoginCount.
            if(iField <= 0 || iField >= USER_FLD_Butt)
                return 2;

            //  Hash表 中查询 用户字段信息。
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashUser.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return 18;

            //  Hash表 中设置 指定用户字段信息。
            int p = iPosList.get(0);
            // Only memory changes; the table keeps the old value until another write posts it.
            if(!m_hashUser.Set(p, iField, sValue))
                return 1;
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     *  删除用户信息(仅从内存删除，不操作数据库)。
     *
     * @param sUser - String
     * @return int <ERROR CODE>
     */
    public int UserDeleteCache(String sUser)
    {
        try {
            //  从Hash表删除
            int[] iMatchFld = new int[] {USER_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Removes up to 16 rows; none removed gives 18, and the table is not touched.
            if(m_hashUser.Delete(iMatchFld, sMatchVal, 0, 16) > 0)
                return 0;
            else
                return 18;
        } catch(Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     *  用户上线登录。
     *  在线Node登录(上线)添加(缓存到内存)，已存在时更新。
     *
     * @param sUser - String
     * @param sAddr - String
     * @param sClient - String
     * @param sVersion - String
     * @param sCluster - String
     * @return boolean
     */
    public boolean OnlineLogin(String sUser, String sAddr, String sClient, String sVersion, String sCluster)
    {
        try {
            // sUser is the peer id. For example, "u1@d1:7" gives domain "d1" and user name
            // "u1@d1".
            String sDomain = ParseDomain(sUser);       //  用户所属域
            String sUserName = ParseUserPeer(sUser);
            //  更新用户信息(内存)
            String sLoginCountOld = "0", sLoginTime = "";
            // The previous count is read from the user record; a missing user or field leaves "0".
            Result r = UserGetInfo(sUserName, USER_FLD_LoginCount);
            if(r != null && r.iErr == 0)
                sLoginCountOld = r.sValue;
            // For example, stored "4" becomes "5"; non-numeric text counts as 0 and gives "1".
            String sLoginCount = Integer.valueOf(ParseInt(sLoginCountOld, 0)+1).toString();
            sLoginTime = getCurTime();
            //  在线Node添加(缓存到内存)
            int[] iMatch = new int[] {ONLINE_FLD_Peer};
            String[] sMatchVal = new String[] {sUser};
            // One row per peer id, so a peer that logs in again updates its row instead of adding
            // a second. Afterwards UserSetInfoOnline gives the user record the same address,
            // client, time and count. Its return code is ignored, so a peer whose user name is not
            // registered still comes online.
            ArrayList<Integer> iPosList = m_hashOnline.List(iMatch, sMatchVal, 0, 1);
            if(iPosList != null && iPosList.size() > 0) {
                //  更新Hash表项(已存在)
                int p = iPosList.get(0);
                // On re-login User, Domain and NatType keep their earlier values; only address,
                // client, time, count, version and cluster change.
                m_hashOnline.Set(p, ONLINE_FLD_Addr, sAddr);
                m_hashOnline.Set(p, ONLINE_FLD_Client, sClient);
                m_hashOnline.Set(p, ONLINE_FLD_LoginTime, sLoginTime);
                m_hashOnline.Set(p, ONLINE_FLD_LoginCount, sLoginCount);
                m_hashOnline.Set(p, ONLINE_FLD_Version, sVersion);
                m_hashOnline.Set(p, ONLINE_FLD_Cluster, sCluster);
            } else {
                //  添加到Hash表(不存在)。
                String[] sOnlineVal = new String[] {
                        sUser,          //  ONLINE_FLD_Peer
                        sUserName,      //  ONLINE_FLD_User
                        sDomain,        //  ONLINE_FLD_Domain
                        sAddr,          //  ONLINE_FLD_Addr
                        sClient,        //  ONLINE_FLD_Client
                        sLoginTime,     //  ONLINE_FLD_LoginTime
                        sLoginCount,    //  ONLINE_FLD_LoginCount
                        sVersion,       //  ONLINE_FLD_Version
                        "0",            //  ONLINE_FLD_NatType
                        sCluster,       //  ONLINE_FLD_Cluster
                        "",             //  ONLINE_FLD_Ext0
                        "",             //  ONLINE_FLD_Ext1
                        "",             //  ONLINE_FLD_Ext2
                        "",             //  ONLINE_FLD_Ext3
                        "",             //  ONLINE_FLD_Ext4
                        "",             //  ONLINE_FLD_Ext5
                        "",             //  ONLINE_FLD_Ext6
                        ""              //  ONLINE_FLD_Ext7
                };
                // A new row starts with NatType "0" and empty Ext columns; an Add failure gives
                // false before the user record is touched.
                if(m_hashOnline.Add(sOnlineVal) < 0)
                    return false;
            }
            //  用户信息(内存更新)
            UserSetInfoOnline(sUserName, sAddr, sClient, sLoginTime, sLoginCount);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  用户下线登出。
     *
     * @param sUser - String
     * @return boolean
     */
    public boolean OnlineLogout(String sUser)
    {
        try {
            //  从Hash内存链表删除
            int[] iMatch = new int[] {ONLINE_FLD_Peer};
            String[] sMatchVal = new String[] {sUser};
            // Removes up to 16 rows with this exact peer id; none found gives false and the user
            // record is left alone.
            if(m_hashOnline.Delete(iMatch, sMatchVal, 0, 16) <= 0)
                return false;

            //  更新用户信息
            String sLoginTime = getCurTime();
            // The user record's LoginTime becomes the logout time, using the name without the peer
            // suffix.
            UserSetInfoOffline(ParseUserPeer(sUser), sLoginTime);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  移出指定用户的所有在线表项(如果用户存在则将用户离线)。
     *
     * @param sUser - String
     * @return boolean
     */
    public boolean OnlineLogoutByUser(String sUser)
    {
        try {
            //  从Hash内存链表删除(可能多机同时登录此用户)
            int[] iMatch = new int[] {ONLINE_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Matches the User column, so every peer of this user (up to 1024) is removed at once.
            if(m_hashOnline.Delete(iMatch, sMatchVal, 0, 1024) <= 0)
                return false;

            //  更新用户信息
            String sLoginTime = getCurTime();
            // sUser is already the plain user name here, so it is passed on without ParseUserPeer.
            UserSetInfoOffline(sUser, sLoginTime);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  获取在线用户相关信息。
     *
     * @param sUser - String
     * @param iField - int
     * @return String
     */
    public String OnlineGetInfo(String sUser, int iField)
    {
        try {
            String sValue = "";
            // An unknown peer, an index of 18 or more, or an exception all return "", which is
            // also a possible stored value.
            if(iField < ONLINE_FLD_Butt)
            {
                //  Hash表 中查询 用户字段信息。
                int[] iMatchFld = new int[] {ONLINE_FLD_Peer};
                String[] sMatchVal = new String[] {sUser};
                ArrayList<Integer> iPosList = m_hashOnline.List(iMatchFld, sMatchVal, 0, 1);
                if(iPosList != null && iPosList.size() > 0) {
                    int p = iPosList.get(0);
                    // Ext fields can be read here by their index.
                    sValue = m_hashOnline.Get(p, iField);
                }
            }
            return sValue;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     *  获取在线用户所有的相关信息。
     *
     * @param sUser - String
     * @return OnlineInfo
     */
    public OnlineInfo OnlineGetInfoAll(String sUser)
    {
        try {
            OnlineInfo o = new OnlineInfo();
            //  Hash表 中查询 用户信息。
            int[] iMatchFld = new int[] {ONLINE_FLD_Peer};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashOnline.List(iMatchFld, sMatchVal, 0, 1);
            // An unknown peer gives an object with iErr 18, not null.
            if(iPosList == null || iPosList.size() <= 0) {
                o.iErr = 18;
                return o;
            }

            //  返回数据记录
            int p = iPosList.get(0);
            // sPeer is taken from the argument rather than read back from the row.
            o.sPeer = sUser;
            o.sUser = m_hashOnline.Get(p, ONLINE_FLD_User);
            o.sDomain = m_hashOnline.Get(p, ONLINE_FLD_Domain);
            o.sAddr = m_hashOnline.Get(p, ONLINE_FLD_Addr);
            o.sClient = m_hashOnline.Get(p, ONLINE_FLD_Client);
            o.sLoginTime = m_hashOnline.Get(p, ONLINE_FLD_LoginTime);
            o.iLoginCount = ParseInt(m_hashOnline.Get(p, ONLINE_FLD_LoginCount), 0);
            o.sVersion = m_hashOnline.Get(p, ONLINE_FLD_Version);
            o.iNatType = ParseInt(m_hashOnline.Get(p, ONLINE_FLD_NatType), 0);
            o.sCluster = m_hashOnline.Get(p, ONLINE_FLD_Cluster);
            o.iErr = 0;
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置在线用户相关信息。
     * -    地址和NAT类型同时更新到用户信息。
     *
     * @param sUser - String
     * @param iField - int
     * @param sValue - String
     * @return boolean
     */
    public boolean OnlineSetInfo(String sUser, int iField, String sValue)
    {
        try {
            // Index 0, the peer id used as key, and indexes of 18 or more are refused.
            if(iField <= 0 || iField >= ONLINE_FLD_Butt)
                return false;

            //  Hash表 中查询 在线用户信息。
            int[] iMatchFld = new int[] {ONLINE_FLD_Peer};
            String[] sMatchVal = new String[] {sUser};
            ArrayList<Integer> iPosList = m_hashOnline.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return false;

            int p = iPosList.get(0);
            // A Set failure gives false before the user record is touched.
            if(!m_hashOnline.Set(p, iField, sValue))
                return false;

            // Address and NAT type changes are copied to the user record through UserSetInfo,
            // which also posts them to the table when saving is on; its result is not checked.
            if(iField == ONLINE_FLD_Addr)
                UserSetInfo(ParseUserPeer(sUser), USER_FLD_Addr, sValue);
            else
            if(iField == ONLINE_FLD_NatType)
                UserSetInfo(ParseUserPeer(sUser), USER_FLD_NatType, sValue);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  遍历所有在线用户信息列表。
     *
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<OnlineInfo>
     */
    public ArrayList<OnlineInfo> OnlineList(int iStart, int iSize)
    {
        try {
            ArrayList<OnlineInfo> oList = new ArrayList<>();
            //  查询Hash表，从内存快速读取
            ArrayList<Integer> iPosList = m_hashOnline.List(iStart, iSize);
            // Positional paging over all online rows; null from the hash gives an empty list.
            if(iPosList == null)
                return oList;

            for(int ti=0; ti<iPosList.size(); ti++)
            {
                int p = iPosList.get(ti);
                OnlineInfo o = new OnlineInfo (
                        m_hashOnline.Get(p, ONLINE_FLD_Peer),
                        m_hashOnline.Get(p, ONLINE_FLD_User),
                        m_hashOnline.Get(p, ONLINE_FLD_Domain),
                        m_hashOnline.Get(p, ONLINE_FLD_Addr),
                        m_hashOnline.Get(p, ONLINE_FLD_Client),
                        m_hashOnline.Get(p, ONLINE_FLD_LoginTime),
                        ParseInt(m_hashOnline.Get(p, ONLINE_FLD_LoginCount), 0),
                        m_hashOnline.Get(p, ONLINE_FLD_Version),
                        ParseInt(m_hashOnline.Get(p, ONLINE_FLD_NatType), 0),
                        m_hashOnline.Get(p, ONLINE_FLD_Cluster)
                );
                // Entries carry all ten named fields; the Ext columns are not included.
                oList.add(o);
            }
            return oList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  遍历指定用户管理的域名下的在线用户信息列表.
     *
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<OnlineInfo>
     */
    public ArrayList<OnlineInfo> OnlineList(int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<OnlineInfo> oList = new ArrayList<>();
            int  ti = 0, ts = 0;

            //  获取指定用户管理的域名
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Only online rows whose Domain is among the first 1024 domains of sMng are kept.
            if(listDomain != null && listDomain.size() > 0) {
                //  过滤域
                //  跳过past个信息，确定起始位置
                int past = 0, c = 0;
                // Skip phase over all online rows in pages of 16, counting those in managed
                // domains until the iStart-th.
                for(; iStart > 0; ) {
                    ArrayList<OnlineInfo> tmpList = OnlineList(past, 16);
                    if(tmpList == null || tmpList.size() <= 0) {
                        break;
                    }
                    ti = tmpList.size();
                    for( ts=0; ts<tmpList.size(); ts++ ) {
                        OnlineInfo o = tmpList.get(ts);
                        if(FindStringInList(listDomain, o.sDomain))
                        {
                            c++;
                            if(c >= iStart) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Start found; past then points just beyond it.
                    if(ti < tmpList.size()) {//  已找到起始位置
                        past+=1;
                        break;
                    }
                }

                //  获得最终OnlineList信息列表
                for(; ;) {
                    //  tmpList内所有记录处理完毕，重新取所有Online信息列表
                    ArrayList<OnlineInfo> tmpList = OnlineList(past, 16);
                    // Collect phase: pages of 16 online rows from past, filtered by managed
                    // domain, until iSize are gathered or a page is empty.
                    if(tmpList == null || tmpList.size() <= 0)
                        break;
                    ti = tmpList.size();
                    for(ts=0; ts<tmpList.size(); ts++) {
                        OnlineInfo o = tmpList.get(ts);
                        if(FindStringInList(listDomain, o.sDomain)) {
                            oList.add(o);
                            // Full list: the last kept index ends the page scan and the loop.
                            if(oList.size() >= iSize) {
                                ti = ts;
                                break;
                            }
                        }
                    }
                    past += ti;
                    // Page used up; the next 16 rows are read.
                    if(ti < tmpList.size()) {    //  已取满
                        break;
                    }
                }
            }
            return oList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获得一个范围内的在线用户列表，按查询条件过滤。
     *
     * @param iKey - int
     * @param sVal - String
     * @param iStart - int
     * @param iSize - int
     * @return ArrayList<OnlineInfo>
     */
    public ArrayList<OnlineInfo> OnlineList(int iKey, String sVal, int iStart, int iSize)
    {
        try {
            ArrayList<OnlineInfo> oList = new ArrayList<>();
            //  查询Hash表，从内存快速读取
            int[] iMatchFld = new int[] {iKey};
            // iKey is any ONLINE_FLD index and sVal must equal that column exactly. For example,
            // ONLINE_FLD_Cluster with a cluster name lists the peers in it, and iStart and iSize
            // count matches.
            String[] sMatchVal = new String[] {sVal};
            ArrayList<Integer> iPosList = m_hashOnline.List(iMatchFld, sMatchVal, iStart, iSize);
            if(iPosList == null)
                return oList;

            for(int ti=0; ti<iPosList.size(); ti++)
            {
                int p = iPosList.get(ti);
                OnlineInfo o = new OnlineInfo (
                        m_hashOnline.Get(p, ONLINE_FLD_Peer),
                        m_hashOnline.Get(p, ONLINE_FLD_User),
                        m_hashOnline.Get(p, ONLINE_FLD_Domain),
                        m_hashOnline.Get(p, ONLINE_FLD_Addr),
                        m_hashOnline.Get(p, ONLINE_FLD_Client),
                        m_hashOnline.Get(p, ONLINE_FLD_LoginTime),
                        ParseInt(m_hashOnline.Get(p, ONLINE_FLD_LoginCount), 0),
                        m_hashOnline.Get(p, ONLINE_FLD_Version),
                        ParseInt(m_hashOnline.Get(p, ONLINE_FLD_NatType), 0),
                        m_hashOnline.Get(p, ONLINE_FLD_Cluster)
                );
                // Entries are built the same way as in the positional OnlineList.
                oList.add(o);
            }
            return oList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获得一个范围内的在线用户列表，按查询条件过滤，并且限制用户必须属于指定用户管理的域名。
     *
     * @param iKey - int
     * @param sVal - String
     * @param iStart - int
     * @param iSize - int
     * @param sMng - String
     * @return ArrayList<OnlineInfo>
     */
    public ArrayList<OnlineInfo> OnlineList(int iKey, String sVal, int iStart, int iSize, String sMng)
    {
        try {
            ArrayList<OnlineInfo> oList = new ArrayList<>();
            int  ti = 0, ts = 0;

            //  获取指定用户管理的域名
            ArrayList<String> listDomain = DomainListNameByMng(sMng, 0, 1024);
            // Without managed domains the empty list is returned before any paging.
            if(listDomain == null || listDomain.size() <= 0) {
                return oList;
            }
            //  跳过past个信息，确定起始位置
            int past = 0,c = 0;
            // Skip phase over the keyed matches: past counts matches, since the keyed list's start
            // is itself a count of matches.
            for(; iStart > 0; ) {
                ArrayList<OnlineInfo> tmpList = OnlineList(iKey, sVal, past, 16);
                if(tmpList == null || tmpList.size() <= 0) {
                    break;
                }
                ti = tmpList.size();
                for( ts=0; ts<tmpList.size(); ts++ ) {
                    OnlineInfo o = tmpList.get(ts);
                    if(FindStringInList(listDomain, o.sDomain))
                    {
                        c++;
                        if(c >= iStart) {
                            ti = ts;
                            break;
                        }
                    }
                }
                past += ti;
                // The iStart-th owned match was found; collection starts after it.
                if(ti < tmpList.size()) {//  已找到起始位置
                    past+=1;
                    break;
                }
            }
            //  获得最终OnlineList信息列表
            for(; ;) {
                //  tmpList内所有记录处理完毕，重新取所有Online信息列表
                ArrayList<OnlineInfo> tmpList = OnlineList(iKey, sVal, past, 16);
                // Collect phase: 16 keyed matches per page, kept when their domain is managed by
                // sMng.
                if(tmpList == null || tmpList.size() <= 0)
                    break;
                ti = tmpList.size();
                for(ts=0; ts<tmpList.size(); ts++) {
                    OnlineInfo o = tmpList.get(ts);
                    if(FindStringInList(listDomain, o.sDomain)) {
                        oList.add(o);
                        // Full list ends the scan of this page and the loop.
                        if(oList.size() >= iSize) {
                            ti = ts;
                            break;
                        }
                    }
                }
                past += ti;
                // A used-up page moves past a whole page on.
                if(ti < tmpList.size()) {    //  已取满
                    break;
                }
            }
            return oList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  查看在线用户是否存在。
     *
     * @param sUser - String
     * @return boolean
     */
    public boolean OnlineCheck(String sUser)
    {
        try {
            //  查询Hash表,是否存在。
            int[] iMatchFld = new int[] {ONLINE_FLD_Peer};
            String[] sMatchVal = new String[] {sUser};
            // Checks the exact peer id, not the plain user name; OnlineCountByUser covers that
            // case.
            ArrayList<Integer> iPosList = m_hashOnline.List(iMatchFld, sMatchVal, 0, 1);
            if(iPosList == null || iPosList.size() <= 0)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  统计指定用户的在线表项数量。
     *
     * @param sUser - String
     * @return int
     */
    public int OnlineCountByUser(String sUser)
    {
        try {
            //  查询Hash表。
            int[] iMatchFld = new int[] {ONLINE_FLD_User};
            String[] sMatchVal = new String[] {sUser};
            // Counts rows whose User equals sUser, capped at 1024; the user list methods call this
            // once per listed user.
            ArrayList<Integer> iPosList = m_hashOnline.List(iMatchFld, sMatchVal, 0, 1024);
            if(iPosList == null)
                return 0;
            return iPosList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     *  获取在线用户标识。
     *
     * @param iNo - int
     * @return String
     */
    public String OnlineEnumPeer(int iNo)
    {
        // iNo is an ordinal from 0 to OnlineCount()-1, and PosItem maps it to the hash position
        // whose peer id is returned. There is no try here, so errors from the hash reach the
        // caller.
        return m_hashOnline.Get(m_hashOnline.PosItem(iNo), ONLINE_FLD_Peer);
    }

    /**
     *  统计在线用户数量。
     *
     * @return int
     */
    public int OnlineCount()
    {
        // Number of online rows, i.e. peers, so one user logged in twice counts twice.
        return m_hashOnline.Size();
    }

    /**
     *  统计信息
     * @return String
     */
    public String   Statistics()
    {
        String sStat = "pgUserManage.Statistics: ";
        // Domain statistics appear only when domain management is on, and each part starts on a
        // new CRLF line.
        if(m_bDomainEnable)
            if(m_hashDomain != null)
                sStat += "\r\nDomain: "+m_hashDomain.Statistics();
        if(m_hashUser != null)
            sStat += "\r\nUser: "+m_hashUser.Statistics();
        if(m_hashOnline != null)
            sStat += "\r\nOnline: "+m_hashOnline.Statistics();
        // Ends with a line break so the text can be printed as is.
        sStat += "\r\n";

        return sStat;
    }


    /**
     * Table names used to build SQL text; set in Initialize before the loads.
     */
    private String          m_sTabUser = "";
    private String          m_sTabDomain = "";

    /**
     * Raw configuration strings kept after Initialize; DomainGetLimitList returns m_sDomainLimit.
     */
    private String          m_sDomainDefList = "";
    private String          m_sDomainLimit = "";

    /**
     * Fixed at Initialize. m_bDomainEnable gates every domain method and the domain part of user
     * names, and m_bDBSaveEnable decides whether changes are posted to the SQL unit.
     */
    private boolean         m_bDomainEnable = false;
    private boolean         m_bDBSaveEnable = false;

    /**
     * Rows in these hashes are String arrays indexed by the DOMAIN_FLD, USER_FLD and ONLINE_FLD
     * constants.
     */
    private pgMultiHash     m_hashDomain = null;
    private pgMultiHash     m_hashUser = null;
    /**
     * The online hash is never loaded from or written to the database; it lives only in memory.
     */
    private pgMultiHash     m_hashOnline = null;

    /**
     * Used only while initializing, for table checks, table creation and the two loads, and closed
     * by DBClean; later writes go through m_sqlUserManager.
     */
    private java.sql.Connection m_DBCnnt = null; //  数据库连接对象
    /**
     * Asynchronous SQL unit created in Initialize; every insert, update and delete is posted to
     * it.
     */
    private SqlUserManage   m_sqlUserManager = null;

    /**
     * Supplies omlEncode for the field strings posted to the SQL unit and the omlGet parsers for
     * the configuration lists.
     */
    private pgJNINode       m_Node = new pgJNINode();

    /**
     *  初始化 DB
     *  @param  bDBSave : 是否保存到 DB 中
     *  @param  sHost   :   数据库服务器地址
     *  @param  sDbName :   数据库名称
     *  @param  sDbUser :   数据库用户名
     *  @param  sDbPass :   数据库密码
     *  @param  sTabUser:   保存用户信息的数据库表名
     *  @param  sTabDomain: 保存域名的数据库表名
     *  @param  bDomainEnable: 是否启用域名管理
     */
    @SuppressWarnings("deprecation")
    private boolean DBInitialize(boolean bDBSave, String sHost, String sDbName, String sDbUser, String sDbPass, String sTabUser, String sTabDomain, boolean bDomainEnable)
    {
        try {
            // Memory-only mode skips the driver and the connection entirely, leaving m_DBCnnt
            // null.
            if(!bDBSave)
                return true;

            // Loads the MySQL JDBC driver class by name before the connection is requested.
            Class.forName("com.mysql.jdbc.Driver").newInstance();

            String sDBCnt = "jdbc:mysql://"+sHost+"/"+sDbName;
            sDBCnt += "?autoReconnect=true&failOverReadOnly=false&initialTimeout=1&useSSL=false";

            // A connection failure lands in the catch, which prints it and fails initialization.
            m_DBCnnt = DriverManager.getConnection(sDBCnt, sDbUser, sDbPass);
            DatabaseMetaData meta = m_DBCnnt.getMetaData();
            ResultSet rs;

            // The domain table is checked only when domain management is on and a table name was
            // given.
            if(bDomainEnable && !sTabDomain.equals("")) {
                // getTables uses the name as a pattern; any hit counts as existing, so an existing
                // table is never recreated or altered.
                rs = meta.getTables(null, null, sTabDomain, null);
                if(!rs.next()){
                    // Columns follow the DOMAIN_FLD order, with Domain as primary key and three
                    // spare text columns Field17 to Field19 that DomainAdd fills with empty
                    // values.
                    String sql = "CREATE table "+sTabDomain+" ("
                            + "Domain VARCHAR(127) not null primary key,"
                            + "Prio INTEGER,"
                            + "Opt INTEGER,"
                            + "Mng VARCHAR(127),"
                            + "MngExt LONGTEXT,"
                            + "Cmmt LONGTEXT,"
                            + "Param LONGTEXT,PassCode VARCHAR(127),"
                            + "SubDNS VARCHAR(127),"
                            + "ExpireBegin VARCHAR(127),"
                            + "ExpireEnd VARCHAR(127),"
                            + "AclModeIn INTEGER,"
                            + "AclModeOut INTEGER,"
                            + "AclListIn LONGTEXT,"
                            + "AclListOut LONGTEXT,"
                            + "Config LONGTEXT,"
                            + "Cluster LONGTEXT,"
                            + "Field17 LONGTEXT,"
                            + "Field18 LONGTEXT,"
                            + "Field19 LONGTEXT"
                            + ");";
                    // The statement is closed right after the create; the metadata result sets are
                    // not reused.
                    Statement stmt = m_DBCnnt.createStatement();
                    stmt.executeUpdate(sql);
                    stmt.close();
                    OutString("pgUserManage: DB init, Create domain table success");
                }
            }

            // In database mode a user table name is required; an empty one closes the connection
            // and fails.
            if(sTabUser.equals("")) {
                DBClean();
                return false;
            }

            rs = meta.getTables(null, null, sTabUser,null);
            if(!rs.next()){
                // Columns mirror the USER_FLD order, with User as primary key and spare Field20 to
                // Field23 filled empty by UserAdd.
                String sql = "CREATE table "+sTabUser+" ("
                        + "User VARCHAR(127) not null primary key,"
                        + "Pass VARCHAR(127),"
                        + "Domain VARCHAR(127),"
                        + "Email VARCHAR(127),"
                        + "Cmmt LONGTEXT,"
                        + "Type INTEGER,"
                        + "Status VARCHAR(127),"
                        + "Addr VARCHAR(127),"
                        + "NatType INTEGER,"
                        + "Client VARCHAR(127),"
                        + "RegTime VARCHAR(127),"
                        + "LoginTime VARCHAR(127),"
                        + "LoginCount INTEGER,"
                        + "ClientInfo LONGTEXT,"
                        + "Config LONGTEXT,"
                        + "Store LONGTEXT,"
                        + "HomeID LONGTEXT,"
                        + "GroupList LONGTEXT,"
                        + "ExpireBegin VARCHAR(127),"
                        + "ExpireEnd VARCHAR(127),"
                        + "Field20 LONGTEXT,"
                        + "Field21 LONGTEXT,"
                        + "Field22 LONGTEXT,"
                        + "Field23 LONGTEXT"
                        + ");";
                Statement stmt = m_DBCnnt.createStatement();
                stmt.executeUpdate(sql);
                stmt.close();
                OutString("pgUserManage: DB init, Create user table success");
            }

            OutString("pgUserManage: DB init success");
            // The connection stays open for the loads that Initialize runs next.
            return true;
        } catch (Exception e) {
            // On any JDBC error the message is printed and the connection is closed before
            // returning false.
            e.printStackTrace();
            OutString("pgUserManage: DB init failed: "+e.toString());
        }
        DBClean();
        return false;
    }

    /**
     *  清除 DB
     */
    private void DBClean()
    {
        try {
            // Safe to call when no connection was made; the reference is cleared after closing.
            if(m_DBCnnt != null) {
                m_DBCnnt.close();
                m_DBCnnt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            OutString(e.toString());
        }
    }

    /**
     * One parsed entry of the limit list: a priority and the user cap that DomainGetMaxUser
     * returns for it.
     */
    class DomainLimit {
        public int iPrio;
        public int iMaxUser;
        public DomainLimit(int _iPrio, int _iMaxUser) {
            this.iPrio = _iPrio;
            this.iMaxUser = _iMaxUser;
        }
    };
    /**
     * One entry of the default-domain list, kept for DomainIsDef after the domain itself is added
     * through DomainAdd.
     */
    class DomainDef {
        public String sDomain;
        public int iPrio;
        public int iOpt;
        public String sCmmt;
        public DomainDef(String _sDomain, int _iPrio, int _iOpt, String _sCmmt) {
            sDomain=_sDomain;
            iPrio=_iPrio;
            iOpt=_iOpt;
            sCmmt=_sCmmt;
        }
    };
    /**
     * Both lists are created only by DomainLimitInit and DomainDefListInit, that is, only when
     * domain management is on; they stay null otherwise.
     */
    private ArrayList<DomainLimit>  m_listDomainLimit = null;
    private ArrayList<DomainDef>    m_listDomainDef = null;

    private boolean DomainDefListInit(String sDomainDef)
    {
        try {
            // A fresh list each time, so calling Initialize again does not keep old defaults.
            m_listDomainDef = new ArrayList<>();
            // Reads elements by index 0, 1, 2 and so on with omlGetEle until it returns "", so the
            // loop ends at the first empty element.
            for( int ti=0; ; ti++) {
                String sTmp = m_Node.omlGetEle(sDomainDef, "", 1, ti);
                if(sTmp.equals(""))
                    break;
                // Each element supplies .Domain, .Prio, .Opt and .Cmmt; a missing or non-numeric
                // Prio or Opt becomes 0.
                String sDomain = m_Node.omlGetContent(sTmp, ".Domain");
                String sPrio = m_Node.omlGetContent(sTmp, ".Prio");
                String sOpt = m_Node.omlGetContent(sTmp, ".Opt");
                String sCmmt = m_Node.omlGetContent(sTmp, ".Cmmt");
                int iPrio = ParseInt(sPrio, 0);
                int iOpt = ParseInt(sOpt, 0);
                // The entry is recorded before DomainAdd, so it stays in the list even when
                // DomainAdd fails and the method returns false.
                m_listDomainDef.add(new DomainDef(sDomain, iPrio, iOpt, sCmmt));
                // Adds the domain with no manager, pass code or sub-domain. With saving on, a new
                // default domain is also inserted into the table.
                int ret = DomainAdd(sDomain, iPrio, iOpt,
                             "", "", sCmmt, "", "",
                             "", "", "",
                             0, 0, "", "",
                             "", "");
                //  已存在的缺省域名不算失败
                if(ret != 0 && ret != 17){
                    // Any other code, e.g. 14 for a failed post, aborts Initialize.
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean DomainLimitInit(String sLimitList)
    {
        try {
            // Rebuilt from scratch on each call.
            m_listDomainLimit = new ArrayList<DomainLimit>();
            for( int ti=0; ; ti++ ) {
                String sTmp = m_Node.omlGetEle(sLimitList, "", 1, ti);
                if(sTmp.equals(""))
                    break;

                // The element's name is parsed as the priority and its .MaxUser content as the
                // cap; unparsable text gives 0.
                String sPrio = m_Node.omlGetName(sTmp, "");
                String sMaxUser = m_Node.omlGetContent(sTmp, ".MaxUser");
                int iPrio = ParseInt(sPrio, 0);
                int iMaxUser = ParseInt(sMaxUser, 0);
                // Entries keep configuration order, which decides the winner when a priority
                // appears twice.
                m_listDomainLimit.add(new DomainLimit(iPrio, iMaxUser));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  加载 DB表 中全部 域名信息。
     */
    private boolean DomainLoadToHash()
    {
        try {
            //  从 DB 表读取全部数据记录到内存数据块中。
            if(!m_bDBSaveEnable)
                return true;

            // bRet turns false on the first row the hash refuses; loading stops there and
            // Initialize fails.
            boolean bRet = true;
            // Reads every row of the domain table; the table name is inserted as text.
            String sSql = "SELECT * FROM "+m_sTabDomain+";";
            java.sql.PreparedStatement pstmt = m_DBCnnt.prepareStatement(sSql);
            java.sql.ResultSet rs = pstmt.executeQuery();
            //  提取记录数据到Hash Memory内。
            while(rs.next())
            {
                // Every column, integer ones included, is read through getDBString. Prio 3 thus
                // becomes "3", the same form DomainAdd stores, and NULL columns become "".
                String sDomain = getDBString(rs, "Domain");
                String sPrio = getDBString(rs, "Prio");
                String sOpt = getDBString(rs, "Opt");
                String sMng = getDBString(rs, "Mng");
                String sMngExt = getDBString(rs, "MngExt");
                String sCmmt = getDBString(rs, "Cmmt");
                String sParam = getDBString(rs, "Param");
                String sPassCode = getDBString(rs, "PassCode");
                String sSubDNS = getDBString(rs, "SubDNS");
                String sExpireBegin = getDBString(rs, "ExpireBegin");
                String sExpireEnd = getDBString(rs, "ExpireEnd");
                String sAclModeIn = getDBString(rs, "AclModeIn");
                String sAclModeOut = getDBString(rs, "AclModeOut");
                String sAclListIn = getDBString(rs, "AclListIn");
                String sAclListOut = getDBString(rs, "AclListOut");
                String sConfig = getDBString(rs, "Config");
                String sCluster = getDBString(rs, "Cluster");

                String[] sDomainVal = new String[] {
                        sDomain,        //  DOMAIN_FLD_Domain
                        sPrio,          //  DOMAIN_FLD_Prio
                        sOpt,           //  DOMAIN_FLD_Opt
                        sMng,           //  DOMAIN_FLD_Mng
                        sMngExt,        //  DOMAIN_FLD_MngExt
                        sCmmt,          //  DOMAIN_FLD_Cmmt
                        sParam,         //  DOMAIN_FLD_Param
                        sPassCode,      //  DOMAIN_FLD_PassCode
                        sSubDNS,        //  DOMAIN_FLD_SubDNS
                        sExpireBegin,   //  DOMAIN_FLD_ExpireBegin
                        sExpireEnd,     //  DOMAIN_FLD_ExpireEnd
                        sAclModeIn,     //  DOMAIN_FLD_AclModeIn
                        sAclModeOut,    //  DOMAIN_FLD_AclModeOut
                        sAclListIn,     //  DOMAIN_FLD_AclListIn
                        sAclListOut,    //  DOMAIN_FLD_AclListOut
                        sConfig,        //  DOMAIN_FLD_Config
                        sCluster        //  DOMAIN_FLD_Cluster
                };
                // A row the hash refuses ends the load with false.
                if(m_hashDomain.Add(sDomainVal) < 0) {
                    bRet = false;
                    break;
                }
            }
            // Result set and statement are closed before returning.
            rs.close();
            pstmt.close();

            return bRet;
        } catch (Exception e) {
            // Errors are printed and reported as false, which makes Initialize clean up.
            OutString("DomainLoadToHash: Query DB, "+e.toString());
            return false;
        }
    }

    /**
     * 加载 DB表 全部用户信息。
     */
    private boolean UserLoadToHash()
    {
        try {
            if(!m_bDBSaveEnable)
                return true;

            //  从 DB 表读取全部数据记录到内存数据块中。
            boolean bRet = true;
            // Rows are read newest RegTime first. Because RegTime is "yyyy-MM-dd,HH:mm:ss" text,
            // ordering the text also orders by time.
            String sSql = "SELECT * FROM "+m_sTabUser+" ORDER BY RegTime DESC;";
            java.sql.PreparedStatement pstmt = m_DBCnnt.prepareStatement(sSql);
            java.sql.ResultSet rs = pstmt.executeQuery();
            //  提取记录数据到Hash Memory内。
            while(rs.next())
            {
                // Like the domain load, every column comes in as text, with NULL mapped to "".
                String sUser = getDBString(rs, "User");
                String sPass = getDBString(rs, "Pass");
                String sDomain = getDBString(rs, "Domain");
                String sEmail = getDBString(rs, "Email");
                String sCmmt = getDBString(rs, "Cmmt");
                String sType = getDBString(rs, "Type");
                String sStatus = getDBString(rs, "Status");
                String sAddr = getDBString(rs, "Addr");
                String sNatType = getDBString(rs, "NatType");
                String sClient = getDBString(rs, "Client");
                String sRegTime = getDBString(rs, "RegTime");
                String sLoginTime = getDBString(rs, "LoginTime");
                String sLoginCount = getDBString(rs, "LoginCount");
                String sClientInfo = getDBString(rs, "ClientInfo");
                String sConfig = getDBString(rs, "Config");
                String sStore = getDBString(rs, "Store");
                String sHomeID = getDBString(rs, "HomeID");
                String sGroupList = getDBString(rs, "GroupList");
                String sExpireBegin = getDBString(rs, "ExpireBegin");
                String sExpireEnd = getDBString(rs, "ExpireEnd");

                String[] sUserVal = new String[] {
                        sUser,          //  USER_FLD_User
                        sPass,          //  USER_FLD_Pass
                        sDomain,        //  USER_FLD_Domain
                        sEmail,         //  USER_FLD_Email
                        sCmmt,          //  USER_FLD_Cmmt
                        sType,          //  USER_FLD_Type
                        sStatus,        //  USER_FLD_Status
                        sAddr,          //  USER_FLD_Addr
                        sNatType,       //  USER_FLD_NatType
                        sClient,        //  USER_FLD_Client
                        sRegTime,       //  USER_FLD_RegTime
                        sLoginTime,     //  USER_FLD_LoginTime
                        sLoginCount,    //  USER_FLD_LoginCount
                        sClientInfo,    //  USER_FLD_ClientInfo
                        sConfig,        //  USER_FLD_Config
                        sStore,         //  USER_FLD_Store
                        sHomeID,        //  USER_FLD_HomeID
                        sGroupList,     //  USER_FLD_GroupList
                        sExpireBegin,   //  USER_FLD_ExpireBegin
                        sExpireEnd      //  USER_FLD_ExpireEnd
                };
                // A refused row stops the load and fails Initialize.
                if(m_hashUser.Add(sUserVal) < 0) {
                    bRet = false;
                    break;
                }
            }
            // Result set and statement are closed before returning.
            rs.close();
            pstmt.close();

            return bRet;
        } catch (Exception e) {
            OutString("UserLoadToHash: Query DB, "+e.toString());
            return false;
        }
    }

    /**
     *  字串是否在List之内。
     * @param list - ArrayList<String>
     * @param sString - String
     */
    private boolean FindStringInList(ArrayList<String> list, String sString)
    {
        // Linear scan with equals. A null sString throws NullPointerException, which the calling
        // list methods catch and turn into null.
        for(int t=0; t<list.size(); t++)
        {
            if(sString.equals(list.get(t)))
                return true;
        }
        return false;
    }

    /**
     *  从用户标识中获取用户名(去掉最后一个':'及之后的部分)。
     * @param sPeer - String
     * @return 用户名
     */
    protected String ParseUserPeer(String sPeer)
    {
        String  sUserName = sPeer;
        // For example, "u1@d1:7" becomes "u1@d1"; a name without ':' or with ':' only at index 0
        // comes back unchanged.
        int  pos = sPeer.lastIndexOf(':');
        if(pos > 0)
            sUserName = sPeer.substring(0, pos);

        return sUserName;
    }

    /**
     *  解析用户名中'@'之后的域名部分。
     * @param sUser - String(不含'@'时返回"")
     * @return sDomain :
     */
    protected String ParseDomain(String sUser)
    {
        //  获取用户根域
        String  sDomain = "";
        // For example, with "u1@d1:7" the last '@' is at 2, ti becomes 3 and the next ':' is at 5,
        // giving "d1". "u1@d1" also gives "d1", and no '@', or '@' at index 0, gives "".
        int  ti = sUser.lastIndexOf('@');
        if(ti > 0) {
            ti++;
            int  pos = sUser.indexOf(':', ti);
            if(pos > 0)
                sDomain = sUser.substring(ti, pos);   //  去掉':'及之后的部分。
            else
                sDomain = sUser.substring(ti);
        }
        return sDomain;
    }

    //  get数据库字串, 数据库默认编码UTF8。
    private static String getDBString(java.sql.ResultSet rs, String sField)
    {
        try {
            // Reads raw bytes and decodes them as UTF-8; a NULL column or any error gives "".
            byte[] buf = rs.getBytes(sField);
            if(buf == null)
                return "";
            return new String(buf, "UTF8");
        } catch (Exception e) { }
        return "";
    }
    //  set数据库字串, 数据库默认编码UTF8。
    private static boolean setDBString(java.sql.PreparedStatement pstmt, int i, String sValue)
    {
        try {
            byte[] buf = sValue.getBytes("UTF8");
            if(buf == null)
                return false;
            pstmt.setBytes(i, buf);
            return true;
        } catch (Exception e) { }
        return false;
    }
    /**
     *  转换数字字串，空串返回0。
     * @param s - String
     * @param iDef - int
     */
    private static int ParseInt(String s, int iDef)
    {
        try {
            // Empty text returns 0 whatever iDef is. Null, for which the equals call throws, and
            // non-numeric text return iDef: ParseInt("", -1) is 0 and ParseInt("x", -1) is -1.
            if(s.equals(""))
                return 0;
            return Integer.parseInt(s);
        } catch (Exception e) { }
        return iDef;
    }
    /**
     *  时间格式。
     */
    private static  SimpleDateFormat s_dateFmt = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
    /**
     *  获取当前时间，24 小时制。
     *
     * @return String
     */
    private static String getCurTime()
    {
        try {
            // Formats the current local time with the shared formatter in the
            // "yyyy-MM-dd,HH:mm:ss" form used by the time columns; an error gives "".
            return s_dateFmt.format(new java.util.Date());
        } catch (Exception e) { }
        return "";
    }

    /**
     * 通用对外输出函数。
     * @param sMsg - String
     */
    private void OutString(String sMsg)
    {
        // All diagnostics from this class go to standard output.
        System.out.println(sMsg);
    }


    /**
     *  Sql 异步任务回调信息。
     */
    class SqlCallback {
        /**
         * Context attached to every posted write; SqlCallbackSet fills it and SqlCallbackReset
         * clears it.
         */
        public int      iHandle = 0;
        public int      iParam = 0;
        public String   sObject = "";
        public String   sParam = "";
    }
    /**
     * One shared instance, so the context set by one caller applies to every write posted
     * afterwards.
     */
    private SqlCallback m_sqlCallback = new SqlCallback();

    /**
     * When pgUnsyncSql calls OnExeResult, this subclass forwards the call to the enclosing
     * pgUserManage. Subclasses of pgUserManage receive results by overriding SqlUserManageResult;
     * the arguments arrive reordered as iHandle, sObject, iParam, iMethod, sResult, sParam.
     */
    class SqlUserManage extends pgUnsyncSql {
        //  数据库异步执行结果回调。
        @Override
        protected void  OnExeResult(int iMethod, String sResult, int iHandle, int iParam, String sObject, String sParam)
        {
            //  调用回调函数。
            pgUserManage.this.SqlUserManageResult(iHandle, sObject, iParam, iMethod, sResult, sParam);
        }
    }
}
