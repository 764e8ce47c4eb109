/*
 * Robolectric tests that log in as student01, open the answer-sheet task's submit screen, feed it
 * photos through the picker's result intent and press submit. Each test gets its own local HTTP
 * server. The outcome is checked on screen, through toasts and the task row, and on the server, by
 * reading task 11 back from the task list with the app's session and, for uploads, by fetching the
 * stored files.
 */
package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pep.evaluation.R;
import com.talverio.util.AsyncImageLoader;
import com.talverio.view.MainActivity;
import com.talverio.view.SubmitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

/** Issue 12, answer sheet: student01 hands in task 11 ("有理数 答题卡作业", two sheets) as photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerSheetJobTest {
    /**
     * Title of the task row the tests tap; the task itself is found on the server by id 11.
     */
    private static final String SHEET = "有理数 答题卡作业";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(0);
    }

    @After
    public void stopServer() {
        // Paired with startServer, so each test runs against its own server instance.
        server.stop();
    }

    @Test
    public void twoPhotosAreUploadedAndHandedIn() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        SubmitActivity submit = openSheet(main);
        pick(submit, "sheet1.png", "sheet2.png");
        assertEquals(3, cards(submit).getAdapter().getCount()); // two photos and the (full) add card

        submit.findViewById(R.id.submit_btm_submit_text).performClick();
        // Polled until the submit screen finishes itself; the success toast is checked only after
        // that.
        AppHost.waitFor(() -> submit.isFinishing());
        assertEquals(submit.getString(R.string.submit_image_card_submit_ok), ShadowToast.getTextOfLatestToast());
        // The submit screen was built by the test rather than started by main, so its result
        // intent is handed to main by hand.
        shadowOf(main).receiveResult(new Intent(main, SubmitActivity.class), Activity.RESULT_OK,
                shadowOf(submit).getResultIntent());
        assertTrue(AppHost.shownTexts(AppHost.row(main, SHEET)).toString().contains("批改中"));

        JsonObject task = sheetTask(main);
        // Status 2 after the hand-in; the failure test expects 1, the value while nothing is
        // handed in.
        assertEquals(2, task.get("status").getAsInt());
        JsonArray urls = task.getAsJsonArray("answer_paper_uploaded");
        assertEquals(2, urls.size());
        for (JsonElement url : urls) {
            // Each URL lies under this server's /oss/ path, the address OssUploader builds from
            // the API base URL.
            assertTrue(url.getAsString().startsWith("http://127.0.0.1:" + server.getPort() + "/oss/"));
            // A GET on each returns 200, so the file really was stored at that URL.
            assertEquals(200, ((HttpURLConnection) new URL(url.getAsString()).openConnection()).getResponseCode());
        }
    }

    @Test
    public void noPhotoAMissingFileAndAFailedUploadEachShowTheirToast() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        SubmitActivity submit = openSheet(main);
        // Opening the sheet also opened the picker; cancelling it leaves no photo, so submit shows
        // the empty toast.
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        submit.findViewById(R.id.submit_btm_submit_text).performClick();
        assertEquals(submit.getString(R.string.submit_image_card_empty), ShadowToast.getTextOfLatestToast());

        // Position 0 is the add card, the only card left; it opens the picker again.
        card(submit, 0).findViewById(R.id.submit_item_add_btn).performClick();
        // The picked file is deleted before submit, so the screen finds a missing file.
        new File(pick(submit, "gone.png")[0]).delete();
        submit.findViewById(R.id.submit_btm_submit_text).performClick();
        assertEquals(submit.getString(R.string.submit_image_card_file_error), ShadowToast.getTextOfLatestToast());

        card(submit, 0).findViewById(R.id.submit_image_del_btn).performClick(); // tapping a card removes it
        // Only the add card remains.
        assertEquals(1, cards(submit).getAdapter().getCount());
        card(submit, 0).findViewById(R.id.submit_item_add_btn).performClick();
        String broken = pick(submit, "broken.png")[0];
        FileOutputStream out = new FileOutputStream(broken);
        // The path exists but holds no image, which must give a different toast than the missing
        // file; the test polls for it.
        out.write("not an image".getBytes("UTF-8"));
        out.close();
        submit.findViewById(R.id.submit_btm_submit_text).performClick();
        AppHost.waitFor(() -> submit.getString(R.string.submit_image_card_image_submit_eror)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sheetTask(main).get("status").getAsInt()); // nothing handed in
    }

    // ---- the user's steps ----

    /** Taps the row's upload button. */
    private static SubmitActivity openSheet(MainActivity main) throws Exception {
        AppHost.row(main, SHEET).findViewById(R.id.task_item_content_image).performClick();
        // The started intent is replayed into a new SubmitActivity taken through setup, so the
        // screen is created, started and resumed.
        return Robolectric.buildActivity(SubmitActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ListView cards(SubmitActivity submit) {
        return (ListView) submit.findViewById(R.id.submit_image_listview);
    }

    private static View card(SubmitActivity submit, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the list lays out
        return cards(submit).getChildAt(position);
    }

    /** Picks the photos in the picker the screen has opened and hands its answer back; returns the picked paths. */
    private static String[] pick(SubmitActivity submit, String... names) throws Exception {
        Intent request = shadowOf(submit).getNextStartedActivity();
        // pickPhotos builds the picker's answer for the named files; their paths come back in the
        // select_result extra.
        Intent result = AppHost.pickPhotos(request, names);
        shadowOf(submit).receiveResult(request, Activity.RESULT_OK, result);
        return result.getStringArrayListExtra("select_result").toArray(new String[0]);
    }

    // ---- what the stand-in holds, read through the app's own URL ----

    private JsonObject sheetTask(MainActivity main) throws Exception {
        // The session the app stored at login, so the list is read as student01.
        String session = main.getSharedPreferences("PREFERENCES", 0).getString("KEY_SESSION", "");
        String reply = AppHost.post(server, "/ANAService.asmx/GetZZNTaskList", "session=" + URLEncoder.encode(session, "UTF-8"));
        for (JsonElement task : JsonParser.parseString(reply).getAsJsonObject()
                .getAsJsonObject("ret_map").getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().get("id").getAsInt() == 11) {
                return task.getAsJsonObject();
            }
        }
        // Fails the test when task 11 is missing instead of returning null.
        throw new AssertionError("task 11 not listed");
    }

    @Test
    public void aLargeSquarePhotoIsHandedInSampledAndEachUploadLoadsBackByItsOwnUrl() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        SubmitActivity submit = openSheet(main);
        String square = pick(submit, "square.png")[0];
        FileOutputStream out = new FileOutputStream(square);
        // Overwrites the picked file with a 2600 by 2600 PNG.
        Bitmap.createBitmap(2600, 2600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        submit.findViewById(R.id.submit_btm_submit_text).performClick();
        AppHost.waitFor(() -> submit.isFinishing());

        String url = sheetTask(main).getAsJsonArray("answer_paper_uploaded").get(0).getAsString();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's storage: the loader caches on it
        // Loaded back through the app's own image loader from the URL the server recorded.
        Drawable photo = AsyncImageLoader.downloadImage(url);
        assertNotNull(photo);
        assertEquals(1300, ((BitmapDrawable) photo).getBitmap().getWidth()); // halved like any other large photo
        String sameName = url.replace("/oss/", "/oss/other/"); // another image with the same file name
        // The URL differs only in its folder; loadImage must not return the earlier download,
        // because a hit would mean the cache matched by file name alone.
        assertNull(AsyncImageLoader.getInstance().loadImage(sameName, new View(main), (drawable, view, u) -> { }));
    }
}
