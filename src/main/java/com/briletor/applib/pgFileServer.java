/*
 * Serves file transfers for a node. Initialize creates the user directory and the subdirectories
 * named in an OML list. GetObjFile then either skips the transfer because the local file has the
 * same hash, or has the ObjFileList cache allocate a PG_CLASS_File object; either outcome is left
 * in m_sResult for GetResult. OnFileRequest handles Put, Get, Status and Cancel on that object: it
 * resolves the peer's relative path under the component directory, replies through ObjectExtReply,
 * and frees the object when the transfer stops or a request is rejected. FileCleanTimer deletes
 * old files in the subdirectories. Initialize must run before any other instance method, because
 * the node, the cache and the subdirectory list stay null until then.
 */
package com.briletor.applib;

import com.briletor.plugin.pgJNINode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文件服务组件，管理一组PG_CLASS_File文件对象，并通过这些对象进行文件传输。
 * 要使用这个文件服务组件，需要首先用{@link #Initialize(pgJNINode, String, String, String, String, String)}进行初始化。
 * 
 * 主要方法：
 * FileDelete：删除对应的文件，指定文件路径名即可。
 * FileInfo：取文件的信息。
 * OnFileRequest：处理文件对象的请求。
 * OnFileFinish：上传或下载完毕后的处理。
 * FileCleanTimer：删除各子目录下过期的文件。
 * GetObjFile：取文件对象的名称。
 * GetFileList: 取该组件各子目录的文件列表。
 *
 */
public class pgFileServer {
    
    /**
     * 无状态。
     */
    public static final int     FILE_STA_Idle = 0;
    
    /**
     * 传输初始状态。
     */
    public static final int     FILE_STA_Start = 1;

    /**
     * 传输中的数据状态。
     */
    public static final int     FILE_STA_Data = 2;
    
    /**
     * 传输结束状态。
     */
    public static final int     FILE_STA_Stop = 3;
    
    
    /**
     * 辅助输出函数。
     * @param sMsg 待输出的字串。
     */
    private static void OutString(String sMsg)
    {
    	System.out.println(sMsg);
    }

    /**
     * 将字串转为整型。
     * @param sVal 字串。
     * @param iDef 缺省值。
     * @return 数值。
     */
    public static int ParseInt(String sVal, int iDef) {
    	// An empty string returns 0 rather than iDef. A null or non-numeric value throws inside
    	// the try and yields iDef. For example, "12" gives 12, and "abc" with iDef 5 gives 5.
    	int iRet = 0;
    	try {
    		if (sVal.equals("")) {
    			return 0;
    		} else {
    			iRet = Integer.parseInt(sVal);
    		}
    	} catch (Exception ex) {
    		iRet = iDef;
    	}
    	return iRet;
    }

    /**
     * 文件对象缓存管理类。
     * 
     *
     */
    class ObjFileList {
    	
        /**
         * 一个文件对象描述。
         * 
         *
         */
    	class ObjFileInfo {
    		/**
    		 * iStatus holds one of the FILE_STA_* values reported by Status requests. sFilePath is
    		 * the peer's relative path, set later by SetFile.
    		 */
    		private int iStatus = 0;
    		private long lStamp = 0;
	    	private String sPeer = "";
	    	private String sObjFile = "";
	    	private String sFilePath = "";
	    	public ObjFileInfo(String sObj, String sPer) {
	    		sPeer = sPer;
	    		sObjFile = sObj;
	    		lStamp = m_Date.getTime();
	    	}
    	}
		/**
		 * Entries are found by a linear search on the object name, and the first match wins.
		 */
		private ArrayList<ObjFileInfo>	m_ObjList = new ArrayList<ObjFileInfo>();
		
		/**
		 * 构造函数。
		 */
	    public ObjFileList() {
    	}
	
	    /**
	     * 清除所有的文件对象。
	     */
	    public void Clean() {
	    	// Every node object is deleted before the list is emptied, so no cached object stays
	    	// alive on the node.
	    	ObjFileInfo	ofi;
	    	for (int i=0, iCount=m_ObjList.size(); i < iCount; ++i) {
	    		ofi = m_ObjList.get(i);
	    		m_Node.ObjectDelete(ofi.sObjFile);
	    	}
	    	m_ObjList.clear();
	    }
	
	    /**
	     * 申请一个文件对象。
	     * @param sPeer 对端节点ID。
	     * @param sName 文件路径名。
	     * @return 错误代码。0为成功。
	     */
	    public int Alloc(String sPeer, String sName) {
	    	// 1. 查找匹配的空闲文件对象，未找到的忽略。
	    	//    找到的更新时间戳，供后续使用。
	    	String sObjFile = "";
	    	// An entry is reused only if it is idle and the stamp read from m_Date is more than
	    	// 8000 ms past its own stamp.
	    	long lStamp = m_Date.getTime();
	    	ObjFileInfo	fi;
	    	for (int i = 0, iCount = m_ObjList.size(); i < iCount; ++i) {
	    		fi = m_ObjList.get(i);
	    		if ((fi.iStatus == FILE_STA_Idle)
	    				&& ((lStamp-fi.lStamp) > 8000)) {
	        		sObjFile = fi.sObjFile;
	        		fi.lStamp = lStamp;
	    			break;
	    		}
	    	}
	    	// 2. 如果有可用对象，直接使用。
	    	// 	  否则新建一个。
	    	boolean bObjNeed = false;
	    	if (sObjFile.equals("")) {
	    		// A new name joins the prefix, the peer and a counter that is incremented after
	    		// use. For example, prefix "F", peer "A" and counter 3 give "F:A:3".
	    		sObjFile = m_sFileObjPfx + ":" + sPeer + ":" + m_iObjFileInd++;
	    		bObjNeed = true;
	    	}
	    	// The node is asked about the chosen name. The object is recreated unless it already
	    	// exists with class PG_CLASS_File, and this decision replaces the one made in step 2.
	    	if (m_Node.ObjectGetClass(sObjFile).equals("PG_CLASS_File")) {
	    		bObjNeed = false;
	    	} else {
	    		bObjNeed = true;
	    	}
	    	// 3. 如果需要，创建新的文件对象。
	    	if (bObjNeed) {
				// The name is deleted first so that an object of another class with the same name
				// cannot block ObjectAdd. ObjectAdd must return 1, and any other value makes this
				// method return 1 ("System error").
				m_Node.ObjectDelete(sObjFile);
				if (m_Node.ObjectAdd(sObjFile, "PG_CLASS_File", sPeer, 0) != 1) {
					OutString("GetObjFile: Add ObjFile failed.");
					return 1;
				}
	    	}
	    	// 4. 将该对象信息登记到对象缓存中。
	    	ObjFileInfo	ofi = new ObjFileInfo(sObjFile, sPeer);
	    	// The new entry starts idle, with an empty file path.
	    	m_ObjList.add(ofi);
	    	// 5. 返回结果。
	    	m_sResult = "(ObjFile){" + m_Node.omlEncode(sObjFile)
					+ "}(File){" + m_Node.omlEncode(sName) + "}";
	    	// The caller reads the object name and the file path from GetResult as
	    	// (ObjFile){...}(File){...}.
	    	return 0;
	    }
	
	    /**
	     * 释放一个文件对象。
	     * @param sObjFile OML文件对象名字。
	     * @return 对端节点ID。
	     */
	    public String Free(String sObjFile) {
	    	// 1. 删除文件对象。
	    	if (!m_Node.ObjectGetClass(sObjFile).equals("")) {
	    		// A non-empty class name means the object exists on the node.
	    		m_Node.ObjectDelete(sObjFile);
	    	}
	    	// 2. 从对象缓存中删除。
	    	String sPeer = "";
	    	ObjFileInfo	fi;
	    	// Only the first entry with this name is removed. Its peer is returned, or an empty
	    	// string if no entry matches.
	    	for (int i = 0, iCount = m_ObjList.size(); i < iCount; ++i) {
	    		fi = m_ObjList.get(i);
	    		if (fi.sObjFile.equals(sObjFile)) {
	    			sPeer = fi.sPeer;
	    			m_ObjList.remove(i);
	    			break;
	    		}
	    	}
	    	return sPeer;
	    }
	
	    /**
	     * 根据文件名来释放文件对象。
	     * @param sName 文件路径名。
	     */
	    public void FreeByFile(String sName) {
	    	// 1. 从对象缓存中查找匹配的对象。
	    	ObjFileInfo	fi;
	    	// The index advances only on a mismatch, and the loop stops after the first exact path
	    	// match is removed.
	    	for (int i = 0, iCount = m_ObjList.size(); i < iCount;) {
	    		fi = m_ObjList.get(i);
	    		if (!fi.sFilePath.equals(sName)) {
	    			++i;
	    			continue;
	    		}
	    		// 2. 删除文件对象。
		    	if (!m_Node.ObjectGetClass(fi.sObjFile).equals("")) {
		    		m_Node.ObjectDelete(fi.sObjFile);
		    	}
		    	// 3. 从对象缓存中删除。
	    		m_ObjList.remove(i);
	    		break;
	    	}
	    }
	
	    /**
	     * 根据目录名来释放文件对象。
	     * @param sDir 目录名。
	     */
	    public void FreeByDir(String sDir) {
	    	// 1. 从对象缓存中查找匹配的对象。
	    	ObjFileInfo	fi;
	    	// The size is read again on every pass, and the index does not advance after a
	    	// removal, because remove shifts the later entries down. The match is on prefix, so
	    	// "up" also matches "upload/a.txt".
	    	for (int i = 0; i < m_ObjList.size();) {
	    		fi = m_ObjList.get(i);
	    		if (fi.sFilePath.indexOf(sDir) != 0) {
	    			++i;
	    			continue;
	    		}
	    		// 2. 删除文件对象。
		    	if (!m_Node.ObjectGetClass(fi.sObjFile).equals("")) {
		    		m_Node.ObjectDelete(fi.sObjFile);
		    	}
		    	// 3. 从对象缓存中删除。
	    		m_ObjList.remove(i);
	    	}
	    }
	
	    /**
	     * 根据OML对象名字，设置其状态。
	     * @param sObjFile OML对象名字。
	     * @param iStatus 状态。
	     */
	    public void SetStatus(String sObjFile, int iStatus) {
	    	// 1. 从对象缓存中查找匹配的对象，查到后设置后退出。
	    	ObjFileInfo	fi;
	    	// Only the first entry with this object name is updated. An unknown name changes
	    	// nothing.
	    	for (int i = 0, iCount = m_ObjList.size(); i < iCount; ++i) {
	    		fi = m_ObjList.get(i);
	    		if (fi.sObjFile.equals(sObjFile)) {
	    			fi.iStatus = iStatus;
	    			break;
	    		}
	    	}
	    }
	
	    /**
	     * 根据OML对象名字，设置其文件路径名。
	     * @param sObjFile OML对象名字。
	     * @param sName 文件路径名。
	     */
	    public void SetFile(String sObjFile, String sName) {
	    	// 1. 从对象缓存中查找匹配的对象，查到后设置后退出。
	    	ObjFileInfo	fi;
	    	for (int i = 0, iCount = m_ObjList.size(); i < iCount; ++i) {
	    		fi = m_ObjList.get(i);
	    		if (fi.sObjFile.equals(sObjFile)) {
	    			fi.sFilePath = sName;
	    			break;
	    		}
	    	}
	    }

	    /**
	     * 根据OML对象名字，取其对端节点ID。
	     * @param sObjFile OML对象名字。
	     * @return 对端节点ID。
	     */
	    public String GetPeer(String sObjFile) {
	    	// 1. 从对象缓存中查找匹配的对象，查到后返回其对端节点ID。
	    	ObjFileInfo	fi;
	    	// Returns an empty string when the object is not in the cache.
	    	for (int i = 0, iCount = m_ObjList.size(); i < iCount; ++i) {
	    		fi = m_ObjList.get(i);
	    		if (fi.sObjFile.equals(sObjFile)) {
	    			return fi.sPeer;
	    		}
	    	}
	    	return "";	    	
	    }
	};

    /** 文件对象名称前缀。*/
    private String					m_sFileObjPfx = "";
    /** 文件根目录路径名。*/
    private String					m_sFileRootDir = "";
    /** 本组件管理的文件目录路径名。*/
    private String					m_sDir = "";
    /** 本组件管理的用户目录名。*/
    private String					m_sUserDir = "";
    /** 本组件的用户参数。*/
    private String					m_sUserParam = "";
    
    /** 文件对象索引计数器。*/
    private int 					m_iObjFileInd = 0;
    /** 文件对象缓存。*/
    private ObjFileList				m_objFileList = null;
    /** 本组件使用的日期对象。*/
    private Date 					m_Date = new Date();
    /** 本组件使用的pgJNINode对象。*/
    private pgJNINode				m_Node = null;
    /** 上一个函数的返回信息。*/
    private String					m_sResult = "";
    /** 本组件管理的各个目录名。*/
    private ArrayList<String>		m_listSubDir = null;
    /** 本组件管理的子目录列表。*/
    private String					m_sSubDirList = "";

    /**
     * 取返回内容。
     * @return 返回内容。
     */
    public String GetResult() {
    	return m_sResult;
    }
    
    /**
     * 初始化。
     * @param Node 目的pgJNINode对象。
     * @param sObjFilePfx 文件对象名称前缀。
     * @param sFileRootDir 文件根目录路径名。
     * @param sUserDir 用户目录名。
     * @param sSubDirList 子目录列表。
     * @param sUserParam 用户参数。
     * @return 成功为true，失败为false。
     */
    public boolean Initialize(pgJNINode Node, String sObjFilePfx, String sFileRootDir, 
    							String sUserDir, String sSubDirList, String sUserParam) {
    	// 1. 设置基本参数。
    	m_Node = Node;
    	m_sFileObjPfx = sObjFilePfx;
    	m_sFileRootDir = sFileRootDir;

    	// 2. 创建对应的目录。
    	String sDir = m_sFileRootDir + File.separator + sUserDir;
    	// The component directory is the root, a separator and the user directory name.
    	pgFileSys.newFolder(sDir);

    	// 3. 创建对应的子目录。
    	m_listSubDir = new ArrayList<String>();
    	String sEle, sName;
    	for (int i =0; ; ++i) {
    		// Elements are read by increasing index until an empty one is returned. Each element's
    		// name becomes a managed subdirectory and is created on disk.
    		sEle = m_Node.omlGetEle(sSubDirList, "", 1, i);
    		if (sEle.equals("")) {
    			break;
    		}
    		sName = m_Node.omlGetName(sEle, "");
    		m_listSubDir.add(sName);
    		pgFileSys.newFolder(sDir + File.separator + sName);
    	}
    	// The raw list is kept so that GetSubDirList can return it unchanged.
    	m_sSubDirList = sSubDirList;

    	// 4. 设置本组件使用目录。
    	m_sDir = sDir;
    	m_sUserDir = sUserDir;
    	m_sUserParam = sUserParam;
    	
    	// 5. 初始化其它内容。
    	m_objFileList = new ObjFileList();
    	// This method always reports success; folder creation results are not checked.
    	return true;
    }

    /**
     * 清除。
     */
    public void Clean() {
    	// Clean leaves the node null, so Initialize must run again before the component is used.
    	if (m_objFileList != null) {
    		m_objFileList.Clean();
    		m_objFileList = null;
    	}
    	m_sDir = "";
    	m_Node = null;
    }

    /**
     * 判断文件路径是否位于本组件管理的目录之内。
     * @param sPath 完整的文件路径名。
     * @return true为是，false为否。
     */
    private boolean isInDir(String sPath) {
    	try {
    		// Canonical paths resolve ".." segments, so a path that escapes the directory fails
    		// the test. The separator is appended so that the base itself and a sibling such as
    		// base + "2" are both rejected. Any IOException counts as outside.
    		String sBase = new File(m_sDir).getCanonicalPath();
    		String sFull = new File(sPath).getCanonicalPath();
    		return sFull.startsWith(sBase + File.separator);
    	} catch (IOException ex) {
    		return false;
    	}
    }

    /**
     * 判断是否为本组件管理的子目录。
     * @param sDir 目录名。
     * @return 本组件的目录，true为是，false为否。
     */
    public boolean isDefDir(String sDir) {
    	// The name must exactly match a listed subdirectory; nested paths such as "upload/sub" do
    	// not match.
    	for (int i = 0; i < m_listSubDir.size(); ++i) {
    		if (sDir.equals(m_listSubDir.get(i))) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * 删除文件。
     * @param sPath 文件路径名。
     * @return 错误代码。0为成功。
     */
    public int FileDelete(String sPath) {
    	// An empty path returns 2 ("Bad parameter"), as does any path that resolves outside the
    	// component directory.
    	if (sPath.equals("")) {
    		return 2;
    	}
    	// The path is relative to the component directory, with "/" converted to the platform
    	// separator. For example, "upload/a.txt" becomes m_sDir, a separator and "upload" plus a
    	// separator and "a.txt".
    	String sTemp = sPath.replace("/", File.separator);
    	sTemp = m_sDir + File.separator + sTemp;
    	if (!isInDir(sTemp)) {
    		return 2;
    	}
    	// Once the path passes the check, 0 is returned whatever delFile does.
    	pgFileSys.delFile(sTemp);
    	return 0;
    }

    /**
     * 取文件信息。
     * @param sPath 文件路径名。
     * @return 文件信息，为空时表示失败。
     */
    public String FileInfo(String sPath) {
    	// An empty result means the path lies outside the component directory or the node utility
    	// returned nothing.
    	String sTemp = sPath.replace("/", File.separator);
    	sTemp = m_sDir + File.separator + sTemp;
    	if (!isInDir(sTemp)) {
    		return "";
    	}
    	OutString("FileInfo: sPath=" + sTemp);
    	// The node utility returns OML, and GetObjFile reads its Hash field.
    	return m_Node.utilCmd("FileInfo", "(Path){" + m_Node.omlEncode(sTemp) + "}");
    }
    
    /**
     * 取文件对象的名称。
     * @param sPeer 对端节点ID。
     * @param sName 文件路径名。
     * @param sHash 文件的Hash值。
     * @return 错误代码。0为成功。
     */
    public int GetObjFile(String sPeer, String sName, String sHash) {
    	// 1. 文件所在目录不是本组件的子目录时返回错误。
    	if (!sName.equals("") && !sHash.equals("")) {
	    	// This block runs only when both the name and the hash are non-empty; otherwise these
	    	// checks are skipped and an object is allocated directly. The directory is the part
	    	// before the last "/", so "upload/a.txt" gives "upload", and a name with no "/" gives
	    	// an empty string.
	    	String sDir = "";
	    	int i = sName.lastIndexOf("/");
	    	if (i >= 0) {
	    		sDir = sName.substring(0, i);
	    	}
	    	if (!isDefDir(sDir)) {
	    		// 18 means "not exist" in pgErrMsg.
	    		return 18;
	    	}
	    	
    		// 2. 本地的文件为相同的文件，不需要进行文件的传输。
	    	String sRet = FileInfo(sName);
	    	// If the hashes match, the result carries an empty ObjFile and no object is allocated,
	    	// which tells the caller that no transfer is needed.
	    	if (!sRet.equals("")) {
	    		String sTemp = m_Node.omlGetContent(sRet, "Hash");
	    		if (sHash.equals(sTemp)) {
	    			m_sResult = "(ObjFile){}(File){" + m_Node.omlEncode(sName) + "}";
	    			return 0;
	    		}
	    	}
    	}
    	// 3. 通过文件对象缓存管理器申请一个文件对象。
    	return m_objFileList.Alloc(sPeer, sName);
    }

    /**
     * Each managed subdirectory is listed in turn, and each listing is wrapped as
     * (subdir){listing}.
     */
    public String GetFileList() {
    	String sRet = "", sDir;
    	for (int i = 0; i < m_listSubDir.size(); ++i) {
    		sDir = m_listSubDir.get(i);
    		sRet += "(" + sDir + "){" + GetFileList(m_Node, m_sDir + File.separator + sDir) + "}";
    	}
    	return sRet;
    }

    public String GetUserDir() {
    	return m_sUserDir;
    }
    
    public String GetSubDirList() {
    	return m_sSubDirList;
    }

    /**
     * 处理文件对象的请求。传输结束时释放该文件对象。
     * @param sObjFile OML文件对象的名称。
     * @param iStatus 请求类型。
     * @param sPath 请求参数。
     * @param iTranId 传输事务id。
     * @param sPeerPath 未使用。
     * @return 错误代码。返回-1表示已通过ObjectExtReply应答。
     */
    public int OnFileRequest(String sObjFile, int iStatus, 
    							String sPath, int iTranId, String sPeerPath) {
    	// Every rejected request frees the object before returning an error code. -1 means the
    	// reply was already sent through ObjectExtReply.
    	String sTemp, sDir;
    	if (iStatus == pgMethod.File.Put) {
        	// 设置文件路径并应答。
    		sTemp = m_Node.omlGetContent(sPath, "PeerPath");
    		// For Put, the peer path must be present and must resolve inside the component
    		// directory. Unlike Get, it is not checked against the managed subdirectories.
    		if (sTemp.equals("")) {
    			m_objFileList.Free(sObjFile);
    			return 2;
    		}
    		String sFull = m_sDir + File.separator + sTemp.replace("/", File.separator);
    		if (!isInDir(sFull)) {
    			m_objFileList.Free(sObjFile);
    			return 2;
    		}
    		// The cache stores the relative peer path, not the full path, so FreeByFile and
    		// FreeByDir must be given relative names.
    		m_objFileList.SetFile(sObjFile, sTemp);
    		sTemp = sFull;
    		// The reply tells the node the local full path, along with a TimerVal of 10.
    		String sRet = "(Path){" + m_Node.omlEncode(sTemp) + "}(TimerVal){10}";
    		m_Node.ObjectExtReply(sObjFile, 0, sRet, iTranId);
    		return -1;
    	} else if (iStatus == pgMethod.File.Get) {
        	// 检查目录和文件存在后设置文件路径并应答。
    		sTemp = m_Node.omlGetContent(sPath, "PeerPath");
    		sDir = "";
    		// The directory is split off as in GetObjFile, and it must be a managed subdirectory.
    		int ii = sTemp.lastIndexOf('/');
    		if (ii >= 0) {
    			sDir = sTemp.substring(0, ii);
    		}
    		if (!isDefDir(sDir)) {
    			m_objFileList.Free(sObjFile);
    			return 18;
    		}
    		// An empty FileInfo means the file is missing or lies outside the directory; both
    		// return 18.
    		if (FileInfo(sTemp).equals("")) {
    			m_objFileList.Free(sObjFile);
    			return 18;
    		}
    		m_objFileList.SetFile(sObjFile, sTemp);
    		sTemp = sTemp.replace("/", File.separator);
    		sTemp = m_sDir + File.separator + sTemp;
    		String sRet = "(Path){" + m_Node.omlEncode(sTemp) + "}(TimerVal){10}";
    		m_Node.ObjectExtReply(sObjFile, 0, sRet, iTranId);
    		return -1;
    	} else if (iStatus == pgMethod.File.Status) {
        	// 处理文件传输过程的状态。
    		String sStatus = m_Node.omlGetContent(sPath, "Status");
    		// A Status request needs both the Status and the Side fields; if either is missing the
    		// object is freed and 2 is returned.
    		if (sStatus.equals("")) {
    			m_objFileList.Free(sObjFile);
    			return 2;
    		}
    		sTemp = m_Node.omlGetContent(sPath, "Side");
    		if (sTemp.equals("")) {
    			m_objFileList.Free(sObjFile);
    			return 2;
    		}
    		// A non-numeric status parses as 0, which is FILE_STA_Idle.
    		int iState = ParseInt(sStatus, 0);
    		m_objFileList.SetStatus(sObjFile, iState);
    		// The object is freed only on FILE_STA_Stop (3). OnFileFinish runs only when Side is
    		// "0" and a PeerPath is present, and the request's Path field is passed to it as the
    		// local path.
    		if (iState == FILE_STA_Stop) {
    			if (sTemp.equals("0")) {
        			String sRemotePath = m_Node.omlGetContent(sPath, "PeerPath");
        			if (!sRemotePath.equals("")) {
    					sDir = m_Node.omlGetContent(sPath, "Path");
    					String sSize = m_Node.omlGetContent(sPath, "ReqSize");
    					OnFileFinish(m_sUserParam, sRemotePath, sDir, sSize);
        			}
    			}
    			m_objFileList.Free(sObjFile);
    		}
    		return 0;
    	} else if (iStatus == pgMethod.File.Cancel) {
    		// Cancel frees the object and returns 0 without replying.
    		m_objFileList.Free(sObjFile);
    		return 0;
    	}
    	// Any other request type returns 4 ("Bad method").
    	return 4;
    }

    /**
     * 传输结束后的处理。由子类完成相关的处理。
     * @param sUserParam 用户参数。
     * @param sPeerPath 对端文件路径名。
     * @param sPath 本地文件路径名。
     * @param sSize 请求的文件大小。
     */
    protected void OnFileFinish(String sUserParam, String sPeerPath, String sPath, String sSize) {
    	// The base class only prints the values; a subclass overrides this method to act on a
    	// finished file.
    	OutString("OnFileFinish: sUserParam=" + sUserParam 
    				+ ", sPeerPath" + sPeerPath + ", sPath" + sPath
    				+ ", sSize" + sSize);
    }

    /**
     * 根据过期的时间间隔，清除各子目录下过期的文件。
     * @param iInd 序号（未使用）。
     * @param iExpDays 文件过期天数。
     */
    public void FileCleanTimer(int iInd, int iExpDays) {
    	// The seconds are computed in int and only then multiplied by 1000 as a long. For example,
    	// 7 days gives 604800 seconds and then 604800000 ms.
    	long lSaveTime = iExpDays*24*3600;
    	lSaveTime *= 1000;
    	long lCurTime = new Date().getTime();
    	for (int iDir = 0; iDir < m_listSubDir.size(); ++iDir) {
    		try {
	    		String sName = m_listSubDir.get(iDir);
	    		File fDir = new File(m_sDir + File.separator + sName);
	    		// listFiles returns null when the path is not a readable directory, and that case
	    		// is skipped below.
	    		if (fDir == null) {
	    			OutString("pgTunnelSvrFile.OnTimer, Not find dir: " + sName);
	    			continue;
	    		}
				File[] fList = fDir.listFiles();
				if (fList != null) {
					for (int i = 0; i < fList.length; ++i) {
						// Nested directories are skipped and not searched, so only files directly
						// inside each subdirectory can expire.
						if (fList[i].isDirectory()) {
							continue;
						}
						long lModifyTime = fList[i].lastModified();
						long lSubTime = lCurTime-lModifyTime;
						// A file is deleted when its age is at least the limit. With iExpDays 0,
						// every file is deleted.
						if (lSubTime >= lSaveTime) {
							OutString("pgTunnelSvrFile.OnTimer, Delete file=" + fList[i].getName()
										 + ", lSaveTime=" + lSaveTime
										 + ", lCurTime=" + lCurTime
										 + ", lModifyTime=" + lModifyTime);
							fList[i].delete();
						}
					}
				}
    		} catch (Exception ex) {
    			// An exception in one subdirectory is logged, and the loop continues with the next
    			// one.
    			OutString("pgTunnelSvrFile.OnTimer, ex=" + ex.toString());
    		}
    	}
    }

    /**
     * The subpath is appended to the base directory, and then each element name in sList is listed
     * as a nested directory, wrapped as (name){listing}.
     */
    public static String GetFileList(pgJNINode Node, String sDir, String sSub, String sList) {
    	String sRet = "", sEle, sName;
    	sDir += File.separator + sSub;
    	for (int i=0; ; ++i) {
    		sEle = Node.omlGetEle(sList, "", 1, i);
    		if (sEle.equals("")) {
    			break;
    		}
    		sName = Node.omlGetName(sEle, "");
    		sRet += "(" + sName + "){" + GetFileList(Node, sDir + File.separator + sName) + "}";
    	}
		return sRet;
    }
    
    public static String GetFileList(pgJNINode Node, String sDir) {
    	// The node utility returns the listing as OML. Entries named ".", ".." and "index.dat" are
    	// then removed, and the index steps back after each deletion because the later elements
    	// shift down.
    	String sRet = Node.utilCmd("FileList", "(Dir){" + Node.omlEncode(sDir) + "}");
    	for (int i=0; ; ++i) {
    		String sEle = Node.omlGetEle(sRet, "", 1, i);
    		if (sEle.equals("")) {
    			break;
    		}
    		String sName = Node.omlGetName(sEle, "");
    		if (sName.equals(".")
    				|| sName.equals("..")
    				|| sName.equals("index.dat")) {
				sRet = Node.omlDeleteEle(sRet, "", 1, i);
				--i;
    		}
    	}
		return sRet;
    }

}
