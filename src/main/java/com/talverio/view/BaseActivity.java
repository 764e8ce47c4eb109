/*
 * Serves as the common base for the app's screens: it runs a fixed setup sequence in onCreate,
 * routes handler messages and network results to subclass hooks, and wraps the SharedPreferences
 * file "PREFERENCES", which holds the login, user info, region and per-user filter values. Most
 * per-user helpers read the stored user-info JSON, parse it with Gson and use its userid to build
 * preference keys or directories, so they return empty or null results until saveUserInfo has
 * stored JSON with a userid. Messages sent to handler go to handleCommonMessage first and then to
 * handleScreenMessage. Request failures go to onError and hide the progress view.
 */
package com.talverio.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BeanConfig;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.UserInfo;
import com.talverio.net.ApiRequests;
import com.talverio.net.RequestManager;
import com.talverio.util.AppConfig;
import com.talverio.util.AppUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.ToastUtils;
import com.talverio.util.crypto.CryptoUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.UUID;

public abstract class BaseActivity extends Activity {
    /**
     * Built once in the static block from FileUtils path strings and shared by every subclass; the
     * per-user folders are created beneath dataDir and downloadDir.
     */
    protected static final File BASE_DIR;
    protected static final File imageDir;
    protected static final File dataDir;
    protected static final File downloadDir;
    protected static final File configDir;
    protected static final File cacheDir;
    protected static final File logDir;

    static {
        BASE_DIR = new File(FileUtils.baseDir);
        imageDir = new File(FileUtils.imageDir);
        dataDir = new File(FileUtils.dataDir);
        downloadDir = new File(FileUtils.downloadDir);
        configDir = new File(FileUtils.configDir);
        cacheDir = new File(FileUtils.cacheDir);
        logDir = new File(FileUtils.crashDir);
    }
    /**
     * Filter type codes passed to getFilter and saveFilter; getFilterKeyPrefix maps each to its
     * own preference key prefix.
     */
    protected final int filterTypeDefault;
    protected final int filterTypeQuick;
    protected final int filterTypeExtern;
    protected RequestManager requestManager;
    protected TextView titleMainText;
    protected TextView titleLeftText;
    protected TextView titleRightText;
    protected View progressLayout;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity, normally the main thread; code on other threads can send it
     * 900 and 901 messages to change the UI.
     */
    protected Handler handler;
    protected ApiRequests.ResultCallback responseCallback;

