/*
 * Drives pgFileServer against a temporary root, using a node subclass that records each reply it
 * is asked to send and a server subclass that records the last finished transfer. setUp gives the
 * server user1 with the default folders docs and pics. The tests then check the objects GetObjFile
 * makes, the put, get, status and cancel requests on them, and file info, listing and deletion
 * kept inside the user folder. The last test covers the age-based cleanup. Each reply is kept as
 * name|error|Path|handle, so one assertion checks both the resolved local path and the request
 * handle.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.briletor.plugin.pgJNINode;

public class pgFileServerTest {

    // The node: keeps the replies it is asked to send.
    static class Node extends pgJNINode {
        ArrayList<String> m_listReply = new ArrayList<String>();

        @Override
        public int ObjectExtReply(String sName, int iErr, String sData, int iHandle) {
            // Only the Path field of the reply data is kept, so a test can check which local file
            // the server resolved.
            m_listReply.add(sName + "|" + iErr + "|" + omlGetContent(sData, "Path") + "|" + iHandle);
            return 0;
        }
    }

    static class Server extends pgFileServer {
        /**
         * Stays empty until OnFileFinish runs; each later call overwrites it.
         */
        String m_sFinish = "";

        @Override
        protected void OnFileFinish(String sUserParam, String sPeerPath, String sPath, String sSize) {
            m_sFinish = sUserParam + "|" + sPeerPath + "|" + sPath + "|" + sSize;
        }
    }

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private Node m_node;
    private Server m_server;
    private String m_sRoot;
    private File m_dirUser;

    @Before
    public void setUp() {
        m_node = new Node();
        m_server = new Server();
        m_sRoot = m_tmp.getRoot().getPath();
        // The last argument comes back as the first field of OnFileFinish, as the status case
        // below shows.
        assertTrue(m_server.Initialize(m_node, "Pfx", m_sRoot, "user1", "(docs){}(pics){}", "uparam"));
        m_dirUser = new File(m_sRoot, "user1");
    }

    private File write(String sPath, String sText) throws Exception {
        // Paths are relative to the user1 folder under the root, which is where the server
        // resolves peer paths.
        File file = new File(m_dirUser, sPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sText.getBytes("UTF-8"));
        return file;
    }

    private String objFile() {
        // ObjFile from the last GetResult; it is empty when no transfer object was made.
        return m_node.omlGetContent(m_server.GetResult(), "ObjFile");
    }

    @Test
    public void transfersGetObjectsRepliesAndFrees() throws Exception {
        assertTrue(new File(m_dirUser, "docs").isDirectory());
        assertTrue(new File(m_dirUser, "pics").isDirectory());
        File fileA = write("docs/a.txt", "hello");
        // Hash of fileA as the node computes it, so the test can act as a peer that already holds
        // the same content.
        String sHash = m_node.omlGetContent(m_node.utilCmd("FileInfo", "(Path){" + m_node.omlEncode(fileA.getPath()) + "}"), "Hash");

        assertEquals(0, m_server.GetObjFile("P1", "docs/a.txt", sHash));
        // A matching hash makes no object: ObjFile stays empty and File echoes the path.
        assertEquals("(ObjFile){}(File){docs/a.txt}", m_server.GetResult());
        // A path outside the default folders docs and pics gives 18, the not-exist code.
        assertEquals(18, m_server.GetObjFile("P1", "other/a.txt", sHash));
        assertEquals(0, m_server.GetObjFile("P1", "docs/a.txt", "peer-hash"));
        // The first object for peer P1 is named prefix:peer:0.
        assertEquals("Pfx:P1:0", objFile());
        assertEquals("PG_CLASS_File", m_node.ObjectGetClass("Pfx:P1:0"));

        // put
        assertEquals(-1, m_server.OnFileRequest("Pfx:P1:0", 32, "(PeerPath){docs/b.txt}", 5, ""));
        // -1 means the answer went out through ObjectExtReply with error 0, the resolved full path
        // of docs/b.txt and request handle 5.
        assertEquals("Pfx:P1:0|0|" + new File(m_dirUser, "docs/b.txt").getPath() + "|5", m_node.m_listReply.get(0));
        // An empty path and paths that climb out of the user folder are refused with 2 and their
        // object is freed, so each round needs a fresh object for P2.
        for (String sPeerPath : new String[] {"", "../../escape.txt", "../user1"}) {
            m_server.GetObjFile("P2", "", "");
            String sObj = objFile();
            assertEquals(2, m_server.OnFileRequest(sObj, 32, "(PeerPath){" + sPeerPath + "}", 6, ""));
            assertEquals("", m_node.ObjectGetClass(sObj));
        }

        // get
        m_server.GetObjFile("P2", "", "");
        // A get of a missing file gives 18 and frees the object without sending a reply.
        assertEquals(18, m_server.OnFileRequest(objFile(), 33, "(PeerPath){docs/none.txt}", 7, ""));
        assertEquals("", m_node.ObjectGetClass(objFile()));
        m_server.GetObjFile("P2", "", "");
        assertEquals(-1, m_server.OnFileRequest(objFile(), 33, "(PeerPath){docs/a.txt}", 8, ""));
        assertEquals(objFile() + "|0|" + fileA.getPath() + "|8", m_node.m_listReply.get(1));

        // status: a finished upload, a bad status, then cancel and an unknown request
        String sStop = "(Status){3}(Side){0}(PeerPath){docs/b.txt}(Path){/full/b.txt}(ReqSize){5}";
        // Status 3 on side 0 reports the finished upload to OnFileFinish, with the user param
        // first and ReqSize last, returns 0 and frees the object.
        assertEquals(0, m_server.OnFileRequest("Pfx:P1:0", 34, sStop, 9, ""));
        assertEquals("uparam|docs/b.txt|/full/b.txt|5", m_server.m_sFinish);
        assertEquals("", m_node.ObjectGetClass("Pfx:P1:0"));
        // A request without a Status field is refused with 2.
        assertEquals(2, m_server.OnFileRequest(objFile(), 34, "(Side){0}", 10, ""));

        m_server.GetObjFile("P3", "", "");
        String sObj = objFile();
        // Status 2 on side 1 returns 0 and leaves the object alive.
        assertEquals(0, m_server.OnFileRequest(sObj, 34, "(Status){2}(Side){1}", 11, ""));
        assertEquals("PG_CLASS_File", m_node.ObjectGetClass(sObj));
        // Request 36 is not known and gives 4; 35 cancels and frees the object.
        assertEquals(4, m_server.OnFileRequest(sObj, 36, "", 12, ""));
        assertEquals(0, m_server.OnFileRequest(sObj, 35, "", 13, ""));
        assertEquals("", m_node.ObjectGetClass(sObj));

        m_server.GetObjFile("P4", "", "");
        sObj = objFile();
        // Clean frees the objects still open without replying, so the list still holds only the
        // put and get replies.
        m_server.Clean();
        assertEquals("", m_node.ObjectGetClass(sObj));
        assertEquals(2, m_node.m_listReply.size());
    }

    @Test
    public void filesAreDeletedDescribedAndListed() throws Exception {
        File fileA = write("docs/a.txt", "hello");
        // index.dat is left out of both listings below.
        write("docs/index.dat", "i");
        write("pics/p.png", "png");
        File fileOut = new File(m_sRoot, "outside.txt");
        Files.write(fileOut.toPath(), "x".getBytes("UTF-8"));

        String sInfo = m_server.FileInfo("docs/a.txt");
        assertEquals("5", m_node.omlGetContent(sInfo, "Size"));
        assertFalse(m_node.omlGetContent(sInfo, "Hash").equals(""));
        // A path outside the user folder and a missing file both give an empty string.
        assertEquals("", m_server.FileInfo("../outside.txt"));
        assertEquals("", m_server.FileInfo("docs/none.txt"));

        String sList = "(docs){(a.txt){}}(pics){(p.png){}}";
        assertEquals(sList, m_server.GetFileList());
        // The static form rebuilds the same list from the root, the user and the sub-folder list
        // the instance holds.
        assertEquals(sList, pgFileServer.GetFileList(m_node, m_sRoot, "user1", m_server.GetSubDirList()));
        assertEquals("(a.txt){}", pgFileServer.GetFileList(m_node, new File(m_dirUser, "docs").getPath()));
        assertTrue(m_server.isDefDir("pics"));
        assertFalse(m_server.isDefDir("docs/a.txt"));
        assertEquals("user1", m_server.GetUserDir());

        // An empty path and a path escaping the user folder give 2 and leave the outside file in
        // place.
        assertEquals(2, m_server.FileDelete(""));
        assertEquals(2, m_server.FileDelete("../outside.txt"));
        assertTrue(fileOut.exists());
        assertEquals(0, m_server.FileDelete("docs/a.txt"));
        assertFalse(fileA.exists());
        // docs stays listed, now empty, once its only listed file is deleted.
        assertEquals("(docs){}(pics){(p.png){}}", m_server.GetFileList());
    }

    @Test
    public void cleanTimerDeletesOnlyExpiredPlainFiles() throws Exception {
        long lDay = 24L * 3600 * 1000;
        long lNow = System.currentTimeMillis();
        File fileOld = write("docs/old.txt", "o");
        File fileNew = write("docs/new.txt", "n");
        File fileOld2 = write("pics/old.png", "o");
        File dirSub = new File(m_dirUser, "docs/sub");
        assertTrue(dirSub.mkdir());
        // Ages in days: old.txt 3, old.png 2 plus a minute, new.txt 1 and the sub folder 9.
        assertTrue(fileOld.setLastModified(lNow - 3 * lDay));
        assertTrue(fileOld2.setLastModified(lNow - 2 * lDay - 60000));
        assertTrue(fileNew.setLastModified(lNow - lDay));
        assertTrue(dirSub.setLastModified(lNow - 9 * lDay));

        // With a limit of 2, both files older than two days go and the one-day file stays; the sub
        // folder survives even at nine days, so only plain files are removed.
        m_server.FileCleanTimer(0, 2);
        assertFalse(fileOld.exists());
        assertFalse(fileOld2.exists());
        assertTrue(fileNew.exists());
        assertTrue(dirSub.exists());
    }
}
