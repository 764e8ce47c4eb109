/*
 * Drives the wrong-question book for student02 under Robolectric: listing wrong questions, ticking
 * units, filtering, opening one question read-only, and building fix and strengthen papers. Each
 * screen is reached by consuming the Intent the previous one started and building the next
 * activity from it. A closed paper's result is handed back to the book by hand in leave, because
 * Robolectric does not deliver it. Submitting keeps the paper open and switches it to its marked
 * view, so answerAndSubmit waits on the title text rather than on a new activity. Other tests
 * cover a given period and subject, reopening the book, and a first load made while the server is
 * down.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.pep.evaluation.R;
import com.talverio.adapter.TeacherUnitAdapter;
import com.talverio.bean.BeanPaper;
import com.talverio.view.MainActivity;
import com.talverio.view.QuestionActivity;
import com.talverio.view.StudentWrongPaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Issue 14: the wrong-question book — list, units, read-only question, fix and strengthen papers. */
@RunWith(RobolectricTestRunner.class)
public class WrongBookJobTest {
    /**
     * Stems of the two questions the book is expected to hold for student02. Tests look for them
     * among the texts the rows or pages show.
     */
    private static final String Q4 = "下列说法正确的是（ ）";
    private static final String Q7 = "比0小3的数是____。";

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
     * The flow checked here: today's count on the discovery tab starts at "0 " and the book holds
     * Q4 and Q7. Unticking unit 0 empties the list and shows the empty view. Answering the
     * two-question fix paper right then raises today's count to "2 ".
     */
    @Test
    public void theBookListsTheWrongQuestionsAndAFixWithRightAnswersIsStored() throws Exception {
        final MainActivity main = AppHost.logIn("student02");
        main.findViewById(R.id.btm_discovery_text).performClick();
        AppHost.waitFor(() -> text(main, R.id.discovery_trainning_today_text).startsWith("0 "));
        StudentWrongPaperActivity book = openBook(main);
        assertTrue(rows(book).contains(Q4) && rows(book).contains(Q7));

        // tickUnit toggles the row. This first call empties the list; the second restores it, so
        // the fix paper below has both questions.
        tickUnit(book, 0);
        assertEquals(0, list(book).getAdapter().getCount());
        assertEquals(View.VISIBLE, book.findViewById(R.id.student_wrong_task_empty_view).getVisibility());
        tickUnit(book, 0);

        QuestionActivity paper = practise(book, R.id.student_wrong_button_fix);
        assertEquals(2, pager(paper).getAdapter().getCount());
        answerAndSubmit(paper, true);
        leave(paper, book);

        main.findViewById(R.id.btm_discovery_text).performClick();
        AppHost.waitFor(() -> text(main, R.id.discovery_trainning_today_text).startsWith("2 "));
    }

    /**
     * Clicks the select area of every unit row whose level is -1, then confirms. The latest toast
     * must be student_wrong_unit_unselected, the unit panel must stay visible and the list must
     * keep both rows.
     */
    @Test
    public void anEmptyUnitSelectionToastsAndKeepsTheList() throws Exception {
        final StudentWrongPaperActivity book = openBook(AppHost.logIn("student02"));
        book.findViewById(R.id.student_wrong_filter_text).performClick();
        ListView units = (ListView) book.findViewById(R.id.student_wrong_unit_listview);
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            if (((TeacherUnitAdapter.FilterUnitItem) units.getAdapter().getItem(i)).getLevel() == -1) {
                units.getAdapter().getView(i, null, units).findViewById(R.id.unit_select_layout).performClick();
            }
        }
        book.findViewById(R.id.student_wrong_unit_confirm).performClick();
        assertEquals(book.getString(R.string.student_wrong_unit_unselected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, book.findViewById(R.id.student_wrong_unit_layout).getVisibility());
        assertEquals(2, list(book).getAdapter().getCount());
    }

    /**
     * Taps the first chip containing 英语 in the main filter panel. Before confirm the list still
     * has two rows. After confirm the list is empty, the empty view shows, and the label reads the
     * new full selection.
     */
    @Test
    public void aConfirmedFilterNarrowsTheBook() throws Exception {
        final StudentWrongPaperActivity book = openBook(AppHost.logIn("student02"));
        book.findViewById(R.id.student_wrong_main_filter_text).performClick();
        ArrayList<View> chips = new ArrayList<View>();
        book.findViewById(R.id.teacher_unit_filter_layout).findViewsWithText(chips, "英语", View.FIND_VIEWS_WITH_TEXT);
        chips.get(0).performClick();
        AppHost.waitFor(() -> !busy(book));
        assertEquals(2, list(book).getAdapter().getCount()); // not applied before confirm

        book.findViewById(R.id.teacher_unit_filter_confirm).performClick();
        AppHost.waitFor(() -> !busy(book) && list(book).getAdapter().getCount() == 0);
        assertEquals("初中 英语 人教版 七年级上册 全部", text(book, R.id.student_wrong_main_filter_text));
        assertEquals(View.VISIBLE, book.findViewById(R.id.student_wrong_task_empty_view).getVisibility());
    }

