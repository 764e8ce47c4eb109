/*
 * Drives the student's answering screen end to end under Robolectric with native graphics, against
 * a local HTTP server that is started before each test and stopped after it. Each test logs in as
 * student01, opens the paper from the task list and acts on its pages through the helpers (option,
 * blank, swipeTo, addPhotos). It then checks the UI and the paper that the server stored, read
 * back with GetZZNTaskPaper under the session the app saved. Every step ends with settle, so pager
 * animations and posted work finish before the next step looks up a page by its "position_N" tag.
 */
package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pep.evaluation.R;
import com.talverio.util.FileUtils;
import com.talverio.view.MainActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.viewpager.QuestionViewPagerItemView;
import com.talverio.widget.ViewPagerFixed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Issue 12, online paper: student01 answers task 12 (pages: 0-1 single choice, 2 multiple choice, 3 cloze, 4 text,
 * 5 photo), saves, submits and reviews it after the teacher's correction.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskPaperJobTest {
    /**
     * The task list row title used to find and open task 12. The back-press test also requires
     * that the saved local copy does not contain it as plain text.
     */
    private static final String PAPER = "有理数 单元练习";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Tests never assume a fixed port; URLs they build read it back with server.getPort().
        server = AppHost.startServer(0);
    }

    @After
    public void stopServer() {
        // JUnit runs this after failing tests too, so no server outlives its test.
        server.stop();
    }

    @Test
    public void answeredPaperIsHandedInScoredAndReviewedAfterCorrection() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        QuestionActivity qa = openTask(main, PAPER);
        // Option views carry the id 1000 + index, so index 2 taps the view with id 1002.
        option(qa, 0, 2); // C, right; a single choice moves on
        assertEquals(1, pager(qa).getCurrentItem());
        option(qa, 1, 1); // B, right
        // A multiple choice does not move on by itself, so all three options are tapped on page 2
        // and the test then swipes on manually.
        for (int i : new int[]{0, 1, 3}) option(qa, 2, i); // A B D, right
        swipeTo(qa, 3);
        blank(qa, 3, 0).setText("4");
        blank(qa, 3, 1).setText("6");
        swipeTo(qa, 4);
        blank(qa, 4, 0).setText("零上5℃记作+5℃");
        swipeTo(qa, 5);
        addPhotos(qa, 5, "answer.png");
        // The screen's result is delivered to the list as if the activity had returned, which
        // makes the row refresh and show its new status.
        Intent result = submit(qa);
        shadowOf(main).receiveResult(new Intent(main, QuestionActivity.class), Activity.RESULT_OK, result);
        assertTrue(AppHost.shownTexts(AppHost.row(main, PAPER)).toString().contains("批改中"));

        JsonObject paper = taskPaper(session(main));
        // Status 2 follows a submit; after a plain save the saved-paper test reads 5, and with
        // nothing sent the other tests read 1.
        assertEquals(2, paper.get("task_status").getAsInt());
        assertEquals(11.0, paper.get("score_got").getAsDouble(), 0); // 2 + 2 + 3 + 4, all objective right
        assertTrue(paper.get("sec_used").getAsInt() > 0); // the duration on the clock
        // Question 8 is the photo question on page 5. Its first image path must point at the local
        // server's /oss/ upload area.
        String photoUrl = question(paper, 8).getAsJsonArray("image_paths").get(0).getAsString();
        assertTrue(photoUrl.startsWith("http://127.0.0.1:" + server.getPort() + "/oss/"));
        // A 200 from the photo URL shows the file was uploaded, not only listed in the answer.
        assertEquals(200, ((HttpURLConnection) new URL(photoUrl).openConnection()).getResponseCode());

        String mark = "http://127.0.0.1:" + server.getPort() + "/files/q8.png";
        String teacher = teacherSession();
        // Acting as the teacher through the service endpoint: question 8 gets score 5, a comment
        // and a marked image at the mark URL, and question 9 is marked right with 4.
        call("SetZZNTeacherCorrectSubjectiveQuestionStudentAnswers", "session", teacher, "task_id", "12", "student_id", "2",
                "correct_content", "[{\"question_id\":8,\"score\":\"5\",\"comment\":\"过程完整\",\"image_paths\":[\"" + mark
                        + "\"]},{\"question_id\":9,\"score\":\"4\",\"is_right\":true}]");

        // Reopening a corrected paper shows it for review: the drawing button is hidden and page 0
        // lists the standard answer next to the chosen C.
        QuestionActivity review = openTask(main, PAPER);
        assertEquals(View.GONE, review.findViewById(R.id.question_title_paint).getVisibility());
        assertTrue(AppHost.shownTexts(page(review, 0)).containsAll(Arrays.asList("标准答案：C", "C")));
        swipeTo(review, 5);
        List<String> texts = AppHost.shownTexts(page(review, 5));
        // Passing texts.toString() as the message prints everything the page shows if the check
        // fails.
        assertTrue(texts.toString(), texts.contains("5.0") && texts.contains("过程完整"));
        ListView cards = (ListView) page(review, 5).findViewById(R.id.question_image_listview);
        // The adapter builds card 0 directly, so the check does not depend on the list having laid
        // out its children.
        View card = cards.getAdapter().getView(0, null, cards);
        // The same card carries both the student's uploaded photo and the teacher's marked image.
        assertEquals(photoUrl, ((NetworkImageView) card.findViewById(R.id.submit_imageview_net)).getImageURL());
        assertEquals(mark, ((NetworkImageView) card.findViewById(R.id.submit_imageview_teacher)).getImageURL());
    }

    @Test
    public void backKeepsAnEncryptedLocalCopyThatComesBackOnReopening() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        QuestionActivity qa = openTask(main, PAPER);
        option(qa, 0, 2);
        // The paper button opens the answer sheet, whose entries are found by view id inside
        // question_answer_content.
        qa.findViewById(R.id.question_title_paper).performClick();
        // Choosing sheet entry 4 moves the pager to position 3, because pages count from 0.
        qa.findViewById(R.id.question_answer_content).findViewById(6).performClick(); // number 4 on the sheet
        settle(qa);
        assertEquals(3, pager(qa).getCurrentItem());
        assertFalse(qa.findViewById(R.id.question_answer_content).isShown()); // the sheet has closed
        blank(qa, 3, 0).setText("4");
        // Leaving with unsent answers asks first; the positive button keeps the answers on the
        // device and closes the screen.
        qa.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(qa.getString(R.string.question_quit_message), shadowOf(quit).getMessage());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is awaited rather than asserted at once, because it can follow work the click
        // only starts.
        AppHost.waitFor(() -> qa.isFinishing());

        // The local copy lives at FileUtils.dataDir/2/12 and must not hold the paper title as
        // readable UTF-8. Status 1 on the server shows nothing was sent.
        File copy = new File(FileUtils.dataDir, "2/12");
        assertTrue(copy.isFile());
        assertFalse(read(copy).contains(PAPER));
        assertEquals(1, taskPaper(session(main)).get("task_status").getAsInt()); // nothing sent

        QuestionActivity again = openTask(main, PAPER);
        // View 1002 on page 0 being selected again shows the choice came back from the local copy.
        assertTrue(page(again, 0).findViewById(1002).isSelected());
        swipeTo(again, 3);
        assertEquals("4", blank(again, 3, 0).getText().toString());
    }

    @Test
    public void saveKeepsAnswersAndPhotosAndSubmittingWithGapsAsksFirst() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        QuestionActivity qa = openTask(main, PAPER);
        option(qa, 0, 2);
        swipeTo(qa, 5);
        addPhotos(qa, 5, "first.png");
        // save goes through the answer sheet and feeds the result to the list, whose row then
        // shows the continue-answering status.
        save(main, qa);
        assertTrue(AppHost.shownTexts(AppHost.row(main, PAPER)).toString().contains("继续作答"));
        JsonObject saved = taskPaper(session(main));
        assertEquals(5, saved.get("task_status").getAsInt());
        JsonArray firstSave = question(saved, 8).getAsJsonArray("image_paths");
        assertEquals(1, firstSave.size());

        // A second session on the same paper adds another photo. The server list grows from 1 to
        // 2, and the first path stays at index 0.
        QuestionActivity second = openTask(main, PAPER);
        swipeTo(second, 5);
        addPhotos(second, 5, "second.png");
        save(main, second);
        JsonArray photos = question(taskPaper(session(main)), 8).getAsJsonArray("image_paths");
        assertEquals(2, photos.size());
        assertEquals(firstSave.get(0), photos.get(0)); // the saved photo is kept, the new one follows

        QuestionActivity again = openTask(main, PAPER);
        assertTrue(page(again, 0).findViewById(1002).isSelected()); // from the server
        again.findViewById(R.id.question_title_paper).performClick();
        // Submitting while pages are still unanswered asks for confirmation, and the screen stays
        // open until the positive button is pressed.
        again.findViewById(R.id.question_answer_submit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.question_submit_message), shadowOf(ask).getMessage());
        assertFalse(again.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> again.isFinishing());
        JsonObject paper = taskPaper(session(main));
        assertEquals(2, paper.get("task_status").getAsInt());
        // Only page 0's single choice was answered, and it is right, which gives 2.0 (the same 2
        // that the first test counts for it).
        assertEquals(2.0, paper.get("score_got").getAsDouble(), 0);
    }

    @Test
    public void drawingBoardAddsAnImageOnlyToImageQuestions() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        QuestionActivity qa = openTask(main, PAPER);
        // On page 0, a single choice, the drawing board opens without its save button, so the
        // board is simply closed again.
        qa.findViewById(R.id.question_title_paint).performClick();
        assertEquals(View.GONE, qa.findViewById(R.id.question_paint_title_save).getVisibility());
        qa.findViewById(R.id.question_paint_title_close).performClick();

        swipeTo(qa, 5);
        qa.findViewById(R.id.question_title_paint).performClick();
        settle(qa);
        View board = qa.findViewById(R.id.question_paint_content_view);
        // A down, move and up sequence at 0, 10 and 20 ms draws one stroke from (20,20) through
        // (80,60) to (120,90).
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 90, 0));
        qa.findViewById(R.id.question_paint_title_save).performClick();
        ListView cards = (ListView) page(qa, 5).findViewById(R.id.question_image_listview);
        // Saving the drawing on the photo page adds an image card, so the list reaches two
        // entries, the last being the add card that addPhotos taps.
        AppHost.waitFor(() -> cards.getAdapter().getCount() == 2);
        assertEquals(View.GONE, qa.findViewById(R.id.question_paint_layout).getVisibility());
    }

    // ---- the user's steps ----

    private static QuestionActivity openTask(MainActivity main, String name) throws Exception {
        // The helper opens a task the way a user does, by clicking its row in the task list.
        ListView list = (ListView) main.findViewById(R.id.task_listview);
        View row = AppHost.row(main, name);
        int position = list.getPositionForView(row);
        // performItemClick needs the row's adapter position and item id, taken from the list
        // itself.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Robolectric records the intent instead of starting the activity, so the test builds and
        // sets up the activity from that intent.
        final QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Page 0 exists only after the paper has loaded; page returns null until then, and this
        // wait relies on that.
        AppHost.waitFor(() -> page(qa, 0) != null);
        settle(qa);
        return qa;
    }

    private static void option(QuestionActivity qa, int position, int index) {
        // Option index n maps to view id 1000 + n on the page.
        page(qa, position).findViewById(1000 + index).performClick();
        settle(qa);
    }

    private static void swipeTo(QuestionActivity qa, int position) {
        // settle lets the scroll finish, so later page(qa, position) lookups find the new page.
        pager(qa).setCurrentItem(position);
        settle(qa);
    }

    /** Runs the screen for ~0.6 s of frames, so the pager's page animation plays as on a device. */
    private static void settle(Activity activity) {
        // The window must already be laid out, because createBitmap rejects a width or height of
        // 0.
        View decor = activity.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms each cover 640 ms; each frame idles the main looper and then draws
        // the whole window into the bitmap.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
    }

    /** Taps the page's add card, places the photos in the device storage, ticks them in the picker. */
    private static void addPhotos(QuestionActivity qa, int position, String... names) throws Exception {
        ListView cards = (ListView) page(qa, position).findViewById(R.id.question_image_listview);
        // The last child of the card list is the add card.
        cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.submit_item_add_btn).performClick();
        Intent pick = shadowOf(qa).getNextStartedActivity();
        shadowOf(qa).receiveResult(pick, Activity.RESULT_OK, AppHost.pickPhotos(pick, names));
        settle(qa);
    }

    /** Saves from the answer sheet and hands the screen's result back to the list. */
    private static void save(MainActivity main, QuestionActivity qa) throws Exception {
        qa.findViewById(R.id.question_title_paper).performClick();
        qa.findViewById(R.id.question_answer_save).performClick();
        AppHost.waitFor(() -> qa.isFinishing());
        // The save toast is checked before the result goes back, so a failed save stops here.
        assertEquals(qa.getString(R.string.question_answer_save_ok), ShadowToast.getTextOfLatestToast());
        // The result is delivered against an intent naming QuestionActivity, as the list would
        // receive it.
        shadowOf(main).receiveResult(new Intent(main, QuestionActivity.class), Activity.RESULT_OK,
                shadowOf(qa).getResultIntent());
    }

    /** Opens the answer sheet and submits from it; returns what the screen hands back to the list. */
    private static Intent submit(QuestionActivity qa) throws Exception {
        qa.findViewById(R.id.question_title_paper).performClick();
        qa.findViewById(R.id.question_answer_submit).performClick();
        AppHost.waitFor(() -> qa.isFinishing());
        assertEquals(qa.getString(R.string.question_answer_submit_ok), ShadowToast.getTextOfLatestToast());
        return shadowOf(qa).getResultIntent();
    }

    private static ViewPagerFixed pager(QuestionActivity qa) {
        return (ViewPagerFixed) qa.findViewById(R.id.question_viewpager);
    }

    private static QuestionViewPagerItemView page(QuestionActivity qa, int position) {
        // Pages are tagged "position_" plus their index, so position 5 looks for "position_5". A
        // page not yet created gives null.
        return (QuestionViewPagerItemView) pager(qa).findViewWithTag("position_" + position);
    }

    private static EditText blank(QuestionActivity qa, int position, int index) {
        // Blank index n maps to view id 3000 + n; the editable field is its
        // question_option_adv_content child.
        return (EditText) page(qa, position).findViewById(3000 + index).findViewById(R.id.question_option_adv_content);
    }

    // ---- what the stand-in holds, read through the app's own URL ----

    private static String session(Activity activity) {
        // This reads the session the app stored in its PREFERENCES file, where mode 0 is private,
        // and falls back to "" when none is stored.
        return activity.getSharedPreferences("PREFERENCES", 0).getString("KEY_SESSION", "");
    }

    private JsonObject taskPaper(String session) throws Exception {
        // The paper is the first entry of the reply's ret_map array.
        return JsonParser.parseString(call("GetZZNTaskPaper", "session", session, "task_id", "12")).getAsJsonObject()
                .getAsJsonArray("ret_map").get(0).getAsJsonObject();
    }

    /**
     * Depth-first search through the paper's JSON for the question with the given id, returning
     * null when none matches.
     */
    private static JsonObject question(JsonElement node, int id) {
        if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            // Only objects with a stem count as questions; other objects are searched through
            // their items array.
            if (object.has("stem") && object.get("id").getAsInt() == id) {
                return object;
            }
            return object.has("items") ? question(object.get("items"), id) : null;
        }
        // Any element that is not an object is treated as an array, and each child is searched in
        // order.
        for (JsonElement child : (JsonArray) node) {
            JsonObject found = question(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String teacherSession() throws Exception {
        // The login reply is JSON nested in strings: "d" holds a JSON string, whose "result" holds
        // a JSON array whose first entry carries the session.
        String login = AppHost.post(server, "/ZZNAccount.asmx/geclogin", "{\"account\":\"teacher01\",\"password\":\"123456\"}");
        JsonObject d = JsonParser.parseString(JsonParser.parseString(login).getAsJsonObject().get("d").getAsString())
                .getAsJsonObject();
        return JsonParser.parseString(d.get("result").getAsString()).getAsJsonArray().get(0).getAsJsonObject()
                .get("session").getAsString();
    }

    private String call(String method, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form arguments alternate name and value, so ("task_id", "12", "a", "b c") gives
        // task_id=12&a=b+c. Only the values are URL-encoded.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return AppHost.post(server, "/ANAService.asmx/" + method, body.toString());
    }


    private static String read(File file) throws Exception {
        return read(new FileInputStream(file));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // Decoding as UTF-8 lets the title check compare text, not bytes.
        return bytes.toString("UTF-8");
    }

    @Test
    public void aTableStemWithAColourAndPercentsIsShownWhole() throws Exception {
        QuestionActivity qa = openTask(AppHost.logIn("student01"), PAPER);
        swipeTo(qa, 4);
        // shownPage returns the HTML loaded into the stem's WebView. The table must close and the
        // following sentence must follow it directly, with nothing cut.
        String shown = AppHost.shownPage((WebView) page(qa, 4).findViewById(R.id.question_stem_webview));
        assertTrue(shown, shown.contains("<td>-3%</td></tr></table>举出生活中"));
    }

    @Test
    public void thePaperButtonWaitsForThePaper() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        ListView list = (ListView) main.findViewById(R.id.task_listview);
        View row = AppHost.row(main, PAPER);
        // With the server stopped the paper cannot load, so tapping the paper button must leave
        // the answer sheet hidden.
        server.stop();
        list.performItemClick(row, list.getPositionForView(row), 0);
        QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        qa.findViewById(R.id.question_title_paper).performClick();
        assertEquals(View.GONE, qa.findViewById(R.id.question_answer_layout).getVisibility());
    }

    @Test
    public void aPhotoThatCannotBeUploadedIsNotHandedIn() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        QuestionActivity qa = openTask(main, PAPER);
        swipeTo(qa, 5);
        addPhotos(qa, 5, "gone.png");
        // The picked file is deleted before saving, so the upload fails. The screen then shows the
        // upload-failure toast, stays open and sends nothing (status 1).
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png").delete());
        qa.findViewById(R.id.question_title_paper).performClick();
        qa.findViewById(R.id.question_answer_save).performClick();
        AppHost.waitFor(() -> qa.getString(R.string.err_ali_upload_image_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qa.isFinishing());
        assertEquals(1, taskPaper(session(main)).get("task_status").getAsInt());
    }
}
