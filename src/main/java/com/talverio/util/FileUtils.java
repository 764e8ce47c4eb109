/*
 * Keeps the app's files under a fixed folder on external storage. Papers are cached per task id as
 * encrypted Gson JSON and read back through the private readDecrypted helper; the paper write and
 * every read swallow their errors and fall back to a default result. Deletions go through
 * deleteFile or removeDirectory, which rename the target before removing it. The remaining helpers
 * save a bitmap as PNG, read a file as UTF-8 text, classify a file by MIME type and turn a content
 * or file Uri into a path.
 */
package com.talverio.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talverio.bean.BeanPaper;
import com.talverio.util.crypto.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
    /**
     * Built once when the class loads, by appending to the string form of the external storage
     * directory; every other folder constant below is a subfolder of this one.
     */
    public final static String baseDir = Environment.getExternalStorageDirectory() + "/PEPEvaluation";
    public final static String imageDir = baseDir + "/Image";
    public final static String dataDir = baseDir + "/Data";
    public final static String downloadDir = baseDir + "/Download";
    public final static String configDir = baseDir + "/Config";
    public final static String cacheDir = baseDir + "/Cache";
    public final static String crashDir = baseDir + "/Crash";

    /**
     * Calls mkdirs, so missing parent folders are created too; its result is not checked, so a
     * failure here only shows up when a later write fails.
     */
    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            // The target name is the absolute path with the current millisecond count appended, so
            // the original path is vacated as soon as the rename succeeds and a new file can be
            // created there at once.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            // The rename result is not checked; if it fails, the delete below targets a path that
            // does not exist and the original file stays in place.
            file.renameTo(to);
            to.delete();
        }
    }

    /**
     * Empties the folder depth first but does not delete the folder itself; returns true whenever
     * listing succeeded, even if some deletes failed, and false for a null folder or one that
     * cannot be listed.
     */
    public static boolean clearDirectory(File folder) {
        boolean result = false;
        if (folder != null) {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // Subfolders are emptied before their own delete, because File.delete
                        // fails on a non-empty directory.
                        clearDirectory(child);
                    }
                    child.delete();
                }
                result = true;
            }
        }
        return result;
    }

    public static void removeDirectory(File dir) {
        if (dir != null && dir.exists()) {
            // The folder is moved under a timestamp-suffixed name first, so its original path is
            // free again right away; the contents are then cleared from the renamed copy.
            File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
            dir.renameTo(to);
            if (to.isDirectory()) {
                clearDirectory(to);
            }
        }
    }

    /**
     * The cache file is named after the task id, and the paper is stored as encrypted Gson
     * JSON. Errors are only logged, so a failed write can leave no file or a partial one.
     */
    public static void savePaper(File cacheDir, BeanPaper bean_paper, int task_id) {
        if (bean_paper == null) return;
        String file_path = String.valueOf(task_id);
        if (!TextUtils.isEmpty(file_path)) {
            File file = new File(cacheDir, file_path);
            if (file.exists()) {
                // Any old cache for the same task id is removed first, so the stream below starts
                // from an empty file.
                FileUtils.deleteFile(file);
            }
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                if (outputStream != null) {
                    String json = new Gson().toJson(bean_paper);
                    outputStream.write(CryptoUtils.encrypt(json, "YOUR_KEY").getBytes());
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string when no cache file exists for the task id or the read fails.
     */
    public static String readCachedText(File cacheDir, int task_id) {
        String file_path = String.valueOf(task_id);
        if (TextUtils.isEmpty(file_path)) return null;
        File file = new File(cacheDir, file_path);
        return FileUtils.readDecrypted(file);
    }

    /**
     * Returns true only when a cache file existed and removal was attempted; the rename-and-delete
     * itself is not confirmed.
     */
    public static boolean deleteCached(File cacheDir, int task_id) {
        boolean result = false;
        String file_path = String.valueOf(task_id);
        if (!TextUtils.isEmpty(file_path)) {
            File file = new File(cacheDir, file_path);
            if (file.exists()) {
                FileUtils.deleteFile(file);
                result = true;
            }
        }
        return result;
    }

    private static String readDecrypted(File file) {
        String text = "";
        if (file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                if (inputStream != null) {
                    // available() is used as the whole file size and the file is read with a
                    // single read call, so the buffer holds exactly the bytes that call returned.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    int count = inputStream.read(buffer, 0, size);
                    if (count <= size) {
                        text = EncodingUtils.getString(buffer, 0, count, "UTF-8");
                        // The key argument matches the one savePaper encrypts with; if decryption
                        // throws, text still holds the undecrypted string and that is what is
                        // returned.
                        text = CryptoUtils.decrypt(text, "YOUR_KEY");
                    }
                    inputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Replaces any existing file at path; returns the result of Bitmap.compress, or false for a
     * null bitmap or an I/O error.
     */
    public static boolean saveBitmap(Bitmap bm, String path) {
        if (bm != null) {
            File file = new File(path);
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                if (fileOutputStream != null) {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    boolean compressed = bm.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return compressed;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same single-read approach as readDecrypted but without decryption; a missing file or an I/O
     * error yields an empty string.
     */
    public static String readText(File file) {
        String text = "";
        if (file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                if (inputStream != null) {
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    int count = inputStream.read(buffer, 0, size);
                    if (count <= size) {
                        text = EncodingUtils.getString(buffer, 0, count, "UTF-8");
                    }
                    inputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Codes: 1 image, 2 audio, 3 video, and 4 for anything else, including an empty or missing
     * MIME type; for example "audio/mpeg" gives 2.
     */
    public static int getMediaType(File file) {
        int type = 4;
        String mime_type = MimeUtil.getMimeType(file);
        if (!TextUtils.isEmpty(mime_type)) {
            if (mime_type.startsWith("image")) {
                type = 1;
            } else if (mime_type.startsWith("audio")) {
                type = 2;
            } else if (mime_type.startsWith("video")) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * md5 is ignored; only the local file is checked.
     */
    public static boolean isExistingFile(File local_file, String md5) {
        return local_file.exists() && local_file.isFile();
    }


    /**
     * A content Uri is resolved through the _data column and may yield null when no row comes
     * back; a file Uri gives its path; any other or missing scheme gives an empty string.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String file_path = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            file_path = queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            file_path = uri.getPath();
        }
        return file_path;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column };
        try {
            // Queries only the _data column with no sort order; the selection arguments are passed
            // through as given, and getFilePathFromUri passes null for both.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no _data
            // column; the finally block still closes the cursor.
            final int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
