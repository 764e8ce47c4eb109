/*
 * Shows a teacher the wrong questions of a class, page by page, and lets them pick some into a
 * list that is then published as a new paper. Loading runs as a fixed chain. The saved picks are
 * fetched into selectedQuestions first, then the class filter, then a paper frame, then page 1 of
 * questions. Each step starts the next only from its success callback, so the picks and filterJson
 * exist before any questions arrive. The frame's first question group is bound to questionList for
 * browsing, and in a Gson copy to selectedQuestions for the picked set. Each pick or unpick is
 * also saved to the server at once.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.pep.evaluation.R;
import com.talverio.adapter.BaseQuestionReviewAdapter;
import com.talverio.adapter.QuestionReviewAdapter;
import com.talverio.adapter.SeniorTypeAdapter;
import com.talverio.adapter.WrongQuestionAdapter;
import com.talverio.bean.BeanPaging;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonPaperCandidateItems;
import com.talverio.bean.JsonPaperItems22;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.TaskPaperFrame;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.NetworkUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.PaperHolder;
import com.talverio.util.PaperUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.ViewUtils;
import com.talverio.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class TeacherWrongPaperActivity extends BaseActivity {

    private HorizontalListView classListView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView paperListView;
    private ListView selectListView;

    private String rightTitle;
    private String wrongQuestionTitle;

    private TextView titleRightText2;

    /**
     * Class id passed in through launch. The value -1 means none, and then bindFilter keeps the
     * server's class list as it is.
     */
    private int classIdFromIntent = -1;
    private BeanPaging paging;
    /**
     * Paper frame whose first group holds questionList; it is handed to QuestionActivity when a
     * question in the main list is opened.
     */
    private BeanPaper paper;
    /**
     * Separate copy of the frame whose first group is the very selectedQuestions list, so it
     * always reflects the current picks; publish builds its json from it.
     */
    private BeanPaper selectPaper;
    private List<JsonTeacherFilter.Items> classItems;
    /**
     * Picked questions. The same list is used by selectedAdapter, by the first group of
     * selectPaper and by the counter in titleRightText2. It is created in loadData before the
     * first request adds to it.
     */
    private List<BeanPaper.Question> selectedQuestions;
    private JsonTeacherFilter filter;

    /**
     * Filter string built from the selected class items and sent with every question request. When
     * it is empty, no questions are loaded after loadPaper.
     */
    private String filterJson;
    private String className = "";
    /**
     * Questions shown in paperListView. The same list object is the first group's items in paper.
     */
    private ArrayList<BeanPaper.Question> questionList;

    private QuestionReviewAdapter questionAdapter;
    private SeniorTypeAdapter classAdapter;
    private WrongQuestionAdapter selectedAdapter;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_wrong_paper_review);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        // Sets the status bar colour itself before returning true.
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        classListView = (HorizontalListView) findViewById(R.id.senior_class_list);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.teacher_senior_refresh_view);
        paperListView = (PullableListView) findViewById(R.id.teacher_senior_paper_listview);
        selectListView = (ListView) findViewById(R.id.teacher_senior_paper_select_listview);

        // Builds a second right-hand title view in code, right-aligned, vertically centred and
        // with the same text size as titleRightText. It shows the pick count and opens the picked
        // panel. It is only created when titleRightText has a parent.
        RelativeLayout titleParent = (RelativeLayout) titleRightText.getParent();
        if (titleParent != null) {
            titleRightText2 = new TextView(this);
            int rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
            titleRightText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleRightText.getTextSize());
            titleRightText2.setTextColor(getResources().getColor(R.color.title_bg_color));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0, 0, rightMargin, 0);
            titleParent.addView(titleRightText2, params);
        }
    }

    @Override
    protected void initListener() {
        paperListView.setOnItemClickListener(itemClickListener);
        selectListView.setOnItemClickListener(itemClickListener);
        refreshLayout.setOnRefreshListener(new RefreshListener());

        // Opens the picked panel only when there is at least one pick; otherwise it shows a toast.
        titleRightText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedQuestions != null && !selectedQuestions.isEmpty()) {
                    setSelectPanelVisible(true);
                } else {
                    showToast(R.string.senior_select_list_empty);
                }
            }
        });
    }

    /**
     * One listener serves both lists and tells them apart by the parent's view id. The main list
     * opens paper with request code 2, and the picked list opens selectPaper with request code 3,
     * each at the tapped position. The paper is put into PaperHolder before the start call.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.teacher_senior_paper_listview:
                    if (paper != null) {
                        PaperHolder.setPaper(paper);
                        QuestionActivity.startForPaper(TeacherWrongPaperActivity.this, 2, true, position, false, false, wrongQuestionTitle);
                    }
                    break;
                case R.id.teacher_senior_paper_select_listview:
                    if (selectPaper != null) {
                        PaperHolder.setPaper(selectPaper);
                        QuestionActivity.startForPaper(TeacherWrongPaperActivity.this, 3, true, position, true, false, wrongQuestionTitle);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void loadData() {
        // Titles are read here, before updateSelectedCount below builds the counter text from
        // rightTitle.
        rightTitle = getString(R.string.senior_paper_title_right);
        wrongQuestionTitle = getString(R.string.teacher_wrong_question_title);

        titleMainText.setText(R.string.teacher_wrong_question_title);
        titleLeftText.setVisibility(View.VISIBLE);
        // On this first call the counter shows (0), because selectedQuestions is still null.
        updateSelectedCount();

        Intent intent = getIntent();
        if (intent != null) {
            classIdFromIntent = intent.getIntExtra("KEY_CLASS_ID", -1);
            className = intent.getStringExtra("KEY_STR_CLASS_NAME");
        }
        // Must exist before loadSelectedQuestions runs, because its callback adds the saved picks to
        // this list.
        selectedQuestions = new ArrayList<>();
        loadSelectedQuestions();
    }


    @Override
    protected void onSuccess(int what, ResponseBean bean) {

    }

    @Override
    protected void onError(int what, ResponseBean bean) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes the picked panel if it is open, and only leaves the screen when the
        // panel is already closed.
        if (ViewUtils.isVisible(this, R.id.teacher_senior_paper_select_list_layout)) {
            setSelectPanelVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 2 and 3 come from QuestionActivity, started from the main list and the picked
        // list; code 1 comes from TeacherPublishActivity in publish. A confirmed return from the
        // main list publishes only when something is picked, and one from the picked list
        // publishes directly. A confirmed publish closes this screen with RESULT_OK.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    publish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (selectedQuestions == null || selectedQuestions.isEmpty()) {
                        showToast(R.string.senior_select_list_empty);
                        return;
                    }
                    publish();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    finishWithResult();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void finishWithResult() {
        // Hands the caller its own starting intent back as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Implements the pull layout's two callbacks. onRefresh empties the shown list, hides the empty
     * view and reloads from page 1. onLoadMore loads the page after paging's current one.
     */
    private class RefreshListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Reports 0 to the layout at once, before the reload has finished.
            pullToRefreshLayout.refreshFinish(0);
            if (questionAdapter != null && questionList != null && !questionList.isEmpty()) {
                questionList.clear();
                questionAdapter.notifyDataSetChanged();
            }
            ViewUtils.setVisible(TeacherWrongPaperActivity.this, R.id.teacher_wrong_task_empty_view, false);
            loadQuestions(filterJson, 1);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Example: page_index 2 of total_pages 3 requests page 3. page_index 3 of 3, or no
            // paging yet, sends loadMoreFinish(2) and makes no request.
            if (paging == null || paging.getPage_index() >= paging.getTotal_pages()) {
                pullToRefreshLayout.loadMoreFinish(2);
            } else {
                loadQuestions(filterJson, paging.getPage_index() + 1);
            }

        }
    }

    /**
     * Finds the main-list question by id, not by list equality, and clears its check mark. Only
     * the first match changes, and nothing happens when questionList is null or empty.
     */
    private void deselectQuestion(BeanPaper.Question selectQuestion) {
        if (questionList != null && !questionList.isEmpty()) {
            for (BeanPaper.Question question : questionList) {
                if (question.getId() == selectQuestion.getId()) {
                    question.setIs_selected(false);
                    questionAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void setSelectPanelVisible(boolean visible) {
        if (visible) {
            titleRightText2.setVisibility(View.GONE);
            ViewUtils.setVisible(TeacherWrongPaperActivity.this, R.id.teacher_senior_paper_select_list_layout, true);
        } else {
            titleRightText2.setVisibility(View.VISIBLE);
            ViewUtils.setVisible(TeacherWrongPaperActivity.this, R.id.teacher_senior_paper_select_list_layout, false);
        }
    }

    /**
     * Keeps selectedQuestions and the server in step after one toggle. Picking a question not yet
     * in the list adds it and sends flag 1. Unpicking a listed one removes it and sends flag 0. A
     * repeat pick, or an unpick of an absent question, leaves updateJson empty, so no request is
     * sent; the picked list and the counter are still redrawn.
     */
    private void updateSelection(BeanPaper.Question selectQuestion, boolean select) {
        String updateJson = "";
        if (isQuestionSelected(selectQuestion)) {
            if (!select) {
                selectedQuestions.remove(selectQuestion);
                updateJson = PaperFormatUtils.buildCandidateJson(selectQuestion.getId(), 0);
            }
        } else {
            if (select) {
                selectedQuestions.add(selectQuestion);
                updateJson = PaperFormatUtils.buildCandidateJson(selectQuestion.getId(), 1);
            }
        }
        selectedAdapter.notifyDataSetChanged();
        // Refreshes the counter text to the new pick count.
        updateSelectedCount();

        if (!TextUtils.isEmpty(updateJson)) {
            saveSelection(updateJson);
        }
    }

    private boolean isQuestionSelected(BeanPaper.Question question) {
        if (selectedQuestions != null && !selectedQuestions.isEmpty()) {
            // Uses contains, so membership follows Question's equals rather than the id comparison
            // used in deselectQuestion.
            return selectedQuestions.contains(question);
        } else {
            return false;
        }
    }

    /**
     * Marks each newly loaded question as picked when it is already in selectedQuestions, so check
     * marks survive paging and refreshes.
     */
    private void syncSelectedState(List<BeanPaper.Question> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (BeanPaper.Question question : list) {
            question.setIs_selected(isQuestionSelected(question));
        }
    }

    /**
     * Writes the pick count after rightTitle; for example, three picks give rightTitle followed by
     * "(3)". A null or empty list gives "(0)".
     */
    private void updateSelectedCount() {
        int count = 0;
        if (selectedQuestions != null && !selectedQuestions.isEmpty()) {
            count = selectedQuestions.size();
        }
        titleRightText2.setText(rightTitle + "(" + count + ")");
    }

    /**
     * The add text and the left title both go through onBackPressed, so they too close the picked
     * panel first when it is open.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_senior_paper_publish_add_text:
                onBackPressed();
                break;
            case R.id.title_left_text:
                onBackPressed();
                break;
            case R.id.teacher_senior_paper_publish_action_text:
                if (selectedQuestions != null && !selectedQuestions.isEmpty()) {
                    publish();
                } else {
                    showToast(R.string.senior_select_list_empty);
                }
                break;
            default:
                break;
        }

    }

    private BeanPaper copyPaper(BeanPaper bean) {
        // Round-trips through Gson to get a separate object tree, so replacing the first group's
        // items in the copy leaves the original untouched.
        return new Gson().fromJson(new Gson().toJson(bean), BeanPaper.class);
    }

    /**
     * Takes the first entry at each nesting level down to the first Items3. It returns null as
     * soon as any level is missing or empty. The paper itself must be non-null.
     */
    private BeanPaper.Items3 findFirstGroup(BeanPaper paper) {
        if (paper.getItems() != null && !paper.getItems().isEmpty()) {
            BeanPaper.Items1 items1 = paper.getItems().get(0);
            if (items1 != null && items1.getItems() != null && !items1.getItems().isEmpty()) {
                BeanPaper.Items2 items2 = items1.getItems().get(0);
                if (items2 != null && items2.getItems() != null && !items2.getItems().isEmpty()) {
                    return items2.getItems().get(0);
                }
            }
        }
        return null;
    }

    /**
     * Returns false, and sets no adapters, when the frame has no first group. The copy is taken
     * after the original group already points at the empty questionList, and the copy's group is
     * then pointed at selectedQuestions. Both papers therefore share live lists with the two
     * adapters.
     */
    private boolean bindPaper(BeanPaper bean) {
        paper = bean;
        BeanPaper.Items3 group = findFirstGroup(paper);
        if (group != null) {
            questionList = new ArrayList<>();
            group.setItems(questionList);

            questionAdapter = new QuestionReviewAdapter(this, questionClickListener, questionList);
            paperListView.setAdapter(questionAdapter);

            selectPaper = copyPaper(bean);
            BeanPaper.Items3 selectGroup = findFirstGroup(selectPaper);
            if (selectGroup != null) {
                selectGroup.setItems(selectedQuestions);
                selectedAdapter = new WrongQuestionAdapter(this, selectClickListener, selectedQuestions);
                selectListView.setAdapter(selectedAdapter);
            }
            return true;
        }
        return false;

    }

    private BaseQuestionReviewAdapter.QuestionItemClickListener questionClickListener = new BaseQuestionReviewAdapter.QuestionItemClickListener() {

        @Override
        public void onItemClick(View view, int pos) {
            switch (view.getId()) {
                case R.id.question_review_select:
                    // Flips the check mark and redraws, then records the new state through
                    // updateSelection.
                    BeanPaper.Question question = AppUtils.getItemOrNull(questionList, pos);
                    if (question != null) {
                        boolean select = !question.getIs_selected();
                        question.setIs_selected(select);
                        questionAdapter.notifyDataSetChanged();
                        updateSelection(question, select);
                    }
                    break;
                case R.id.question_review_parent_layout:
                    if (paper != null) {
                        PaperHolder.setPaper(paper);
                        QuestionActivity.startForPaper(TeacherWrongPaperActivity.this, 2, true, pos, false, false, wrongQuestionTitle);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private BaseQuestionReviewAdapter.QuestionItemClickListener selectClickListener = new BaseQuestionReviewAdapter.QuestionItemClickListener() {

        @Override
        public void onItemClick(View view, int pos) {
            switch (view.getId()) {
                case R.id.question_review_select:
                    // Unpicking from the picked list removes the question there and on the server,
                    // then clears its mark in the main list by id.
                    BeanPaper.Question question = AppUtils.getItemOrNull(selectedQuestions, pos);
                    if (question != null) {
                        updateSelection(question, false);
                        deselectQuestion(question);
                    }
                    break;
                case R.id.question_review_parent_layout:
                    if (selectPaper != null) {
                        PaperHolder.setPaper(selectPaper);
                        QuestionActivity.startForPaper(TeacherWrongPaperActivity.this, 3, true, pos, true, false, wrongQuestionTitle);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private SeniorTypeAdapter.ItemClickListener classClickListener = new SeniorTypeAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, int pos) {
            // Marks only the tapped class as selected, comparing ids with equals. classItems is
            // the filter's own item list, so rebuilding filterJson from filter picks up the new
            // flags. The question list then reloads from page 1.
            JsonTeacherFilter.Items classItem = AppUtils.getItemOrNull(classItems, pos);
            if (classItem != null) {
                for (JsonTeacherFilter.Items items : classItems) {
                    items.setSelected(items.getId().equals(classItem.getId()));
                }
                classAdapter.notifyDataSetChanged();

                filterJson = PaperFormatUtils.toFilterJsonWithIds(filter, "class", "class_id");
                loadQuestions(filterJson, 1);
            }
        }
    };

    /**
     * Keeps the filter and derives filterJson from it. It sets up the horizontal class list from the
     * first group keyed "class" that has items, and ignores later groups.
     */
    private void bindFilter(JsonTeacherFilter filter) {
        if (filter != null) {
            this.filter = filter;
            filterJson = PaperFormatUtils.toFilterJsonWithIds(filter, "class", "class_id");

            if (filter.getGroup() != null && !filter.getGroup().isEmpty()) {
                for (JsonTeacherFilter.Group group : filter.getGroup()) {
                    if ("class".equals(group.getKey_str())) {
                        if (group.getItems() != null && !group.getItems().isEmpty()) {
                            // A class passed in by the caller replaces the whole class list
                            if (classIdFromIntent != -1 && !TextUtils.isEmpty(className)) {
                                // Removes items from the end down to index 1, so only the first
                                // item stays; with size 4, indices 3, 2 and 1 are removed. That
                                // item then takes the caller's id and name and is marked selected.
                                for (int i = group.getItems().size(); i > 1; i--) {
                                    group.getItems().remove(i - 1);
                                }
                                JsonTeacherFilter.Items item = group.getItems().get(0);
                                if (item != null) {
                                    item.setSelected(true);
                                    item.setId(String.valueOf(classIdFromIntent));
                                    item.setName(className);
                                }
                            }
                            classItems = group.getItems();
                            classAdapter = new SeniorTypeAdapter(TeacherWrongPaperActivity.this, classClickListener, classItems);
                            classListView.setAdapter(classAdapter);
                            // Derived again after the list may have been trimmed and rewritten, so
                            // filterJson reflects the caller's class.
                            filterJson = PaperFormatUtils.toFilterJsonWithIds(filter, "class", "class_id");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one pick change to the server. The callbacks only hide the progress view; local lists
     * are not rolled back on failure.
     */
    private void saveSelection(String updateJson) {
        setProgressVisible(true);
        RequestParams params = ApiRequests.updateCandidateQuestionsParams(getSession(), updateJson);
        requestManager.request(ApiRequests.updateTeacherCandidateQuestionsUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String str) {
                setProgressVisible(false);
                super.onFailure(throwable, str);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
            }
        });
    }

    /**
     * First link of the load chain: fetches the saved picks. Each group's questions get missing
     * third-level titles filled from the group's full name before they are added. loadFilter runs
     * after any response, even one that fails the check, but not after a network failure.
     */
    private void loadSelectedQuestions() {
        setProgressVisible(true);
        RequestParams params = ApiRequests.candidateQuestionsParams(getSession());
        requestManager.request(ApiRequests.teacherCandidateQuestionsUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String str) {
                setProgressVisible(false);
                super.onFailure(throwable, str);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                JsonPaperCandidateItems items = JsonPaperCandidateItems.parse(json);
                if (JsonUtil.checkResponse(TeacherWrongPaperActivity.this, items)) {
                    for (BeanPaper.Items3 items3 : items.getItems()) {
                        if (items3.getItems() != null && !items3.getItems().isEmpty()) {
                            NetworkUtils.fillMissingTitle3rd(items3.getItems(), PaperUtils.getItemFullName(items3));
                            selectedQuestions.addAll(items3.getItems());
                            updateSelectedCount();
                        }
                    }
                }
                loadFilter();
            }
        });
    }

    /**
     * Second link: fetches the class filter. Only a response that passes the check is bound and
     * goes on to loadPaper; a network failure also shows a toast.
     */
    private void loadFilter() {
        setProgressVisible(true);
        RequestParams params = ApiRequests.teacherWrongFilterParams(getSession(), "");
        requestManager.request(ApiRequests.teacherWrongQuestionListFilterUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String str) {
                setProgressVisible(false);
                super.onFailure(throwable, str);
                showToast(R.string.err_network_data_fail);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                JsonTeacherFilter items = JsonTeacherFilter.parse(json);
                if (JsonUtil.checkResponse(TeacherWrongPaperActivity.this, items)) {
                    bindFilter(items);
                    loadPaper();
                }
            }
        });
    }

    /**
     * Third link: fetches the paper frame. Questions load only when the frame has a first group
     * and filterJson is non-empty. With an empty filterJson the empty view is shown instead.
     */
    private void loadPaper() {
        setProgressVisible(true);
        RequestParams params = ApiRequests.seniorPaperFrameParams(getSession());
        requestManager.request(ApiRequests.teacherSeniorPaperFrameUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String str) {
                setProgressVisible(false);
                super.onFailure(throwable, str);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                TaskPaperFrame items = TaskPaperFrame.parseTaskPaper(json);
                if (JsonUtil.checkResponse(TeacherWrongPaperActivity.this, items) && items.getBeanPaper() != null) {
                    if (bindPaper(items.getBeanPaper())) {
                        if (!TextUtils.isEmpty(filterJson)) {
                            loadQuestions(filterJson, 1);
                        } else {
                            ViewUtils.setVisible(TeacherWrongPaperActivity.this, R.id.teacher_wrong_task_empty_view, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests one page of 10 questions for the given filter. Questions from all groups of the
     * page are flattened into one list, given titles and marked from the picks. They are then
     * appended, skipping ones already shown, and page 1 replaces the shown list first.
     */
    private void loadQuestions(String filter, final int pageIndex) {
        setProgressVisible(true);
        RequestParams params = ApiRequests.teacherWrongQuestionsParams(getSession(), filter, pageIndex, 10);
        requestManager.request(ApiRequests.teacherWrongQuestionList22Url, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String str) {
                setProgressVisible(false);
                super.onFailure(throwable, str);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                JsonPaperItems22 items = JsonPaperItems22.parse(json);
                // Until bindPaper has made questionList (a refresh or class pick while the frame
                // still loads, or a frame with no group) there is no list to fill, so the page is
                // reported as failed, like a rejected one.
                if (JsonUtil.checkResponse(TeacherWrongPaperActivity.this, items) && questionList != null) {
                    if (items.getItemsInfo() != null && items.getItemsInfo().getItems() != null && !items.getItemsInfo().getItems().isEmpty()) {
                        List<BeanPaper.Question> list = new ArrayList<>();
                        for (BeanPaper.Items3 items3 : items.getItemsInfo().getItems()) {
                            if (items3.getItems() != null && !items3.getItems().isEmpty()) {
                                NetworkUtils.fillMissingTitle3rd(items3.getItems(), PaperUtils.getItemFullName(items3));
                                list.addAll(items3.getItems());
                            }
                        }
                        if (pageIndex == 1 && !questionList.isEmpty()) {
                            questionList.clear();
                        }
                        syncSelectedState(list);
                        appendQuestions(list);
                        questionAdapter.notifyDataSetChanged();
                        // paging only changes when the page had items, so an empty later page
                        // keeps the old paging.
                        paging = items.getItemsInfo().getPaging();
                    } else {
                        if (pageIndex == 1 && !questionList.isEmpty()) {
                            questionList.clear();
                        }
                        questionAdapter.notifyDataSetChanged();
                    }

                    // A good response reports 0 to the layout and one that fails the check reports
                    // 1, through refreshFinish for page 1 and loadMoreFinish otherwise. A network
                    // failure reports neither.
                    if (pageIndex == 1) {
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadMoreFinish(0);
                    }
                } else {
                    if (pageIndex == 1) {
                        refreshLayout.refreshFinish(1);
                    } else {
                        refreshLayout.loadMoreFinish(1);
                    }
                }
            }
        });
    }


    /**
     * Skips questions already in questionList by equals, so overlapping pages add no duplicates.
     */
    private void appendQuestions(List<BeanPaper.Question> list) {
        for (BeanPaper.Question question : list) {
            if (!questionList.contains(question)) {
                questionList.add(question);
            }
        }
    }

    private String buildTitle() {
        return AppUtils.appendCurrentDate(wrongQuestionTitle);
    }

    /**
     * The title is the wrong-question title with the current date added by AppUtils, and
     * selectPaper, which holds the picks, becomes the create json. TeacherPublishActivity returns
     * on request code 1.
     */
    private void publish() {
        String title = buildTitle();
        String json = PaperFormatUtils.buildPaperCreateJson(selectPaper, title);
        TeacherPublishActivity.startWithParams(this, 1, json, title, 2, 6);
    }

    /**
     * Entry point for callers. The class id and name become the fixed class in bindFilter, and the
     * caller receives RESULT_OK after a publish is confirmed.
     */
    public static void launch(BaseActivity activity, int reqCode, int classId, String className) {
        Intent intent = new Intent(activity, TeacherWrongPaperActivity.class);
        intent.putExtra("KEY_CLASS_ID", classId);
        intent.putExtra("KEY_STR_CLASS_NAME", className);
        activity.startActivityForResult(intent, reqCode);
    }
}
