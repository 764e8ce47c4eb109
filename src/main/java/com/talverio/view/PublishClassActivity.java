/*
 * Shows one class's students and teams, lets the user change which are selected and expand or
 * collapse each team, and hands the edited class back to the caller. start() passes the class as
 * JSON under KEY_STR_DATA. loadData parses it into classInfo, fills the header, builds the flat
 * row list students from it and gives that list to the adapter. The two click listeners and
 * toggleSelectAll change the flags on students and classInfo and then redraw. Leaving by back or
 * the title's left text runs saveAndFinish, which writes classInfo back as JSON under the same key
 * with RESULT_OK. The listeners depend on loadData having already built students and adapter.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.adapter.PublishClassGroupAdapter;
import com.talverio.bean.JsonPublishClassStudent;
import com.talverio.bean.ResponseBean;
import com.talverio.util.AppUtils;
import com.talverio.util.SelectionListHelper;
import com.talverio.util.ViewUtils;
import com.talverio.util.ImageCaches.ImageMemoryCache;

import java.util.List;

/**
 * 班级发布详情
 */
public class PublishClassActivity extends BaseActivity{
    /**
     * The parsed class. Each selection change is written into it as well as into the rows, so what
     * saveAndFinish sends back includes the user's edits.
     */
    JsonPublishClassStudent.Classes classInfo;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ListView listView;
    private PublishClassGroupAdapter adapter;
    /**
     * Both listeners index this list directly with the list-view position they receive.
     */
    private List<PublishClassGroupAdapter.StudentItem> students; // 学生列表, 小组包含其中

    /**
     * 小组选择按钮选择发生变化, 影响其他item选择联动状态
     */
    private PublishClassGroupAdapter.GroupItemClickListener selectListener = new PublishClassGroupAdapter.GroupItemClickListener() {
        @Override
        public void onItemClick(View view, int position){
            // If no item comes back for this position, the click changes nothing.
            PublishClassGroupAdapter.StudentItem item = AppUtils.getItemOrNull(students, position);
            if(null == item) return;
            // The new state is the opposite of the old one. For example, a selected row (true)
            // becomes false, and false is then what gets passed to both helper calls.
            boolean bSelect = !item.getIs_selected();
            item.setIs_selected(bSelect);
            // This is the clicked row's own id. It is the team key for the member update and also
            // the id passed to setSelectedById, whether the row is a team or a student.
            int teamId = item.getId();
            // 设置小组成员选择
            if(adapter.isGroupRow(item.getParentId()))
                SelectionListHelper.setTeamStudentsSelected(students, teamId, bSelect);
            // 设置班级选择
            SelectionListHelper.setSelectedById(classInfo, teamId, bSelect);
            // 更新视图
            adapter.notifyDataSetChanged();
        }
    };

    // 点击设置小组展开收起状态
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row click expands or collapses a team; only group rows act as team headers.
            PublishClassGroupAdapter.StudentItem item = AppUtils.getItemOrNull(students, position);
            if(null == item) return;
            if(adapter.isGroupRow(item.getParentId())){
                // On a team row the checked flag holds whether the team is expanded, not whether
                // it is selected. A collapsed team (false) becomes true, and each of its members
                // is made visible.
                boolean bVisible = !item.isChecked();
                item.setChecked(bVisible);
                // 显示和隐藏小组成员
                for(PublishClassGroupAdapter.StudentItem s : students){
                    // A member row's parent id is the id of the team it belongs to, which is
                    // how members are matched to their header.
                    if(s.getParentId() == item.getId()){
                        s.setVisible(bVisible);
                    }
                }
            }
            // 根据选择结果, 更新小组的选择状态
            SelectionListHelper.updateTeamStates(students);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_publish_class_group);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        // Looked up here because initListener and loadData both use listView.
        listView = (ListView)findViewById(R.id.publish_class_listview);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void loadData() {
        // This screen builds its own Volley queue. The ImageLoader on top of it, with an in-memory
        // cache, is handed to the adapter for row images.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());
        Intent intent = getIntent();
        if(null != intent) {
            String strData = intent.getStringExtra("KEY_STR_DATA");
            // A missing or empty extra skips parsing and leaves classInfo null.
            if(!TextUtils.isEmpty(strData)) {
                classInfo = new Gson().fromJson(strData, JsonPublishClassStudent.Classes.class);
            }
        }
        // Without class data the screen closes at once without calling setResult, so the caller
        // receives RESULT_CANCELED.
        if(null == classInfo) {
            finish();
            return;
        }

        // 标题栏
        titleMainText.setText(classInfo.getName());
        titleRightText.setVisibility(View.VISIBLE);
        // 顶部选择
        ViewUtils.setSelected(this, R.id.publish_class_select, classInfo.getIs_selected());
        // The total line puts classInfo's students_num into the publish_class_total_format string
        // resource.
        ViewUtils.setText(this, R.id.publish_class_total_num,
                String.format(getString(R.string.publish_class_total_format), classInfo.getStudents_num()));

        // 班级适配器
        students = SelectionListHelper.buildTeamList(classInfo);
        // The adapter gets students, and each later change to students is followed by
        // notifyDataSetChanged.
        adapter = new PublishClassGroupAdapter(this, imageLoader, students, selectListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Pressing back always goes through saveAndFinish, so leaving by back returns RESULT_OK
        // with the edited class.
        saveAndFinish();
    }

    private void saveAndFinish() {
        // 回传Intent
        Intent intent = getIntent();
        Gson gson = new Gson();
        // The launching intent is reused, and its KEY_STR_DATA is overwritten with the updated
        // class. The caller reads the result under the same key it sent.
        String strData = gson.toJson(classInfo);
        intent.putExtra("KEY_STR_DATA", strData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue made in loadData is this screen's own: its dispatcher threads end with it.
        requestQueue.stop();
    }

    @Override
    protected void onSuccess(int requestCode, ResponseBean responseBean) {

    }

    @Override
    protected void onError(int requestCode, ResponseBean responseBean) {

    }

    public void onClick(View v) {
        // The title's left text goes through onBackPressed, so it returns the result in the same
        // way back does.
        switch (v.getId()) {
            case R.id.title_left_text:
                onBackPressed();
                break;
            case R.id.publish_class_select:
                toggleSelectAll();
                break;
        }
    }

    private void toggleSelectAll() {
        // 切换顶部全选状态
        boolean bSelect = !ViewUtils.isSelected(this, R.id.publish_class_select);
        ViewUtils.setSelected(this, R.id.publish_class_select, bSelect);

        // 更新所有item的选择状态
        SelectionListHelper.setAllItemsSelected(students, bSelect);
        // The rows, the class's teams and the class's own flag are all set to the same value, so
        // the list and the data sent back stay in step.
        SelectionListHelper.setAllTeamsSelected(classInfo, bSelect);
        // 仅仅修改班级对象, 便于回传
        classInfo.setIs_selected(bSelect);
        adapter.notifyDataSetChanged();
    }

    /**
     * The caller gets the result in onActivityResult under requestCode. strData must be the JSON
     * of one Classes object.
     */
    public static void start(BaseActivity activity, int requestCode, String strData){
        Intent intent = new Intent(activity, PublishClassActivity.class);
        intent.putExtra("KEY_STR_DATA", strData);
        activity.startActivityForResult(intent, requestCode);
    }
}
