/*
 * Shows a student's wrong-question list with pull-to-refresh paging, lets the student narrow it by
 * a filter panel and a unit panel, and builds fix or strengthen practice papers from the current
 * filter. Loading is a chain of requests: requestPaperFrame fetches a paper frame, bindPaper
 * attaches an empty question list to it, requestFilter reads the server's filter groups into
 * wrongFilter, requestUnits selects every unit, and requestQuestions loads page 1. wrongFilter,
 * mainFilter, teacherFilter and the serialized filterJson are shared by all these callbacks, so
 * each step reads what the one before it stored. Every request shows the progress layout and hides
 * it again in both callbacks.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.pep.evaluation.R;
import com.talverio.adapter.TeacherUnitAdapter;
import com.talverio.adapter.TeacherUnitAdapter.FilterUnitItem;
import com.talverio.adapter.StudentWrongQuestionAdapter;
import com.talverio.bean.BeanPaging;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonPaperItems22;
import com.talverio.bean.JsonStudentWrFilter;
import com.talverio.bean.JsonStudentWrongFilter;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.JsonTeacherFilterUnit;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.TaskPaper;
import com.talverio.bean.TaskPaperFrame;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.NetworkUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.PaperHolder;
import com.talverio.util.PaperUtils;
import com.talverio.util.SelectionListHelper;
import com.talverio.util.TeacherFilterViews;
import com.talverio.util.ViewUtils;
import com.talverio.net.HttpCallback;
import com.talverio.net.ApiRequests;
import com.talverio.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit panel confirm, filter panel confirm, pull-to-refresh and a submitted result from
 * QuestionActivity each lead back to requestQuestions with the filterJson current at that moment.
 */
public class StudentWrongPaperActivity extends BaseActivity {

