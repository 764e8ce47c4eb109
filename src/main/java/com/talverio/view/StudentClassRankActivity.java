/*
 * Shows a class ranking for one task. loadData reads the task and class ids from the launching
 * intent, and when both are present loadRanking fetches the student score list from the server.
 * showRanking takes the first three entries off the returned list, puts them into the fixed podium
 * slots through showRankEntry, and hands any remaining entries to the ClassScoreAdapter behind the
 * list view. The podium view arrays and rankColors are parallel arrays indexed 0 to 2 by rank, and
 * initData fills them. start is the entry point other screens use to open this screen for a
 * result.
 */
package com.talverio.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pep.evaluation.R;
import com.talverio.adapter.ClassScoreAdapter;
import com.talverio.bean.JsonStudentScore;
import com.talverio.bean.ResponseBean;
import com.talverio.net.HttpCallback;
import com.talverio.net.ApiRequests;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.ImageCaches.ImageMemoryCache;
import com.talverio.util.JsonUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.widget.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:学生班级排名活动
 * Function:学生班级排名界面View的初始化，事件响应等。
 */
public class StudentClassRankActivity extends BaseActivity {

    private ListView listView;
    /**
     * Index 0 is first place, 1 second and 2 third; the same index selects the matching entry in
     * rankImages, rankTexts and rankColors.
     */
    private CircleNetworkImage[] avatarViews;
    private ImageView[] rankImages;
    private TextView[] rankTexts;
    /**
     * Score text colour for each podium slot: first place uses a colour resource, and second and
     * third use black.
     */
    private int[] rankColors;

