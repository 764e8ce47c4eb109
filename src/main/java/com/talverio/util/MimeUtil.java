package com.talverio.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public class MimeUtil {
    public static String getExtension(final String fileName) {
        String ext = "";
        // With no dot the extension is empty. For "a.tar.gz" it is "gz".
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            ext = fileName.substring(index + 1);
        }
        return ext;
    }

    private static String getFileExtension(File f) {
        String ext = "";
        String fileName = f.getName();
        int i = fileName.lastIndexOf(".");

        if (i >= 0) {
            ext = fileName.substring(i + 1);
        }
        return ext;
    }

    /**
     * Unknown extensions give null from MimeTypeMap, and so do files with no extension.
     */
    public static String getMimeType(File f) {
        String type = null;
        String extension = getFileExtension(f);
        if (null != extension) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * 根据文件路径获MimeType。
     * 
     */
    public static String getMimeTypeFromPath(String pathName) {
        String type = null;
        // The search runs over the whole path, so "/x.y/file" gives the extension "y/file".
        int i = pathName.lastIndexOf(".");
        String extension = "";
        if (i >= 0) {
            extension = pathName.substring(i + 1);
        }
        
        if (null != extension) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
