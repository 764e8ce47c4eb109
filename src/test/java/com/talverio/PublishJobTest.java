package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pep.evaluation.R;
import com.talverio.util.NetworkUtils;
import com.talverio.view.DateTimeSelectActivity;
import com.talverio.view.MainActivity;
import com.talverio.view.PublishClassActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.view.TeacherPublishActivity;
import com.talverio.view.TeacherResourcePaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.StandInServer;

/** Issue 18: publishing a paper to classes, teams and students with a name and dates. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobTest {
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
    public void resourcePaperIsPublishedToOneTeamUntilTheChosenEnd() throws Exception {
        MainActivity teacher = AppHost.logIn("teacher01");
        teacher.findViewById(R.id.btm_arrangement_text).performClick();
        final ListView units = (ListView) teacher.findViewById(R.id.main_arrangement_listview);
        AppHost.waitFor(() -> units.getCount() > 0);
        row(units, 0).findViewById(R.id.unit_select_layout).performClick();
        TeacherResourcePaperActivity resource = start(TeacherResourcePaperActivity.class, teacher);
        final ListView papers = (ListView) resource.findViewById(R.id.teacher_resource_listview);
        AppHost.waitFor(() -> papers.getCount() > 0);
        // The row's own action button goes straight to the publish screen, skipping the builder.
        row(papers, 0).findViewById(R.id.resource_paper_action).performClick();
        // Kept so the publish result can be delivered to the resource screen at the end of the
        // test.
        Intent publishIntent = shadowOf(resource).peekNextStartedActivity();

        final TeacherPublishActivity publish = start(TeacherPublishActivity.class, resource);
        final ListView classes = (ListView) publish.findViewById(R.id.teacher_publish_class_listview);
        AppHost.waitFor(() -> classes.getCount() == 1);
        EditText name = (EditText) publish.findViewById(R.id.teacher_publish_text_name);
        // The name field starts with the paper's name.
        assertEquals("有理数 单元练习", name.getText().toString());
        name.setText("周末练习");
        publish.findViewById(R.id.teacher_publish_action_text).performClick();
        // With no class or team chosen, publishing only toasts the empty-student message.
        assertEquals(publish.getString(R.string.teacher_publish_student_empty), ShadowToast.getTextOfLatestToast());

        // only the first team (student01) is chosen in the class screen
        classes.performItemClick(row(classes, 0), 0, 0);
        // Peeked so the class screen's result can be keyed to the Intent that started it.
        Intent classIntent = shadowOf(publish).peekNextStartedActivity();
        PublishClassActivity team = start(PublishClassActivity.class, publish);
        row((ListView) team.findViewById(R.id.publish_class_listview), 0).findViewById(R.id.unit_select_layout).performClick();
        // Back is how the team screen returns its choice; its result Intent is then delivered to
        // the publish screen by hand.
        team.onBackPressed();
        shadowOf(publish).receiveResult(classIntent, Activity.RESULT_OK, shadowOf(team).getResultIntent());

        Calendar day = Calendar.getInstance();
        // Yesterday at 08:00 lies in the past, so publishing must refuse with the date error.
        day.add(Calendar.DATE, -1);
        pickEnd(publish, day, 8, 0);
        publish.findViewById(R.id.teacher_publish_action_text).performClick();
        assertEquals(publish.getString(R.string.teacher_publish_error_date), ShadowToast.getTextOfLatestToast());

        // Moving three days from yesterday gives the day after tomorrow, which the accepted end
        // uses.
        day.add(Calendar.DATE, 3);
        pickEnd(publish, day, 20, 30);
        publish.findViewById(R.id.teacher_publish_action_text).performClick();
        AppHost.waitFor(() -> publish.isFinishing());
        assertEquals(publish.getString(R.string.teacher_publish_action_ok), ShadowToast.getTextOfLatestToast());
        shadowOf(resource).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        // The resource screen must finish once it gets the publish result.
        assertTrue(resource.isFinishing());

        MainActivity student = AppHost.logIn("student01");
        ListView tasks = studentTasks(student);
        assertTrue(shown(tasks).contains("周末练习"));
        // The task row shows the end as month-day hour:minute. Calendar.MONTH counts from 0, hence
        // the +1: a day of 5 March with 20:30 gives "03-05 20:30".
        assertTrue(shown(tasks).contains(String.format("%02d-%02d 20:30", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE))));
        tasks.performItemClick(row(tasks, 0), 0, 0); // the newest task comes first
        final QuestionActivity paper = start(QuestionActivity.class, student);
        AppHost.waitFor(() -> paper.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE);
        // The task opens the resource paper's questions.
        assertTrue(shown(paper.getWindow().getDecorView()).contains("下列各数中，是负数的是（ ）"));
        // student02 is not in the chosen team, so the task is not in that student's list.
        assertFalse(shown(studentTasks(AppHost.logIn("student02"))).contains("周末练习"));
    }

    /** Sets the end through the date and time screen and hands its answer back. */
    private static void pickEnd(TeacherPublishActivity publish, Calendar day, int hour, int minute) {
        // The end image starts the picker; the Intent is peeked so the picker's answer can be
        // keyed to it.
        publish.findViewById(R.id.teacher_publish_image_end).performClick();
        Intent intent = shadowOf(publish).peekNextStartedActivity();
        DateTimeSelectActivity picker = start(DateTimeSelectActivity.class, publish);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE));
        // setHour and setMinute are API 23 calls; the date above uses the same zero-based month as
        // Calendar.
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.datetime_confirm_text).performClick();
        shadowOf(publish).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String shown = ((TextView) publish.findViewById(R.id.teacher_publish_text_end)).getText().toString();
        // The shown end must end with the chosen minute followed by ":00", for example minute 30
        // gives "30:00", so the picker's answer reached the field.
        assertTrue(shown, shown.endsWith(String.format("%02d:00", minute)));
    }

    private static ListView studentTasks(MainActivity student) throws Exception {
        final ListView tasks = (ListView) student.findViewById(R.id.task_listview);
        // Waits for the student's task list to load at least one row.
        AppHost.waitFor(() -> tasks.getCount() > 0);
        return tasks;
    }

    private static String shown(View view) {
        return String.join("\n", AppHost.shownTexts(view));
    }

    private static <T extends Activity> T start(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theTimePickerStartsAtThePassedTimeSoAMinuteChangeKeepsItsHour() {
        // If the picker ignored the passed time and opened at the clock's hour, the result would
        // carry that hour and the assertion below would fail. For example, at 09:15 the passed
        // hour is 21.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24; // never the clock's hour
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateTimeSelectActivity.class)
                .putExtra("KEY_STR_DATA", NetworkUtils.formatDateTime(2030, 4, 6, hour, 30, 0));
        DateTimeSelectActivity picker = Robolectric.buildActivity(DateTimeSelectActivity.class, intent).setup().get();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(45);
        // Only the minute was changed, so the answer must keep the passed date and hour, with 45
        // as the minute.
        picker.findViewById(R.id.datetime_confirm_text).performClick();
        assertEquals(NetworkUtils.formatDateTime(2030, 4, 6, hour, 45, 0),
                shadowOf(picker).getResultIntent().getStringExtra("KEY_STR_DATA"));
    }
}
