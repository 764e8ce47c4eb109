/*
 * Collects app-wide helpers with no shared state: themed confirmation dialogs, status-bar
 * colouring chosen by API level, and string and URL checks. It also pulls paths out of card and
 * download lists, parses colours and percent strings, gives bounds-checked list access and
 * date-stamps titles. Finally, it opens a file in an external viewer with a MIME type resolved in
 * stages.
 */
package com.talverio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.talverio.bean.ImageCard;
import com.talverio.model.DownloadItem;
import com.talverio.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 应用级别的通用工具。
 */
public class AppUtils {

    /**
     * Receives true for OK and false for Cancel; when the dialog is cancelable and closed with the
     * back key, no listener calls it.
     */
    public interface ConfirmCallback {
        void onResult(boolean confirmed);
    }

    /**
     * 构造主题化的 AlertDialog builder。
     */
    public static AlertDialog.Builder newThemedDialogBuilder(Context context) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_DialogWhenLarge));
    }

    /**
     * The color argument is a colour resource id, not an ARGB value. On Lollipop and later, the
     * layout extends under the status bar and the window's bar colour is set. On KitKat, a
     * StatusBarTint is enabled with the resource instead. Older versions are left untouched.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTint mTintManager = new StatusBarTint(activity);
            mTintManager.setTintEnabled(true);
            mTintManager.setTintResource(color);
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        setStatusBarColor(activity, android.R.color.transparent);
    }

    /**
     * 判断字符串是否为 HTTP/HTTPS 开头的网络地址。
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * 收集卡片列表中非空路径。
     */
    public static ArrayList<String> collectCardPaths(ArrayList<ImageCard> cards) {
        // Returns an empty list, never null, for null or empty input; null cards and cards with
        // empty paths are skipped.
        ArrayList<String> paths = new ArrayList<String>();
        if (cards != null && !cards.isEmpty()) {
            for (ImageCard card : cards) {
                if (card != null && !TextUtils.isEmpty(card.path)) {
                    paths.add(card.path);
                }
            }
        }
        return paths;
    }

    public static ArrayList<String> collectItemPaths(ArrayList<DownloadItem> items, int validStatus) {
        ArrayList<String> paths = new ArrayList<String>();
        if (items != null && !items.isEmpty()) {
            for (DownloadItem item : items) {
                // An item counts only when its status equals validStatus exactly and its local
                // path is non-empty.
                if (item != null && !TextUtils.isEmpty(item.getLocalPath()) && item.getStatus() == validStatus) {
                    paths.add(item.getLocalPath());
                }
            }
        }
        return paths;
    }

    /**
     * Title and message are string resource ids. Each button dismisses the dialog before notifying
     * the callback, which may be null.
     */
    public static void showConfirmDialog(Context context, int title, int message, boolean cancelable, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_DialogWhenLarge));
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only a value ending in "%" is stripped, so "85%" gives "85"; anything else, including null
     * or "85", gives "".
     */
    public static String stripPercentSuffix(String value) {
        if (!TextUtils.isEmpty(value) && value.endsWith("%")) {
            return value.substring(0, value.length() - 1);
        }
        return "";
    }

    /**
     * If parseColor throws, for example on "#12", the result stays Color.BLACK.
     */
    public static int parseColorOrDefault(String colorString) {
        int color = Color.BLACK;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public static <T> T getItemOrNull(List<T> items, int index, Class<T> ignored) {
        return getItemOrNull(items, index);
    }

    public static <T> T getItemOrNull(List<T> items, int index) {
        // Returns null for a null or empty list or an index outside 0..size-1, and also when the
        // stored element is null.
        if (items != null && !items.isEmpty() && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public static String appendCurrentDate(String title) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so month index 2 is written as 03. The year is
        // space-padded to width 4, and month and day are zero-padded.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return title + " " + String.format("%4d-%02d-%02d", year, month + 1, day);
    }

    /**
     * 通过外部应用打开文件，统一拼 Intent 逻辑。
     */
    public static void openFileWithIntent(BaseActivity context, File file, String preferredName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        String type = MimeUtil.getMimeType(file);
        if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(preferredName)) {
            if (preferredName.contains(".")) {
                type = MimeUtil.getMimeTypeFromPath(preferredName);
            } else {
                MimeTypeMap singleton = MimeTypeMap.getSingleton();
                type = singleton.getMimeTypeFromExtension(preferredName);
            }
        }
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }
}
