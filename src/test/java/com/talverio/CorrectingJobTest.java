package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pep.evaluation.R;
import com.talverio.net.ApiRequests;
import com.talverio.view.ClassStudentActivity;
import com.talverio.view.MainActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.view.StudentClassRankActivity;
import com.talverio.view.TeacherClassTask;
import com.talverio.view.TeacherCorrectingActivity;
import com.talverio.view.TeacherCorrectingQuestionActivity;
import com.talverio.view.TeacherQuestionActivity;
import com.talverio.widget.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Issue 17: the teacher corrects a class's task: overview, objective statistics, subjective marks, students, ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawn mark is really rendered into the uploaded page
public class CorrectingJobTest {
    private StandInServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void teacherMarksAPhotoAnswerAndTheStudentAndTheRankingSeeIt() throws Exception {
        handInTask12("student01", "C", "存钱记作正数");
        MainActivity home = AppHost.logIn("teacher01");
        TeacherClassTask tasks = openClassTasks(home);
        tapRow((ListView) tasks.findViewById(R.id.teacher_task_listview), 0); // newest first: task 12
        TeacherCorrectingActivity overview = open(tasks, TeacherCorrectingActivity.class);
        RoundProgressBar submitted = (RoundProgressBar) overview.findViewById(R.id.teacher_correct_progressbar);
        AppHost.waitFor(() -> submitted.getMax() == 2);
        assertEquals(1, (int) submitted.getProgress());
        assertEquals("11", text(overview, R.id.teacher_correct_score_text)); // 2 + 2 + 3 + 4 objective points

        tapRow((AdapterView<?>) overview.findViewById(R.id.teacher_correct_grid_objective), 0);
        TeacherQuestionActivity objective = open(overview, TeacherQuestionActivity.class);
        View stats = objective.getWindow().getDecorView();
        assertTrue(shown(stats, "\nC 100%（正确答案）（1人）\n") && shown(stats, "\nA 0%（0人）\n"));

        tapRow((AdapterView<?>) overview.findViewById(R.id.teacher_correct_grid_subjective), 1); // question 8, a photo
        TeacherCorrectingQuestionActivity marking = open(overview, TeacherCorrectingQuestionActivity.class);
        NetworkImageView answer = (NetworkImageView) marking.findViewById(R.id.teacher_correct_ques_image_view);
        AppHost.waitFor(() -> (base + "/oss/student01.png").equals(answer.getImageURL()));
        draw(marking.findViewById(R.id.teacher_correct_ques_paint_view));
        tapRow((AdapterView<?>) marking.findViewById(R.id.teacher_correct_ques_score_listview), 1); // steps 6 4 2 0
        AppHost.waitFor(() -> marking.getString(R.string.teacher_correct_score_submit_ok).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor(() -> marking.findViewById(R.id.teacher_correct_ques_score_view).getVisibility() == View.VISIBLE);
        assertEquals("4", text(marking, R.id.teacher_correct_ques_score_view));

        JsonObject held = post(login("teacher01"), "GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers",
                "task_id=12&class_id=1&question_id=8&student_id=2").getAsJsonObject("ret_map");
        assertEquals(4.0, held.get("score_got").getAsDouble(), 0);
        String mark = held.getAsJsonArray("image_paths").get(0).getAsJsonObject().get("correct_fg").getAsString();
        assertTrue(mark, drawnPixels(mark) > 0);

        marking.onBackPressed();
        shadowOf(overview).receiveResult(marking.getIntent(), shadowOf(marking).getResultCode(),
                shadowOf(marking).getResultIntent());
        AppHost.waitFor(() -> "15".equals(text(overview, R.id.teacher_correct_score_text)));

        overview.findViewById(R.id.teacher_correct_rosechart).performClick();
        StudentClassRankActivity rank = open(overview, StudentClassRankActivity.class);
        AppHost.waitFor(() -> text(rank, R.id.class_rank_1st_text).length() > 0);
        assertEquals("李明\n15", text(rank, R.id.class_rank_1st_text));

        MainActivity student = AppHost.logIn("student01");
        ListView studentTasks = (ListView) student.findViewById(R.id.task_listview);
        AppHost.waitFor(() -> studentTasks.getCount() > 0);
        tapRow(studentTasks, 0);
        QuestionActivity review = open(student, QuestionActivity.class);
        ViewPager pages = (ViewPager) review.findViewById(R.id.question_viewpager);
        AppHost.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 6);
        pages.setCurrentItem(5);
        AppHost.waitFor(() -> imageUrls(review.getWindow().getDecorView(), R.id.submit_imageview_teacher).contains(mark));
        assertTrue(AppHost.shownTexts(pages).contains("4.0"));
    }

