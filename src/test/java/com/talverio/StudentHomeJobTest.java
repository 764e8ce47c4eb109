package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pep.evaluation.R;
import com.talverio.bean.BeanTask;
import com.talverio.view.MainActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.view.StudentTrainningActivity;
import com.talverio.view.StudentWrongPaperActivity;
import com.talverio.view.SubmitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** Issue 11: the student's home: tasks with paging and filters, refresh, badge, discovery, statistics, "my" pane. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeJobTest {
    private StandInServer server;
    /**
     * The student's home screen, opened afresh for each test by logIn.
     */
    private MainActivity home;
    /**
     * The task list; its adapter's items are read as BeanTask.Tasks by task().
     */
    private ListView list;

    @Before
    public void logIn() throws Exception {
        server = AppHost.startServer(0);
        home = AppHost.logIn("student01");
        list = (ListView) home.findViewById(R.id.task_listview);
        // The start loads page 1 twice (the tasks pane, then again once the subjects are in): let both land.
        final AdapterView<?> subjects = (AdapterView<?>) home.findViewById(R.id.main_home_subject_gridview);
        // Page 1 holds ten tasks, and the subjects grid must have its adapter before the second
        // load can happen.
        AppHost.waitFor(() -> subjects.getAdapter() != null && list.getCount() == 10 && !isVisible(R.id.layout_progress));
        // A pause of one wall-clock second gives the second page-1 load time to come in. The wait
        // after it then finds the list at ten rows with no progress shown, so tests start with no
        // load in flight.
        final long settled = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > settled);
        AppHost.waitFor(() -> list.getCount() == 10 && !isVisible(R.id.layout_progress));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void studentSeesTasksBySubjectPagesOnAndSeesDiscoveryAndProfile() throws Exception {
        List<String> rows = AppHost.shownTexts(list);
        assertTrue(rows.contains("有理数 单元练习"));
        // In the shown texts, the line just before the task's name begins with its status, here
        // pending.
        assertTrue(rows.get(rows.indexOf("有理数 单元练习") - 1).startsWith("待完成 "));

        pick(R.id.main_task_title_subject, R.id.main_home_subject_gridview, "英语");
        // The English filter leaves three tasks, each with subject id 3.
        AppHost.waitFor(() -> list.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(3, task(i).getSubject_id());
        }
        pick(R.id.main_task_title_subject, R.id.main_home_subject_gridview, "全部学科");
        AppHost.waitFor(() -> list.getCount() == 10);
        // A pull up at the list's end loads page 2, taking the list from 10 to all 12 tasks.
        pull(true);
        AppHost.waitFor(() -> list.getCount() == 12);

        home.findViewById(R.id.btm_discovery_text).performClick();
        AppHost.waitFor(() -> text(R.id.discovery_trainning_total_text).length() > 0);
        assertEquals("初中 数学", text(R.id.main_student_filter_title_text));
        // Today's training count starts with 0 and the total with 3.
        assertTrue(text(R.id.discovery_trainning_today_text).startsWith("0 "));
        assertTrue(text(R.id.discovery_trainning_total_text).startsWith("3 "));

        home.findViewById(R.id.btm_my_text).performClick();
        assertEquals("李明", text(R.id.user_info_name));
        assertEquals("育才中学", text(R.id.user_info_school));
    }

    @Test
    public void statusDropdownNarrowsTheListAndAPickOfTheSameStatusOnlyCloses() throws Exception {
        pick(R.id.main_task_title_status, R.id.main_home_status_gridview, "待完成");
        // The pending status leaves four tasks, each with status 1.
        AppHost.waitFor(() -> list.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(1, task(i).getStatus());
        }
        pick(R.id.main_task_title_status, R.id.main_home_status_gridview, "待完成");
        assertFalse(isVisible(R.id.main_home_status_layout));
        // The count stays at 4 with no wait, so picking the same status again only closes the
        // drop-down and starts no reload.
        assertEquals(4, list.getCount());
    }

    @Test
    public void newTaskBadgeCountsPublishedTasksAndTapOrPullDownShowsThem() throws Exception {
        pull(true);
        // After page 2 the list holds all 12 tasks, and with nothing new the badge is hidden.
        AppHost.waitFor(() -> list.getCount() == 12 && !isVisible(R.id.layout_progress));
        assertFalse(isVisible(R.id.main_task_title_nuw_number));

        teacherPublishes("新任务一");
        pull(true); // last page: nothing more, only the count of what is new
        AppHost.waitFor(() -> isVisible(R.id.main_task_title_nuw_number));
        // The badge counts the one task published since the list loaded.
        assertEquals("1", text(R.id.main_task_title_nuw_number));
        // Tapping the new-task title reloads from page 1: the new task comes first, the list is
        // back to one page of 10, and the badge hides.
        home.findViewById(R.id.main_task_title_new).performClick();
        AppHost.waitFor(() -> "新任务一".equals(task(0).getName()));
        assertEquals(10, list.getCount());
        assertFalse(isVisible(R.id.main_task_title_nuw_number));

        teacherPublishes("新任务二");
        pull(false);
        // A pull down from the top reloads page 1 as well, showing the second new task first.
        AppHost.waitFor(() -> list.getCount() > 0 && "新任务二".equals(task(0).getName()));
    }

    @Test
    public void openingATaskOrItsUploadIconWritesTheReturnedStatusIntoTheRow() throws Exception {
        // The item listener works from the position, so no row view is passed; row 0 is task 12.
        list.performItemClick(null, 0, 0);
        Intent paper = shadowOf(home).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(12, paper.getIntExtra("KEY_TASK_ID", 0));
        // The opened paper's result carries the task id, status and status name, and the row's
        // item takes them.
        shadowOf(home).receiveResult(paper, Activity.RESULT_OK, result(12, 2, "批改中"));
        assertEquals("批改中", task(0).getStatus_name());
        // Running the main looper lets the list redraw the row with the new status.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.shownTexts(listRow(0)).toString().contains(", 批改中 "));

        // The upload icon of row 1 opens the submit sheet with the task as JSON instead of opening
        // the paper.
        listRow(1).findViewById(R.id.task_item_content_image).performClick();
        Intent sheet = shadowOf(home).getNextStartedActivity();
        assertEquals(SubmitActivity.class.getName(), sheet.getComponent().getClassName());
        assertTrue(sheet.getStringExtra("KEY_STR_DATA").contains("\"id\":11"));
        shadowOf(home).receiveResult(sheet, Activity.RESULT_OK, result(11, 5, "继续作答"));
        // The status from the sheet's result is written into task 11's item.
        assertEquals(5, task(1).getStatus());
    }

    @Test
    public void discoveryFilterAppliesOnlyOnConfirmAndIsHandedToTrainingAndTheWrongBook() throws Exception {
        home.findViewById(R.id.btm_discovery_text).performClick();
        AppHost.waitFor(() -> "初中 数学".equals(text(R.id.main_student_filter_title_text)));
        home.findViewById(R.id.main_student_filter_title_text).performClick();
        chip("英语").performClick();
        // A chosen chip becomes disabled, which marks it as picked.
        AppHost.waitFor(() -> !chip("英语").isEnabled());
        // Back closes the filter without applying it: the title keeps math and the chip is enabled
        // again.
        home.onBackPressed();
        assertFalse(isVisible(R.id.layout_teacher_unit_filter));
        assertEquals("初中 数学", text(R.id.main_student_filter_title_text));
        assertTrue(chip("英语").isEnabled());

        home.findViewById(R.id.main_student_filter_title_text).performClick();
        chip("英语").performClick();
        AppHost.waitFor(() -> !chip("英语").isEnabled() && !isVisible(R.id.layout_progress));
        // Only confirm applies the pick, changing the title to English.
        home.findViewById(R.id.teacher_unit_filter_confirm).performClick();
        AppHost.waitFor(() -> "初中 英语".equals(text(R.id.main_student_filter_title_text)));

        home.findViewById(R.id.discovery_trainning_action).performClick();
        Intent training = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentTrainningActivity.class.getName(), training.getComponent().getClassName());
        // The training screen receives the chosen subject in its data.
        assertTrue(training.getStringExtra("KEY_STR_DATA").contains("英语"));

        home.findViewById(R.id.btm_statistics_text).performClick();
        home.findViewById(R.id.teacher_wrong_question).performClick();
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentWrongPaperActivity.class.getName(), book.getComponent().getClassName());
        // The wrong-question book receives the filter's period and subject as separate extras.
        assertEquals("初中", book.getStringExtra("KEY_WRONG_QUES_PERIOD"));
        assertEquals("英语", book.getStringExtra("KEY_WRONG_QUES_SUBJECT"));
    }

    @Test
    public void backClosesAPanelThenAsksOnceAndLeavesOnASecondPressInTime() throws Exception {
        home.findViewById(R.id.main_task_title_subject).performClick();
        home.onBackPressed();
        assertFalse(isVisible(R.id.main_home_subject_layout));
        // Closing an open panel is all the first back press does: no exit hint is shown.
        assertEquals(null, ShadowToast.getLatestToast());

        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_app_hint), ShadowToast.getTextOfLatestToast());
        // Three seconds pass, so the hint shown before is too old: the next press only asks again,
        // and a press straight after it leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private boolean isVisible(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private BeanTask.Tasks task(int position) {
        return (BeanTask.Tasks) list.getAdapter().getItem(position);
    }

    private View listRow(int position) {
        // Maps an adapter position to the attached child view; returns null when the row is not on
        // screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens a title's dropdown and taps the grid item with that text. */
    private void pick(int titleId, int gridId, String name) {
        home.findViewById(titleId).performClick();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(gridId);
        // Idling lets the drop-down's grid fill before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // A grid item matches when one of its shown texts equals the name.
            if (AppHost.shownTexts(item).contains(name)) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The chip with that text in the filter sheet. */
    private View chip(String name) {
        List<View> found = new ArrayList<View>();
        // findViewsWithText wants an ArrayList<View>, so the list is cast through a wildcard; it
        // is an ArrayList, so the cast holds. FIND_VIEWS_WITH_TEXT matches text that contains the
        // name, ignoring case, and get(0) throws when no chip matches.
        home.findViewById(R.id.teacher_unit_filter_layout).findViewsWithText(
                (ArrayList<View>) (ArrayList<?>) found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A finger drags the list's refresh layout up from the list's end, or down from its top, and lets go. */
    private void pull(boolean up) {
        // Two seconds of main-looper time run first, so delayed work from an earlier pull or load
        // runs before the new drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The list is scrolled to its last row for a pull up and to its first for a pull down, so
        // the drag starts at that edge.
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = home.findViewById(R.id.home_refresh_view);
        long t = SystemClock.uptimeMillis();
        float from = up ? layout.getHeight() - 10 : 10;
        // The drag covers the layout's height less 10 pixels at each end in ten equal steps. For a
        // height of 1000 going up, it starts at 990 and steps by -98, ending at 10.
        float step = (up ? -1 : 1) * (layout.getHeight() - 20) / 10f;
        // Every event carries the same time t, and the x stays at 100, so only the y changes.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + 10 * step, 0));
    }

    private static Intent result(int taskId, int status, String statusName) {
        // Builds the result a task screen returns, under the keys the home screen reads back into
        // the row.
        return new Intent().putExtra("KEY_TASK_ID", taskId).putExtra("KEY_TASK_STATUS", status)
                .putExtra("KEY_TASK_STATUS_NAME", statusName);
    }

    /** The teacher's app publishes paper 1 to student01 through the stand-in (login, then release). */
    private void teacherPublishes(String name) throws Exception {
        // Logs in as the teacher through the server's login endpoint to get a session.
        String login = AppHost.post(server, "/ZZNAccount.asmx/geclogin",
                "{\"account\":\"teacher01\",\"password\":\"123456\"}");
        // The login reply's "d" field is a JSON string whose "result" field is another JSON
        // string, holding an array whose first element has the session.
        String result = JsonParser.parseString(JsonParser.parseString(login).getAsJsonObject().get("d").getAsString())
                .getAsJsonObject().get("result").getAsString();
        String session = JsonParser.parseString(result).getAsJsonArray().get(0).getAsJsonObject().get("session").getAsString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        // Begins one minute from now and ends one day later, so the task is already published when
        // the student's list refreshes.
        AppHost.post(server, "/ANAService.asmx/SetZZNTeacherReleaseAssignment",
                "session=" + session + "&paper_id=1&ptidx=1&name=" + URLEncoder.encode(name, "UTF-8")
                        + "&begin_date=" + URLEncoder.encode(format.format(new Date(now + 60000)), "UTF-8")
                        + "&end_date=" + URLEncoder.encode(format.format(new Date(now + 86400000L)), "UTF-8")
                        + "&student_json=" + URLEncoder.encode("[{\"class_id\":1,\"student_ids\":[2]}]", "UTF-8"));
    }

}