    private ClassScoreAdapter adapter;
    /**
     * Backing list shared with the adapter. showRanking appends to it in place and then notifies,
     * so it must stay the same instance the adapter was built with.
     */
    private List<JsonStudentScore.StudentInfo> students;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_student_class_rank);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        // Colours the status bar with the title background before returning true.
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        listView = (ListView) findViewById(R.id.class_rank_listview);

        avatarViews = new CircleNetworkImage[3];
        avatarViews[0] = (CircleNetworkImage) findViewById(R.id.class_rank_avatar_1st);
        avatarViews[1] = (CircleNetworkImage) findViewById(R.id.class_rank_avatar_2nd);
        avatarViews[2] = (CircleNetworkImage) findViewById(R.id.class_rank_avatar_3rd);

        rankImages = new ImageView[3];
        rankImages[0] = (ImageView) findViewById(R.id.class_rank_image_1st);
        rankImages[1] = (ImageView) findViewById(R.id.class_rank_image_2nd);
        rankImages[2] = (ImageView) findViewById(R.id.class_rank_image_3rd);

        rankTexts = new TextView[3];
        rankTexts[0] = (TextView) findViewById(R.id.class_rank_1st_text);
        rankTexts[1] = (TextView) findViewById(R.id.class_rank_2nd_text);
        rankTexts[2] = (TextView) findViewById(R.id.class_rank_3rd_text);

        rankColors = new int[3];
        rankColors[0] = getResources().getColor(R.color.student_class_1st_score_text);
        rankColors[1] = Color.BLACK;
        rankColors[2] = Color.BLACK;

        for (int i = 0; i < 3; i++) {
            // Each avatar shows the default head portrait until a URL loads, and its border colour
            // is 0, which is fully transparent in ARGB.
            avatarViews[i].setDefaultImageResId(R.drawable.headportrait);
            avatarViews[i].setBorderColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        // The queue and image loader are created before the adapter because both the adapter rows
        // and the podium avatars load images through this one loader.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());

        Intent intent = getIntent();
        // -1 marks a missing extra. If either id is missing, no request is sent and the screen
        // stays empty.
        int task_id = -1, class_id = -1;
        if (intent != null) {
            task_id = intent.getIntExtra("KEY_TASK_ID", -1);
            class_id = intent.getIntExtra("KEY_CLASS_ID", -1);
        }

        students = new ArrayList<>();
        adapter = new ClassScoreAdapter(this, imageLoader, students);
        listView.setAdapter(adapter);

        if (task_id != -1 && class_id != -1)
            loadRanking(task_id, class_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue made in loadData is this screen's own: its dispatcher threads end with it.
        requestQueue.stop();
    }

    @Override
    protected void onSuccess(int requestCode, ResponseBean response) {

    }

    @Override
    protected void onError(int requestCode, ResponseBean response) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.student_class_rank_title_back:
                onBackPressed();
                break;
        }
    }

    private void showRankEntry(JsonStudentScore.StudentInfo info, int offset) {
        // Rejects a null entry or a slot outside 0..2, so the parallel arrays are never indexed
        // out of range.
        if (info == null || offset < 0 || offset >= 3) return;

        rankImages[offset].setVisibility(View.VISIBLE);
        // Only a value that passes the HTTP URL check is loaded as given. Anything else, including
        // an empty avatar field, is replaced by the fixed placeholder string.
        if (AppUtils.isHttpUrl(info.getStudent_avatar())) {
            avatarViews[offset].setImageUrl(info.getStudent_avatar(), imageLoader);
        } else {
            avatarViews[offset].setImageUrl("http://", imageLoader);
        }
        // Builds the name and score text in this slot's colour: offset 0 uses the resource colour,
        // and offsets 1 and 2 use black.
        rankTexts[offset].setText(PaperFormatUtils.buildScoreSpan(this, info.getStudent_name(), info.getScore(), rankColors[offset]));
    }

    private void showRanking(JsonStudentScore resultData) {
        // A missing or empty list shows nothing.
        if (resultData.getStudentInfo() == null || resultData.getStudentInfo().isEmpty()) return;

        // Entries are removed from the response list in server order, so the list's position is
        // treated as the rank. With 5 students, slots 0 to 2 get the first three and the list view
        // gets the last two. With exactly 3 students, the list view stays empty.
        JsonStudentScore.StudentInfo first_student = resultData.getStudentInfo().remove(0);
        // A null entry leaves its podium slot untouched but still uses up that rank position.
        if (first_student != null) {
            showRankEntry(first_student, 0);
        }

        if (!resultData.getStudentInfo().isEmpty()) {
            JsonStudentScore.StudentInfo second_student = resultData.getStudentInfo().remove(0);
            if (second_student != null) {
                showRankEntry(second_student, 1);
            }

            if (!resultData.getStudentInfo().isEmpty()) {
                JsonStudentScore.StudentInfo third_student = resultData.getStudentInfo().remove(0);
                if (third_student != null) {
                    showRankEntry(third_student, 2);
                }

                if (!resultData.getStudentInfo().isEmpty()) {
                    students.addAll(resultData.getStudentInfo());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void loadRanking(int task_id, int class_id) {
        // The progress indicator stays on until one of the two callbacks turns it off.
        setProgressVisible(true);
        RequestParams params = ApiRequests.studentScoreListParams(getSession(), task_id, class_id);
        requestManager.request(ApiRequests.teacherTaskStudentScoreListUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                setProgressVisible(false);
                super.onFailure(throwable, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);

                // Only a response that passes JsonUtil.checkResponse reaches showRanking; a failed
                // check leaves the screen unchanged.
                JsonStudentScore resultData = JsonStudentScore.parse(json);
                if (JsonUtil.checkResponse(StudentClassRankActivity.this, resultData)) {
                    showRanking(resultData);
                }
            }
        });
    }

    /**
     * Stores both ids under the keys loadData reads. The requestCode comes back to the caller's
     * onActivityResult.
     */
    public static void start(BaseActivity activity, int requestCode, int task_id, int class_id) {
        Intent intent = new Intent(activity, StudentClassRankActivity.class);
        intent.putExtra("KEY_TASK_ID", task_id);
        intent.putExtra("KEY_CLASS_ID", class_id);
        activity.startActivityForResult(intent, requestCode);
    }
}
