/*
 * Handles a student's answer to an extended task in one of two modes, chosen by editMode. In edit
 * mode it reads the task JSON from the intent only for its upload limits and enables text entry
 * and a submit action. Submitting sends the text straight away when there are no attachments.
 * Otherwise a worker thread uploads each file first and posts message 1001, and handleMessageImpl
 * turns that into the submit request. A confirmed submit ends the screen with RESULT_OK. In view
 * mode the input is read-only, the task is fetched from the server to show the earlier answer's
 * text and files, and onSubmitClick opens the review screen with the task's requirement.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.sdk.android.common.utils.BinaryUtil;
import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanExpandTask;
import com.talverio.bean.JsonExpandTask;
import com.talverio.bean.JsonSubmitExpend;
import com.talverio.model.DownloadItem;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.FileSizeFormatter;
import com.talverio.util.JsonUtil;
import com.talverio.util.JsonUtils;
import com.talverio.util.MimeUtil;
import com.talverio.util.UploadHelper;
import com.talverio.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 作答-编辑
 */
public class StudentAdditionalEditActivity extends BaseAdditionalActivity {
    /**
     * In edit mode this is parsed from the intent and only its limits are read. In view mode it is
     * filled from the server, and onSubmitClick passes on its requirement.
     */
    private BeanExpandTask expandTask;

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void setupListeners() {}

    @Override
    protected void onSubmitClick() {
        // Does something only in view mode. It opens the review screen with showAction false, so
        // that screen shows the requirement without offering its answer action.
        if(!editMode){
            // A missing task or requirement sends an empty string. The review screen takes that as
            // no data and fetches the task itself.
            String strRequirement = (null == expandTask || null == expandTask.getRequirement()) ? "" :
                    new Gson().toJson(expandTask.getRequirement());
            StudentAdditionalReviewActivity.start(this, 0, taskId, paperName, false, strRequirement);
        }
    }

    @Override
    protected void initContent(){
        if(editMode) {
            // 解析
            Intent intent = getIntent();
            if(null != intent){
                String strData = intent.getStringExtra("KEY_STR_DATA");
                if(!TextUtils.isEmpty(strData)){
                    expandTask = JsonUtils.parseObject(strData, BeanExpandTask.class);
                    // 上传文件大小和数目限制
                    if(null != expandTask && null != expandTask.getLimit()){
                        // The limits replace the current values only when they differ, so the
                        // matching message is rebuilt only when its value actually changes.
                        if(expandTask.getLimit().getUpload_files_max_size_Bytes() != maxFileSize) {
                            maxFileSize = expandTask.getLimit().getUpload_files_max_size_Bytes();
                            // The size message uses the server's readable size string; without one
                            // it is built from the byte count.
                            if(!TextUtils.isEmpty(expandTask.getLimit().getUpload_files_max_size_String()))
                                sizeOverflowMessage = getString(R.string.str_file_upload_size_overflow_head) +
                                        expandTask.getLimit().getUpload_files_max_size_String();
                            else
                                sizeOverflowMessage = getString(R.string.str_file_upload_size_overflow_head) +
                                        FileSizeFormatter.formatByteSize(maxFileSize);
                        }
                        if(expandTask.getLimit().getUpload_files_max_count() != maxFileCount) {
                            maxFileCount = expandTask.getLimit().getUpload_files_max_count();
                            // The count message is formatted from the new limit; a limit of 5, for
                            // example, is put into file_extern_overflow_fmt.
                            countOverflowMessage = String.format(getString(R.string.file_extern_overflow_fmt),
                                    maxFileCount);
                        }
                    }
                }
            }

            // INVISIBLE hides the title's right text in edit mode but still keeps its space in the
            // layout.
            titleRightText.setVisibility(View.INVISIBLE);
            editText.setEnabled(true);
            editText.setHint(R.string.student_extern_file_edit_hint);
            updateEditCount(0);
            // 输入提示
            ViewUtils.setVisible(this, R.id.base_extern_editnum_text, true);
            // 文件上传
            ViewUtils.setVisible(this, R.id.base_extern_action_layout, true);
            ViewUtils.setVisible(this, R.id.base_extern_action_text, true);
            ViewUtils.setTextResource(this, R.id.base_extern_action_textview, R.string.submit);
            // The watcher is attached only in edit mode, because view mode has no typing.
            editText.addTextChangedListener(textWatcher);
            // 行数
            editText.setLines(8);
        }else{
            // 标题
            titleRightText.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_normal), 0);
            titleRightText.setText(R.string.student_additional_review_title);
            titleRightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleRightText.setVisibility(View.VISIBLE);

