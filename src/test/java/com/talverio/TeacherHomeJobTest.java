/*
 * Checks the teacher's main screen against a local server restarted for each test: class cards
 * with submission rings and task buttons, the arrangement tab's unit lists, tabs and filter sheet,
 * and the statistics tab. handIn and publishExpandTask play other devices by calling the server's
 * endpoints before the teacher logs in, so the screen loads data that already includes them.
 * Screens the app would open are checked only through the started intent and its extras. Views are
 * read only after AppHost.waitFor has seen the asynchronous load arrive.
 */
package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pep.evaluation.R;
import com.talverio.view.MainActivity;
import com.talverio.view.TeacherAdditionalActivity;
import com.talverio.view.TeacherClassTask;
import com.talverio.view.TeacherCorrectingActivity;
import com.talverio.view.TeacherCorrectingQuestionActivity;
import com.talverio.view.TeacherQuestionTypeActivity;
import com.talverio.view.TeacherResourcePaperActivity;
import com.talverio.view.TeacherSeniorPaperActivity;
import com.talverio.view.TeacherWrongPaperActivity;
import com.talverio.widget.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

/** Issue 16: the teacher's home: class cards, correct and cancel, arrangement tabs with filters, statistics. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeJobTest {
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
    public void teacherSeesClassProgressCancelsATaskAndChangesTheUnitFilter() throws Exception {
        // student01 hands in task 12 first, so the first ring reads 1 of 2 once the teacher logs
        // in.
        handIn("student01", 12);
        final MainActivity teacher = AppHost.logIn("teacher01");
        final View card = classCard(teacher);
        assertTrue(AppHost.shownTexts(card).containsAll(java.util.Arrays.asList("七年级(1)班", "有理数 单元练习", "有理数 答题卡作业")));
        // The arguments are submitted count, then class size: the first task has 1 of 2, the
        // second none.
        assertRing(card, R.id.teacher_class_progressbar1, 1, 2);
        assertRing(card, R.id.teacher_class_progressbar2, 0, 2);

        // Cancelling changes the status text and hides the button at once; after a pull-to-refresh
        // the status reloaded from the server shows a different text.
        card.findViewById(R.id.teacher_class_task_btn2).performClick();
        AppHost.waitFor(() -> text(classCard(teacher), R.id.teacher_class_task_status2).equals("已撤销"));
        assertEquals(View.GONE, classCard(teacher).findViewById(R.id.teacher_class_task_btn2).getVisibility());
        AppHost.pullDown(teacher.findViewById(R.id.correcting_refresh_view));
        AppHost.waitFor(() -> text(classCard(teacher), R.id.teacher_class_task_status2).equals("已取消"));

        teacher.findViewById(R.id.btm_arrangement_text).performClick();
        final ListView units = (ListView) teacher.findViewById(R.id.main_arrangement_listview);
        AppHost.waitFor(() -> AppHost.shownTexts(units).contains("第一章 有理数"));
        assertTrue(AppHost.shownTexts(units).contains("第二章 整式的加减"));
        // In the filter sheet, the chosen chip turns disabled, which marks it as selected; confirm
        // then reloads the units for the new term.
        teacher.findViewById(R.id.main_arrangement_info_layout).performClick();
        chip(teacher, "七年级下册").performClick();
        AppHost.waitFor(() -> !chip(teacher, "七年级下册").isEnabled());
        teacher.findViewById(R.id.teacher_unit_filter_confirm).performClick();
        AppHost.waitFor(() -> AppHost.shownTexts(units).contains("第五章 相交线与平行线"));
        assertFalse(AppHost.shownTexts(units).contains("第一章 有理数"));
        assertEquals("七年级下册 人教版", text(teacher, R.id.main_arrangement_info_term_edition));
    }

    @Test
    public void aSlotOpensTheScreenItsTaskNeedsAndAHandedInTaskIsCorrectedNotCancelled() throws Exception {
        handIn("student01", 12);
        // publishExpandTask returns the constant 1001, and the intent extra is compared with it.
        int expandTask = publishExpandTask();
        MainActivity teacher = AppHost.logIn("teacher01");
        View card = classCard(teacher);

        // The first slot opens the per-question correcting screen with question -1 and class 1.
        card.findViewById(R.id.teacher_class_task_layout1).performClick();
        Intent perQuestion = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherCorrectingQuestionActivity.class.getName(), perQuestion.getComponent().getClassName());
        assertEquals(expandTask, perQuestion.getIntExtra("KEY_TASK_ID", 0));
        assertEquals(-1, perQuestion.getIntExtra("KEY_QUESTION_ID", 0));
        assertEquals(1, perQuestion.getIntExtra("KEY_CLASS_ID", 0));

        // A task with hand-ins shows the correcting label on its second button, which opens
        // TeacherCorrectingActivity instead of cancelling.
        assertEquals("批改", text(card, R.id.teacher_class_task_btn2));
        card.findViewById(R.id.teacher_class_task_btn2).performClick();
        Intent correcting = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherCorrectingActivity.class.getName(), correcting.getComponent().getClassName());
        assertEquals(12, correcting.getIntExtra("KEY_TASK_ID", 0));
        assertEquals("七年级(1)班", correcting.getStringExtra("KEY_STR_CLASS_NAME"));
    }

    @Test
    public void classLinksAndStatisticsOpenTheClassTasksAndWrongQuestions() throws Exception {
        MainActivity teacher = AppHost.logIn("teacher01");
        View card = classCard(teacher);
        card.findViewById(R.id.teacher_class_task_all_layout).performClick();
        Intent all = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherClassTask.class.getName(), all.getComponent().getClassName());
        // The extra under KEY_STR_DATA is read as an int here and carries class 1.
        assertEquals(1, all.getIntExtra("KEY_STR_DATA", 0));

        card.findViewById(R.id.teacher_class_detail).performClick();
        Intent wrong = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherWrongPaperActivity.class.getName(), wrong.getComponent().getClassName());
        assertEquals(1, wrong.getIntExtra("KEY_CLASS_ID", 0));

        teacher.findViewById(R.id.btm_statistics_text).performClick();
        teacher.findViewById(R.id.teacher_wrong_question).performClick();
        Intent allClasses = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherWrongPaperActivity.class.getName(), allClasses.getComponent().getClassName());
        // From the statistics tab the class id is -1, where the class card sent 1.
        assertEquals(-1, allClasses.getIntExtra("KEY_CLASS_ID", 0));
        // Delivering a result brings the correcting tab back into view.
        shadowOf(teacher).receiveResult(allClasses, Activity.RESULT_OK, allClasses);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.main_correcting_layout).getVisibility());
    }

    @Test
    public void arrangementTabsOpenTheirPaperScreensWithTheirOwnFilter() throws Exception {
        final MainActivity teacher = AppHost.logIn("teacher01");
        teacher.findViewById(R.id.btm_arrangement_text).performClick();
        final ListView units = (ListView) teacher.findViewById(R.id.main_arrangement_listview);
        AppHost.waitFor(() -> units.getChildCount() > 0);
        units.getChildAt(0).findViewById(R.id.unit_select_layout).performClick();
        Intent resource = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherResourcePaperActivity.class.getName(), resource.getComponent().getClassName());
        // The first unit's id, 101, is passed on to the resource paper screen.
        assertEquals(101, resource.getIntExtra("KEY_UNIT_ID", 0));

        teacher.findViewById(R.id.main_arrangement_kszj).performClick();
        final ListView checks = (ListView) teacher.findViewById(R.id.main_arrangement_check_listview);
        AppHost.waitFor(() -> checks.getVisibility() == View.VISIBLE && checks.getChildCount() > 0);
        // The action view gets a real down and up pair rather than performClick; with no unit
        // checked it only shows a toast.
        tap(teacher.findViewById(R.id.main_arrangement_action));
        assertEquals("请先选择单元", ShadowToast.getTextOfLatestToast());
        checks.getChildAt(0).findViewById(R.id.unit_select_layout).performClick();
        tap(teacher.findViewById(R.id.main_arrangement_action));
        Intent quick = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherQuestionTypeActivity.class.getName(), quick.getComponent().getClassName());
        // After unit 101 is checked, the quick paper screen receives a filter that contains its
        // id.
        assertTrue(quick.getStringExtra("KEY_STR_DATA").contains("101"));

        teacher.findViewById(R.id.main_arrangement_gjzj).performClick();
        tap(teacher.findViewById(R.id.main_arrangement_action));
        assertEquals(TeacherSeniorPaperActivity.class.getName(),
                shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());

        teacher.findViewById(R.id.main_arrangement_tzzy).performClick();
        final ListView ext = (ListView) teacher.findViewById(R.id.main_arrangement_ext_listview);
        AppHost.waitFor(() -> ext.getVisibility() == View.VISIBLE && ext.getChildCount() > 0);
        ext.getChildAt(0).findViewById(R.id.unit_select_layout).performClick();
        Intent expand = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TeacherAdditionalActivity.class.getName(), expand.getComponent().getClassName());
        // the expand tab sends its own filter (no paper scope), not the resource papers' one
        assertFalse(expand.getStringExtra("KEY_STR_DATA").contains("scope"));
    }

    @Test
    public void aDiscardedFilterChangesNothingAndAConfirmedOneIsKeptForTheNextLogin() throws Exception {
        final MainActivity teacher = AppHost.logIn("teacher01");
        teacher.findViewById(R.id.btm_arrangement_text).performClick();
        final ListView units = (ListView) teacher.findViewById(R.id.main_arrangement_listview);
        AppHost.waitFor(() -> AppHost.shownTexts(units).contains("第一章 有理数"));
        teacher.findViewById(R.id.main_arrangement_info_layout).performClick();
        chip(teacher, "英语").performClick();
        AppHost.waitFor(() -> !chip(teacher, "英语").isEnabled());
        // Back discards the choice: the sheet closes, the subject header is unchanged, and
        // reopening shows the earlier chip still selected.
        teacher.onBackPressed();
        assertEquals(View.GONE, teacher.findViewById(R.id.layout_teacher_unit_filter).getVisibility());
        assertEquals("数学", text(teacher, R.id.main_arrangement_info_subject));
        teacher.findViewById(R.id.main_arrangement_info_layout).performClick();
        assertFalse(chip(teacher, "数学").isEnabled());
        assertTrue(AppHost.shownTexts(units).contains("第一章 有理数"));

        chip(teacher, "英语").performClick();
        AppHost.waitFor(() -> !chip(teacher, "英语").isEnabled());
        teacher.findViewById(R.id.teacher_unit_filter_confirm).performClick();
        AppHost.waitFor(() -> AppHost.shownTexts(units).contains("Unit 1 My name's Gina."));

        // Logging in again starts a new main screen, which must read back the confirmed subject
        // and its units.
        final MainActivity again = AppHost.logIn("teacher01");
        again.findViewById(R.id.btm_arrangement_text).performClick();
        assertEquals("英语", text(again, R.id.main_arrangement_info_subject));
        final ListView kept = (ListView) again.findViewById(R.id.main_arrangement_listview);
        AppHost.waitFor(() -> AppHost.shownTexts(kept).contains("Unit 1 My name's Gina."));
    }

    // ---- helpers ----

    private static View classCard(MainActivity teacher) throws Exception {
        final ListView list = (ListView) teacher.findViewById(R.id.correcting_listview);
        // Waits until the first card is shown; only card 0 is ever checked.
        AppHost.waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private static void assertRing(View card, int id, int submitted, int total) {
        RoundProgressBar ring = (RoundProgressBar) card.findViewById(id);
        // The double overload with delta 0 demands exact values.
        assertEquals(total, ring.getMax(), 0);
        assertEquals(submitted, ring.getProgress(), 0);
    }

    private static String text(Object parent, int id) {
        // parent must be an Activity or a View; anything else fails the cast.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The filter sheet's chip showing this text. */
    private static TextView chip(MainActivity activity, String name) {
        return find((ViewGroup) activity.findViewById(R.id.teacher_unit_filter_layout), name);
    }

    /**
     * Searches nested groups depth first. Only TextViews tagged with tag_quick_filter match, so
     * labels elsewhere with the same text are skipped; null means no chip matched.
     */
    private static TextView find(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                TextView found = find((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof TextView && name.equals(((TextView) child).getText().toString())
                    && child.getTag(R.id.tag_quick_filter) != null) {
                return (TextView) child;
            }
        }
        return null;
    }

    /** A tap that does not move. */
    private static void tap(View view) throws Exception {
        // Down and up share one time and point, so the view sees neither movement nor a long
        // press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.waitFor(() -> true);
    }

    // Other devices: a student hands in a paper, the teacher publishes an expand task elsewhere.

    private void handIn(String account, int taskId) throws Exception {
        // An empty answer list ("[]" once decoded) with is_done=true hands in the paper with 60
        // seconds used.
        call("SubmitZZNTaskPaperAnswers8Online", "session=" + session(account) + "&task_id=" + taskId
                + "&answers_json=%5B%5D&img_json=&duration=60&is_done=true");
    }

    private int publishExpandTask() throws Exception {
        // The task runs from 08:00 today to 18:00 three days later, 86400000 ms being one day.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String later = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        // Paper 4 is assigned to students 2 and 3 of class 1.
        call("SetZZNTeacherReleaseAssignment", "session=" + session("teacher01") + "&paper_id=4&name=" + enc("拓展：测量")
                + "&begin_date=" + enc(day + " 08:00") + "&end_date=" + enc(later + " 18:00")
                + "&student_json=" + enc("[{\"class_id\":1,\"student_ids\":[2,3]}]"));
        return 1001;
    }

    private String session(String account) throws Exception {
        // The same three-level unwrapping as any geclogin reply: "d", then "result", then the
        // first entry's session.
        String reply = AppHost.post(server, "/ZZNAccount.asmx/geclogin", "{\"account\":\"" + account + "\",\"password\":\"123456\"}");
        JsonObject d = JsonParser.parseString(JsonParser.parseString(reply).getAsJsonObject().get("d").getAsString())
                .getAsJsonObject();
        return JsonParser.parseString(d.get("result").getAsString()).getAsJsonArray().get(0).getAsJsonObject()
                .get("session").getAsString();
    }

    private void call(String method, String form) throws Exception {
        String reply = AppHost.post(server, "/ANAService.asmx/" + method, form);
        // Each setup call must report ret_code 1; otherwise the reply itself is the failure
        // message.
        assertTrue(reply, reply.contains("\"ret_code\":1"));
    }


    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void aTaskWithAFractionalAverageScoreStillShowsTheClassCard() throws Exception {
        // student01 answers options 103 and 202 while student02 hands in an empty paper, so the
        // two scores differ.
        call("SubmitZZNTaskPaperAnswers8Online", "session=" + session("student01") + "&task_id=12&answers_json="
                + enc("[{\"q_option_id\":103},{\"q_option_id\":202}]") + "&img_json=&duration=60&is_done=true");
        handIn("student02", 12); // 19 and 0 percent: the average is 9.5
        MainActivity teacher = AppHost.logIn("teacher01");
        assertTrue(AppHost.shownTexts(classCard(teacher)).contains("有理数 单元练习"));
    }
}