    @Test
    public void tabsFilterByStateAndCancelMarksOnlyThatRow() throws Exception {
        handInTask12("student01", "C", "存钱记作正数");
        TeacherClassTask tasks = openClassTasks(AppHost.logIn("teacher01"));
        ListView list = (ListView) tasks.findViewById(R.id.teacher_task_listview);
        tasks.findViewById(R.id.teacher_class_task_todo).performClick();
        AppHost.waitFor(() -> list.getCount() == 1);
        assertTrue(AppHost.shownTexts(row(list, 0)).contains("有理数 单元练习"));
        tasks.findViewById(R.id.teacher_class_task_done).performClick();
        AppHost.waitFor(() -> list.getCount() == 8); // tasks 1-8 have ended

        tasks.findViewById(R.id.teacher_class_task_all).performClick();
        AppHost.waitFor(() -> list.getCount() == 10);
        assertTrue(AppHost.shownTexts(row(list, 3)).contains("有理数 小测（复习）")); // task 9: nobody handed in
        row(list, 3).findViewById(R.id.teacher_class_task_btn1).performClick();
        AppHost.waitFor(() -> AppHost.shownTexts(row(list, 3)).contains(tasks.getString(R.string.main_teacher_task_canceled)));
        assertFalse(AppHost.shownTexts(row(list, 0)).contains(tasks.getString(R.string.main_teacher_task_canceled)));
        tapRow(list, 3);
        assertNull(shadowOf(tasks).getNextStartedActivity());
        JsonObject listed = post(login("teacher01"), "GetZZNTeacherClassesAssignmentList",
                "class_ids=1&state_ids=4&page_index=1&page_size=10").getAsJsonObject("ret_map");
        assertEquals(9, listed.getAsJsonArray("tasks").get(0).getAsJsonObject().get("aidx").getAsInt());
    }

    @Test
    public void avatarsAndPrevNextLoadEachStudentsAnswerToEachQuestion() throws Exception {
        handInTask12("student01", "C", "存钱记作正数");
        handInTask12("student02", "A", "收入记作正");
        TeacherCorrectingActivity overview = openTask12(AppHost.logIn("teacher01"));
        tapRow((AdapterView<?>) overview.findViewById(R.id.teacher_correct_grid_subjective), 0); // question 9, text blanks
        TeacherCorrectingQuestionActivity marking = open(overview, TeacherCorrectingQuestionActivity.class);
        View answerLines = marking.findViewById(R.id.teacher_correct_ques_text_listview);
        AppHost.waitFor(() -> answerLines.getVisibility() == View.VISIBLE && shown(answerLines, "存钱记作正数"));
        assertFalse(marking.findViewById(R.id.teacher_correct_ques_prev_btn).isEnabled());

        tapRow((AdapterView<?>) marking.findViewById(R.id.teacher_correct_ques_student_listview), 1);
        AppHost.waitFor(() -> answerLines.getVisibility() == View.VISIBLE && shown(answerLines, "收入记作正"));

        marking.findViewById(R.id.teacher_correct_ques_next_btn).performClick();
        NetworkImageView answer = (NetworkImageView) marking.findViewById(R.id.teacher_correct_ques_image_view);
        AppHost.waitFor(() -> (base + "/oss/student01.png").equals(answer.getImageURL()));
        assertEquals(View.GONE, answerLines.getVisibility());
        assertTrue(marking.findViewById(R.id.teacher_correct_ques_prev_btn).isEnabled());
        assertFalse(marking.findViewById(R.id.teacher_correct_ques_next_btn).isEnabled());

        marking.findViewById(R.id.title_right_text).performClick(); // the original question
        TeacherQuestionActivity original = open(marking, TeacherQuestionActivity.class);
        assertTrue(shown(original.getWindow().getDecorView(), "计算：(-3)+5-(-2)"));
    }

