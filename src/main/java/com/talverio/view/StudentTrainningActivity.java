/*
 * Lists the practice units a student can open, narrowed by filter groups held on the server.
 * loadData sends the intent's filter JSON through requestFilter. A successful reply with
 * totalReset becomes the committed filter, updates the summary text and triggers requestUnits,
 * whose reply fills the stats and the unit grid through showUnitStats and loadUnits. Two filters
 * are kept: filter is the committed one, and pendingFilter is a working copy that filter-group
 * taps edit and re-send without committing, until the confirm button promotes it. Coming back from
 * a submitted unit re-requests the units, and leaving the screen reports submitted and the changed
 * filter to the caller.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.adapter.TrainingAdapter;
import com.talverio.bean.JsonStudentFilter;
import com.talverio.bean.JsonStudentFilterUnit;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.TeacherFilterViews;
import com.talverio.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:学生练习列表活动
 * Function:学生练习列表界面View的初始化，事件响应等。
 */

public class StudentTrainningActivity extends BaseActivity {

    /**
     * Backing list of the TrainingAdapter. loadUnits rebuilds it in place, including blank
     * placeholder items that pad each grade to full rows.
     */
    private List<TrainingAdapter.TrainingItem> units;
    private TrainingAdapter adapter;
    /**
     * Reported to the caller on exit. It is set after a unit submission or a confirm click.
     */
    private boolean submitted = false;
    /**
     * Set once a filter reply is committed. Only then is the filter JSON returned on exit;
     * otherwise an empty string is returned.
     */
    private boolean filterChanged = false;
    private JsonStudentFilter filter;
    /**
     * Parsed from a JSON copy of a filter, so edits to it never touch filter. It is replaced on
     * every filter reply and reset on back.
     */
    private JsonStudentFilter pendingFilter;

    /**
     * Starts at 2; loadData overwrites it from an integer resource. getPlaceholderCount takes a remainder
     * by it, so a value of 0 would throw.
     */
    private int gridColumns = 2;