    public BaseActivity(){
        super();
        this.filterTypeDefault = 1;
        this.filterTypeQuick = 2;
        this.filterTypeExtern = 3;
        // Common messages are handled first, then the subclass gets its turn
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                // A message that neither handler consumes falls through to Handler's default
                // handleMessage, which does nothing.
                if(!BaseActivity.this.handleCommonMessage(message) && !BaseActivity.this.handleScreenMessage(message)) {
                    super.handleMessage(message);
                }
            }
        };
        // Forwards request results to the subclass hooks. Only the failure path hides the progress
        // view, so after a success the subclass must hide it itself if it showed it.
        this.responseCallback = new ApiRequests.ResultCallback() {
            @Override
            public void onSuccess(int requestCode, ResponseBean response) {
                BaseActivity.this.onSuccess(requestCode, response);
            }

            @Override
            public void onFailure(int requestCode, ResponseBean response) {
                BaseActivity.this.onError(requestCode, response);
                BaseActivity.this.setProgressVisible(false);
            }
        };
    }

    protected abstract void onSuccess(int requestCode, ResponseBean response);

    /**
     * Return true when the message was consumed; it is called only for messages that
     * handleCommonMessage did not handle.
     */
    protected abstract boolean handleScreenMessage(Message message);

    /**
     * Return true to keep the default status bar; otherwise, on API 19 and above, onCreate makes
     * it transparent.
     */
    protected abstract boolean shouldSkipStatusBar();

    protected abstract void onError(int requestCode, ResponseBean response);

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void loadData();

    /**
     * The order matters: the configuration is reset before initLayout inflates views, initLayout
     * must set the content view before findTitleViews looks up the title and progress views, and
     * requestManager exists before initData, initListener and loadData run, so those hooks can use
     * it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resetConfiguration();
        this.initLayout();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !this.shouldSkipStatusBar()) {
            AppUtils.setTransparentStatusBar(this);
        }

        this.findTitleViews();
        this.initRequestManager();
        this.initData();
        this.initListener();
        this.loadData();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each field is null when the subclass layout has no view with that id, so setHeaderText,
     * setProgressVisible and message 900 require those ids in the layout.
     */
    private void findTitleViews() {
        this.titleMainText = ((TextView)this.findViewById(R.id.title_main_text));
        this.titleLeftText = ((TextView)this.findViewById(R.id.title_left_text));
        this.titleRightText = ((TextView)this.findViewById(R.id.title_right_text));
        this.progressLayout = this.findViewById(R.id.layout_progress);
    }

    private void initRequestManager() {
        this.requestManager = new RequestManager(this);
    }

    public void showToast(int resId) {
        ToastUtils.showToast(this.getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    public void showToast(String text) {
        ToastUtils.showToast(this.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space.
     */
    protected void setProgressVisible(boolean visible) {
        this.progressLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    protected abstract void initLayout();

    /**
     * Accepts a string resource id as an Integer, or a String; any other type, including null,
     * leaves the title unchanged.
     */
    protected void setHeaderText(Object title) {
        if((title instanceof Integer)) {
            this.titleMainText.setText(((Integer)title).intValue());
        }
        else if((title instanceof String)) {
            this.titleMainText.setText(((String)title));
        }
    }

    /**
     * commit writes synchronously before returning. getUserIdStr, the filter helpers and the
     * directory helpers all parse this JSON for its userid.
     */
    protected void saveUserInfo(String userInfoJson) {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("KEY_USERINFO", userInfoJson);
                editor.commit();
            }
        }

    }

    protected String getUserInfo() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return preferences != null ? preferences.getString("KEY_USERINFO", "") : "";
    }

    /**
     * Returns the empty string both when no user info is stored and when it has no userid, so
     * callers cannot tell the two cases apart; malformed JSON makes Gson throw.
     */
    protected String getUserIdStr() {
        String userInfoJson = this.getUserInfo();
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null || TextUtils.isEmpty(userInfo.userid)) {
                return "";
            }

            return userInfo.userid;
        }

        return "";
    }

    /**
     * All five values go out in one commit, so they are stored together.
     */
    protected void saveLoginInfo(String userName, String password, String session, String role, int region) {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                // The password is kept encrypted, never as plain text (see getPassword)
                String storedPassword = "";
                // If encryption throws, storedPassword stays empty and is saved that way, so
                // getPassword later returns the empty string.
                try {
                    storedPassword = CryptoUtils.encrypt(password, "YOUR_KEY");
                }
                catch(GeneralSecurityException e) {
                    e.printStackTrace();
                }

                editor.putString("KEY_USERNAME", userName);
                editor.putString("KEY_PASSWORD", storedPassword);
                editor.putString("KEY_SESSION", session);
                editor.putString("KEY_ROLE", role);
                editor.putInt("KEY_REGION", region);
                editor.commit();
            }
        }

    }

    protected String getUsername() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return preferences != null ? preferences.getString("KEY_USERNAME", "") : "";
    }

    protected String getPassword() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        String storedPassword = preferences != null ? preferences.getString("KEY_PASSWORD", "") : "";
        try {
            // An empty stored value returns the empty string without calling decrypt; otherwise it
            // decrypts with the same key literal that saveLoginInfo uses.
            return TextUtils.isEmpty(storedPassword) ? "" : CryptoUtils.decrypt(storedPassword, "YOUR_KEY");
        }
        catch(Exception e) { // not made by saveLoginInfo: nothing to fill in
            return "";
        }
    }

    protected String getSession() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return preferences != null ? preferences.getString("KEY_SESSION", "") : "";
    }

    protected String getRole() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return preferences != null ? preferences.getString("KEY_ROLE", "") : "";
    }

    protected int getRegion() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // Region 1 is returned when none has been saved.
        return preferences != null ? preferences.getInt("KEY_REGION", 1) : 1;
    }

    /**
     * Falls back to AppConfig.getEnvironment() when saveRegionPep has not stored a value.
     */
    protected String getRegionPep() {
        String defaultRegion = AppConfig.getEnvironment();
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return preferences != null ? preferences.getString("KEY_REGION_PEP", AppConfig.getEnvironment()) : defaultRegion;
    }

    protected void saveRegionPep(String region) {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("KEY_REGION_PEP", region);
                editor.commit();
            }
        }

    }

    protected boolean isRememberPassword() {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // Stays false until setRememberPassword(true) has been called.
        return preferences != null ? preferences.getBoolean("KEY_REM_PWD", false) : false;
    }

    protected void setRememberPassword(boolean remember) {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putBoolean("KEY_REM_PWD", remember);
                editor.commit();
            }
        }

    }

    // Preference key prefix for the given filter type; the user id is appended to it
    private String getFilterKeyPrefix(int filterType) {
        // Example: type 2 with userid u7 gives the key KEY_QUICK_FILTER_u7. Type 1, or any code
        // other than 2 and 3, uses KEY_FILTER_.
        return filterType == this.filterTypeQuick ? "KEY_QUICK_FILTER_" : (filterType == this.filterTypeExtern ? "KEY_EXTERN_FILTER_" : "KEY_FILTER_");
    }

    /**
     * Returns null when the stored user info has no userid, but the empty string when no user info
     * is stored or no filter was saved, so callers must handle both.
     */
    protected String getFilter(int filterType) {
        String userInfoJson = this.getUserInfo();
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null || (TextUtils.isEmpty(userInfo.userid))) {
                return null;
            }

            String key = this.getFilterKeyPrefix(filterType) + userInfo.userid;
            SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
            return preferences != null ? preferences.getString(key, "") : "";
        }

        return "";
    }

    /**
     * Does nothing when no user info or no userid is stored, so a filter saved before the user
     * info exists is dropped.
     */
    protected void saveFilter(String filter, int filterType) {
        String userInfoJson = this.getUserInfo();
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null) {
                return;
            }

            if(!TextUtils.isEmpty(userInfo.userid)) {
                String key = this.getFilterKeyPrefix(filterType) + userInfo.userid;
                SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
                if(preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if(editor != null) {
                        editor.putString(key, filter);
                        editor.commit();
                    }
                }

            }
        }

    }

    /**
     * Follows the same null and empty rules as getFilter, under the single prefix
     * KEY_STUDENT_FILTER_ with no filter type.
     */
    protected String getStudentFilter() {
        String userInfoJson = this.getUserInfo();
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null || (TextUtils.isEmpty(userInfo.userid))) {
                return null;
            }

            String key = "KEY_STUDENT_FILTER_" + userInfo.userid;
            SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
            return preferences != null ? preferences.getString(key, "") : "";
        }

        return "";
    }

    /**
     * Like saveFilter, it silently drops the filter when there is no stored userid.
     */
    protected void saveStudentFilter(String filter) {
        String userInfoJson = this.getUserInfo();
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null) {
                return;
            }

            if(!TextUtils.isEmpty(userInfo.userid)) {
                String key = "KEY_STUDENT_FILTER_" + userInfo.userid;
                SharedPreferences preferences = this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
                if(preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if(editor != null) {
                        editor.putString(key, filter);
                        editor.commit();
                    }
                }

            }
        }

    }

    /**
     * Only builds a unique path and does not create the file. Example: index 3 gives
     * <dataDir>/<userid>/3_<random UUID>.png. Returns null when getImageDir finds no user.
     */
    protected String getImageFilePath(int index) {
        File userDir = this.getImageDir();
        return userDir != null ? new File(userDir, String.valueOf(index) + "_" + UUID.randomUUID().toString() + ".png").getAbsolutePath() : null;
    }

    /**
     * Returns true here; subclasses can override it to return false.
     */
    protected boolean isTaskUploadEnabled() {
        return true;
    }

    // Resets the resources to the default configuration
    private void resetConfiguration() {
        // Resetting to defaults sets the font scale back to 1, so the resources used by later
        // inflation no longer carry the system font scale.
        Resources resources = this.getResources();
        if(resources != null) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Creates <dataDir>/<userid> on first use and returns it. Returns null when no user info or no
     * userid is stored.
     */
    protected File getImageDir() {
        String userInfoJson = this.getUserInfo();
        File userDir = null;
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null || (TextUtils.isEmpty(userInfo.userid))) {
                return userDir;
            }

            userDir = new File(BaseActivity.dataDir, userInfo.userid);
            if(!userDir.exists()) {
                userDir.mkdirs();
            }
        }

        return userDir;
    }

    // The app's own data folder (PEPEvaluation/Data), not Android's private one
    public File getDataDir() {
        return BaseActivity.dataDir;
    }

    /**
     * Works like getImageDir, but under downloadDir.
     */
    protected File getUserDownloadDir() {
        String userInfoJson = this.getUserInfo();
        File userDir = null;
        if(!TextUtils.isEmpty(userInfoJson)) {
            UserInfo userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            if(userInfo == null || (TextUtils.isEmpty(userInfo.userid))) {
                return userDir;
            }

            userDir = new File(BaseActivity.downloadDir, userInfo.userid);
            if(!userDir.exists()) {
                userDir.mkdirs();
            }
        }

        return userDir;
    }

    /**
     * Returns true for what 900 and 901 even when obj has an unexpected type, so such a message is
     * consumed without passing it to handleScreenMessage.
     */
    protected boolean handleCommonMessage(Message message) {
        boolean handled = true;
        switch(message.what) {
            case 900: {
                if((message.obj instanceof Boolean)) {
                    this.progressLayout.setVisibility((((Boolean)message.obj).booleanValue() ? View.VISIBLE : View.GONE));
                }

                break;
            }
            case 901: {
                if((message.obj instanceof String)) {
                    this.showToast(((String)message.obj));
                }
                else {
                    // Any obj that is not a String, including null, makes arg1 serve as a string
                    // resource id for the toast.
                    this.showToast(message.arg1);
                }

                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled;
    }

    /**
     * Overrides the request base URL from config.txt in configDir when the file exists and holds
     * JSON whose url header passes AppUtils.isHttpUrl. A missing file, empty text, unparsable JSON
     * or a non-http header leaves the current base URL as it is.
     */
    protected void loadServerConfig() {
        File configFile = new File(BaseActivity.configDir, "config.txt");
        if(configFile == null) {
            return;
        }

        if((configFile.exists()) && (configFile.isFile())) {
            String configText = FileUtils.readText(configFile);
            if(TextUtils.isEmpty(configText)) {
                return;
            }

            BeanConfig config = null;
            // Parse errors are caught and logged, so a bad file only skips the override.
            try {
                config = new Gson().fromJson(configText, BeanConfig.class);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            if(config != null && (AppUtils.isHttpUrl(config.getUrlHeader()))) {
                ApiRequests.setBaseUrl(config.getUrlHeader());
            }
        }
    }
}
