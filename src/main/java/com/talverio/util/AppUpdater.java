/*
 * Checks a server descriptor for a newer build of the installed app, asks the user whether to
 * update, downloads the package to external storage behind a progress dialog and opens the system
 * installer. checkUpdate must run first: it stores the context, the caller's Handler and the three
 * message codes that every later step reports through. Network and file work runs on background
 * threads. Dialogs are handled by uiHandler, which takes codes 0 (show prompt), 1 (progress), 2
 * (install) and 3 (failure). updateType 1 marks a forced update, so declining, cancelling or a
 * failed download sends the exit code instead of the skip code, and fields such as downloadUrl,
 * apkName, saveDir and cancelled are shared between those threads.
 */
package com.talverio.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.pep.evaluation.R;
import com.talverio.config.ServerUrls;
import com.talverio.net.ApiRequests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AppUpdater {

    /**
     * Created eagerly when the class loads; every getInstance caller shares these fields, so a
     * later checkUpdate replaces the context and callback of an earlier one.
     */
    private static AppUpdater instance = new AppUpdater();
    /**
     * downloadUrl is filled by hasNewVersion; apkName is the descriptor's name attribute and names
     * the saved file for both DownloadThread and installApk.
     */
    protected String downloadUrl, apkName;
    /**
     * Holds the descriptor's op attribute, where 1 means a forced update; parseUpdateUrl also
     * forces 1 when isMajorUpdate holds.
     */
    protected int updateType;
    /**
     * Message what codes chosen by the caller of checkUpdate and sent to callback.
     */
    private int skipMessage, exitMessage, versionMessage;
    private Context context;
    private Dialog promptDialog, progressDialog;
    private Handler callback;
    private String saveDir;
    /**
     * Polled by DownloadThread after each chunk; startDownload resets it to false before every
     * download.
     */
    private boolean cancelled = false;
    /**
     * Static, so it outlives a single check: once a no-update result or a skip sets it false,
     * checkUpdate returns at once until setEnabled(true).
     */
    private static boolean checkEnabled = true;
    
    public static AppUpdater getInstance() {
        return instance;
    }

    public static boolean isEnabled() {
        return checkEnabled;
    }

    public static void setEnabled(boolean enabled) {
        checkEnabled = enabled;
    }

    /**
     * Bound when the download dialog is inflated and null before that, hence the null check in
     * uiHandler.
     */
    private ProgressBar progressBar;

    public void cancelDownload() {
        // The download loop sees this after writing its current chunk and stops without posting
        // the install message.
        cancelled = true;
    }

    public void checkUpdate(Context context, Handler callback, int exit, int skip, int version) {
        // Returns without touching any field or sending any message.
        if (!checkEnabled) {
            return;
        }
        this.context = context;
        this.callback = callback;
        exitMessage = exit;
        skipMessage = skip;
        versionMessage = version;
        // The network request runs off the calling thread, and the prompt is shown through
        // uiHandler rather than from this thread.
        new Thread() {
            @Override
            public void run() {
                if (hasNewVersion()) {
                    uiHandler.sendEmptyMessage(0);
                } else {
                    if (AppUpdater.this.callback != null) {
                        AppUpdater.this.callback.sendEmptyMessage(skipMessage);
                    }
                    checkEnabled = false;
                }
            }
        }.start();
    }

    public boolean hasNewVersion() {
        // True only when the network is available and parseUpdateUrl returned a non-empty url,
        // which is kept in downloadUrl for DownloadThread.
        boolean result = false;
        if (ApiRequests.isNetworkAvailable(context)) {
            String url = parseUpdateUrl();
            if (!TextUtils.isEmpty(url)) {
                downloadUrl = url;
                result = true;
            }
        }
        return result;
    }

    private int getVersionCode() {
        // Stays 0 if the package lookup fails, so any positive server version then counts as
        // newer.
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Reads the update descriptor {@code <ckpl><apk name="" url="" ver="" op=""/></ckpl>}
     * and returns the download url when a newer version exists, otherwise an empty string.
     */
    public String parseUpdateUrl() {
        String url = "";
        // Posts the app key to the update path and passes the reply through
        // NetworkUtils.parseValueFromXml; an empty result skips all parsing and returns "".
        String doc = NetworkUtils.parseValueFromXml(NetworkUtils.postNameForResult(ServerUrls.baseUrl + ServerUrls.padFileUrlPath,
                AppConfig.getAppKey()));
        if (!TextUtils.isEmpty(doc)) {
            Document docXml = Jsoup.parse(doc, "");
            if (docXml != null) {
                Element ckpl = docXml.getElementsByTag("ckpl").first();
                if (ckpl != null) {
                    Element apk = ckpl.getElementsByTag("apk").first();
                    if (apk != null) {
                        String ver = apk.hasAttr("ver") ? apk.attr("ver") : "";
                        String op = apk.hasAttr("op") ? apk.attr("op") : "";
                        // Both ver and op must be present; otherwise no message is sent and "" is
                        // returned.
                        if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(op)) {
                            // A non-numeric ver throws NumberFormatException, which this method
                            // does not catch.
                            int code = Integer.valueOf(ver);
                            // Reports the server version in arg1 and the raw descriptor in obj to
                            // the caller, whether or not that version is newer.
                            Message msg = callback.obtainMessage(versionMessage, code, 0, doc);
                            callback.sendMessage(msg);
                            int current = getVersionCode();
                            // Only a strictly higher versionCode counts; an equal version returns
                            // "".
                            if (code > current) {
                                updateType = Integer.valueOf(op);
                                if (updateType != 1 && isMajorUpdate(code, current)) {
                                    updateType = 1;
                                }
                                // An empty url attribute means no update even though updateType
                                // has already been set; apkName is replaced only alongside a
                                // usable url.
                                url = apk.hasAttr("url") ? apk.attr("url") : "";
                                if (!TextUtils.isEmpty(url)) {
                                    apkName = apk.hasAttr("name") ? apk.attr("name") : "";
                                }
                            }
                        }
                    }
                }
            }
        }
        return url;
    }

    /**
     * Integer division drops the last three digits. Server 2005 against installed 1998 gives 2 >
     * 1, a forced update, while 1005 against 1003 gives 1 == 1 and keeps op.
     */
    private boolean isMajorUpdate(int code, int current) {
        // 大的版本更新：versionCode 千位及以上不同
        return code / 1000 > current / 1000;
    }

    public void showUpdateDialog(Context context) {
        // Forced updates get the forced wording and an exit button; others get a cancel button.
        int infoId = R.string.str_launcher_update_info_normal;
        int negativeId = R.string.str_launcher_update_cancel;
        if (updateType == 1) {
            infoId = R.string.str_launcher_update_info;
            negativeId = R.string.str_launcher_update_exit;
        }
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.context,
                android.R.style.Theme_Holo_Light_DialogWhenLarge));
        builder.setTitle(R.string.str_launcher_update_title);
        builder.setMessage(infoId);
        // Back cannot dismiss it, so the user leaves through one of the two buttons, and each of
        // them reports to callback.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_launcher_update_download, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismisses the prompt first, then opens the progress dialog, which starts the
                // download.
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitOrSkip();
            }
        });
        promptDialog = builder.create();
        promptDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_DialogWhenLarge));
        builder.setTitle(R.string.str_launcher_update_downloading);

        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        // Kept in a field so uiHandler can update it from progress messages.
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setCancelable(false);
        builder.setNegativeButton(updateType == 1 ? R.string.str_launcher_update_exit : R.string.str_launcher_update_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // Stops DownloadThread after its current chunk; exitOrSkip then reports
                        // just as the prompt's negative button does.
                        cancelled = true;
                        exitOrSkip();
                    }
                });
        progressDialog = builder.create();
        progressDialog.show();
        // The download starts only after the dialog is showing, so progress messages find
        // progressBar already set.
        startDownload();
    }

    /**
     * 强制更新时让调用方退出，否则跳过本次更新
     */
    private void exitOrSkip() {
        // Only the skip branch clears checkEnabled; after an exit report, checks stay enabled.
        if (updateType == 1) {
            if (callback != null) {
                callback.sendEmptyMessage(exitMessage);
            }
        } else {
            if (callback != null) {
                callback.sendEmptyMessage(skipMessage);
            }
            checkEnabled = false;
        }
    }

    private void startDownload() {
        // Clears any earlier cancel so this download is not stopped at its first chunk.
        cancelled = false;
        new DownloadThread().start();
    }

    /**
     * Handler() binds to the Looper of the thread that initialises this class and creates the
     * singleton, so the dialog and install work posted here runs on that thread.
     */
    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showUpdateDialog(context);
                    break;
                case 1:
                    if (progressBar != null) {
                        // A negative arg1 means the length is unknown and switches the bar to
                        // indeterminate.
                        progressBar.setIndeterminate(msg.arg1 < 0);
                        progressBar.setProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // Sent only after the stream reached its end without a cancel.
                    installApk();
                    break;
                case 3:
                    // 下载失败：关闭进度框，像取消一样让调用方退出或跳过
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    exitOrSkip();
                    break;
            }
        }
    };

    /**
     * Saves to the download folder under the external storage root, using apkName as the file
     * name. When external storage is not mounted, the thread ends without downloading or posting
     * any message.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory() + File.separator;
                    saveDir = sdPath + "download";
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // -1 when the server sends no length; the progress calculation below handles
                    // that case.
                    int length = conn.getContentLength();
                    is = conn.getInputStream();
                    File file = new File(saveDir);
                    if (!file.exists()) {
                        // mkdir creates only the download folder itself, directly under the
                        // storage root.
                        file.mkdir();
                    }
                    File ApkFile = new File(saveDir, apkName);
                    if (ApkFile.exists()) {
                        // Removes an old file of the same name, so the new download starts from an
                        // empty file.
                        ApkFile.delete();
                    }
                    ApkFile = new File(saveDir, apkName);
                    fos = new FileOutputStream(ApkFile);

                    int count = 0;
                    byte[] buffer = new byte[1024];

                    while (true) {
                        int numRead = is.read(buffer);
                        // read returns -1 at the end of the stream; that case posts the install
                        // message, so installation follows a complete read.
                        if (numRead <= 0) {
                            uiHandler.sendEmptyMessage(2);
                            break;
                        } else {
                            count += numRead;
                            Message msg = uiHandler.obtainMessage(1);
                            // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50. The float
                            // cast avoids integer division, which would give 0 until the last
                            // chunk.
                            msg.arg1 = length > 0 ? (int) (((float) count / length) * 100) : -1; // -1: length unknown
                            uiHandler.sendMessage(msg);
                            // Progress is posted before the chunk is written, so the bar can run
                            // one chunk ahead of the file.
                            fos.write(buffer, 0, numRead);
                        }
                        if (cancelled) {
                            // A cancel leaves the loop without message 2, so no install follows
                            // and the partial file stays on disk.
                            break;
                        }

                    }
                    fos.flush();
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Failures post 3, which closes the progress dialog and reports exit or skip.
                uiHandler.sendEmptyMessage(3);
            } catch (IOException e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(3);
            } finally {
                // Closed again here so an error part-way releases the file, stream and connection.
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
        }
    }

    private void installApk() {
        // Rebuilt from saveDir and apkName; nothing happens if the file is missing.
        File ApkFile = new File(saveDir, apkName);
        if (ApkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the start work when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The APK MIME type lets the intent resolve to a package installer.
            intent.setDataAndType(Uri.parse("file://" + ApkFile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

}