    private PullToRefreshLayout refreshLayout;
    private PullableListView questionListView;
    private StudentWrongQuestionAdapter questionAdapter;
    /**
     * Null until bindPaper succeeds. After that, every load changes this same list in place, so
     * the adapter and the frame paper keep the instance that bindPaper handed them.
     */
    private List<BeanPaper.Question> questions;
    private ListView unitListView;
    private TeacherUnitAdapter unitAdapter;
    private List<FilterUnitItem> unitItems;
    /**
     * Request body for the unit, question-list and paper-creation calls. Its period, subject,
     * edition, term, category, units and paper_type fields are set step by step as the chain runs.
     */
    private JsonStudentWrongFilter wrongFilter;
    /**
     * Working copy edited in the filter panel. Each showTeacherFilter call reparses it from JSON,
     * and the panel's confirm copies it into mainFilter.
     */
    private JsonStudentWrFilter teacherFilter;
    /**
     * Last filter response accepted with requestUnit set to true, or the copy confirmed from the
     * panel. It feeds the title-bar filter text and the key given to created papers.
     */
    private JsonStudentWrFilter mainFilter;
    /**
     * Paging info from the last non-empty question response. The load-more handler uses it to pick
     * the next page.
     */
    private BeanPaging paging;
    private BeanPaper paper;
    /**
     * Latest serialized parameters. requestQuestions always sends this field, so it must be
     * rewritten whenever wrongFilter changes.
     */
    private String filterJson;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_wrong_paper_student);
    }

    /**
     * Sets the status bar color itself and returns true, which tells the base class to skip its
     * own status bar handling.
     */
    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.student_wrong_refresh_view);
        questionListView = (PullableListView) findViewById(R.id.student_wrong_listview);
        unitListView = (ListView) findViewById(R.id.student_wrong_unit_listview);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new PullRefreshHandler());
        questionListView.setOnItemClickListener(itemClickListener);
        unitListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        ViewUtils.setVisible(this, R.id.title_layout, true);
        titleMainText.setText(R.string.student_wrong_title);
        titleLeftText.setVisibility(View.VISIBLE);

        unitItems = new ArrayList<>();
        unitAdapter = new TeacherUnitAdapter(this, unitItems, unitCheckListener);
        unitAdapter.setMultiSelect(true);
        unitListView.setAdapter(unitAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            String period = intent.getStringExtra("KEY_WRONG_QUES_PERIOD");
            String subject = intent.getStringExtra("KEY_WRONG_QUES_SUBJECT");

            wrongFilter = new JsonStudentWrongFilter();
            wrongFilter.setSid(0);
            wrongFilter.setSource(getString(R.string.student_wrong_question_filter_key));
            // The first filter request starts on the caller's period and subject
            wrongFilter.setPeriod(period);
            wrongFilter.setSubject(subject);
            filterJson = new Gson().toJson(wrongFilter);

            requestPaperFrame();
        }
    }

    @Override
    protected void onSuccess(int requestId, ResponseBean obj) {

    }

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void onError(int requestId, ResponseBean responseBean) {

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        if (ViewUtils.isVisible(this, R.id.student_wrong_unit_layout)) {
            ViewUtils.setVisible(this, R.id.student_wrong_unit_layout, false);
        } else if (ViewUtils.isVisible(this, R.id.layout_teacher_unit_filter)) {
            if (!ViewUtils.isVisible(this, R.id.layout_progress)) {
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, false);
                showTeacherFilter(mainFilter, new Gson().toJson(mainFilter));
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    boolean isWrSubmit = data.getBooleanExtra("KEY_WRONG_SUBMIT", false);
                    if (isWrSubmit) {
                        requestQuestions(1);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                onBackPressed();
                break;
            case R.id.student_wrong_button_fix:
                // Paper type 1 is fix and 2 is strengthen. The value stays in wrongFilter and
                // filterJson, so later question-list requests also carry the last paper_type
                // chosen.
                wrongFilter.setPaper_type(1);
                filterJson = new Gson().toJson(wrongFilter);
                createPaper(filterJson, getFilterKey(R.string.student_wrong_button_fix));
                break;
            case R.id.student_wrong_button_strengthen:
                wrongFilter.setPaper_type(2);
                filterJson = new Gson().toJson(wrongFilter);
                createPaper(filterJson, getFilterKey(R.string.student_wrong_button_strengthen));
                break;
            case R.id.student_wrong_main_filter_text:
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, true);
                break;
            case R.id.layout_teacher_unit_filter:
                onBackPressed();
                break;
            case R.id.teacher_unit_filter_confirm:
                // Adopts the panel's working filter as the main one and requests it with
                // requestUnit set to true. This reruns the whole units-then-questions chain. The
                // panel closes even when teacherFilter is null.
                if (teacherFilter != null) {
                    mainFilter = teacherFilter;
                    filterJson = PaperFormatUtils.toWrFilterJson(mainFilter);
                    requestFilter(filterJson, true);
                }
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, false);
                break;
            case R.id.student_wrong_filter_text:
                ViewUtils.setVisible(this, R.id.student_wrong_unit_layout, true);
                break;
            case R.id.student_wrong_unit_layout:
                onBackPressed();
                break;
            case R.id.student_wrong_unit_confirm:
                // Applies the unit panel's selection. See applyUnitSelection.
                applyUnitSelection();
                break;
            default:
                break;
        }
    }

    private String getFilterKey(int id) {
        // Joins the confirmed filter's selected names with no separator, then adds a space and the
        // button label. QuestionActivity receives the result as the paper's filter key.
        return PaperFormatUtils.joinWrFilters(mainFilter, "") + " " + getString(id);
    }

    private void applyUnitSelection() {
        // Collects the ids of the selected unit items in list order. For example, if only the
        // second and fourth items are selected, ids holds just those two ids.
        List<Integer> ids = new ArrayList<>();
        for (FilterUnitItem unit : unitItems) {
            if (unit.getSelected()) {
                ids.add(unit.getId());
            }
        }

        // With nothing selected, a toast appears and the panel stays open. wrongFilter keeps its
        // previous units.
        if (ids.isEmpty()) {
            showToast(R.string.student_wrong_unit_unselected);
        } else {
            if (wrongFilter.getUnits() != null && !wrongFilter.getUnits().isEmpty()) {
                wrongFilter.getUnits().clear();
            }
            // The old unit list is emptied first and then replaced by ids. filterJson is
            // reserialized so that the page-1 reload sends the new units.
            wrongFilter.setUnits(ids);
            filterJson = new Gson().toJson(wrongFilter);
            ViewUtils.setVisible(this, R.id.student_wrong_unit_layout, false);
            requestQuestions(1);
        }
    }

    private void showMainFilter(JsonStudentWrFilter filter) {
        if (filter != null) {
            // Writes the selected filter names, joined by spaces, into the title-bar filter text.
            ViewUtils.setText(this, R.id.student_wrong_main_filter_text, PaperFormatUtils.joinWrFilters(filter, " "));
        }
    }

    private void showTeacherFilter(JsonStudentWrFilter filter, String json) {
        if (filter != null) {
            LinearLayout filterLayout = (LinearLayout) findViewById(R.id.teacher_unit_filter_layout);

            // Replaces teacherFilter with a fresh parse of the given JSON, so the panel always
            // starts from the filter it was rebuilt from.
            teacherFilter = JsonStudentWrFilter.parse(json);

            // Creates the filter chips for each group. Type 12 here must match the case in
            // filterClickListener, which reads that type back from each chip's tag.
            TeacherFilterViews.populateFilterGroups(
                    this, filterLayout, filter.getRet_map(), filterClickListener, 12);
        }
    }

    private BeanPaper.Items3 findFirstItem(BeanPaper paper) {
        // Walks the first branch of the paper tree, Items1 to Items2 to Items3, always taking
        // index 0. It returns null as soon as any level is null or empty.
        if (paper.getItems() == null || paper.getItems().isEmpty()) {
            return null;
        }

        final BeanPaper.Items1 firstItems = paper.getItems().get(0);
        if (firstItems == null || firstItems.getItems() == null || firstItems.getItems().isEmpty()) {
            return null;
        }
        final BeanPaper.Items2 theSecondItem = firstItems.getItems().get(0);

        if (theSecondItem == null || theSecondItem.getItems() == null ||
                theSecondItem.getItems().isEmpty()) {
            return null;
        }
        return theSecondItem.getItems().get(0);
    }

    private boolean bindPaper(BeanPaper beanPaper) {
        // The frame paper is kept even when binding fails. A list item click later hands this
        // paper to QuestionActivity.
        paper = beanPaper;

        final BeanPaper.Items3 firstItem = findFirstItem(paper);

        // Gives a new empty question list to the first Items3 node and to a new adapter. Questions
        // loaded later appear on screen and inside the stored paper through this one list. If no
        // first Items3 exists, the method returns false and the load chain stops, leaving
        // questions and questionAdapter null.
        if (firstItem != null) {
            questions = new ArrayList<>();
            firstItem.setItems(questions);
            questionAdapter = new StudentWrongQuestionAdapter(this, null, questions);
            questionListView.setAdapter(questionAdapter);

            return true;
        }
        return false;
    }

    private void requestPaperFrame() {
        setProgressVisible(true);

        // Request carrying only the session, for the paper frame that the wrong questions get
        // attached to.
        final RequestParams params = ApiRequests.seniorPaperFrameParams(getSession());

        requestManager.request(ApiRequests.teacherSeniorPaperFrameUrl, params,
                new HttpCallback() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        setProgressVisible(false);
                        super.onFailure(t, strMsg);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        setProgressVisible(false);
                        super.onSuccess(responseInfo);
                        TaskPaperFrame taskPaper = TaskPaperFrame.parseTaskPaper(responseInfo);

                        if (JsonUtil.checkResponse(StudentWrongPaperActivity.this, taskPaper)) {
                            if (taskPaper.getBeanPaper() != null && bindPaper(taskPaper.getBeanPaper())) {
                                // Continues to the filter step only when the frame has a first
                                // Items3 node. requestQuestions relies on the list and adapter
                                // that bindPaper creates.
                                requestFilter(filterJson, true);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the filter groups for the given parameters. With requestUnit set to true, the
     * response becomes the main filter and starts the units step. With false, it only redraws the
     * filter panel, which is the case for chip taps.
     */
    private void requestFilter(String paramsJson, boolean requestUnit) {
        setProgressVisible(true);

        final RequestParams params = ApiRequests.studentWrongFilterParams(getSession(), paramsJson);
        requestManager.request(ApiRequests.studentWrongQuestionListFilterUrl, params,
                new HttpCallback() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        setProgressVisible(false);
                        super.onFailure(t, strMsg);
                        showToast(R.string.err_network_data_fail);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        setProgressVisible(false);
                        super.onSuccess(responseInfo);

                        JsonStudentWrFilter filter = JsonStudentWrFilter.parse(responseInfo);
                        if (JsonUtil.checkResponse(StudentWrongPaperActivity.this, filter)) {
                            if (requestUnit) {
                                mainFilter = filter;
                                // Copies the selected value of each of the five filter groups into
                                // wrongFilter. These fields are then reserialized into the
                                // filterJson field for the question requests.
                                wrongFilter.setPeriod(PaperFormatUtils.getSelectedWrFilter(mainFilter,
                                        "period"));
                                wrongFilter.setSubject(PaperFormatUtils.getSelectedWrFilter(mainFilter,
                                        "subject"));
                                wrongFilter.setEdition(PaperFormatUtils.getSelectedWrFilter(mainFilter,
                                        "edition"));
                                wrongFilter.setTerm(PaperFormatUtils.getSelectedWrFilter(mainFilter,
                                        "term"));
                                wrongFilter.setCategory(PaperFormatUtils.getSelectedWrFilter(mainFilter,
                                        "category"));
                                filterJson = new Gson().toJson(wrongFilter);

                                showMainFilter(filter);
                                // The units request gets the filter-only JSON built from the
                                // response, not wrongFilter's JSON. An empty result hides the
                                // function area and shows the empty view, so no units or questions
                                // are requested.
                                final String unitParamsJson = PaperFormatUtils.toWrFilterJson(filter);
                                if (TextUtils.isEmpty(unitParamsJson)) {
                                    // No filter selected: hide the functions and show the empty view.
                                    ViewUtils.setVisible(StudentWrongPaperActivity.this, R.id.student_wrong_func_layout, false);
                                    ViewUtils.setVisible(StudentWrongPaperActivity.this, R.id.student_wrong_task_empty_view, true);
                                } else {
                                    ViewUtils.setVisible(StudentWrongPaperActivity.this, R.id.student_wrong_func_layout, true);
                                    ViewUtils.setVisible(StudentWrongPaperActivity.this, R.id.student_wrong_btm_layout, true);
                                    requestUnits(unitParamsJson);
                                }
                            }

                            // Runs for both values of requestUnit, so the panel and teacherFilter
                            // always show the latest filter response.
                            showTeacherFilter(filter, new Gson().toJson(filter));
                        }
                    }
                });
    }

    private void requestUnits(String paramsJson) {
        setProgressVisible(true);

        final RequestParams params = ApiRequests.studentWrongUnitParams(getSession(), paramsJson);
        requestManager.request(ApiRequests.studentWrongQuestionListFilterUnitUrl, params,
                new HttpCallback() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        setProgressVisible(false);
                        super.onFailure(t, strMsg);
                        showToast(R.string.err_network_data_fail);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        setProgressVisible(false);
                        super.onSuccess(responseInfo);

                        JsonTeacherFilterUnit unit = JsonTeacherFilterUnit.parse(responseInfo);
                        if (JsonUtil.checkResponse(StudentWrongPaperActivity.this, unit)) {
                            // The unit list is cleared on every valid response. An empty unit
                            // response leaves the panel empty, keeps wrongFilter's old units, and
                            // still loads page 1.
                            if (!unitItems.isEmpty()) {
                                unitItems.clear();
                            }
                            List<FilterUnitItem> units = SelectionListHelper.buildUnitList(unit);
                            if (units != null && !units.isEmpty()) {
                                unitItems.addAll(units);
                                // Makes sure wrongFilter has an empty units list before
                                // selectAllUnits adds to it. That method assumes the list is
                                // non-null.
                                if (wrongFilter.getUnits() == null) {
                                    wrongFilter.setUnits(new ArrayList<Integer>());
                                } else if (!wrongFilter.getUnits().isEmpty()) {
                                    wrongFilter.getUnits().clear();
                                }
                                selectAllUnits(true);
                                // Reserializes the filter now that it holds every unit id, so the
                                // following page-1 request covers all units.
                                filterJson = new Gson().toJson(wrongFilter);
                            }
                            unitAdapter.notifyDataSetChanged();

                            requestQuestions(1);
                        }
                    }
                });
    }

    /**
     * Marks unit items as selected and appends their ids to wrongFilter's units. It requires that
     * list to be non-null. Passing true handles every item. Passing false stops after the first,
     * so with three units only the first is selected and added.
     */
    private void selectAllUnits(boolean requestAll) {
        for (FilterUnitItem unit : unitItems) {
            unit.setSelected(true);
            wrongFilter.getUnits().add(unit.getId());
            if (!requestAll) {
                break;
            }
        }
    }

    /**
     * Loads one page of 10 questions using the current filterJson. Page 1 replaces the list, while
     * later pages append to it. It needs questions and questionAdapter, which bindPaper creates.
     */
    private void requestQuestions(final int page) {
        ViewUtils.setVisible(this, R.id.student_wrong_task_empty_view, false);
        setProgressVisible(true);

        final RequestParams params = ApiRequests.studentWrongQuestionsParams(getSession(), filterJson, page, 10);
        requestManager.request(ApiRequests.studentWrongQuestionList22Url, params,
                new HttpCallback() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        setProgressVisible(false);
                        super.onFailure(t, strMsg);
                        if (page == 1) {
                            refreshLayout.refreshFinish(1);
                        } else {
                            refreshLayout.loadMoreFinish(1);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        setProgressVisible(false);
                        super.onSuccess(responseInfo);

                        JsonPaperItems22 json = JsonPaperItems22.parse(responseInfo);
                        if (JsonUtil.checkResponse(StudentWrongPaperActivity.this, json)) {
                            if (json.getItemsInfo() != null &&
                                    json.getItemsInfo().getItems() != null &&
                                    !json.getItemsInfo().getItems().isEmpty()) {
                                final List<BeanPaper.Question> moreQuestions = new ArrayList<>();
                                // Flattens each Items3 node's questions into one list, keeping
                                // node order and skipping empty nodes. Before copying, each node's
                                // questions get missing titles filled from the node's full name.
                                for (BeanPaper.Items3 item : json.getItemsInfo().getItems()) {
                                    if (item.getItems() != null && !item.getItems().isEmpty()) {
                                        NetworkUtils.fillMissingTitle3rd(
                                                item.getItems(), PaperUtils.getItemFullName(item));
                                        moreQuestions.addAll(item.getItems());
                                    }
                                }
                                // The list is cleared only after a new page-1 result has arrived,
                                // so a failed reload leaves the old questions on screen.
                                if (page == 1 && !questions.isEmpty()) {
                                    questions.clear();
                                }
                                questions.addAll(moreQuestions);
                                questionAdapter.notifyDataSetChanged();
                                // Paging is updated only from a non-empty response. An empty later
                                // page keeps the old paging and leaves the list unchanged.
                                paging = json.getItemsInfo().getPaging();
                            } else {
                                // An empty page 1 clears the list and shows the empty view. An
                                // empty later page only refreshes the adapter.
                                if (page == 1) {
                                    if (!questions.isEmpty()) {
                                        questions.clear();
                                    }
                                    ViewUtils.setVisible(StudentWrongPaperActivity.this, R.id.student_wrong_task_empty_view, true);
                                }
                                questionAdapter.notifyDataSetChanged();
                            }

                            // Page 1 ends with the layout's refreshFinish and later pages with its
                            // loadMoreFinish. Both receive 0 after a valid response and 1 after an
                            // invalid one or a network failure.
                            if (page == 1) {
                                refreshLayout.refreshFinish(0);
                            } else {
                                refreshLayout.loadMoreFinish(0);
                            }
                        } else {
                            if (page == 1) {
                                refreshLayout.refreshFinish(1);
                            } else {
                                refreshLayout.loadMoreFinish(1);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to build a practice paper from the given filter JSON. The first returned
     * paper is stored in PaperHolder, and QuestionActivity opens with request code 1, which
     * onActivityResult watches for.
     */
    private void createPaper(String paramsJson, String filterKey) {
        setProgressVisible(true);

        final RequestParams params = ApiRequests.createStudentWrongPaperParams(getSession(), paramsJson);

        requestManager.request(ApiRequests.createStudentWrongQuestionPaperUrl, params,
                new HttpCallback() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        setProgressVisible(false);
                        super.onFailure(t, strMsg);
                        showToast(R.string.err_network_data_fail);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        setProgressVisible(false);
                        super.onSuccess(responseInfo);

                        TaskPaper json = TaskPaper.parseTaskPaper(responseInfo);
                        if (JsonUtil.checkResponse(StudentWrongPaperActivity.this, json)) {
                            if (json.getBeanPapers() != null && !json.getBeanPapers().isEmpty()) {
                                PaperHolder.setPaper(json.getBeanPapers().get(0));
                                QuestionActivity.startForWrongPaper(StudentWrongPaperActivity.this, 1, true, filterKey);
                            } else {
                                showToast(R.string.student_wrong_create_paper_empty);
                            }
                        }
                    }
                });
    }

    private class PullRefreshHandler implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.refreshFinish(0);

            if (questionAdapter != null && questions != null && !questions.isEmpty()) {
                questions.clear();
                questionAdapter.notifyDataSetChanged();
            }
            ViewUtils.setVisible(StudentWrongPaperActivity.this, R.id.student_wrong_task_empty_view, false);

            // Without a bound frame (its request failed) the refresh loads the frame first,
            // which then loads the questions
            if (questions != null) {
                requestQuestions(1);
            } else {
                requestPaperFrame();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            if (paging != null && paging.getPage_index() < paging.getTotal_pages()) {
                requestQuestions(paging.getPage_index() + 1);
            } else {
                pullToRefreshLayout.loadMoreFinish(2);
            }
        }

    }

    /**
     * Toggles the selected state of the tapped unit. When the adapter reports that the unit's
     * level is a root level, the new state is copied to the items under that unit's id. The
     * request filter is not touched until the panel's confirm runs applyUnitSelection.
     */
    private TeacherUnitAdapter.UnitItemClickListener unitCheckListener =
            new TeacherUnitAdapter.UnitItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    final FilterUnitItem unit = AppUtils.getItemOrNull(unitItems, position);
                    if (unit != null) {
                        boolean willSelect = !unit.getSelected();
                        unit.setSelected(willSelect);

                        if (unitAdapter.isRootLevel(unit.getLevel())) {
                            SelectionListHelper.setChildrenSelected(unitItems, unit.getId(), willSelect);
                        }

                        unitAdapter.notifyDataSetChanged();
                    }
                }
            };

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (parent.getId()) {
                        case R.id.student_wrong_listview:
                            // Opens QuestionActivity on the tapped position. The shared frame
                            // paper holds the loaded questions under its first node. Request code
                            // 0 is not handled in onActivityResult, so returning does not reload
                            // the list.
                            BeanPaper.Question question = AppUtils.getItemOrNull(questions, position);
                            if (question != null && paper != null) {
                                PaperHolder.setPaper(paper);

                                QuestionActivity.startForPaper(StudentWrongPaperActivity.this,
                                        0,
                                        true, position, false, false,
                                        getString(R.string.student_wrong_title));
                            }
                            break;
                        case R.id.student_wrong_unit_listview:
                            final FilterUnitItem unitItem = AppUtils.getItemOrNull(unitItems, position);
                            if (unitItem != null) {
                                // For root-level items, toggles the checked state, then shows or
                                // hides every item whose level equals this item's id. For example,
                                // when an unchecked item with id 5 is tapped, it becomes checked
                                // and the items with level 5 become visible.
                                if (unitAdapter.isRootLevel(unitItem.getLevel())) {
                                    final boolean originState = unitItem.isChecked();
                                    unitItem.setChecked(!originState);

                                    for (FilterUnitItem unit : unitItems) {
                                        if (unit.getLevel() == unitItem.getId()) {
                                            unit.setVisible(!originState);
                                        }
                                    }
                                }

                                // Recomputes the unit states across the whole list after any tap,
                                // including taps that changed nothing above.
                                SelectionListHelper.updateUnitStates(unitItems);

                                unitAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            };

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The filter type and group key come from view tags that populateFilterGroups sets.
            // The chip's label text is matched against item names.
            int filterType = (int) v.getTag(R.id.tag_quick_filter);
            String keyStr = (String) v.getTag(R.id.tag_unit_key_str);
            String filterValue = ((TextView) v).getText().toString();

            switch (filterType) {
                case 12:
                    if (teacherFilter != null && teacherFilter.getRet_map() != null && !teacherFilter.getRet_map().isEmpty()) {
                        // Only the group whose key matches is changed. In it, exactly the item
                        // whose name equals the tapped label becomes selected, and every other
                        // item is deselected, so each group keeps a single choice.
                        for (JsonTeacherFilter.Group filterGroup : teacherFilter.getRet_map()) {
                            if (keyStr.equals(filterGroup.getKey_str())) {
                                if (filterGroup.getItems() != null && !filterGroup.getItems().isEmpty()) {
                                    for (JsonTeacherFilter.Items item : filterGroup.getItems()) {
                                        item.setSelected(filterValue.equals(item.getName()));
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Sends the edited working filter with requestUnit set to false. The panel is
                    // then rebuilt from the server's answer, for example so that dependent groups
                    // can change, while mainFilter and the list stay as they were until confirm.
                    requestFilter(PaperFormatUtils.toWrFilterJson(teacherFilter), false);
                    break;
            }
        }
    };

    /**
     * Passes period and subject as extras and starts the screen for a result under the caller's
     * request code.
     */
    public static void start(BaseActivity from, int request,
                             String period, String subject) {
        final Intent intent = new Intent(from, StudentWrongPaperActivity.class);
        intent.putExtra("KEY_WRONG_QUES_PERIOD", period);
        intent.putExtra("KEY_WRONG_QUES_SUBJECT", subject);
        from.startActivityForResult(intent, request);
    }

}
