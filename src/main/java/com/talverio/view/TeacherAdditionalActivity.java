/*
 * Collects a teacher's extra requirement text and attachments and hands them to
 * TeacherPublishActivity as submit JSON. With no attachments the JSON is built at once. Otherwise
 * a worker thread uploads each file and builds one entry per uploaded file before posting message
 * 1001. The handler then opens the publish screen with request code 41, and a RESULT_OK from that
 * screen finishes this activity with RESULT_OK.
 */
package com.talverio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.common.utils.BinaryUtil;
import com.pep.evaluation.R;
import com.talverio.bean.JsonSubmitExpend;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.model.DownloadItem;
import com.talverio.util.AppUtils;
import com.talverio.util.MimeUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.UploadHelper;
import com.talverio.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TeacherAdditionalActivity extends BaseAdditionalActivity {

    private int unitId;

    private JsonTeacherFilter filter;

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void setupListeners() {
        // The text watcher comes from the base class.
        editText.addTextChangedListener(textWatcher);
        editText.setLines(8);
    }

    /**
     * The unit id defaults to -1 when its extra is missing, and the filter is parsed from the
     * KEY_STR_DATA extra.
     */
    @Override
    protected void initContent() {
        applyTeacherTitleStyle();

        editText.setEnabled(true);

        ViewUtils.setVisible(this, R.id.base_extern_editnum_text, true);
        ViewUtils.setVisible(this, R.id.base_extern_action_layout, true);
        Intent intent = getIntent();
        if (intent != null) {
            unitId = intent.getIntExtra("KEY_UNIT_ID", -1);
            filter = JsonTeacherFilter.parse(intent.getStringExtra("KEY_STR_DATA"));
        }
        updateEditCount(0);
    }

    @Override
    protected void onSubmitClick() {
        //do nothing
    }

    @Override
    protected void onActionClick() {
        // Rejects the action only when both the text and the attachment list are empty; text alone
        // skips uploading entirely.
        if (TextUtils.isEmpty(editText.getText().toString())
                && attachments.isEmpty()) {
            showToast(R.string.student_additional_submit_empty);
            return;
        }
        if (attachments.isEmpty()) {
            String json = PaperFormatUtils.toSubmitExpendJson(filter, unitId,
                    buildPaperName(), editText.getText().toString(), null);
            // Posted through the handler so that both branches reach openPublish the same way, via
            // message 1001.
            Message msg = handler.obtainMessage(1001, json);
            handler.sendMessage(msg);
        } else {
            uploadAttachments();
        }
    }

    /**
     * Request 41 is the publish screen started by openPublish. Only RESULT_OK closes this screen,
     * so cancelling there returns here with the input kept.
     */
    @Override
    protected void handleOtherResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 41:
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult();
                }
                break;
        }
    }

    @Override
    protected boolean handleMessageImpl(Message msg) {
        boolean bHandled = false;
        switch (msg.what) {
            case 1001:
                String json = (String) msg.obj;
                if (json != null) {
                    openPublish(json);
                }
                bHandled = true;
                break;
        }
        return bHandled;
    }

    /**
     * Builds a per-call key from the user id, a path separator and the current time in
     * milliseconds. It is passed as the third argument of each upload, and every attachment makes
     * its own call.
     */
    private String buildUploadFolder() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getUserIdStr()).append(File.separator);
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Runs on a worker thread because uploadFile blocks. Attachments with an empty path, a missing
     * file or a non-HTTP result are dropped. An MD5 failure is only logged, and the entry is still
     * added without it. If no file uploaded, no JSON is posted and the publish screen never opens;
     * message 900 with false is sent in either case.
     */
    private void uploadAttachments() {
        new Thread() {
            public void run() {
                Message msg = handler.obtainMessage(900, true);
                handler.sendMessage(msg);

                JsonSubmitExpend paper = new JsonSubmitExpend();
                paper.setJsonExpend(new ArrayList<JsonSubmitExpend.JsonExpend>());
                for (DownloadItem attachment : attachments) {
                    if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                        File file = new File(attachment.getLocalPath());
                        if (file != null && file.exists()) {
                            String url = UploadHelper.uploadFile(TeacherAdditionalActivity.this,
                                    file.getAbsolutePath(), buildUploadFolder(), file.getName());
                            if (AppUtils.isHttpUrl(url)) {
                                JsonSubmitExpend.JsonExpend expand = new JsonSubmitExpend.JsonExpend();
                                expand.setUrl(url);
                                expand.setName(file.getName());
                                expand.setExtend(MimeUtil.getExtension(file.getName()));
                                expand.setSize(file.length());
                                try {
                                    expand.setMd5(BinaryUtil.calculateMd5Str(file.getAbsolutePath()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                paper.getJsonExpend().add(expand);
                            }
                        }
                    }
                }
                if (!paper.getJsonExpend().isEmpty()) {
                    String json = PaperFormatUtils.toSubmitExpendJson(filter, unitId, buildPaperName(),
                            editText.getText().toString(), paper.getJsonExpend());
                    msg = handler.obtainMessage(1001, json);
                    handler.sendMessage(msg);
                }
                msg = handler.obtainMessage(900, false);
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Returns the teacher extra title with the current date appended by AppUtils. It is used both
     * in the submit JSON and in the publish call.
     */
    private String buildPaperName() {
        return  AppUtils.appendCurrentDate(getString(R.string.teacher_extern_title));
    }

    private void openPublish(String json) {
        TeacherPublishActivity.startWithComment(this,
                41, json, buildPaperName(), editText.getText().toString());
    }

    /**
     * Opens the screen in edit mode. json goes under KEY_STR_DATA, which initContent
     * parses as the filter, while filter and scope go under their own keys.
     */
    public static void start(BaseActivity context, int requestCode,
                              String modeTitle, int unitId, String json, String filter, String scope) {
        Intent intent = new Intent(context, TeacherAdditionalActivity.class);
        intent.putExtra("KEY_EDIT_MODE", true);
        intent.putExtra("KEY_TITLE_STR", modeTitle);
        intent.putExtra("KEY_STR_DATA", json);

        intent.putExtra("KEY_UNIT_ID", unitId);
        intent.putExtra("KEY_FILTER_DATA", filter);
        intent.putExtra("KEY_SCOPE_DATA", scope);
        context.startActivityForResult(intent, requestCode);
    }

}
