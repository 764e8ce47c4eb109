/*
 * A plain screen: it loads the layout, colours the status bar, sets the title from a string
 * resource in loadData, and handles one click, the title's left text, by going back. Its network
 * callbacks and message hook do nothing.
 */
package com.talverio.view;

import android.os.Message;
import android.view.View;

import com.pep.evaluation.R;
import com.talverio.bean.ResponseBean;
import com.talverio.util.AppUtils;

public class SampleActivity extends BaseActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_senior_paper_selected);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void loadData() {
        // The title is the only content this screen fills in. Nothing is fetched or parsed.
        titleMainText.setText(R.string.question_select_title);
    }

    @Override
    protected void onSuccess(int requestCode, ResponseBean responseBean) {

    }

    @Override
    protected void onError(int requestCode, ResponseBean responseBean) {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                onBackPressed();
                break;
        }
    }
}
