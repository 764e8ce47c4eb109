package com.talverio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pep.evaluation.R;
import com.talverio.config.ServerUrls;
import com.talverio.util.FileUtils;
import com.talverio.view.LoginActivity;
import com.talverio.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.StandInServer;

/**
 * Joins the app to the stand-in server as a user's device would be: the server runs on this machine, the app's
 * own config.txt points its API at it and ServerUrls.baseUrl its register URL.
 */
public final class AppHost {
    private AppHost() {
    }

    public static StandInServer startServer(int port) throws Exception {
        StandInServer server = StandInServer.start(port, new File("stubs/server/seed.json"));
        String url = "http://127.0.0.1:" + server.getPort();
        File configDir = new File(FileUtils.configDir);
        configDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(configDir, "config.txt"));
        out.write(("{\"urlHeader\":\"" + url + "\"}").getBytes("UTF-8"));
        out.close();
        ServerUrls.baseUrl = url + "/";
        return server;
    }

    /** The launcher as a user sees it after the splash. */
    public static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return login;
    }

    /** Types the account and password into the login form and presses login. */
    public static void typeLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_et_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /** Logs in from the launcher and opens the home screen the login starts. */
    public static MainActivity logIn(String account) throws Exception {
        final LoginActivity login = openLogin();
        typeLogin(login, account, "123456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The student's task row that shows the name, once the home screen's list has loaded. */
    public static View row(MainActivity main, String name) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.task_listview);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Places the photos in the device storage, ticks them in the picker that the request opens (the photos already
     * on the cards come ticked and stay so), confirms, and returns the picker's answer.
     */
    public static Intent pickPhotos(Intent pick, String... names) throws Exception {
        List<String> paths = new ArrayList<String>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths.add(file.getAbsolutePath());
        }
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(2);
        for (String path : paths) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (path.equals(grid.getItemAtPosition(i))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        ((Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).performClick();
        return shadowOf(picker).getResultIntent();
    }

    /** A finger pulling the list down far enough to refresh. */
    public static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
    }

    /** What another device sends the stand-in: the body posted to the path, the answer's text back. */
    public static String post(StandInServer server, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path)
                .openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** What a WebView shows of the HTML it was handed: a page as given, a data URL only up to '#' with '%' decoded. */
    public static String shownPage(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        if (shadow.getLastLoadDataWithBaseURL() != null) {
            return shadow.getLastLoadDataWithBaseURL().data;
        }
        return Uri.decode(shadow.getLastLoadData().data.split("#")[0]);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
