/*
 * Shows a teacher's already published extra requirement, read-only. initContent parses the
 * requirement from the KEY_STR_DATA extra, locks the editor and hides the action button.
 * showRequirement then fills in the text and the attachment list. The click, result and message
 * hooks do nothing here.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BeanExpandTask;
import com.talverio.util.AppUtils;
import com.talverio.util.ViewUtils;

/*
* 教师追加查看
* */
public class TeacherAdditionalReviewActivity extends BaseAdditionalActivity {

    private BeanExpandTask.Requirement requirement;

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void setupListeners() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initContent() {
        applyTeacherTitleStyle();

        titleMainText.setText(R.string.student_additional_review_title);
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("KEY_STR_DATA");
            // Gson yields null when the extra is missing, and then nothing is filled in.
            requirement = new Gson().fromJson(json, BeanExpandTask.Requirement.class);
        }

        // Not focusable, so the text can be read but not edited.
        editText.setFocusable(false);
        editText.setSingleLine(false);
        editText.setMaxLines(8);

        ViewUtils.setVisible(this, R.id.base_extern_action_text, false);
        showRequirement();
    }

    @Override
    protected void onSubmitClick() {

    }

    @Override
    protected void onActionClick() {

    }

    @Override
    protected void handleOtherResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected boolean handleMessageImpl(Message msg) {
        return false;
    }

    /**
     * The text is rendered as HTML through setHtmlText. With no text, both hint and content are
     * cleared so no placeholder shows. Files are converted and appended to the shared attachment
     * list, and the adapter is notified so they appear.
     */
    private void showRequirement() {
        if (requirement != null) {
            if (!TextUtils.isEmpty(requirement.getText())) {
                setHtmlText(editText, requirement.getText());
            } else {
                editText.setHint("");
                editText.setText("");
            }
            if (requirement.getFiles() != null && !requirement.getFiles().isEmpty()) {
                this.attachments.addAll(convertExpandFiles(requirement.getFiles()));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts with KEY_EDIT_MODE false and the requirement JSON under KEY_STR_DATA.
     */
    public static void start(BaseActivity context, int requestCode, int task_id, String json) {
        Intent intent = new Intent(context, TeacherAdditionalReviewActivity.class);
        intent.putExtra("KEY_TASK_ID", task_id);
        intent.putExtra("KEY_EDIT_MODE", false);
        intent.putExtra("KEY_STR_DATA", json);
        context.startActivityForResult(intent, requestCode);
    }

}
