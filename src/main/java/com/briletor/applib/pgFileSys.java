package com.briletor.applib;

import java.io.File;

/**
 * 文件系统辅助函数，供文件服务组件使用。
 */
public class pgFileSys {

    /**
     * 创建目录，包括所需的上级目录。
     * @param sDir 目录路径名。
     * @return 目录存在或创建成功为true，否则为false。
     */
    public static boolean newFolder(String sDir) {
        File fDir = new File(sDir);
        return fDir.isDirectory() || fDir.mkdirs();
    }

    /**
     * 删除文件。
     * @param sPath 文件路径名。
     * @return 删除成功为true，否则为false。
     */
    public static boolean delFile(String sPath) {
        return new File(sPath).delete();
    }
}
