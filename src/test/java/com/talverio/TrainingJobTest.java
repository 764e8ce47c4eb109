/*
 * Drives the unit-training screens end to end under Robolectric, with a new server started before
 * each test and stopped after it. Each test logs in, reaches the unit list through the main
 * screen's discovery tab, and then opens papers and result screens. It does this by consuming the
 * Intent the previous screen started and building that activity itself. Robolectric does not carry
 * a finished activity's result back to its caller, so deliver hands each result back by hand,
 * innermost screen first. Waits go through AppHost.waitFor with conditions read off the views,
 * mostly that the progress layout is hidden.
 */
package com.talverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanPaper;
import com.talverio.view.MainActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.view.StudentTrainingResultActivity;
import com.talverio.view.StudentTrainningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import standin.StandInServer;

/** Issue 13: training by unit — the unit list and its filter, a training paper and its result. */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fails unit 2 once and then passes it, so only the pass may add a star. The total moves from
     * 0/10 to 1/10. In the first row, only the first star of the second item is selected, while
     * the first item's first star stays off.
     */
    @Test
    public void passingAUnitShowsPassAndAddsAStarFailingShowsFail() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        StudentTrainningActivity training = openTraining(main);
        assertEquals("0/10", text(training, R.id.student_trainning_star_total));

        QuestionActivity paper = startUnit(training, R.id.trainning_item_2_start_text);
        StudentTrainingResultActivity result = submit(paper, false);
        assertEquals(result.getString(R.string.student_training_result_fail), text(result, R.id.student_training_result_value_text));
        assertEquals("0%", text(result, R.id.student_training_result_progress_value));
        carryOn(training, paper, result);

        // A new paper is built from the start button, because carryOn has already closed the
        // previous paper and its result screen.
        paper = startUnit(training, R.id.trainning_item_2_start_text);
        result = submit(paper, true);
        assertEquals(result.getString(R.string.student_training_result_success), text(result, R.id.student_training_result_value_text));
        assertEquals("100%", text(result, R.id.student_training_result_progress_value));
        carryOn(training, paper, result);

        assertEquals("1/10", text(training, R.id.student_trainning_star_total));
        View row = firstRow(training);
        assertTrue(row.findViewById(R.id.trainning_2_star_0).isSelected());
        assertFalse(row.findViewById(R.id.trainning_2_star_1).isSelected());
        assertFalse(row.findViewById(R.id.trainning_star_0).isSelected());
    }

    /**
     * Tapping a chip alone must not reload the units; only confirm does. After going back to main
     * and reopening training, the filter label still shows the confirmed selection.
     */
    @Test
    public void aConfirmedFilterChangesTheUnitsAndTheHomeScreenKeepsIt() throws Exception {
        MainActivity main = AppHost.logIn("student01");
        final StudentTrainningActivity training = openTraining(main);
        training.findViewById(R.id.student_trainning_filter_text).performClick();
        chip(training, "七年级下册").performClick();
        // Waits until loading ends and the tapped chip is no longer enabled; the list is then
        // checked to still show the old first unit.
        AppHost.waitFor(() -> !busy(training) && !chip(training, "七年级下册").isEnabled());
        assertEquals("第一章 有理数", text(firstRow(training), R.id.trainning_item_name_text)); // not applied yet

        training.findViewById(R.id.teacher_unit_filter_confirm).performClick();
        // The first row's name starting with 第五章 is taken as the sign that the list has reloaded
        // for the confirmed filter.
        AppHost.waitFor(() -> !busy(training) && text(firstRow(training), R.id.trainning_item_name_text).startsWith("第五章"));
        assertEquals("初中 数学 人教版 七年级下册", text(training, R.id.student_trainning_filter_text));
        assertEquals(View.INVISIBLE, firstRow(training).findViewById(R.id.training_item_2).getVisibility());

        // The back button finishes training, and its result is handed to main by hand before main
        // opens training again.
        training.findViewById(R.id.title_left_text).performClick();
        deliver(training, main);
        StudentTrainningActivity again = openTraining(main);
        assertEquals("初中 数学 人教版 七年级下册", text(again, R.id.student_trainning_filter_text));
    }

    /**
     * Submits a fully right paper and then taps the result screen's answer button. The result
     * screen must finish with code 0, which is Activity.RESULT_CANCELED. The paper under it must
     * show the marked page, where the standard answer and the student's own are both B.
     */
    @Test
    public void answerShowsTheMarkedPaperAndLeavingItRefreshesTheUnits() throws Exception {
        final StudentTrainningActivity training = openTraining(AppHost.logIn("student01"));
        QuestionActivity paper = startUnit(training, R.id.trainning_item_2_start_text);
        StudentTrainingResultActivity result = submit(paper, true);
        result.findViewById(R.id.student_training_result_answer).performClick();
        assertTrue(result.isFinishing());
        assertEquals(0, shadowOf(result).getResultCode());

        ViewPager pager = (ViewPager) paper.findViewById(R.id.question_viewpager);
        // Pages carry the tag position_<index>. After submit walked every page, the current item
        // is the last page it visited.
        View page = pager.findViewWithTag("position_" + pager.getCurrentItem());
        assertEquals(paper.getString(R.string.question_answer_standard) + "B", text(page, R.id.question_answer_layout_standard_text));
        assertEquals("B", text(page, R.id.question_answer_option_mine_content));
        paper.findViewById(R.id.question_answer_title_back).performClick(); // the answer sheet, then the paper
        paper.findViewById(R.id.question_title_back).performClick();
        // The result screen is not delivered to the paper here. Only the paper's result reaches
        // the list, whose reload must still show the star from the pass.
        deliver(paper, training);
        AppHost.waitFor(() -> !busy(training));
        assertEquals("1/10", text(training, R.id.student_trainning_star_total));
    }

    /**
     * Returns the first view in the filter panel whose text contains name; FIND_VIEWS_WITH_TEXT
     * matches substrings and ignores case. It throws IndexOutOfBoundsException when nothing
     * matches.
     */
    private static View chip(StudentTrainningActivity training, String name) {
        ViewGroup panel = (ViewGroup) training.findViewById(R.id.teacher_unit_filter_layout);
        ArrayList<View> found = new ArrayList<View>();
        panel.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * The first wait holds once the home filter title differs from the default main_filter_title
     * string; only then is the training action tapped. getNextStartedActivity consumes the Intent
     * main started, so a later call only sees newer starts.
     */
    private static StudentTrainningActivity openTraining(final MainActivity main) throws Exception {
        main.findViewById(R.id.btm_discovery_text).performClick();
        AppHost.waitFor(() -> !text(main, R.id.main_student_filter_title_text).equals(main.getString(R.string.main_filter_title)));
        main.findViewById(R.id.discovery_trainning_action).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final StudentTrainningActivity training = Robolectric.buildActivity(StudentTrainningActivity.class, intent).setup().get();
        // The list counts as ready only when the filter label has text, a first row exists and the
        // progress layout is hidden.
        AppHost.waitFor(() -> text(training, R.id.student_trainning_filter_text).length() > 0);
        AppHost.waitFor(() -> firstRow(training) != null && !busy(training));
        return training;
    }

    /**
     * Taps the given start button in the first row and builds the QuestionActivity from the Intent
     * it started. The paper counts as ready once its pager has an adapter.
     */
    private static QuestionActivity startUnit(StudentTrainningActivity training, int startButton) throws Exception {
        firstRow(training).findViewById(startButton).performClick();
        Intent intent = shadowOf(training).getNextStartedActivity();
        final QuestionActivity paper = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        AppHost.waitFor(() -> ((ViewPager) paper.findViewById(R.id.question_viewpager)).getAdapter() != null);
        return paper;
    }

    /** Picks the right (or a wrong) option on every page, submits and opens the result screen. */
    private static StudentTrainingResultActivity submit(final QuestionActivity paper, boolean right) throws Exception {
        // For each page, the test selects it and idles the main looper so the pager creates that
        // page. It then clicks the first option whose is_correct equals right; with right false,
        // that is the first wrong option. Every option's tag must be a BeanPaper.Options or the
        // cast throws. A page with no matching option is left unanswered.
        ViewPager pager = (ViewPager) paper.findViewById(R.id.question_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup options = (ViewGroup) pager.findViewWithTag("position_" + i).findViewById(R.id.question_option_layout);
            for (int k = 0; k < options.getChildCount(); k++) {
                if (((BeanPaper.Options) options.getChildAt(k).getTag()).getIs_correct() == right) {
                    options.getChildAt(k).performClick();
                    break;
                }
            }
        }
        // Opens the answer sheet first; the submit button is on that sheet.
        paper.findViewById(R.id.question_title_paper).performClick();
        paper.findViewById(R.id.question_answer_submit).performClick();
        // peek leaves the started Intent in place so the next line can consume it.
        AppHost.waitFor(() -> shadowOf(paper).peekNextStartedActivity() != null);
        Intent intent = shadowOf(paper).getNextStartedActivity();
        return Robolectric.buildActivity(StudentTrainingResultActivity.class, intent).setup().get();
    }

    /** "Continue" on the result closes the paper and hands its result back to the unit list. */
    private static void carryOn(StudentTrainningActivity training, QuestionActivity paper, StudentTrainingResultActivity result) throws Exception {
        // The order follows how the screens close: the result screen hands back to the paper
        // first, then the paper hands back to the list.
        result.findViewById(R.id.student_training_result_continue).performClick();
        deliver(result, paper);
        deliver(paper, training);
        AppHost.waitFor(() -> !busy(training));
    }

    /** Hands the result of a closed screen back to the screen that started it. */
    private static void deliver(Activity from, Activity to) {
        // from.getIntent() is the Intent that to started. Robolectric matches it to the request
        // code to used, so to's onActivityResult receives that code with from's result code and
        // data. The assertion makes sure from has actually finished.
        ShadowActivity shadow = shadowOf(from);
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Loading is shown by the layout_progress view being visible.
     */
    private static boolean busy(Activity activity) {
        return activity.findViewById(R.id.layout_progress).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds row 0 afresh from the adapter rather than reading the on-screen child, so it reflects
     * the adapter's data at call time. Returns null while there is no adapter or no data. The view
     * is cast to ListView despite its id.
     */
    private static View firstRow(StudentTrainningActivity training) {
        ListView grid = (ListView) training.findViewById(R.id.student_trainning_gridview);
        return grid.getAdapter() == null || grid.getAdapter().getCount() == 0 ? null : grid.getAdapter().getView(0, null, grid);
    }

    /**
     * Searches the whole window through the decor view, not only the content layout.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
