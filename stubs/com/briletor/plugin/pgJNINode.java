/*
 * STAND-IN for the native P2P node library (its JNI face, com.briletor.plugin.pgJNINode),
 * which can't be had here. It holds only the members that the library calls:
 *  - OML text, for real: elements "(Name)[Class]{Content}", the class part optional, a content
 *    holding text or further elements; omlEncode escapes '\', '(', ')', '[', ']', '{', '}' with
 *    a '\' so that any text stays one leaf; a path is element names split by '.', an empty name
 *    meaning the first element at that level.
 *  - Node objects, kept in memory; ObjectExtReply only prints the reply (the P2P transfer is
 *    the node's and is not rebuilt here).
 *  - utilCmd "FileInfo" and "FileList", from the file system.
 */
package com.briletor.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class pgJNINode {

    private final HashMap<String, String> m_mapObject = new HashMap<String, String>();

    //
    // OML
    //
    public String omlEncode(String sText) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sText.length(); i++) {
            char c = sText.charAt(i);
            if ("\\()[]{}".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String omlGetName(String sOml, String sPath) {
        Ele ele = Find(sOml, sPath);
        return (ele == null) ? "" : Decode(sOml.substring(ele.iName, ele.iNameEnd));
    }

    public String omlGetClass(String sOml, String sPath) {
        Ele ele = Find(sOml, sPath);
        return (ele == null || ele.iClass < 0) ? "" : Decode(sOml.substring(ele.iClass, ele.iClassEnd));
    }

    // A leaf's content comes back decoded; a content made of elements comes back as it is.
    public String omlGetContent(String sOml, String sPath) {
        Ele ele = Find(sOml, sPath);
        if (ele == null) {
            return "";
        }
        String sContent = sOml.substring(ele.iContent, ele.iContentEnd);
        return sContent.trim().startsWith("(") ? sContent : Decode(sContent);
    }

    // iSize elements from the iPos-th one under sPath ("" is the top level).
    public String omlGetEle(String sOml, String sPath, int iSize, int iPos) {
        int[] aSpan = Span(sOml, sPath, iSize, iPos);
        return (aSpan == null) ? "" : sOml.substring(aSpan[0], aSpan[1]);
    }

    // The text without the elements that omlGetEle would give.
    public String omlDeleteEle(String sOml, String sPath, int iSize, int iPos) {
        int[] aSpan = Span(sOml, sPath, iSize, iPos);
        return (aSpan == null) ? sOml : sOml.substring(0, aSpan[0]) + sOml.substring(aSpan[1]);
    }

    //
    // Node objects
    //
    public int ObjectAdd(String sName, String sClass, String sGroup, int iFlag) {
        synchronized (m_mapObject) {
            if (sName.equals("") || m_mapObject.containsKey(sName)) {
                return 0;
            }
            m_mapObject.put(sName, sClass);
            return 1;
        }
    }

    public String ObjectGetClass(String sName) {
        synchronized (m_mapObject) {
            String sClass = m_mapObject.get(sName);
            return (sClass == null) ? "" : sClass;
        }
    }

    public void ObjectDelete(String sName) {
        synchronized (m_mapObject) {
            m_mapObject.remove(sName);
        }
    }

    public int ObjectExtReply(String sName, int iErr, String sData, int iHandle) {
        System.out.println("pgJNINode.ObjectExtReply: sName=" + sName + ", iErr=" + iErr
                + ", sData=" + sData + ", iHandle=" + iHandle);
        return 0;
    }

    //
    // Utilities
    //
    public String utilCmd(String sCmd, String sParam) {
        try {
            if (sCmd.equals("FileInfo")) {
                File file = new File(omlGetContent(sParam, "Path"));
                if (!file.isFile()) {
                    return "";
                }
                MessageDigest md = MessageDigest.getInstance("MD5");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) {
                        md.update(buf, 0, n);
                    }
                }
                StringBuilder sHash = new StringBuilder();
                for (byte b : md.digest()) {
                    sHash.append(String.format("%02x", b));
                }
                return "(Size){" + file.length() + "}(Hash){" + sHash + "}";
            }
            if (sCmd.equals("FileList")) {
                String[] aName = new File(omlGetContent(sParam, "Dir")).list();
                if (aName == null) {
                    return "";
                }
                Arrays.sort(aName);
                // Like a directory read, the list holds "." and ".." too.
                String sList = "(.){}(..){}";
                for (String sName : aName) {
                    sList += "(" + omlEncode(sName) + "){}";
                }
                return sList;
            }
        } catch (Exception ex) {
            System.out.println("pgJNINode.utilCmd: ex=" + ex.toString());
        }
        return "";
    }

    //
    // OML parsing
    //
    private static class Ele {
        int iStart, iEnd;
        int iName, iNameEnd;
        int iClass = -1, iClassEnd = -1;
        int iContent, iContentEnd;
    }

    private static String Decode(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // Index of the unescaped cEnd that closes what starts at iPos, or -1.
    private static int Close(String s, int iPos, int iEnd, char cOpen, char cClose) {
        int iDepth = 0;
        for (int i = iPos; i < iEnd; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == cOpen && cOpen != cClose) {
                iDepth++;
            } else if (c == cClose) {
                if (iDepth == 0) {
                    return i;
                }
                iDepth--;
            }
        }
        return -1;
    }

    // The elements that stand one after another in s between iFrom and iTo.
    private static ArrayList<Ele> Parse(String s, int iFrom, int iTo) {
        ArrayList<Ele> list = new ArrayList<Ele>();
        int i = iFrom;
        for (;;) {
            while (i < iTo && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= iTo || s.charAt(i) != '(') {
                return list;
            }
            Ele ele = new Ele();
            ele.iStart = i;
            ele.iName = i + 1;
            ele.iNameEnd = Close(s, ele.iName, iTo, ')', ')');
            if (ele.iNameEnd < 0) {
                return list;
            }
            i = ele.iNameEnd + 1;
            if (i < iTo && s.charAt(i) == '[') {
                ele.iClass = i + 1;
                ele.iClassEnd = Close(s, ele.iClass, iTo, ']', ']');
                if (ele.iClassEnd < 0) {
                    return list;
                }
                i = ele.iClassEnd + 1;
            }
            if (i >= iTo || s.charAt(i) != '{') {
                return list;
            }
            ele.iContent = i + 1;
            ele.iContentEnd = Close(s, ele.iContent, iTo, '{', '}');
            if (ele.iContentEnd < 0) {
                return list;
            }
            i = ele.iContentEnd + 1;
            ele.iEnd = i;
            list.add(ele);
        }
    }

    private static Ele Find(String s, String sPath) {
        int iFrom = 0, iTo = s.length();
        Ele found = null;
        for (String sName : sPath.split("\\.", -1)) {
            found = null;
            for (Ele ele : Parse(s, iFrom, iTo)) {
                if (sName.equals("") || Decode(s.substring(ele.iName, ele.iNameEnd)).equals(sName)) {
                    found = ele;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            iFrom = found.iContent;
            iTo = found.iContentEnd;
        }
        return found;
    }

    // Where the iSize elements from the iPos-th one under sPath stand in s, or null for none.
    private static int[] Span(String s, String sPath, int iSize, int iPos) {
        ArrayList<Ele> list = Children(s, sPath);
        if (list == null || iPos < 0 || iPos >= list.size() || iSize <= 0) {
            return null;
        }
        int iLast = Math.min(list.size(), iPos + iSize) - 1;
        return new int[] {list.get(iPos).iStart, list.get(iLast).iEnd};
    }

    private static ArrayList<Ele> Children(String s, String sPath) {
        if (sPath.equals("")) {
            return Parse(s, 0, s.length());
        }
        Ele ele = Find(s, sPath);
        return (ele == null) ? null : Parse(s, ele.iContent, ele.iContentEnd);
    }
}