    private ListView gridView;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_student_trainning);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        gridView = (ListView) findViewById(R.id.student_trainning_gridview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        ViewUtils.setVisible(StudentTrainningActivity.this, R.id.title_layout, true);
        titleMainText.setText(R.string.student_trainning_title);
        titleLeftText.setVisibility(View.VISIBLE);

        gridColumns = getResources().getInteger(R.integer.student_training_grid_col_num);

        Intent intent = getIntent();
        if (intent != null) {
            String filter_data = intent.getStringExtra("KEY_STR_DATA");
            // With no filter extra, nothing is requested and the list stays empty.
            if (!TextUtils.isEmpty(filter_data))
                requestFilter(filter_data, true);
        }

        units = new ArrayList<>();
        adapter = new TrainingAdapter(this, units, unitClickListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onSuccess(int requestCode, ResponseBean response) {

    }

    @Override
    protected void onError(int requestCode, ResponseBean response) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only when the panel is closed does back leave
        // the screen.
        if (ViewUtils.isVisible(StudentTrainningActivity.this, R.id.layout_teacher_unit_filter)) {
            // While the progress layout is visible, back does nothing on the filter panel.
            if (ViewUtils.isVisible(this, R.id.layout_progress)) return;

            ViewUtils.setVisible(StudentTrainningActivity.this, R.id.layout_teacher_unit_filter, false);

            // Rebuilds the groups from the committed filter, which also resets pendingFilter to a
            // fresh copy of it and discards unconfirmed selections.
            showFilterGroups(filter, new Gson().toJson(filter));
        } else
            finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one unitClickListener passes to QuestionActivity.startForUnit.
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("KEY_TRAINING_SUBMIT", false)) {
                        submitted = true;
                        // After a unit is submitted, the units are fetched again with the
                        // committed filter, so the stats and grid reflect the new result.
                        requestUnits(PaperFormatUtils.toStudentFilterJson(filter));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void finishWithResult() {
        Intent intent = getIntent();
        // Reuses the launching intent as the result. The filter extra is empty unless a filter
        // reply was committed.
        intent.putExtra("KEY_TRAINING_SUBMIT", submitted);
        intent.putExtra("KEY_TRAINING_FILTER", filterChanged ? new Gson().toJson(filter) : "");
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_text:
                onBackPressed();
                break;
            case R.id.student_trainning_filter_text:
                ViewUtils.setVisible(StudentTrainningActivity.this, R.id.layout_teacher_unit_filter, true);
                break;
            case R.id.layout_teacher_unit_filter:
                onBackPressed();
                break;
            case R.id.teacher_unit_filter_confirm:
                // Commits the working filter and sends it with totalReset, so the summary text and
                // units refresh. With no pending copy, only the panel closes.
                if (pendingFilter != null) {
                    filter = pendingFilter;
                    requestFilter(PaperFormatUtils.toStudentFilterJson(filter), true);
                }

                ViewUtils.setVisible(StudentTrainningActivity.this, R.id.layout_teacher_unit_filter, false);
                // Set even when pendingFilter was null and nothing was re-requested.
                submitted = true;
                break;
        }
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tags come from TeacherFilterViews.populateFilterGroups. The value 11 is the
            // marker showFilterGroups passes to it, so taps from those groups reach the case
            // below.
            int quick_filter = (int) v.getTag(R.id.tag_quick_filter);
            String str_key = (String) v.getTag(R.id.tag_unit_key_str);
            String text = ((TextView) v).getText().toString();

            switch (quick_filter) {
                case 11:
                    if (pendingFilter != null && pendingFilter.getStudentInfo() != null
                            && pendingFilter.getStudentInfo().getFilters() != null
                            && !pendingFilter.getStudentInfo().getFilters().isEmpty()) {
                        // Finds the first group whose key_str matches the tapped view and selects
                        // exactly the item whose name equals the tapped text, clearing the rest.
                        // Later groups are not searched.
                        for (JsonTeacherFilter.Group filtered : pendingFilter.getStudentInfo().getFilters()) {
                            if (str_key.equals(filtered.getKey_str())) {
                                if (filtered.getItems() != null && !filtered.getItems().isEmpty()) {
                                    for (JsonTeacherFilter.Items item : filtered.getItems()) {
                                        item.setSelected(text.equals(item.getName()));
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // Sent with totalReset false, so the reply only redraws the groups and
                    // refreshes pendingFilter. filter and the units stay unchanged until confirm.
                    requestFilter(PaperFormatUtils.toStudentFilterJson(pendingFilter), false);

                    break;
            }
        }
    };

    private void showFilterGroups(JsonStudentFilter filter, String json) {
        if (filter == null) return;

        LinearLayout parent = (LinearLayout) findViewById(R.id.teacher_unit_filter_layout);

        // The views are built from the filter argument, while pendingFilter is parsed from JSON,
        // so the two never share objects.
        pendingFilter = JsonStudentFilter.parse(json);

        TeacherFilterViews.populateFilterGroups(StudentTrainningActivity.this, parent,
                filter.getStudentInfo().getFilters(), filterClickListener, 11);
    }

    private TrainingAdapter.ItemClickListener unitClickListener = new TrainingAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int action, int offset) {
            // An offset outside units gives null, and nothing starts.
            TrainingAdapter.TrainingItem unit = AppUtils.getItemOrNull(units, offset);
            if (unit != null) {
                QuestionActivity.startForUnit(StudentTrainningActivity.this, 1, unit.getDifficulty(), unit.getId());
            }
        }
    };

    /*
        * 创建空白占位项
        * */
    private TrainingAdapter.TrainingItem createPlaceholder() {
        // Placeholder with an empty grade and name, zero difficulty and count, and id -1, used
        // only to pad rows.
        return new TrainingAdapter.TrainingItem("", "",
                0, 0, -1);
    }

    /*
    * 补齐最后一行所需的占位项数量
    * */
    private int getPlaceholderCount(int size) {
        // Number of placeholders needed to fill the last row. With 3 columns and 7 items, 7 % 3 =
        // 1, so 3 - 1 = 2; a full row gives 0.
        int i = size % gridColumns;
        return i == 0 ? 0 : gridColumns - i;
    }

    /*
    * 加载单元列表
    * */
    private void loadUnits(JsonStudentFilterUnit.Unit_info unit_info) {
        // Every load starts from an empty list, so a missing or empty unit_info leaves the list
        // empty.
        if (!units.isEmpty())
            units.clear();

        if (unit_info == null || unit_info.getItems() == null || unit_info.getItems().isEmpty())
            return;

        for (JsonStudentFilterUnit.Items info : unit_info.getItems()) {
            String grade = info.getName();

            // A grade without children adds nothing, not even padding.
            if (info.getChildren() == null || info.getChildren().isEmpty())
                continue;

            int offset = 0;
            for (JsonStudentFilterUnit.Children sub_unit : info.getChildren()) {
                // Only a grade's first unit carries the grade name, so the label appears once, at
                // the start of that grade's rows.
                TrainingAdapter.TrainingItem item = new TrainingAdapter.TrainingItem(offset == 0 ? grade : "",
                        sub_unit.getName(), sub_unit.getDifficulty(), sub_unit.getAnum(), sub_unit.getId());
                // Marks the first gridColumns units of each grade, which is that grade's first
                // row.
                item.setSelected(offset < gridColumns);
                units.add(item);
                offset++;
            }

            // Padding uses the total list size, which works because every earlier grade already
            // ends on a full row. With 2 columns, a 3-unit grade after 4 padded items gives size
            // 7, so 1 placeholder brings it to 8.
            int placeholders = getPlaceholderCount(units.size());
            for (int x = 0; x < placeholders; x++) {
                units.add(createPlaceholder());
            }
        }
    }

    private void showFilterText(JsonStudentFilter filterData) {
        if (filterData == null || filterData.getStudentInfo() == null) return;

        // The summary text joins the selected items across all filter groups.
        ViewUtils.setText(StudentTrainningActivity.this, R.id.student_trainning_filter_text, PaperFormatUtils.joinSelectedStudentFilters(filterData));
    }

    /*
        * 显示单元信息
        * */
    private void showUnitStats(JsonStudentFilterUnit filterUnitData) {
        if (filterUnitData == null || filterUnitData.getStudentUnit() == null)
            return;

        // Totals are shown as plain numbers, and stars as got/all, for example "12/30".
        ViewUtils.setText(StudentTrainningActivity.this, R.id.student_trainning_question_total, filterUnitData.getStudentUnit().getQuestion_count_all() + "");
        ViewUtils.setText(StudentTrainningActivity.this, R.id.student_trainning_star_total, filterUnitData.getStudentUnit().getStar_count_got() + "/" + filterUnitData.getStudentUnit().getStar_count_all());
        ViewUtils.setText(StudentTrainningActivity.this, R.id.student_trainning_class_rank, filterUnitData.getStudentUnit().getClass_ranking() + "");
        loadUnits(filterUnitData.getStudentUnit().getUnit_info());
        adapter.notifyDataSetChanged();
    }

    /*
        * 请求过滤器
        * */
    private void requestFilter(String jsonData, final boolean totalReset) {
        // Progress stays visible until one of the callbacks runs, and back on the filter panel is
        // ignored until then.
        setProgressVisible(true);

        RequestParams params = ApiRequests.syncTrainingFilterParams(getSession(), jsonData);

        requestManager.request(ApiRequests.studentSyncTrainingFilterUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                setProgressVisible(false);

                JsonStudentFilter filterData = JsonStudentFilter.parse(json);
                if (JsonUtil.checkResponse(StudentTrainningActivity.this, filterData)) {
                    // Only a full reset commits the reply: it becomes filter, filterChanged is
                    // set, the summary text updates, and units are requested with it.
                    if (totalReset) {
                        filterChanged = true;
                        filter = filterData;
                        showFilterText(filterData);
                        requestUnits(PaperFormatUtils.toStudentFilterJson(filterData));
                    }

                    // The groups are always redrawn from the reply, which also replaces
                    // pendingFilter.
                    showFilterGroups(filterData, new Gson().toJson(filterData));
                }
            }
        });
    }

    /*
        * 请求单元列表
        * */
    private void requestUnits(String jsonData) {
        setProgressVisible(true);

        // Unlike requestFilter, this request builds its parameters with syncTrainingUnitParams.
        RequestParams params = ApiRequests.syncTrainingUnitParams(getSession(), jsonData);

        requestManager.request(ApiRequests.studentSyncTrainingFilterUnitUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                setProgressVisible(false);

                JsonStudentFilterUnit unit_data = JsonStudentFilterUnit.parse(json);
                // Only a checked response updates the stats and the grid.
                if (JsonUtil.checkResponse(StudentTrainningActivity.this, unit_data)) {
                    showUnitStats(unit_data);
                }
            }
        });
    }

    /**
     * loadData reads the filter JSON back. On exit, the caller receives KEY_TRAINING_SUBMIT and
     * KEY_TRAINING_FILTER from finishWithResult.
     */
    public static void start(BaseActivity activity, int requestCode, String filterData) {
        Intent intent = new Intent(activity, StudentTrainningActivity.class);
        intent.putExtra("KEY_STR_DATA", filterData);
        activity.startActivityForResult(intent, requestCode);
    }
}