            // 输入框
            editText.setHint("");
            // Not focusable, so the answer shown in view mode can be read but not changed.
            editText.setFocusable(false);
            editText.setSingleLine(false);
            editText.setMaxLines(8);
            // 输入提示
            ViewUtils.setVisible(this, R.id.base_extern_editnum_text, false);
            // 文件上传
            ViewUtils.setVisible(this, R.id.base_extern_action_layout, false);
            ViewUtils.setVisible(this, R.id.base_extern_action_text, false);
            // 文件预览
            listView.setOnItemClickListener(itemClickListener);
            loadExpandTask();
        }
    }

    // 提交作答
    @Override
    protected void onActionClick(){
        // With no text and no attachments, the user sees a toast and nothing is sent. Text alone
        // is submitted with an empty file list. Any attachment takes the upload path, and the text
        // is then submitted together with the uploaded list.
        if(TextUtils.isEmpty(editText.getText().toString()) && attachments.isEmpty()){
            showToast(R.string.student_additional_submit_empty);
            return;
        }
        if (attachments.isEmpty()) {
            submitAnswer("");
        }else{
            uploadAttachments();
        }
    }

    // 上传执行文件路径, 需要"学生/用户"标识
    private String buildUploadPath() {
        // The path is the user id, the file separator, then the task id; user 17 and task 42 give
        // "17/42".
        StringBuilder sb = new StringBuilder();
        sb.append(getUserIdStr()).append(File.separator);
        sb.append(taskId);
        return sb.toString();
    }

    private void uploadAttachments() {
        // 子线程上传
        new Thread() {
            @Override
            public void run() {
                //开始
                handler.sendMessage(handler.obtainMessage(900, true));

                // 上传文件
                JsonSubmitExpend addition = new JsonSubmitExpend();
                addition.setJsonExpend(new ArrayList<JsonSubmitExpend.JsonExpend>());

                for (DownloadItem item : attachments) {
                    // Items with no local path, or whose file no longer exists, are skipped
                    // without counting as failures.
                    if (!TextUtils.isEmpty(item.getLocalPath())) {
                        File file = new File(item.getLocalPath());
                        if (file != null && file.exists()) {
                            String strUrl = UploadHelper.uploadFile(StudentAdditionalEditActivity.this,
                                    file.getAbsolutePath(), buildUploadPath(), file.getName());
                            // A file counts as uploaded only when an HTTP URL comes back. Any
                            // other result drops that file and the loop moves on to the next one.
                            if (AppUtils.isHttpUrl(strUrl)) {
                                JsonSubmitExpend.JsonExpend obj = new JsonSubmitExpend.JsonExpend();
                                obj.setUrl(strUrl);
                                obj.setName(file.getName());
                                obj.setExtend(MimeUtil.getExtension(file.getName()));
                                obj.setSize(file.length());
                                // If the MD5 cannot be computed, md5 is left unset but the file is
                                // still added to the submission.
                                try {
                                    obj.setMd5(BinaryUtil.calculateMd5Str(file.getAbsolutePath()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                addition.getJsonExpend().add(obj);
                            }
                        }
                    }
                }
                // If every upload failed nothing is submitted (not even the text answer) and the
                // user is told so.
                if (!addition.getJsonExpend().isEmpty()) {
                    // Message 1001 carries the collected files to handleMessageImpl on the main
                    // thread, which submits them together with the text.
                    handler.sendMessage(handler.obtainMessage(1001, addition));
                } else {
                    // Message 901 carries the failure text's string resource id in arg1.
                    handler.sendMessage(handler.obtainMessage(901, R.string.str_file_upload_fail, 0));
                }
                //结束
                handler.sendMessage(handler.obtainMessage(900, false));
            }
        }.start();
    }

    // 加载拓展习题
    private void loadExpandTask() {
        // Called only in view mode. The progress indicator is hidden again in both callbacks.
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
                // If the response check fails, nothing from it is shown.
                if (JsonUtil.checkResponse(StudentAdditionalEditActivity.this, json)) {
                    expandTask = json.getTask();
                    if (null != expandTask && null != expandTask.getUser_answer()) {
                        // 显示文本内容
                        if(!TextUtils.isEmpty(expandTask.getUser_answer().getText())){
                            setHtmlText(editText, expandTask.getUser_answer().getText());
                        }
                        // 显示之前提交文件
                        if(null != expandTask.getUser_answer().getFiles() &&
                                !expandTask.getUser_answer().getFiles().isEmpty()){
                            // Earlier files are added to attachments, the list the adapter shows,
                            // so the list must be redrawn after adding them.
                            attachments.addAll(convertExpandFiles(expandTask.getUser_answer().getFiles()));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }


            }
        });
    }

    private void submitAnswer(String fileJson) {
        setProgressVisible(true);
        // The text is sent exactly as it is in the input. Submits come from both paths in
        // onActionClick.
        String strRichtext = editText.getText().toString();
        // The fileJson argument is the JSON array of uploaded files, or "" when there are none.
        RequestParams params = ApiRequests.textFileParams(getSession(), taskId, strRichtext, fileJson);
        requestManager.request(ApiRequests.setExpandTaskContentUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                setProgressVisible(false);
                super.onFailure(throwable, s);
            }

            @Override
            public void onSuccess(String s) {
                setProgressVisible(false);
                super.onSuccess(s);
                BaseRet ret = BaseRet.parseBaseRet(s);
                if (JsonUtil.checkResponse(StudentAdditionalEditActivity.this, ret)) {
                    showToast(R.string.student_additional_submit_ok);
                    // The result is set only after the server confirms the submit. On failure the
                    // screen stays open with the input kept, so the user can try again.
                    finishWithResult();
                }
            }
        });
    }

    // 回传标识
    private void finishWithResult() {
        // The launching intent goes back unchanged. The review screen checks only for RESULT_OK.
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void handleOtherResult(int requestCode, int resultCode, Intent data){}

    @Override
    protected boolean handleMessageImpl(Message msg){
        boolean consume = false;
        // Only 1001 is consumed here. Every other code, including 900 and 901 from the upload
        // thread, returns false.
        switch(msg.what){
            // 发送作答请求
            case 1001:
                consume = true;
                JsonSubmitExpend obj = (JsonSubmitExpend)msg.obj;
                if(null != obj) {
                    // Gson turns the uploaded-file list into a JSON array, and that array is
                    // passed to submitAnswer as fileJson.
                    String strList = new Gson().toJson(obj.getJsonExpend());
                    submitAnswer(strList);
                }
                break;
        }
        return consume;
    }

    public static void start(BaseActivity activity, int requestCode, int taskId, String paperName,
                             boolean editMode, String strData){
        Intent intent = new Intent(activity, StudentAdditionalEditActivity.class);
        // 键名对应
        intent.putExtra("KEY_TASK_ID", taskId);
        intent.putExtra("KEY_PAPER_NAME", paperName);
        intent.putExtra("KEY_EDIT_MODE", editMode);
        intent.putExtra("KEY_STR_DATA", strData);
        activity.startActivityForResult(intent, requestCode);
    }
}
