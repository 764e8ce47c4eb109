/*
 * Drives the expand-task workflow end to end through Robolectric activities against a server
 * started anew for each test: a teacher writes and publishes a task with a file, a student opens,
 * downloads and answers it, and a teacher scores it. Each step clicks real views. The intent one
 * activity started is used to build the next activity, and results go back to the caller with
 * receiveResult, which is how finishing screens are chained. The private helpers share the login
 * and navigation steps. finishDownloads and the nested Downloads provider do the system download
 * service's part, so that tapping a file downloads it and then opens it.
 */
package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.util.FileUtils;
import com.talverio.view.MainActivity;
import com.talverio.view.StudentAdditionalEditActivity;
import com.talverio.view.StudentAdditionalReviewActivity;
import com.talverio.view.TeacherAdditionalActivity;
import com.talverio.view.TeacherAdditionalReviewActivity;
import com.talverio.view.TeacherClassTask;
import com.talverio.view.TeacherCorrectingQuestionActivity;
import com.talverio.view.TeacherPublishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Issue 15: expand tasks — the teacher creates and publishes one, the student reads and answers it, the teacher scores it. */
@RunWith(RobolectricTestRunner.class)
public class ExpandTaskJobTest {
    private static final String SEED_TASK = "拓展：生活中的负数"; // the seed's expand task 10
    /**
     * Replaced before each test and stopped after it, so answers and scores saved on the server in
     * one test are not seen by the next.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void teacherCreatesAndPublishesAnExpandTaskWithTextAndAFile() throws Exception {
        MainActivity main = AppHost.logIn("teacher01");
        main.findViewById(R.id.btm_arrangement_text).performClick();
        main.findViewById(R.id.main_arrangement_tzzy).performClick();
        final ListView units = (ListView) main.findViewById(R.id.main_arrangement_ext_listview);
        // The unit list fills from the server asynchronously, so the test polls until it has at
        // least one row before tapping.
        AppHost.waitFor(() -> units.getAdapter().getCount() > 0);
        // Tapping the first unit's select area starts the task editor; its intent is taken from
        // the main activity to build that editor below.
        units.getAdapter().getView(0, null, units).findViewById(R.id.unit_select_layout).performClick();
        final TeacherAdditionalActivity add = Robolectric.buildActivity(TeacherAdditionalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) add.findViewById(R.id.base_extern_edittext)).setText("读一读附件");
        // The counter shows typed characters over the limit: the text set above is 5 characters,
        // so it reads 5/500.
        assertEquals("5/500", text(add, R.id.base_extern_editnum_text));
        add.findViewById(R.id.base_extern_add_file).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // Answers the file picker with a file URI in the cache directory, as a document picker
        // would; the attachment row must then show the file's name.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(add, "资料.txt", "正数和负数"))));
        assertTrue(rowTexts(add, 0).contains("资料.txt"));

        add.findViewById(R.id.base_extern_action_text).performClick();
        // Sending uploads the attachment first, and only then starts the publish screen, so the
        // test waits for that intent to exist.
        AppHost.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent toPublish = shadowOf(add).getNextStartedActivity();
        // The attachment goes out with the real MD5 of its bytes.
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest("正数和负数".getBytes("UTF-8"));
        // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032x pads it to 32
        // hex digits, so a digest that starts with zero bytes still matches the app's hex string.
        assertTrue(toPublish.getStringExtra("KEY_PARAMS_JSON").contains(String.format("%032x", new java.math.BigInteger(1, digest))));
        final TeacherPublishActivity publish = Robolectric.buildActivity(TeacherPublishActivity.class, toPublish).setup().get();
        final ListView classes = (ListView) publish.findViewById(R.id.teacher_publish_class_listview);
        AppHost.waitFor(() -> classes.getAdapter().getCount() > 0);
        // Selects the first class the server lists; publishing needs at least one selected class.
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.publish_class_item_select).performClick();
        publish.findViewById(R.id.teacher_publish_action_text).performClick();
        // The publish screen finishes only after the server accepts the task, and then shows the
        // success toast checked next.
        AppHost.waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.teacher_publish_action_ok), ShadowToast.getTextOfLatestToast());
        // Returns the publish screen's result to the editor, which must then finish as well.
        shadowOf(add).receiveResult(toPublish, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertTrue(add.isFinishing());

        // The student finds it in the task list with the teacher's text, and the file downloads with its content.
        String name = toPublish.getStringExtra("KEY_PAPER_NAME");
        // The task name the editor passed on is used to find the new row in the student's task
        // list.
        StudentAdditionalReviewActivity review = openTask(AppHost.logIn("student01"), name);
        assertTrue(AppHost.shownTexts(review.getWindow().getDecorView()).contains("读一读附件"));
        assertEquals("正数和负数", downloadAndOpen(review));
    }

    @Test
    public void studentReadsDownloadsAndAnswersAnExpandTask() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        StudentAdditionalReviewActivity review = openTask(main, SEED_TASK);
        // openTask only peeks at the started intent, so it is still queued here; it is taken now
        // because the review's result must later be returned against it.
        Intent toReview = shadowOf(main).getNextStartedActivity();
        List<String> shown = AppHost.shownTexts(review.getWindow().getDecorView());
        assertTrue(shown.contains("阅读附件材料，找出生活中用正负数表示相反意义的量，写出三个例子并拍照上传。"));
        assertTrue(downloadAndOpen(review).startsWith("生活中的正负数"));
        // After a completed download the file row's status text changes to the downloaded label.
        assertTrue(rowTexts(review, 0).contains(review.getString(R.string.str_file_item_downloaded)));

        review.findViewById(R.id.base_extern_action_text).performClick();
        Intent toEdit = shadowOf(review).getNextStartedActivity();
        StudentAdditionalEditActivity edit = Robolectric.buildActivity(StudentAdditionalEditActivity.class, toEdit).setup().get();
        answer(edit, "温度零下三度", true);
        assertEquals(edit.getString(R.string.student_additional_submit_ok), ShadowToast.getTextOfLatestToast());

        // Results flow back one screen at a time: the answer screen's result finishes the review
        // screen, and the review's result makes the home list show the task's new status.
        shadowOf(review).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(review.isFinishing());
        shadowOf(main).receiveResult(toReview, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        ListView tasks = (ListView) main.findViewById(R.id.task_listview);
        int row = position(tasks, SEED_TASK);
        // Substring match on the row's joined texts, because the status text may sit inside a
        // longer label.
        assertTrue(AppHost.shownTexts(tasks.getAdapter().getView(row, null, tasks)).toString().contains("批改中"));

        // Opened again, the row shows the own answer read-only, with the requirement one tap away.
        tasks.performItemClick(tasks.getAdapter().getView(row, null, tasks), row, row);
        final StudentAdditionalEditActivity own = Robolectric.buildActivity(StudentAdditionalEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The saved answer loads from the server, so the test waits until its single photo row is
        // listed.
        AppHost.waitFor(() -> ((ListView) own.findViewById(R.id.base_extern_listview)).getAdapter().getCount() == 1);
        assertEquals("温度零下三度", text(own, R.id.base_extern_edittext));
        assertFalse(own.findViewById(R.id.base_extern_edittext).isFocusable());
        assertEquals(View.GONE, own.findViewById(R.id.base_extern_action_text).getVisibility());
        assertTrue(rowTexts(own, 0).contains("photo.png"));
        own.findViewById(R.id.title_right_text).performClick();
        Intent toRequirement = shadowOf(own).getNextStartedActivity();
        // The title button opens the requirement screen for the task this answer belongs to, the
        // seeded task with id 10.
        assertEquals(10, toRequirement.getIntExtra("KEY_TASK_ID", 0));
        assertEquals(StudentAdditionalReviewActivity.class.getName(), toRequirement.getComponent().getClassName());
    }

    @Test
    public void teacherSeesTheAnswerAndScoresIt() throws Exception {
        // Hands in one answer with one photo, so the correcting screen has exactly one file to
        // list.
        handIn("student01", "温度零下三度", true);
        final TeacherCorrectingQuestionActivity correct = openCorrecting();
        final ListView files = (ListView) correct.findViewById(R.id.teacher_correct_additional_listview);
        AppHost.waitFor(() -> files.getAdapter().getCount() == 1);
        List<String> shown = AppHost.shownTexts(correct.getWindow().getDecorView());
        assertTrue(shown.contains("李明"));
        assertTrue(shown.contains("温度零下三度"));
        assertTrue(AppHost.shownTexts(files.getAdapter().getView(0, null, files)).contains("photo.png"));

        AdapterView<?> scores = (AdapterView<?>) correct.findViewById(R.id.teacher_correct_ques_score_listview);
        // Tapping position 1 of the score list submits that score at once; the score view is
        // expected to read 8 afterwards.
        scores.performItemClick(scores.getAdapter().getView(1, null, scores), 1, 1);
        AppHost.waitFor(() -> correct.getString(R.string.teacher_correct_score_submit_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8", text(correct, R.id.teacher_correct_additional_score_view));

        // The stand-in keeps the score: the screen opened again shows it.
        TeacherCorrectingQuestionActivity again = openCorrecting();
        // The saved score is read back from the server on a fresh screen, so the test waits for
        // the score view to become visible.
        AppHost.waitFor(() -> again.findViewById(R.id.teacher_correct_additional_score_view).getVisibility() == View.VISIBLE);
        assertEquals("8", text(again, R.id.teacher_correct_additional_score_view));

        again.findViewById(R.id.title_right_text).performClick();
        // The title button here opens the teacher's read-only view of the task requirement with
        // its seeded attachment.
        TeacherAdditionalReviewActivity requirement = Robolectric.buildActivity(TeacherAdditionalReviewActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(text(requirement, R.id.base_extern_edittext).startsWith("阅读附件材料"));
        assertTrue(rowTexts(requirement, 0).contains("阅读材料.txt"));
    }

    @Test
    public void eachStudentShowsOnlyTheirOwnAnswer() throws Exception {
        handIn("student01", "温度零下三度", true);
        // The second student answers without a photo, so switching to them must empty the file
        // list.
        handIn("student02", "存钱记正", false);
        final TeacherCorrectingQuestionActivity correct = openCorrecting();
        final ListView files = (ListView) correct.findViewById(R.id.teacher_correct_additional_listview);
        // The first student is shown by default, with their one photo.
        AppHost.waitFor(() -> files.getAdapter().getCount() == 1);
        AdapterView<?> avatars = (AdapterView<?>) correct.findViewById(R.id.teacher_correct_ques_student_listview);
        // One avatar for each student who handed in: two here.
        assertEquals(2, avatars.getAdapter().getCount());
        avatars.performItemClick(avatars.getAdapter().getView(1, null, avatars), 1, 1);
        // Selecting the second avatar reloads the answer asynchronously; the text changing marks
        // the reload as done.
        AppHost.waitFor(() -> "存钱记正".equals(text(correct, R.id.teacher_correct_additional_text)));
        assertEquals(0, files.getAdapter().getCount());
        // The second answer has no score yet, so the score view stays hidden.
        assertEquals(View.GONE, correct.findViewById(R.id.teacher_correct_additional_score_view).getVisibility());
    }

    @Test
    public void emptyInputIsRefusedAndAttachmentsAreCappedAndRemovable() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        // Opens the answer screen directly with the same arguments the helpers use, skipping the
        // task list.
        StudentAdditionalEditActivity.start(main, 11, 10, SEED_TASK, true, "");
        StudentAdditionalEditActivity edit = Robolectric.buildActivity(StudentAdditionalEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With no text and no attachment, submitting only shows a toast and keeps the screen open.
        edit.findViewById(R.id.base_extern_action_text).performClick();
        assertEquals(edit.getString(R.string.student_additional_submit_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ArrayList<String> photos = new ArrayList<String>();
        // Six photos, one per name p0.png to p5.png, each with distinct bytes, picked in one
        // result.
        for (int i = 0; i < 6; i++) {
            photos.add(file(edit, "p" + i + ".png", "png" + i).getAbsolutePath());
        }
        edit.findViewById(R.id.base_extern_add_image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        edit.findViewById(R.id.base_extern_add_file).performClick();
        // At six attachments the add-file button starts no picker and shows the overflow toast
        // formatted with 6, the cap.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(String.format(edit.getString(R.string.file_extern_overflow_fmt), 6), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) edit.findViewById(R.id.base_extern_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_icon_edit).performClick();
        // Deleting goes through the edit icon and a confirmation dialog; idling the main looper
        // runs the removal that the dialog posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first row leaves the other five photos, and p0.png is gone from row 0.
        assertEquals(5, list.getAdapter().getCount());
        assertFalse(rowTexts(edit, 0).contains("p0.png"));
        edit.findViewById(R.id.base_extern_add_file).performClick();
        // Below the cap again, the add-file button starts a picker.
        assertTrue(shadowOf(edit).getNextStartedActivity() != null);
    }

    /** Logs in as the student and answers the seed's expand task through the answer screen. */
    private void handIn(String account, String text, boolean withPhoto) throws Exception {
        MainActivity main = AppHost.logIn(account);
        StudentAdditionalEditActivity.start(main, 11, 10, SEED_TASK, true, "");
        StudentAdditionalEditActivity edit = Robolectric.buildActivity(StudentAdditionalEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Fills in, submits, and waits for the screen to finish, so the answer is on the server
        // when handIn returns.
        answer(edit, text, withPhoto);
    }

    private void answer(final StudentAdditionalEditActivity edit, String text, boolean withPhoto) throws Exception {
        ((EditText) edit.findViewById(R.id.base_extern_edittext)).setText(text);
        // The image picker is answered with a list of absolute paths under the select_result
        // extra, the form the screen reads back.
        if (withPhoto) {
            edit.findViewById(R.id.base_extern_add_image).performClick();
            Intent pick = shadowOf(edit).getNextStartedActivity();
            ArrayList<String> photo = new ArrayList<String>();
            photo.add(file(edit, "photo.png", "png").getAbsolutePath());
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photo));
        }
        edit.findViewById(R.id.base_extern_action_text).performClick();
        // Submission uploads to the server asynchronously; the screen finishes only after it
        // succeeds.
        AppHost.waitFor(edit::isFinishing);
    }

    /** The teacher's class card "all tasks", then the seed's expand task row. */
    private TeacherCorrectingQuestionActivity openCorrecting() throws Exception {
        final MainActivity main = AppHost.logIn("teacher01");
        // The class card's layout appears only after the teacher's home has loaded its data, so
        // findViewById is null until then.
        AppHost.waitFor(() -> main.findViewById(R.id.teacher_class_task_all_layout) != null);
        main.findViewById(R.id.teacher_class_task_all_layout).performClick();
        TeacherClassTask list = Robolectric.buildActivity(TeacherClassTask.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView tasks = (ListView) list.findViewById(R.id.teacher_task_listview);
        // Polls until the seeded task appears in the class task list, which loads asynchronously.
        AppHost.waitFor(() -> position(tasks, SEED_TASK) >= 0);
        int row = position(tasks, SEED_TASK);
        tasks.performItemClick(tasks.getAdapter().getView(row, null, tasks), row, row);
        // The correcting screen is built from the intent the task list started when the row was
        // tapped.
        return Robolectric.buildActivity(TeacherCorrectingQuestionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Taps the student's task row and opens the requirement screen it starts, with its files loaded. */
    private StudentAdditionalReviewActivity openTask(MainActivity main, final String name) throws Exception {
        final ListView tasks = (ListView) main.findViewById(R.id.task_listview);
        // Waits for both an adapter and the named row, since the list has no adapter until its
        // first page arrives.
        AppHost.waitFor(() -> tasks.getAdapter() != null && position(tasks, name) >= 0); // the home sets it on its first page
        int row = position(tasks, name);
        tasks.performItemClick(tasks.getAdapter().getView(row, null, tasks), row, row);
        // Peeks rather than takes, leaving the intent for a caller that needs it to return the
        // review's result.
        final StudentAdditionalReviewActivity review = Robolectric.buildActivity(StudentAdditionalReviewActivity.class,
                shadowOf(main).peekNextStartedActivity()).setup().get();
        // Returns only once the file list has a row, because every caller taps or reads the first
        // file.
        AppHost.waitFor(() -> ((ListView) review.findViewById(R.id.base_extern_listview)).getAdapter().getCount() > 0);
        return review;
    }

    /** Taps the first file (download), lets the download service finish, taps it again and reads what opens. */
    private String downloadAndOpen(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.base_extern_listview);
        // The first tap on a file that is not on disk queues a download, and its row shows the
        // downloading label.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(rowTexts(activity, 0).contains(activity.getString(R.string.str_file_item_downloading)));
        finishDownloads(activity);
        // With the file now on disk, the same tap opens it with ACTION_VIEW instead of downloading
        // again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Reads the opened file's bytes as UTF-8, so callers compare against the text the server
        // holds.
        return new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8");
    }

    /** Plays Android's download service, which Robolectric lacks: fetches what the app queued and reports it done. */
    private static void finishDownloads(Activity activity) throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Registers the fake provider under the downloads authority, so the app's query for a
        // finished download's location reaches Downloads.query.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        // Checks ids 0 through 9, so only requests with ids below 10 are finished.
        for (long id = 0; id < 10; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            // Requests already marked successful are skipped, so a second call does not fetch the
            // same file again.
            if (request != null && shadowOf(request).getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File target = new File(shadowOf(request).getDestination().getPath());
                // Fetches the request's URL from the server into the destination the app chose;
                // Files.copy with no options throws if that file already exists.
                Files.copy(new URL(shadowOf(request).getUri().toString()).openStream(), target.toPath());
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                // The path must be stored before the broadcast, because the app's receiver queries
                // the provider for it.
                Downloads.paths.put(id, target.getAbsolutePath());
                activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
        // Runs the broadcast receivers and any UI updates they post before the caller taps again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The download service's provider: where a finished download lies. */
    public static class Downloads extends ContentProvider {
        /**
         * Static, so it outlives provider instances; keyed by download id, and only
         * finishDownloads writes to it.
         */
        static Map<Long, String> paths = new HashMap<Long, String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            // ContentUris.parseId takes the id from the URI's last segment; an id never finished
            // gives one row holding null.
            cursor.addRow(new Object[] {paths.get(ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File file(Activity activity, String name, String content) throws Exception {
        // Writes into the activity's cache directory and overwrites any earlier file with the same
        // name.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of one row of the screen's attachment list. */
    private static List<String> rowTexts(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.base_extern_listview);
        return AppHost.shownTexts(list.getAdapter().getView(row, null, list));
    }

    /**
     * Returns the first row whose shown texts contain one equal to text, or -1 when none does;
     * matching is exact, unlike the substring check on a row's joined texts.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.shownTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRecordingWhoseMediaEntryIsGoneAddsNothing() throws Exception {
        Uri recording = Uri.parse("content://media/external/audio/media/7");
        // An empty cursor with only the data column makes the lookup of the recording's file path
        // find no row.
        RoboCursor noRow = new RoboCursor(); // the media store no longer lists the recording
        noRow.setColumnNames(Arrays.asList(MediaStore.Audio.Media.DATA));
        MainActivity main = AppHost.logIn("student01");
        StudentAdditionalEditActivity.start(main, 11, 10, SEED_TASK, true, "");
        StudentAdditionalEditActivity edit = Robolectric.buildActivity(StudentAdditionalEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Routes content resolver queries for the recording's URI to that empty cursor.
        shadowOf(edit.getContentResolver()).setCursor(recording, noRow);
        edit.findViewById(R.id.base_extern_add_audio).performClick();
        Intent record = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(record, Activity.RESULT_OK, new Intent().setData(recording));
        // A recording whose path cannot be resolved adds no attachment row.
        assertEquals(0, ((ListView) edit.findViewById(R.id.base_extern_listview)).getAdapter().getCount());
    }

    @Test
    public void aFailedDownloadCanBeTriedAgain() throws Exception {
        StudentAdditionalReviewActivity review = openTask(AppHost.logIn("student01"), SEED_TASK);
        ListView list = (ListView) review.findViewById(R.id.base_extern_listview);
        // Removes the local copy so that the tap below queues a download instead of opening the
        // file.
        new File(FileUtils.dataDir, "10/阅读材料.txt").delete(); // no copy left by an earlier test
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) review.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++; // the download service numbers on across tests
        }
        // Marks the request failed and announces completion, as the download service would when a
        // download fails.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        review.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the completion receiver run and show its failure toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(review.getString(R.string.str_file_download_fail), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(2, downloads.getRequestCount()); // a new download, not "downloading" for ever
    }
}
