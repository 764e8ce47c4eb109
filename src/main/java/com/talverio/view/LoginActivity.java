/*
 * Drives the sign-in screen: it restores the saved account, password and region, sends the
 * credentials through one of two request calls chosen by the region buttons, and on a good reply
 * stores the session and user info before opening the main screen. Background threads fetch a
 * login-type list and pre-build video thumbnails. They, the update checker and a delayed timer
 * report back through handler messages, which handleScreenMessage applies on the handler's thread.
 * The loggingIn flag blocks repeat requests from the button and the Enter key until a failure
 * clears it. The chosen region is held in widget state: the selected button is the disabled one.
 */
package com.talverio.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.adapter.LoginRegionAdapter;
import com.talverio.bean.JsonLoginType;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.User;
import com.talverio.bean.UserInfo;
import com.talverio.config.ServerUrls;
import com.talverio.net.ApiRequests;
import com.talverio.util.AppConfig;
import com.talverio.util.AppUpdater;
import com.talverio.util.AppUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.JsonUtils;
import com.talverio.util.LogUtil;
import com.talverio.util.NetworkUtils;
import com.talverio.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity{
    /**
     * Set in login() and cleared only on a failure reply; onClick and the Enter key listener both
     * check it so that a second request cannot start while one is pending.
     */
    private boolean loggingIn = false;
    /**
     * Request code handed to MainActivity.start; when a result with this code comes back,
     * onActivityResult finishes this screen as well.
     */
    private final static int KEY_INTENT_ACTIVITY_LOGIN = 1;
    /**
     * Intent extra read in loadData; both static starters set it to true, so only a launch without
     * it shows the start image and runs the thumbnail scan.
     */
    private final static String KEY_HIDE_START_IMAGE = "KEY_HIDE_START_IMAGE";
    /**
     * Filled by message 1003 from the update checker and forwarded to MainActivity.start; stays 0
     * and empty if that message never arrived before login succeeded.
     */
    private int offeredVersionCode = 0;
    private String offeredVersionInfo = "";

    //view
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView rememberPasswordText;
    private ListView regionListView;

    //adapter
    private LoginRegionAdapter loginTypeAdapter;

    //data
    private List<LoginRegionAdapter.LoginRegion> loginTypes;


    /**
     * Applies messages posted to the handler: 1001 finishes the screen, 1002 is consumed with no
     * action, 1003 stores the offered version, 1004 hides the start image and 1005 installs the
     * login-type list. Any other code, such as 900 from loadLoginTypes, returns false here.
     */
    @Override
    protected boolean handleScreenMessage(Message msg) {
        boolean handled = false;
        switch(msg.what)
        {
            case 1001:
                finish();
                handled = true;
                break;
            case 1002:
                handled = true;
                break;
            case 1003:
                offeredVersionCode = msg.arg1;
                offeredVersionInfo = (String)msg.obj;
                handled = true;
                break;
            case 1004:
                ViewUtils.setVisible(this, R.id.login_start_imageview, false);
                handled = true;
                break;
            case 1005:
                // Raw cast of the list built by buildLoginTypeList; replacing loginTypes here is
                // what lets getSelectedLoginSource and the item click listener see the new
                // entries.
                loginTypes = (List)msg.obj;
                loginTypeAdapter = new LoginRegionAdapter(this, loginTypes);
                regionListView.setAdapter(loginTypeAdapter);
                handled = true;
                break;
            default:
                break;

        }

        return handled;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected boolean shouldSkipStatusBar()
    {
        // Sets the status bar colour to the login title colour before returning true.
        AppUtils.setStatusBarColor(this, R.color.login_title_bg_color);
        return true;
    }
    @Override
    protected void initData()
    {

        accountEdit = (EditText) findViewById(R.id.login_et_account);
        passwordEdit = (EditText) findViewById(R.id.login_et_password);
        rememberPasswordText = (TextView)findViewById(R.id.login_text_remember_password);
        regionListView = (ListView)findViewById(R.id.login_region_pep_listview);

        // The region switch and the failure panel's region link are visible only when
        // AppConfig.debug is set.
        ViewUtils.setVisible(this, R.id.login_text_region, AppConfig.debug);
        ViewUtils.setVisible(this, R.id.login_fail_region_hint, AppConfig.debug);
        ViewUtils.setVisible(this, R.id.login_fail_region, AppConfig.debug);

        // Start image, logo image and logo text are replaced only when AppConfig.isEnabled()
        // returns true; otherwise the layout's own resources stay.
        if(AppConfig.isEnabled())
        {

            ViewUtils.setImageResource(this, R.id.login_start_imageview, AppConfig.getStartPageImage());
            ViewUtils.setImageResource(this, R.id.login_image_logo, AppConfig.getLogoImage());
            ViewUtils.setTextResource(this, R.id.login_text_logo_name, AppConfig.getLogoTextRes());
        }
    }

    @Override
    protected void initListener()
    {
        passwordEdit.setOnKeyListener(enterKeyListener);
        regionListView.setOnItemClickListener(loginTypeClickListener);
    }

    @Override
    protected void loadData()
    {
        // Working directories are created first, before the server config is loaded and anything
        // else runs that may use them.
        FileUtils.ensureDir(cacheDir);
        FileUtils.ensureDir(imageDir);
        FileUtils.ensureDir(dataDir);
        FileUtils.ensureDir(configDir);
        FileUtils.ensureDir(downloadDir);
        FileUtils.ensureDir(logDir);

        this.loadServerConfig();

        String account = getUsername();
        String password = getPassword();
        int regionType = getRegion();

        if (!TextUtils.isEmpty(account))
        {
            accountEdit.setText(account);
            ViewUtils.moveCursorToEnd(accountEdit);
        }
        // The password box is always cleared first, so it only gets text back when
        // remember-password is on and a non-empty password was saved.
        passwordEdit.setText("");
        if (isRememberPassword())
        {
            rememberPasswordText.setSelected(true);
            if (!TextUtils.isEmpty(password))
            {
                passwordEdit.setText(password);
                ViewUtils.moveCursorToEnd(passwordEdit);
            }
        }

        // A stored value of 2 selects gdec; any other value, including a never-saved default,
        // selects forclass.
        selectRegion(regionType);

        //检查升级
        AppUpdater updater = AppUpdater.getInstance();
        if(AppUpdater.isEnabled())
        {
            // Any running download is cancelled before a new check; the checker reports back on
            // the handler with codes 1001, 1002 and 1003, which handleScreenMessage maps to
            // finish, ignore and store-version.
            updater.cancelDownload();
            updater.checkUpdate(this, this.handler,
                    1001,
                    1002,
                    1003);
        }

        //判断是否隐藏启动页面
        Intent intent = getIntent();
        // A null intent is treated the same as a missing extra, so the start image is shown.
        boolean hideStartPage = (intent != null) ? intent.getBooleanExtra(KEY_HIDE_START_IMAGE, false) : false;
        if(hideStartPage)
        {
            ViewUtils.setVisible(this, R.id.login_start_imageview, false);
        }
        else
        {
            // The start image stays up for 2000 ms until message 1004 hides it; the thumbnail scan
            // is started only in this branch, so relaunches through start or startWithFlags skip
            // it.
            handler.sendEmptyMessageDelayed(1004, 2 * 1000);
            scanVideoThumbnails();

        }

        //获取登录类型列表
        if(AppConfig.debug)
        {
            // The login-type list is fetched only in debug, the same flag that shows the region
            // switch.
            loadLoginTypes();
        }
    }

    /**
     * Back closes the topmost overlay first, in this order: failure panel, region layout, pep
     * region layout; only when none is visible does the screen itself close.
     */
    @Override
    public void onBackPressed()
    {
        if (ViewUtils.isVisible(this, R.id.login_fail_layout))
        {
            showLoginFailure(false);
        }
        else if (ViewUtils.isVisible(this, R.id.login_region_layout))
        {
            ViewUtils.setVisible(this, R.id.login_region_layout, false);
        }
        else if (ViewUtils.isVisible(this, R.id.pep_login_region_layout))
        {
            ViewUtils.setVisible(this, R.id.pep_login_region_layout, false);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Any result for the login request code finishes this screen, whatever resultCode
            // says, so leaving the main screen does not come back here.
            case KEY_INTENT_ACTIVITY_LOGIN:
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The status bar colour is switched together with the failure panel, and the keyboard is
     * hidden when the panel opens.
     */
    private void showLoginFailure(boolean show)
    {
        if (show)
        {
            AppUtils.setStatusBarColor(this,R.color.login_top_layout_half_bg);
            ViewUtils.setVisible(this, R.id.login_fail_layout, true);
            ViewUtils.hideKeyboard(this);
        }
        else
        {
            AppUtils.setStatusBarColor(this,R.color.login_top_layout_bg);
            ViewUtils.setVisible(this, R.id.login_fail_layout, false);
        }
    }

    private void toggleRememberPassword()
    {
        // The remember-password choice lives only in the text view's selected flag until a
        // successful login saves it.
        boolean selected = rememberPasswordText.isSelected();
        rememberPasswordText.setSelected(!selected);
    }


    public void onClick(View v)
    {
        int id = v.getId();

        switch(id)
        {
            case R.id.login_btn_login:
                // Taps are ignored while a request is pending.
                if(!loggingIn)
                {
                    login();
                }
                break;
            case R.id.login_text_remember_password:
                toggleRememberPassword();
                break;
            case R.id.login_text_region:
                // In debug the list-based pep region layout opens; otherwise the two-button region
                // layout opens.
                if(AppConfig.debug)
                {
                    ViewUtils.setVisible(this, R.id.pep_login_region_layout, true);
                }
                else
                {
                    ViewUtils.setVisible(this, R.id.login_region_layout, true);
                }

                break;
            case R.id.login_fail_username_password:
                showLoginFailure(false);
                break;
            case R.id.login_fail_region:
                ViewUtils.setVisible(this, R.id.pep_login_region_layout, true);
                showLoginFailure(false);
                break;
            // A region is chosen by disabling its button and enabling the other;
            // getCheckedRegionId and getSelectedRegion read this enabled state back.
            case R.id.login_region_forclass:

                ViewUtils.setEnabled(this, R.id.login_region_forclass, false);
                ViewUtils.setEnabled(this, R.id.login_region_gdec, true);
                break;
            case R.id.login_region_gdec:
                ViewUtils.setEnabled(this, R.id.login_region_forclass, true);
                ViewUtils.setEnabled(this, R.id.login_region_gdec, false);
                break;
            // Confirm only hides whichever region layout is open, because the choice already took
            // effect through the enabled states or the list selection.
            case R.id.LoginRegionConfirm:

                if(ViewUtils.isVisible(this, R.id.login_region_layout))
                {
                    ViewUtils.setVisible(this, R.id.login_region_layout, false);

                }
                if(ViewUtils.isVisible(this, R.id.pep_login_region_layout))
                {
                    ViewUtils.setVisible(this, R.id.pep_login_region_layout, false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onSuccess(int method, ResponseBean response)
    {
        // For method 1001 or 1002 the reply is parsed into users; the first user's session and
        // role are saved with the trimmed account, password and region number, and user info is
        // then requested with that session. For method 1004 the first user info is stored as JSON
        // and the main screen is opened.
        switch (method) {
            case 1001:
            case 1002: {
                List<User> users = User.parseUser(response);
                if (users != null && !users.isEmpty()) {
                    String userSession = users.get(0).session;
                    String role = users.get(0).role;

                    // Trimmed the same way login() trims them, so the saved credentials match what
                    // was sent.
                    saveLoginInfo(accountEdit.getText().toString().trim(),
                            passwordEdit.getText().toString().trim(),
                            userSession,
                            role,
                            getSelectedRegion());
                    setRememberPassword(rememberPasswordText.isSelected());
                    ApiRequests.getUserInfo(this, userSession, responseCallback);
                } else {
                    // An empty or unparsable user list counts as a failure: the flag is cleared,
                    // the failure panel shown and progress hidden.
                    loggingIn = false;
                    showLoginFailure(true);
                    setProgressVisible(false);
                }
            }
            break;
            case 1004: {

                List<UserInfo> userInfo = UserInfo.parseUserInfoList(response);

                if (userInfo != null && !userInfo.isEmpty()) {

                    //userInfo.get(0) -> json
                    saveUserInfo(JsonUtils.toJsonString(userInfo.get(0)));
                    // The login source is saved here, after user info succeeded, so a failed
                    // attempt leaves the previously saved source in place.
                    saveRegionPep(getSelectedLoginSource());
                    // loggingIn stays true on this path; this screen is finished once MainActivity
                    // returns a result for this request code.
                    MainActivity.start(this, KEY_INTENT_ACTIVITY_LOGIN,
                            offeredVersionCode,
                            offeredVersionInfo);
                } else {
                    loggingIn = false;
                    showLoginFailure(true);
                    setProgressVisible(false);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onError(int method, ResponseBean response)
    {
        if(response != null)
        {
            List<com.talverio.bean.Error> errors = com.talverio.bean.Error.parseError(response);
            if(errors != null && errors .size() > 0)
            {
            }
        }
        
        // Every error reply, with or without a body, shows the failure panel and clears loggingIn
        // so that another attempt is accepted.
        showLoginFailure(true);
        loggingIn = false;
    }

    private void login()
    {
        String username = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Both fields are trimmed before checking; an empty account is reported before an empty
        // password, and no request or progress starts until both are non-empty.
        if (TextUtils.isEmpty(username))
        {
            showToast(R.string.login_empty_account);
        }
        else if (TextUtils.isEmpty(password))
        {
            showToast(R.string.login_empty_password);
        }
        else
        {
            loggingIn = true;
            setProgressVisible(true);

            // forclass sends loginTjAccount with the selected login source; gdec sends the plain
            // login call.
            switch(getCheckedRegionId())
            {
                case R.id.login_region_forclass:
                    ApiRequests.loginTjAccount(this, username, password, responseCallback,getSelectedLoginSource());
                    break;
                case R.id.login_region_gdec:
                    ApiRequests.login(this, username, password, responseCallback);
                    break;
            }
        }
    }

    private void selectRegion(int region)
    {
        // Only 2 selects gdec; for example 0 or 1 both select forclass.
        if ( region == 2)
        {
            ViewUtils.setEnabled(this,R.id.login_region_gdec,false);
            ViewUtils.setEnabled(this,R.id.login_region_forclass,true);
        }
        else
        {
            ViewUtils.setEnabled(this,R.id.login_region_forclass,false);
            ViewUtils.setEnabled(this,R.id.login_region_gdec,true);
        }
    }

    private int getSelectedRegion()
    {
        // Returns 2 when gdec is disabled and 1 otherwise, matching selectRegion so the saved
        // value round-trips.
        return (!ViewUtils.isEnabled(this,R.id.login_region_gdec)) ? 2 : 1;
    }

    private int getCheckedRegionId()
    {
        int selectId = 0;
        int[] ids = {R.id.login_region_forclass,
                R.id.login_region_gdec};

        // The ids are checked in order and the first disabled one wins; if both are enabled the
        // fallback is forclass, and if both are disabled forclass also wins.
        for(int id: ids)
        {
            if(!ViewUtils.isEnabled(this, id))
            {
                selectId = id;
                break;
            }
        }

        return (selectId != 0) ? selectId : ids[0];
    }


    private final View.OnKeyListener enterKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Enter and D-pad centre are consumed on both key down and key up, so the field does
            // not pass them on, but login() fires only on ACTION_UP; other keys return false and
            // reach the field.
            boolean handled = true;
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        if(!loggingIn)
                        {
                            login();
                        }

                    }
                }
                break;
                default:
                {
                    handled = false;
                }
                break;
            }

            return handled;
        }
    };

    private AdapterView.OnItemClickListener loginTypeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position with no item, or a row already selected, changes nothing; otherwise only
            // the tapped row is marked selected and the list redraws.
            LoginRegionAdapter.LoginRegion region = AppUtils.getItemOrNull(loginTypes, position);
            if(region != null && !region.isSelected())
            {
                int index = 0;
                for(LoginRegionAdapter.LoginRegion item : loginTypes)
                {
                    item.setSelected(index == position);
                    index ++;
                }
                loginTypeAdapter.notifyDataSetChanged();
            }
        }
    };


    private void loadLoginTypes()
    {
        // Network work runs off the UI thread; message 900 is posted with true before the fetch
        // and with false after it, whatever the outcome, and the list is posted as 1005 only when
        // it is non-empty.
        Thread workThread = new Thread(){
            public void run(){

                Message msg = handler.obtainMessage(900, Boolean.valueOf(true));
                handler.sendMessage(msg);

                String postResult = NetworkUtils.postNameForResult(ServerUrls.baseUrl + ServerUrls.padFileUrlPath, "PEPEXLoginType");
                // The server reply is XML, and the value taken from it is parsed as JSON.
                String loginTypeJson = NetworkUtils.parseValueFromXml(postResult);
                if (!TextUtils.isEmpty(loginTypeJson))
                {
                    JsonLoginType item = JsonLoginType.parse(loginTypeJson);
                    if (item != null && item.getLoginTypes() != null && !item.getLoginTypes().isEmpty())
                    {
                        msg = handler.obtainMessage(1005,
                                buildLoginTypeList(item.getLoginTypes(), item.getDefaultIndex()));
                        handler.sendMessage(msg);
                    }
                }
                msg = handler.obtainMessage(900, Boolean.valueOf(false));
                handler.sendMessage(msg);
            }
        };
        workThread.start();
    }

    private List<LoginRegionAdapter.LoginRegion> buildLoginTypeList(List<JsonLoginType.LoginTypes> items, int defaultIndex)
    {
        List<LoginRegionAdapter.LoginRegion> list = new ArrayList<LoginRegionAdapter.LoginRegion>();
        String region = getRegionPep();
        // The first entry whose source equals the saved region source is selected. With no match,
        // defaultIndex is used when it lies in 0 to size-1, otherwise entry 0; for example, with
        // three items and defaultIndex 5, entry 0 is chosen. The caller only passes a non-empty
        // list.
        boolean hasSelected = false;

        for(JsonLoginType.LoginTypes item : items)
        {
            LoginRegionAdapter.LoginRegion entry = new  LoginRegionAdapter.LoginRegion(item.getLoginTypeName(), item.getLoginSource());
            if(!hasSelected && region.equals(entry.getLoginSource()))
            {
                entry.setSelected(true);
                hasSelected = true;
            }

            list.add(entry);
        }

        if(!hasSelected)
        {
            if(defaultIndex >= 0 && defaultIndex <= items.size() -1)
            {
                list.get(defaultIndex).setSelected(true);
            }
            else
            {
                list.get(0).setSelected(true);
            }
        }

        return list;
    }

    private String getSelectedLoginSource()
    {
        // Returns the saved region source when no list is loaded or no entry is selected; since
        // the list loads only in debug, other builds always send the saved value.
        String source = getRegionPep();
        if(loginTypes != null && !loginTypes.isEmpty())
        {
            for(LoginRegionAdapter.LoginRegion region : loginTypes)
            {
                if(region.isSelected())
                {
                    source = region.getLoginSource();
                    break;
                }
            }
        }
        return source;
    }

    private void scanVideoThumbnails()
    {
        // Runs on a worker thread. For each video row whose file exists, it looks up a stored
        // thumbnail path; if that path is empty or the file is gone, it asks MediaStore to build a
        // micro thumbnail, logging the time per video and in total.
        Thread workThread = new Thread(){
            public void run() {

                String[] videoThumbnailProjection = {
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID,
                };
                String[] videoThumbnailMediaColumns = {
                        MediaStore.Video.Thumbnails.DATA,
                        MediaStore.Video.Thumbnails.VIDEO_ID,
                };

                int index = 0;
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoThumbnailProjection, null, null, null);
                long startTime = System.currentTimeMillis();
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(videoThumbnailProjection[index]));
                        File file = new File(path);
                        if(file == null || !file.exists())
                        {
                            // Inside do-while, continue jumps to the moveToNext() condition, so a
                            // missing file still advances to the next row.
                            continue;
                        }

                        long videoId = cursor.getLong(cursor.getColumnIndexOrThrow(videoThumbnailProjection[1]));
                        boolean generated = false;

                        String videoThumbnailPath = "";
                        // The filter is built by appending the numeric video id, matching
                        // thumbnail rows for that one video.
                        Cursor thumbnailCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoThumbnailMediaColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
                        if (thumbnailCursor != null && thumbnailCursor.moveToFirst())
                        {
                            videoThumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndexOrThrow(videoThumbnailMediaColumns[0]));
                        }
                        if (thumbnailCursor != null)
                        {
                            thumbnailCursor.close();
                        }

                        if(!TextUtils.isEmpty(videoThumbnailPath))
                        {
                            file = new File(videoThumbnailPath);
                            if(file != null && file.exists())
                            {
                                generated = true;
                            }
                        }

                        if(!generated)
                        {
                            long thumbnailStartTime = System.currentTimeMillis();
                            // Called only for its side effect of building the thumbnail; the
                            // returned bitmap is discarded.
                            MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                            LogUtil.error("Thumbnails", "Thumbnails_" + videoId + "__time:" + (System.currentTimeMillis() - thumbnailStartTime));

                        }

                    }
                    while (cursor.moveToNext());
                }
                if (cursor != null)
                {
                    cursor.close();
                }

                LogUtil.error("Thumbnails", "totaltime:" + (System.currentTimeMillis() - startTime));
            }

        };
        workThread.start();
    }

    /**
     * Always hides the start image and applies the caller's intent flags.
     */
    public static void startWithFlags(BaseActivity activity, int flags)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_HIDE_START_IMAGE, true);
        intent.setFlags(flags);
        activity.startActivity(intent);
    }

    /**
     * Same as startWithFlags but with no flags set on the intent.
     */
    public static void start(BaseActivity activity)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_HIDE_START_IMAGE, true);
        activity.startActivity(intent);
    }
}
