/*
 * Shows a task's requirement, its text and attached files, read-only, with an optional action to
 * answer it. The requirement comes from the intent's JSON when it is present and can be parsed;
 * otherwise the task is fetched from the server. The action opens the edit screen in edit mode
 * with request code 11. When that screen returns RESULT_OK, this one finishes with RESULT_OK and
 * passes back the task id and a status.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BeanExpandTask;
import com.talverio.bean.JsonExpandTask;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.ViewUtils;

/**
 * 作答-查看/点评
 */
public class StudentAdditionalReviewActivity extends BaseAdditionalActivity {
    /**
     * Set only by loadExpandTask. When the requirement came from the intent it stays null, and
     * onActionClick then sends an empty string.
     */
    private BeanExpandTask expandTask;
    /**
     * Filled from the intent JSON. If it is still null after initContent, the task is fetched from
     * the server instead.
     */
    private BeanExpandTask.Requirement requirement = null;

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void setupListeners(){
        // 文件预览
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initContent(){
        boolean showAction = false;
        Intent intent = getIntent();
        if(null != intent){
            showAction = intent.getBooleanExtra("KEY_SHOW_ACTION", false);
            String strData = intent.getStringExtra("KEY_STR_DATA");
            if(!TextUtils.isEmpty(strData)){
                // 解析要求内容, 格式错误则忽略, 之后重新请求
                try{
                    requirement = (new Gson()).fromJson(strData, BeanExpandTask.Requirement.class);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        titleMainText.setText(R.string.student_additional_review_title);
        // The task name label is shown only when a paper name was passed in.
        if(!TextUtils.isEmpty(paperName)){
            ViewUtils.setText(this, R.id.base_extern_task_name, paperName);
            ViewUtils.setVisible(this, R.id.base_extern_task_name, true);
        }

        // 输入框
        editText.setHint("");
        editText.setFocusable(false);
        editText.setSingleLine(false);
        editText.setMaxLines(8);

        // 文件上传
        ViewUtils.setVisible(this, R.id.base_extern_action_text, showAction);
        ViewUtils.setTextResource(this, R.id.base_extern_action_textview, R.string.student_additional_review_action_text);

        if(null != requirement){
            showRequirement(requirement);
        }else {
            loadExpandTask();
        }
    }

    @Override
    protected void onSubmitClick(){

    }


    @Override
    protected void onActionClick(){
        // When there is no task the edit screen gets an empty string. It then skips parsing and
        // keeps its current upload limits.
        String strTask = (null == expandTask) ? "" : new Gson().toJson(expandTask);
        StudentAdditionalEditActivity.start(this, 11, taskId, paperName, true, strTask);
    }

    @Override
    protected void handleOtherResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            // Request code 11 matches the one passed to start in onActionClick.
            case 11:
                // 作答状态
                if(resultCode == RESULT_OK){
                    // The edit screen returns RESULT_OK only after a confirmed submit, so this
                    // screen closes only once the answer has been sent.
                    finishWithStatus(true);
                }
                break;
        }
    }

    private void finishWithStatus(boolean answered) {
        Intent intent = getIntent();
        intent.putExtra("KEY_TASK_ID", taskId);
        // answered true gives status 2 with the status_correcting name, and false gives status 5
        // with status_resume. The only call passes true.
        intent.putExtra("KEY_TASK_STATUS", answered ? 2 : 5);
        int nStatusNameRes = answered ? R.string.status_correcting : R.string.status_resume;
        intent.putExtra("KEY_TASK_STATUS_NAME", getString(nStatusNameRes));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean handleMessageImpl(Message msg) {
        // This screen handles no handler messages.
        return false;
    }

    // 加载拓展习题
    private void loadExpandTask(){
        setProgressVisible(true);
        RequestParams params = ApiRequests.expandTaskContentParams(getSession(), taskId);
        requestManager.request(ApiRequests.expandTaskContentUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                setProgressVisible(false);
                super.onFailure(throwable, s);
            }

            @Override
            public void onSuccess(String s) {
                setProgressVisible(false);
                super.onSuccess(s);
                JsonExpandTask json = JsonExpandTask.parse(s);
                if(JsonUtil.checkResponse(StudentAdditionalReviewActivity.this, json)){
                    expandTask = json.getTask();
                    if(null != expandTask) {
                        // The server's requirement may be null, and showRequirement then shows
                        // nothing.
                        showRequirement(expandTask.getRequirement());
                    }
                }
            }
        });
    }

    // 显示要求内容
    private void showRequirement(BeanExpandTask.Requirement requirement){
        if(null != requirement) {
            // 文本备注
            if(!TextUtils.isEmpty(requirement.getText())){
                setHtmlText(editText, requirement.getText());
            }
            // 附件
            if(null != requirement.getFiles() && !requirement.getFiles().isEmpty()) {
                // The files are added to attachments, the list the adapter shows, so the list is
                // redrawn after adding them.
                attachments.addAll(convertExpandFiles(requirement.getFiles()));
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static void start(BaseActivity activity, int requestCode, int taskId, String paperName,
                             boolean showAction, String strData){
        Intent intent = new Intent(activity, StudentAdditionalReviewActivity.class);
        // 键名对应
        intent.putExtra("KEY_TASK_ID", taskId);
        intent.putExtra("KEY_PAPER_NAME", paperName);
        // KEY_EDIT_MODE is always false for this screen, whatever the caller passes.
        intent.putExtra("KEY_EDIT_MODE", false);
        intent.putExtra("KEY_SHOW_ACTION", showAction);
        intent.putExtra("KEY_STR_DATA", strData);
        activity.startActivityForResult(intent, requestCode);
    }
}
