package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.view.MainActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.view.TeacherPaperReviewActivity;
import com.talverio.view.TeacherPublishActivity;
import com.talverio.view.TeacherQuestionTypeActivity;
import com.talverio.view.TeacherResourcePaperActivity;
import com.talverio.view.TeacherSeniorPaperActivity;
import com.talverio.view.TeacherWrongPaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** Issue 18: the teacher builds a paper (resource, quick, senior, from a class's wrong questions) and publishes it. */
@RunWith(RobolectricTestRunner.class)
public class PaperBuildJobTest {
    /**
     * Set by startServer before each test and stopped by stopServer, so every test talks to a
     * server of its own.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(0);
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, including failing ones.
        server.stop();
    }

    @Test
    public void quickPaperWithOneQuestionDeletedAndOneChangedIsPublishedAndOpenedByTheStudent() throws Exception {
        // The quick-paper tab is not the unit tab, so openArrangementTab also picks the first
        // checked unit and presses the action, which starts the question-type screen taken next.
        MainActivity teacher = openArrangementTab(R.id.main_arrangement_kszj);
        TeacherQuestionTypeActivity types = start(TeacherQuestionTypeActivity.class, teacher);
        final ListView typeList = (ListView) types.findViewById(R.id.teacher_question_type_listview);
        AppHost.waitFor(() -> typeList.getCount() > 0);
        // With no counts added, the action only toasts the empty-review message and starts no
        // screen, so the next start() still finds the review screen's Intent.
        types.findViewById(R.id.teacher_question_type_action_text).performClick(); // nothing chosen yet
        assertEquals(types.getString(R.string.publish_type_review_list_empty), latestToast());
        // The row is built fresh by the adapter rather than taken from the list's children; the
        // test relies on its add button changing the adapter's item. Three presses ask for three
        // questions of the first type, which matches the count of 3 awaited on the review screen.
        View single = typeList.getAdapter().getView(0, null, typeList);
        for (int i = 0; i < 3; i++) {
            single.findViewById(R.id.question_type_btn_add).performClick();
        }
        types.findViewById(R.id.teacher_question_type_action_text).performClick();

        TeacherPaperReviewActivity review = start(TeacherPaperReviewActivity.class, types);
        final ListView questions = (ListView) review.findViewById(R.id.teacher_paper_review_listview);
        // The review list is filled by a server call, so the test waits until the adapter exists
        // and holds all three questions.
        AppHost.waitFor(() -> questions.getAdapter() != null && questions.getCount() == 3);
        // No wait follows this select, so removing a question must be synchronous: the count drops
        // from 3 to 2 at once.
        row(questions, 0).findViewById(R.id.question_review_select).performClick();
        assertEquals(2, questions.getCount());
        row(questions, 1).findViewById(R.id.question_review_parent_layout).performClick();

        // Peeked, not taken, so the same Intent can be given to receiveResult after start() below
        // has consumed it.
        Intent previewIntent = shadowOf(review).peekNextStartedActivity();
        final QuestionActivity preview = start(QuestionActivity.class, review);
        assertTrue(texts(preview).contains("-3的相反数是（ ）"));
        preview.findViewById(R.id.question_replace_action_text_m).performClick();
        // Replacement comes back from the server, so the test polls until the old stem is no
        // longer shown.
        AppHost.waitFor(() -> !texts(preview).contains("-3的相反数是（ ）"));
        preview.findViewById(R.id.question_publish_action_text_m).performClick();
        // Robolectric does not pass a finished activity's result to its caller, so the preview's
        // result Intent is delivered to the review screen here, keyed by the Intent that started
        // it.
        shadowOf(review).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        String name = publishToSeedClass(review);
        QuestionActivity paper = studentOpensTask("student01", name);
        String shown = texts(paper);
        // Two stems must remain and the deleted and replaced ones must both be absent, which
        // proves the delete and the swap both reached the published paper.
        assertTrue(shown.contains("如果向东走5米记作+5米，那么向西走3米记作（ ）"));
        assertTrue(shown.contains("下列说法正确的是（ ）"));
        assertFalse(shown.contains("-3的相反数是（ ）"));
        assertFalse(shown.contains("下列各数中，是负数的是（ ）"));
    }

    @Test
    public void seniorPaperOfThreePickedQuestionsIsPublishedAndItsPicksAreCleared() throws Exception {
        MainActivity teacher = openArrangementTab(R.id.main_arrangement_gjzj);
        final TeacherSeniorPaperActivity senior = start(TeacherSeniorPaperActivity.class, teacher);
        final ListView questions = (ListView) senior.findViewById(R.id.teacher_senior_paper_listview);
        // More than three questions must load so that three distinct rows can be picked below.
        AppHost.waitFor(() -> questions.getAdapter() != null && questions.getCount() > 3);
        senior.findViewById(R.id.teacher_senior_tab_type).performClick();
        AdapterView<?> typeTabs = (AdapterView<?>) senior.findViewById(R.id.senior_type_list);
        // Filtering by the multiple-choice type leaves exactly one question in the seed data.
        clickType(typeTabs, "多选题");
        AppHost.waitFor(() -> questions.getCount() == 1);
        senior.findViewById(R.id.teacher_senior_tab_type).performClick();
        // The default entry of the drop-down clears the type filter, so the full list of more than
        // three returns.
        clickType(typeTabs, senior.getString(R.string.senior_tab_type_default));
        AppHost.waitFor(() -> questions.getCount() > 3);
        for (int i = 0; i < 3; i++) {
            // Each pick sends a request that shows the progress layout; waiting for it to hide
            // before the next click keeps the three requests from overlapping.
            row(questions, i).findViewById(R.id.question_review_select).performClick();
            AppHost.waitFor(() -> senior.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE);
        }
        TextView added = titleAction(senior);
        // The title action shows its label followed by the count in brackets, for example "(3)"
        // after three picks.
        assertEquals(senior.getString(R.string.senior_paper_title_right) + "(3)", added.getText().toString());
        // Opening the picks switches to the selected list, which must hold the same three
        // questions.
        added.performClick();
        ListView selected = (ListView) senior.findViewById(R.id.teacher_senior_paper_select_listview);
        assertEquals(3, selected.getCount());
        senior.findViewById(R.id.teacher_senior_paper_publish_action_text).performClick();

        String name = publishToSeedClass(senior);
        // The published name must appear somewhere in student02's task list, which shows that
        // student belongs to the seed class.
        assertTrue(studentTaskTexts("student02").contains(name));
        // publishing cleared the picks: a new senior paper starts with none
        TeacherSeniorPaperActivity again = start(TeacherSeniorPaperActivity.class, openArrangementTab(R.id.main_arrangement_gjzj));
        final ListView list = (ListView) again.findViewById(R.id.teacher_senior_paper_listview);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        // A fresh senior screen shows "(0)", so the picks from the earlier paper were not kept
        // after publishing.
        assertEquals(again.getString(R.string.senior_paper_title_right) + "(0)", titleAction(again).getText().toString());
    }

    @Test
    public void resourcePapersOfAUnitFollowTheScopeAndOneIsEditedIntoANewPaper() throws Exception {
        // The unit tab shows the units list directly, so openArrangementTab returns without
        // choosing a checked unit and the test picks a unit itself.
        MainActivity teacher = openArrangementTab(R.id.main_arrangement_tbcj);
        ListView units = (ListView) teacher.findViewById(R.id.main_arrangement_listview);
        row(units, 0).findViewById(R.id.unit_select_layout).performClick();
        TeacherResourcePaperActivity resource = start(TeacherResourcePaperActivity.class, teacher);
        final ListView papers = (ListView) resource.findViewById(R.id.teacher_resource_listview);
        // The first unit has three resource papers when no scope is chosen.
        AppHost.waitFor(() -> papers.getCount() == 3);
        // The public scope tab narrows the list to the one paper named in the next assertion.
        clickText((ViewGroup) resource.findViewById(R.id.teacher_resource_scorp_layout), "公共");
        AppHost.waitFor(() -> papers.getCount() == 1);
        assertTrue(AppHost.shownTexts(row(papers, 0)).contains("有理数 小测"));

        // Opening a resource paper starts the senior builder with its three questions already in
        // the selected list.
        papers.performItemClick(row(papers, 0), 0, 0);
        final TeacherSeniorPaperActivity edit = start(TeacherSeniorPaperActivity.class, resource);
        final ListView selected = (ListView) edit.findViewById(R.id.teacher_senior_paper_select_listview);
        AppHost.waitFor(() -> selected.getAdapter() != null && selected.getCount() == 3);
        row(selected, 0).findViewById(R.id.question_review_select).performClick();
        assertEquals(2, selected.getCount());
        edit.findViewById(R.id.teacher_senior_paper_publish_action_text).performClick();
        Intent publish = shadowOf(edit).peekNextStartedActivity();
        // The edited paper keeps its original name, so the student below finds the task under the
        // same name.
        assertEquals("有理数 小测", publish.getStringExtra("KEY_PAPER_NAME"));

        publishToSeedClass(edit);
        assertTrue(edit.isFinishing());
        String shown = texts(studentOpensTask("student01", "有理数 小测"));
        // The stem removed on row 0 of the selected list must be gone from the published task.
        assertFalse(shown.contains("-3的相反数是（ ）"));
        assertTrue(shown.contains("下列说法正确的是（ ）"));
    }

    @Test
    public void wrongQuestionsOfAClassBecomeANewPaper() throws Exception {
        TeacherWrongPaperActivity wrong = openWrongQuestions();
        final ListView questions = (ListView) wrong.findViewById(R.id.teacher_senior_paper_listview);
        // The first class has two wrong questions in the seed data.
        AppHost.waitFor(() -> questions.getAdapter() != null && questions.getCount() == 2);
        String first = shown(row(questions, 0));
        assertTrue(first.contains("下列说法正确的是（ ）"));
        // The first row shows the stem together with a percentage.
        assertTrue(first.contains("50%"));
        wrong.findViewById(R.id.teacher_senior_paper_publish_action_text).performClick();
        // Publishing with nothing picked must only toast the empty-selection message and start no
        // screen.
        assertEquals(wrong.getString(R.string.senior_select_list_empty), latestToast());
        row(questions, 0).findViewById(R.id.question_review_select).performClick();

        wrong.findViewById(R.id.teacher_senior_paper_publish_action_text).performClick();
        String name = publishToSeedClass(wrong);
        // student02 is a member of the seed class, so the new task reaches that student.
        assertTrue(texts(studentOpensTask("student02", name)).contains("下列说法正确的是（ ）"));
    }

    // ---- helpers: what the user does between the screens ----

    /** The teacher opens the wrong questions of the first class from the home screen. */
    private static TeacherWrongPaperActivity openWrongQuestions() throws Exception {
        // Teachers land on the class list, which loads from the server before any row can be used.
        MainActivity teacher = AppHost.logIn("teacher01");
        final ListView classes = (ListView) teacher.findViewById(R.id.correcting_listview);
        AppHost.waitFor(() -> classes.getAdapter() != null && classes.getCount() > 0);
        // The detail button of the first class starts the wrong-questions screen that start()
        // takes next.
        row(classes, 0).findViewById(R.id.teacher_class_detail).performClick();
        return start(TeacherWrongPaperActivity.class, teacher);
    }

    /**
     * Logs in as teacher01, opens the arrangement pane and waits for its units. For any tab other
     * than the unit tab, it presses the tab, waits for the check list, selects its first entry and
     * presses the action, which leaves the builder's Intent queued for the caller. For the unit
     * tab it returns with only the units shown, and the caller must pick a unit itself.
     */
    private MainActivity openArrangementTab(int tabId) throws Exception {
        final MainActivity teacher = AppHost.logIn("teacher01");
        teacher.findViewById(R.id.btm_arrangement_text).performClick();
        final ListView units = (ListView) teacher.findViewById(R.id.main_arrangement_listview);
        AppHost.waitFor(() -> units.getCount() > 0);
        if (tabId != R.id.main_arrangement_tbcj) {
            teacher.findViewById(tabId).performClick();
            final ListView check = (ListView) teacher.findViewById(R.id.main_arrangement_check_listview);
            AppHost.waitFor(() -> check.getCount() > 0);
            row(check, 0).findViewById(R.id.unit_select_layout).performClick();
            teacher.findViewById(R.id.main_arrangement_action).performClick();
        }
        return teacher;
    }

    /** Follows the Intent the screen started into the activity it names. */
    private static <T extends Activity> T start(Class<T> type, Activity from) {
        // getNextStartedActivity removes the Intent from the queue, so each call consumes one
        // started screen; callers that need the Intent later peek it first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the screen started is not the one the test expects next.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and first
        // loads are in place on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Publishes what the builder handed to the publish screen to the whole seed class with the default dates. */
    private static String publishToSeedClass(Activity builder) throws Exception {
        // Peeked so it can both key the result handed back below and give the paper name.
        Intent intent = shadowOf(builder).peekNextStartedActivity();
        final TeacherPublishActivity publish = start(TeacherPublishActivity.class, builder);
        final ListView classes = (ListView) publish.findViewById(R.id.teacher_publish_class_listview);
        // The seed data has exactly one class open to the teacher; waiting on that count also
        // waits for the list to load.
        AppHost.waitFor(() -> classes.getCount() == 1);
        row(classes, 0).findViewById(R.id.publish_class_item_select).performClick();
        publish.findViewById(R.id.teacher_publish_action_text).performClick();
        // The publish screen finishes only after the server accepts the release, so this wait
        // covers the request.
        AppHost.waitFor(() -> publish.isFinishing());
        assertEquals(publish.getString(R.string.teacher_publish_action_ok), latestToast());
        // The builder must finish once it receives the publish result, as asserted below.
        shadowOf(builder).receiveResult(intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        assertTrue(builder.isFinishing());
        // The name comes from the builder's Intent, not the publish screen's field, which this
        // helper leaves unchanged.
        return intent.getStringExtra("KEY_PAPER_NAME");
    }

    /**
     * Logs the student in and returns the whole task list's shown text joined by newlines, once at
     * least one task has loaded.
     */
    private static String studentTaskTexts(String account) throws Exception {
        MainActivity student = AppHost.logIn(account);
        final ListView tasks = (ListView) student.findViewById(R.id.task_listview);
        AppHost.waitFor(() -> tasks.getCount() > 0);
        return shown(tasks);
    }

    /**
     * Scans every task row for a shown text equal to the name and opens the first match. It
     * returns the paper screen once its progress layout is hidden, and fails the test with an
     * AssertionError when no row matches.
     */
    private static QuestionActivity studentOpensTask(String account, String name) throws Exception {
        MainActivity student = AppHost.logIn(account);
        final ListView tasks = (ListView) student.findViewById(R.id.task_listview);
        AppHost.waitFor(() -> tasks.getCount() > 0);
        for (int i = 0; i < tasks.getCount(); i++) {
            if (AppHost.shownTexts(row(tasks, i)).contains(name)) {
                tasks.performItemClick(row(tasks, i), i, i);
                final QuestionActivity paper = start(QuestionActivity.class, student);
                AppHost.waitFor(() -> paper.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE);
                return paper;
            }
        }
        throw new AssertionError(name + " not in the student's list");
    }

    /**
     * Each call asks the adapter for a new view with no view to reuse, so two calls for one
     * position give two distinct View objects bound to the same item.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the scope tab with that text. */
    private static void clickText(ViewGroup tabs, String text) {
        // Every child of the scope layout is cast to TextView, and the text must match exactly.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (text.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** Clicks the entry with that text in the builder's drop-down of question types. */
    private static void clickType(AdapterView<?> types, String text) {
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // The click goes to the name TextView inside the built row rather than through
            // performItemClick, so the listener on that view does the choosing.
            TextView name = (TextView) types.getAdapter().getView(i, null, types).findViewById(R.id.senior_type_text_name);
            if (text.equals(name.getText().toString())) {
                name.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** The counted "add" button the builder puts into its title bar. */
    private static TextView titleAction(Activity activity) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.title_right_text).getParent();
        // The counted button is taken as the last child of the title text's parent.
        return (TextView) bar.getChildAt(bar.getChildCount() - 1);
    }

    private static String texts(Activity activity) {
        // Collects the text shown anywhere in the activity's window.
        return shown(activity.getWindow().getDecorView());
    }

    private static String shown(View view) {
        return String.join("\n", AppHost.shownTexts(view));
    }

    private static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aTableStemWithAColourAndPercentsIsListedWhole() throws Exception {
        // Opens the senior builder through the senior tab, as in the picks test.
        final TeacherSeniorPaperActivity senior = start(TeacherSeniorPaperActivity.class, openArrangementTab(R.id.main_arrangement_gjzj));
        final ListView questions = (ListView) senior.findViewById(R.id.teacher_senior_paper_listview);
        AppHost.waitFor(() -> questions.getAdapter() != null && questions.getCount() > 3);
        senior.findViewById(R.id.teacher_senior_tab_type).performClick();
        // The short-answer type has one question in the seed data: the stem holding the table.
        clickType((AdapterView<?>) senior.findViewById(R.id.senior_type_list), "简答题");
        AppHost.waitFor(() -> questions.getCount() == 1);
        // The stem is drawn in a WebView, so the test reads the page it was given through AppHost
        // instead of shown texts.
        String shown = AppHost.shownPage((WebView) row(questions, 0).findViewById(R.id.question_review_webview));
        // The table closes with its last cell and the stem text continues right after, so the
        // whole stem reached the row; the message shows the page on failure.
        assertTrue(shown, shown.contains("<td>-3%</td></tr></table>举出生活中"));
    }

    @Test
    public void aPullDownBeforeTheWrongQuestionsFrameHasComeLeavesTheListToLoad() throws Exception {
        TeacherWrongPaperActivity wrong = openWrongQuestions();
        // The pull comes straight after the screen opens, before its list has loaded.
        AppHost.pullDown(wrong.findViewById(R.id.teacher_senior_refresh_view)); // at once
        final ListView questions = (ListView) wrong.findViewById(R.id.teacher_senior_paper_listview);
        // The list must still load both wrong questions after that early pull.
        AppHost.waitFor(() -> questions.getAdapter() != null && questions.getCount() == 2);
    }
}