    @Test
    public void onlyAStudentWhoHandedInOpensTheirPaper() throws Exception {
        handInTask12("student01", "C", "存钱记作正数");
        TeacherCorrectingActivity overview = openTask12(AppHost.logIn("teacher01"));
        AppHost.waitFor(() -> ((RoundProgressBar) overview.findViewById(R.id.teacher_correct_progressbar)).getMax() == 2);
        overview.findViewById(R.id.teacher_student_all).performClick();
        ClassStudentActivity students = open(overview, ClassStudentActivity.class);
        AdapterView<?> grid = (AdapterView<?>) students.findViewById(R.id.class_student_gridview);
        assertEquals("张华", text(row(grid, 1), R.id.teacher_correct_ques_student_textview));
        tapRow(grid, 1);
        assertNull(shadowOf(students).getNextStartedActivity());

        tapRow(grid, 0);
        QuestionActivity paper = open(students, QuestionActivity.class);
        assertEquals(2, paper.getIntent().getIntExtra("KEY_STUDENT_ID", -1));
        ViewPager pages = (ViewPager) paper.findViewById(R.id.question_viewpager);
        AppHost.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 6);
        pages.setCurrentItem(4);
        AppHost.waitFor(() -> shown(pages, "存钱记作正数"));
    }

    private TeacherClassTask openClassTasks(MainActivity home) throws Exception {
        ListView classes = (ListView) home.findViewById(R.id.correcting_listview);
        AppHost.waitFor(() -> classes.getCount() > 0);
        row(classes, 0).findViewById(R.id.teacher_class_task_all_layout).performClick();
        TeacherClassTask tasks = open(home, TeacherClassTask.class);
        ListView list = (ListView) tasks.findViewById(R.id.teacher_task_listview);
        AppHost.waitFor(() -> list.getCount() > 0);
        return tasks;
    }

    private TeacherCorrectingActivity openTask12(MainActivity home) throws Exception {
        TeacherClassTask tasks = openClassTasks(home);
        tapRow((ListView) tasks.findViewById(R.id.teacher_task_listview), 0);
        TeacherCorrectingActivity overview = open(tasks, TeacherCorrectingActivity.class);
        AppHost.waitFor(() -> ((AdapterView<?>) overview.findViewById(R.id.teacher_correct_grid_subjective)).getCount() == 2);
        return overview;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row as the list shows it (its own view, with the adapter's listeners). */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    private static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a shown text (or a row of a shown list) holds the given text. */
    private static boolean shown(View view, String text) {
        List<String> texts = AppHost.shownTexts(view);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) texts.addAll(AppHost.shownTexts(row(list, i)));
        }
        return String.join("\u0000", texts).contains(text);
    }

    private static List<String> imageUrls(View view, int id) {
        List<String> urls = new ArrayList<String>();
        if (view instanceof NetworkImageView && view.getId() == id && view.getVisibility() == View.VISIBLE) {
            urls.add(((NetworkImageView) view).getImageURL());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) urls.addAll(imageUrls(((ViewGroup) view).getChildAt(i), id));
        }
        return urls;
    }

    /** A finger stroke across the drawing layer. */
    private static void draw(View paint) {
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 90, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 90, 0));
    }

    private int drawnPixels(String url) throws Exception {
        byte[] png = bytes(new URL(url).openStream());
        Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
        int count = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) count += page.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * A student hands in task 12 through the stand-in's own URLs: the given choice for question 1, B, ABD, 4 and 6,
     * a text line for question 9 and a photo (their avatar's bytes, uploaded) for question 8.
     */
    private void handInTask12(String account, String choice, String line) throws Exception {
        String session = login(account);
        String photo = base + "/oss/" + account + ".png";
        HttpURLConnection put = (HttpURLConnection) new URL(photo).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(bytes(new URL(base + "/files/" + account + ".png").openStream()));
        assertEquals(200, put.getResponseCode());
        String answers = "[{\"q_option_id\":" + (101 + choice.charAt(0) - 'A') + "},{\"q_option_id\":202},"
                + "{\"q_option_id\":501},{\"q_option_id\":502},{\"q_option_id\":504},"
                + "{\"q_option_id\":651,\"answer_value\":\"4\"},{\"q_option_id\":652,\"answer_value\":\"6\"},"
                + "{\"q_option_id\":951,\"answer_value\":\"" + line + "\"}]";
        String images = "[{\"question_id\":8,\"img_list\":[\"" + photo + "\"]}]";
        post(session, "SubmitZZNTaskPaperAnswers8Online", "task_id=12&is_done=true&duration=300&answers_json="
                + URLEncoder.encode(answers, "UTF-8") + "&img_json=" + URLEncoder.encode(images, "UTF-8"));
    }

    private String login(String account) throws Exception {
        JsonObject d = JsonParser.parseString(AppHost.post(server, "/ANAService.asmx/LoginMyPepTJAccount",
                "{\"account\":\"" + account + "\",\"password\":\"123456\"}")).getAsJsonObject();
        JsonObject info = JsonParser.parseString(d.get("d").getAsString()).getAsJsonObject();
        return JsonParser.parseString(info.get("result").getAsString()).getAsJsonArray().get(0).getAsJsonObject()
                .get("session").getAsString();
    }

    private JsonObject post(String session, String method, String form) throws Exception {
        JsonObject ret = JsonParser.parseString(AppHost.post(server, "/ANAService.asmx/" + method,
                "session=" + session + "&" + form)).getAsJsonObject();
        assertEquals(ret.toString(), 1, ret.get("ret_code").getAsInt());
        return ret;
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aScoreTappedWithNoAnswerIsIgnoredAndOneTappedBeforeSwitchingGoesToTheScoredStudent() throws Exception {
        handInTask12("student01", "C", "存钱记作正数");
        handInTask12("student02", "A", "收入记作正");
        TeacherCorrectingActivity overview = openTask12(AppHost.logIn("teacher01"));
        String answers = ApiRequests.teacherCorrectSubjectiveStudentAnswersUrl;
        ApiRequests.teacherCorrectSubjectiveStudentAnswersUrl = base + "/offline"; // student01's answer fails to come
        tapRow((AdapterView<?>) overview.findViewById(R.id.teacher_correct_grid_subjective), 0); // question 9, steps 4 2 0
        TeacherCorrectingQuestionActivity marking = open(overview, TeacherCorrectingQuestionActivity.class);
        AdapterView<?> scores = (AdapterView<?>) marking.findViewById(R.id.teacher_correct_ques_score_listview);
        AppHost.waitFor(() -> scores.getAdapter().getCount() == 3
                && marking.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE);
        tapRow(scores, 1);
        ApiRequests.teacherCorrectSubjectiveStudentAnswersUrl = answers;
        AdapterView<?> students = (AdapterView<?>) marking.findViewById(R.id.teacher_correct_ques_student_listview);
        tapRow(students, 0);
        View answerLines = marking.findViewById(R.id.teacher_correct_ques_text_listview);
        AppHost.waitFor(() -> answerLines.getVisibility() == View.VISIBLE && shown(answerLines, "存钱记作正数"));

        tapRow(scores, 1);
        tapRow(students, 1); // while the score goes out
        AppHost.waitFor(() -> marking.getString(R.string.teacher_correct_score_submit_ok).equals(ShadowToast.getTextOfLatestToast()));
        String session = login("teacher01");
        JsonObject first = post(session, "GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers",
                "task_id=12&class_id=1&question_id=9&student_id=2").getAsJsonObject("ret_map");
        assertEquals(2.0, first.get("score_got").getAsDouble(), 0);
        JsonObject second = post(session, "GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers",
                "task_id=12&class_id=1&question_id=9&student_id=3").getAsJsonObject("ret_map");
        assertEquals(2, second.get("correct_status").getAsInt()); // still to be marked
    }

    @Test
    public void aMarkDrawnBeforeAFailedSubmitGoesOutWithTheNextScore() throws Exception {
        handInTask12("student01", "C", "存钱记作正数");
        TeacherCorrectingActivity overview = openTask12(AppHost.logIn("teacher01"));
        tapRow((AdapterView<?>) overview.findViewById(R.id.teacher_correct_grid_subjective), 1); // question 8, a photo
        TeacherCorrectingQuestionActivity marking = open(overview, TeacherCorrectingQuestionActivity.class);
        NetworkImageView answer = (NetworkImageView) marking.findViewById(R.id.teacher_correct_ques_image_view);
        AppHost.waitFor(() -> (base + "/oss/student01.png").equals(answer.getImageURL()));
        draw(marking.findViewById(R.id.teacher_correct_ques_paint_view));
        AdapterView<?> scores = (AdapterView<?>) marking.findViewById(R.id.teacher_correct_ques_score_listview);
        View progress = marking.findViewById(R.id.layout_progress);
        String submit = ApiRequests.setTeacherCorrectSubjectiveStudentAnswersUrl;
        ApiRequests.setTeacherCorrectSubjectiveStudentAnswersUrl = base + "/offline"; // this submit fails
        tapRow(scores, 1);
        AppHost.waitFor(() -> progress.getVisibility() == View.VISIBLE);
        AppHost.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        ApiRequests.setTeacherCorrectSubjectiveStudentAnswersUrl = submit;

        tapRow(scores, 1);
        AppHost.waitFor(() -> marking.getString(R.string.teacher_correct_score_submit_ok).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject held = post(login("teacher01"), "GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers",
                "task_id=12&class_id=1&question_id=8&student_id=2").getAsJsonObject("ret_map");
        String mark = held.getAsJsonArray("image_paths").get(0).getAsJsonObject().get("correct_fg").getAsString();
        assertTrue(mark, drawnPixels(mark) > 0);
    }
}