    /**
     * Row 0 is used if its shown texts contain Q7, else row 1, so the list must hold exactly these
     * two questions. The question screen must open on that same position and show "①：-3" on the
     * page. It must also have no option views and hide the submit layout.
     */
    @Test
    public void aTappedQuestionOpensReadOnlyWithItsAnswer() throws Exception {
        StudentWrongPaperActivity book = openBook(AppHost.logIn("student02"));
        ListView list = list(book);
        int position = AppHost.shownTexts(list.getAdapter().getView(0, null, list)).contains(Q7) ? 0 : 1;
        // performItemClick gets the position as its id as well, and a freshly built row view
        // instead of the on-screen child.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(book).getNextStartedActivity();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // Idling the main looper lets the pager create its pages before the tag lookup below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(position, pager(question).getCurrentItem());
        View page = pager(question).findViewWithTag("position_" + position);
        assertTrue(AppHost.shownTexts(page).contains("①：-3"));
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.question_option_layout)).getChildCount());
        assertEquals(View.GONE, question.findViewById(R.id.question_answer_submit_layout).getVisibility());
    }

    /**
     * Answering the fix paper wrong must lift the shown count to 做错 2 次, with no row left at 做错 1
     * 次. A strengthen paper must then have a name ending in a space plus the strengthen label,
     * show some text, and contain neither Q4 nor Q7.
     */
    @Test
    public void aFixAnsweredWrongCountsAgainAndStrengthenTakesOtherQuestions() throws Exception {
        StudentWrongPaperActivity book = openBook(AppHost.logIn("student02"));
        QuestionActivity paper = practise(book, R.id.student_wrong_button_fix);
        answerAndSubmit(paper, false);
        leave(paper, book);
        assertTrue(rows(book).contains("做错 2 次"));
        assertFalse(rows(book).contains("做错 1 次"));

        paper = practise(book, R.id.student_wrong_button_strengthen);
        assertTrue(paper.getIntent().getStringExtra("KEY_PAPER_NAME").endsWith(" " + book.getString(R.string.student_wrong_button_strengthen)));
        // Each page's texts are appended as List.toString, which is enough for the contains checks
        // at the end.
        StringBuilder stems = new StringBuilder();
        for (int i = 0; i < pager(paper).getAdapter().getCount(); i++) {
            // Pages are selected and idled one at a time, because a ViewPager only keeps views for
            // pages near the current item.
            pager(paper).setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            stems.append(AppHost.shownTexts(pager(paper).findViewWithTag("position_" + i)));
        }
        assertTrue(stems.length() > 0);
        assertFalse(stems.toString().contains(Q4) || stems.toString().contains(Q7));
    }

    /**
     * Opens the book from the statistics tab's wrong-question entry. The book counts as ready once
     * loading has ended and the list has at least one row.
     */
    private static StudentWrongPaperActivity openBook(final MainActivity main) throws Exception {
        main.findViewById(R.id.btm_statistics_text).performClick();
        main.findViewById(R.id.teacher_wrong_question).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final StudentWrongPaperActivity book = Robolectric.buildActivity(StudentWrongPaperActivity.class, intent).setup().get();
        AppHost.waitFor(() -> !busy(book) && list(book).getAdapter() != null && list(book).getAdapter().getCount() > 0);
        return book;
    }

    /** Ticks or unticks a unit in the unit panel and confirms it. */
    private static void tickUnit(final StudentWrongPaperActivity book, int position) throws Exception {
        // Opens the unit panel, clicks the select area of a freshly built row at position,
        // confirms, and waits for loading to end. The first test calls it twice on row 0 and
        // expects the full list back after the second call.
        book.findViewById(R.id.student_wrong_filter_text).performClick();
        ListView units = (ListView) book.findViewById(R.id.student_wrong_unit_listview);
        units.getAdapter().getView(position, null, units).findViewById(R.id.unit_select_layout).performClick();
        book.findViewById(R.id.student_wrong_unit_confirm).performClick();
        AppHost.waitFor(() -> !busy(book));
    }

    /**
     * Waits with peek until the button has started an activity, then consumes that Intent and
     * idles so the pager's pages exist.
     */
    private static QuestionActivity practise(final StudentWrongPaperActivity book, int button) throws Exception {
        book.findViewById(button).performClick();
        AppHost.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent intent = shadowOf(book).getNextStartedActivity();
        QuestionActivity paper = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return paper;
    }

    /** Chooses the right (or a wrong) option, types the right (or a wrong) blank, then submits from the answer sheet. */
    private static void answerAndSubmit(final QuestionActivity paper, boolean right) throws Exception {
        // For each page, the test selects it and idles so its views exist. A child tagged
        // BeanPaper.Options is clicked, and ends the page, once its is_correct equals right. A
        // child tagged BeanPaper.Options_adv gets its EditText set to its standard answer, or to
        // "3" when right is false. Children with any other tag are skipped.
        ViewPager pager = pager(paper);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup options = (ViewGroup) pager.findViewWithTag("position_" + i).findViewById(R.id.question_option_layout);
            for (int k = 0; k < options.getChildCount(); k++) {
                Object tag = options.getChildAt(k).getTag();
                if (tag instanceof BeanPaper.Options && ((BeanPaper.Options) tag).getIs_correct() == right) {
                    options.getChildAt(k).performClick();
                    break;
                } else if (tag instanceof BeanPaper.Options_adv) {
                    String blank = right ? ((BeanPaper.Options_adv) tag).getAnswer_standard() : "3";
                    ((EditText) options.getChildAt(k).findViewById(R.id.question_option_adv_content)).setText(blank);
                }
            }
        }
        // Opens the answer sheet; the submit button is on that sheet.
        paper.findViewById(R.id.question_title_paper).performClick();
        paper.findViewById(R.id.question_answer_submit).performClick();
        // No new screen follows submit. The wait holds once loading ends and the title clock shows
        // question_answer_title.
        AppHost.waitFor(() -> !busy(paper) && ((TextView) paper.findViewById(R.id.question_title_clock)).getText()
                .toString().equals(paper.getString(R.string.question_answer_title)));
    }

    /** Closes the answer sheet and the paper, and hands the paper's result back to the book. */
    private static void leave(QuestionActivity paper, final StudentWrongPaperActivity book) throws Exception {
        // Backs out of the answer sheet first, then out of the paper, which must then be
        // finishing. Its result goes to the book under the Intent that started the paper.
        paper.findViewById(R.id.question_answer_title_back).performClick();
        paper.findViewById(R.id.question_title_back).performClick();
        assertTrue(paper.isFinishing());
        ShadowActivity shadow = shadowOf(paper);
        shadowOf(book).receiveResult(paper.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppHost.waitFor(() -> !busy(book));
    }

    /**
     * Gathers every row's shown texts into one list, building each row fresh from the adapter.
     * Tests use it to check which stems and wrong counts the book shows.
     */
    private static List<String> rows(StudentWrongPaperActivity book) {
        ListView list = list(book);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppHost.shownTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static ListView list(StudentWrongPaperActivity book) {
        return (ListView) book.findViewById(R.id.student_wrong_listview);
    }

    private static ViewPager pager(QuestionActivity paper) {
        return (ViewPager) paper.findViewById(R.id.question_viewpager);
    }

    private static boolean busy(Activity activity) {
        return activity.findViewById(R.id.layout_progress).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The first row's question_review_webview must be GONE. Reopening the book must leave the
     * number of live Volley NetworkDispatcher threads unchanged, so the second open adds no
     * dispatchers.
     */
    @Test
    public void aRowWithoutATableKeepsNoWebViewSpaceAndReopeningTheBookStartsNoNewVolleyThreads() throws Exception {
        MainActivity main = AppHost.logIn("student02");
        ListView list = list(openBook(main));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.question_review_webview).getVisibility());
        long dispatchers = dispatchers();
        openBook(main);
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // NetworkDispatcher extends Thread, so this counts the live dispatcher threads of every
        // running Volley request queue in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * StudentWrongPaperActivity.start with 初中 and 英语 must open the book with its main filter label
     * showing that period and subject. The remaining parts are the same as in
     * aConfirmedFilterNarrowsTheBook.
     */
    @Test
    public void theBookOpensOnThePeriodAndSubjectItIsGiven() throws Exception {
        MainActivity main = AppHost.logIn("student02");
        StudentWrongPaperActivity.start(main, 0, "初中", "英语");
        final StudentWrongPaperActivity book = Robolectric.buildActivity(StudentWrongPaperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> !busy(book) && list(book).getAdapter() != null);
        assertEquals("初中 英语 人教版 七年级上册 全部", text(book, R.id.student_wrong_main_filter_text));
    }

    /**
     * The server is stopped before the book's first load. Once that load's progress layout is
     * hidden, a new server starts and the user logs in again against it. A single pull-down
     * refresh must then load both rows.
     */
    @Test
    public void aPullAfterAFailedStartLoadsTheBook() throws Exception {
        MainActivity main = AppHost.logIn("student02");
        server.stop();
        main.findViewById(R.id.btm_statistics_text).performClick();
        main.findViewById(R.id.teacher_wrong_question).performClick();
        final StudentWrongPaperActivity book = Robolectric.buildActivity(StudentWrongPaperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> !busy(book));
        // The new instance goes into the field so that @After stops it.
        server = AppHost.startServer(0);
        AppHost.logIn("student02");
        AppHost.pullDown(book.findViewById(R.id.student_wrong_refresh_view));
        AppHost.waitFor(() -> !busy(book) && list(book).getAdapter() != null && list(book).getAdapter().getCount() == 2);
    }
}
