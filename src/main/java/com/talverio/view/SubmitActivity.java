/*
 * Lets a student pick answer-sheet photos, then save or submit them for the task passed in as
 * JSON. loadData parses the task, whose answer_paper_total caps the number of images, builds the
 * card list and at once opens the multi-image selector; onActivityResult rebuilds the cards from
 * the selector's result. Saving or submitting compresses and uploads each image on a worker
 * thread. That thread posts message 1003 back to the handler, so submitToServer sends the URL list
 * from the UI thread. A successful response finishes the activity with a status result for the
 * caller.
 */
package com.talverio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.adapter.ImageCardAdapter;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanTask;
import com.talverio.bean.ImageCard;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.ImageCaches.ImageMemoryCache;
import com.talverio.util.ImageUtil;
import com.talverio.util.JsonUtil;
import com.talverio.util.LogUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.UploadHelper;
import com.talverio.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SubmitActivity extends BaseActivity {
    private ListView listView;

    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private ImageCardAdapter imageAdapter;

    /**
     * Path list most recently returned by the selector; openImageSelector also fills it with the paths
     * currently on cards.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Cards shown in the list. The last element is always an ImageCard with an empty path, so real
     * images occupy indices 0 to size-2 and new ones are inserted just before it.
     */
    private ArrayList<ImageCard> imageCards;

    private BeanTask.Tasks task;

    /**
     * Upper bound on image cards. It is 1 until loadData reads answer_paper_total from the task,
     * and it is also passed to the selector as its maximum.
     */
    private int maxImageCount = 1;

    /**
     * Runs on the handler's thread. 1001 scrolls to the last row after cards were added, 1002
     * merges info for one image, and 1003 carries the uploaded URL list from uploadImages with
     * arg1 1 for submit and 0 for save.
     */
    @Override
    protected boolean handleScreenMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // The last row is the empty add slot, so this scrolls the add entry into view
                // below the new images.
                listView.setSelection(imageCards.size() - 1);
                return true;
            case 1002:
                ImageCard imageCard = (ImageCard) msg.obj;
                updateImageInfo(imageCard);
                return true;
            case 1003:
                boolean isSubmit = msg.arg1 == 1;
                ArrayList<String> paths = (ArrayList<String>) msg.obj;
                submitToServer(isSubmit, paths);
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (imageCards != null && !imageCards.isEmpty()) {
            imageCards.clear();
        }
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_submit);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        listView = (ListView) findViewById(R.id.submit_image_listview);

        ViewUtils.setVisible(this, R.id.title_layout, true);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Order matters: the task must be parsed before the adapter and selector are set up, so that
     * maxImageCount already holds the task's limit. openImageSelector at the end opens the image selector
     * as soon as the screen loads.
     */
    @Override
    protected void loadData() {
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());

        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("KEY_STR_DATA");
            if (!TextUtils.isEmpty(json)) {
                task = new Gson().fromJson(json, BeanTask.Tasks.class);
                if (task != null) {
                    // If the extra is absent or parses to null, the limit stays at 1.
                    maxImageCount = task.getAnswer_paper_total();
                }
            }
        }
        titleMainText.setText(R.string.submit_title);

        imageCards = new ArrayList<ImageCard>();
        // Seeds the trailing empty-path card that acts as the add entry.
        imageCards.add(new ImageCard(""));
        imageAdapter = new ImageCardAdapter(this, imageCards, imageLoader,
                R.layout.image_answer_item, R.string.submit_add_btn);
        imageAdapter.setOnItemClickListener(onItemDeleteListener);
        listView.setAdapter(imageAdapter);

        openImageSelector();
    }

    @Override
    protected void onSuccess(int methodId, ResponseBean ret) {

    }

    @Override
    protected void onError(int methodId, ResponseBean ret) {
    }

    /**
     * Back is ignored while the progress layout is visible, so the user can't leave in the middle
     * of an upload or request.
     */
    @Override
    public void onBackPressed() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Request code 1 is the selector opened by openImageSelector. Its "select_result" list replaces all
     * current cards rather than being appended to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedPaths = data.getStringArrayListExtra("select_result");
                    if (selectedPaths != null && !selectedPaths.isEmpty()) {
                        if (addImageCards(selectedPaths)) {
                            imageAdapter.notifyDataSetChanged();
                            // Posted rather than run directly, so the scroll happens after the
                            // adapter has refreshed the list.
                            handler.sendEmptyMessage(1001);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns false for a path already on a card, so duplicates are dropped. Adding is disabled
     * once the size before insertion reaches maxImageCount. With a limit of 3 the list grows [""]
     * to [a,""] to [a,b,""] to [a,b,c,""], and the third insert sees size 3 and turns the add
     * entry off.
     */
    private boolean addImageCard(String path) {
        for (ImageCard imageCard : imageCards) {
            if (path.equals(imageCard.path)) {
                return false;
            }
        }
        int size = imageCards.size();
        imageCards.add(size - 1, new ImageCard(path));
        if (size >= maxImageCount) {
            imageAdapter.setAddEnabled(false);
        }
        return true;
    }

    /**
     * Rebuilds the list from scratch with only the trailing add card, then inserts each path. It
     * returns true if at least one card was added, and that is what triggers the refresh in
     * onActivityResult.
     */
    private boolean addImageCards(ArrayList<String> paths) {
        imageCards.clear();
        imageCards.add(new ImageCard(""));
        boolean added = false;
        for (String path : paths) {
            if (addImageCard(path)) {
                added = true;
            }
        }
        return added;
    }

    /**
     * Copies infolist onto the first card with the same path. Null cards and empty paths are
     * ignored, and a path not found in the list changes nothing.
     */
    private void updateImageInfo(ImageCard imgCard) {
        if (imgCard == null || TextUtils.isEmpty(imgCard.path)) {
            return;
        }
        for (ImageCard imageCard : imageCards) {
            if (imgCard.path.equals(imageCard.path)) {
                imageCard.infolist = imgCard.infolist;
                break;
            }
        }
    }

    /**
     * Clicking the last row, the add card, reopens the selector. Any other valid position removes
     * that image and re-enables adding, since the list is now below the limit again. Out-of-range
     * positions are ignored.
     */
    private ImageCardAdapter.OnItemClickListener onItemDeleteListener = new ImageCardAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (imageCards != null && !imageCards.isEmpty()) {
                int size = imageCards.size();
                if (position >= 0 && position < size) {
                    if (position == --size) {
                        openImageSelector();
                    } else {
                        imageCards.remove(position);
                        imageAdapter.setAddEnabled(true);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btm_save_text:
                submit(false);
                break;
            case R.id.submit_btm_submit_text:
                submit(true);
                break;
            case R.id.title_left_text:
                onBackPressed();
                break;
        }
    }

    /**
     * Opens the multi-image selector with request code 1, allowing camera capture and up to
     * maxImageCount picks. Paths already on cards are passed as default_list so they come back
     * preselected.
     */
    private void openImageSelector() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 1);
        intent.putExtra("max_select_count", maxImageCount);
        selectedPaths = AppUtils.collectCardPaths(imageCards);
        if (selectedPaths != null && selectedPaths.size() > 0) {
            intent.putExtra("default_list", selectedPaths);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * These checks run on the UI thread before any upload. A list of one card holds only the add
     * entry, so the empty toast is shown. Cards whose file is missing or is not a regular file are
     * skipped; if none remain, an error toast is shown instead of uploading.
     */
    private void submit(boolean bSubmit) {
        if (imageCards == null || imageCards.isEmpty()) {
            return;
        }
        int size = imageCards.size();
        if (size <= 1) {
            showToast(R.string.submit_image_card_empty);
            return;
        }
        ArrayList<File> fileList = new ArrayList<File>();
        // Stops before size - 1 to skip the trailing add card.
        for (int i = 0; i < size - 1; i++) {
            ImageCard imgCard = imageCards.get(i);
            if (imgCard == null || TextUtils.isEmpty(imgCard.path)) {
                continue;
            }
            File file = new File(imgCard.path);
            if (file.exists() && file.isFile()) {
                fileList.add(file);
            }
        }
        if (!fileList.isEmpty()) {
            uploadImages(bSubmit, fileList);
        } else {
            showToast(R.string.submit_image_card_file_error);
        }
    }

    /**
     * Runs off the UI thread because compression and UploadHelper.uploadFile are called
     * synchronously here. Results reach the UI only through handler messages.
     */
    private void uploadImages(final boolean bSubmit, final ArrayList<File> fileList) {
        new Thread() {
            public void run() {
                FileUtils.ensureDir(downloadDir);
                // Message 900 is posted with true before the work starts. This thread posts it
                // with false only when nothing uploaded; on success, submitToServer's callbacks
                // call setProgressVisible(false) instead.
                Message msg = handler.obtainMessage(900, true);
                handler.sendMessage(msg);

                ArrayList<String> urlFileList = new ArrayList<String>();
                String url;
                File srcFile, desFile;
                boolean bret;
                String userId = getUserIdStr();
                for (int i = 0, size = fileList.size(); i < size; i++) {
                    srcFile = fileList.get(i);
                    // Each compressed copy goes under downloadDir, named from the task id, the
                    // paper id and the index i, so files from one batch don't collide.
                    desFile = PaperFormatUtils.buildImageFile(downloadDir, task.getId(),
                            task.getPaper_id(), 0, i, srcFile.getAbsolutePath());
                    bret = ImageUtil.compressImage(desFile.getAbsolutePath(),
                            srcFile.getAbsolutePath());
                    // Retries compression once. An image that still fails is left out rather than
                    // aborting the whole batch.
                    if (!bret) {
                        bret = ImageUtil.compressImage(desFile.getAbsolutePath(),
                                srcFile.getAbsolutePath());
                    }
                    if (bret) {
                        url = UploadHelper.uploadFile(SubmitActivity.this, desFile.getAbsolutePath(),
                                userId, desFile.getName());
                        LogUtil.error("oss_upload_image", "url=" + url);
                        // Only results that look like HTTP URLs are kept, so a failed upload just
                        // shortens the list; partial success still submits the remaining URLs.
                        if (AppUtils.isHttpUrl(url)) {
                            urlFileList.add(url);
                        }
                    }
                }
                if (!urlFileList.isEmpty()) {
                    msg = handler.obtainMessage(1003,
                            bSubmit ? 1 : 0, 0, urlFileList);
                    handler.sendMessage(msg);
                } else {
                    msg = handler.obtainMessage(901,
                            R.string.submit_image_card_image_submit_eror, 0);
                    handler.sendMessage(msg);

                    msg = handler.obtainMessage(900, false);
                    handler.sendMessage(msg);
                }
                // Deletes the compressed copies after the last upload has returned; the source
                // images are left alone.
                FileUtils.removeDirectory(downloadDir);
            }

            ;
        }.start();
    }

    /**
     * Sends the URL list with the session and the task id. Both callbacks hide the progress first,
     * so it is cleared whether the request fails or succeeds.
     */
    private void submitToServer(final boolean bSubmit, ArrayList<String> paths) {
        RequestParams rp = ApiRequests.submitImageAnswersParams(
                this.getSession(), task.getId(), 0, bSubmit, paths);
        requestManager.request(ApiRequests.submitTaskPaperAnswerDtkUrl, rp,
                new HttpCallback() {

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        setProgressVisible(false);
                        super.onFailure(t, strMsg);
                    }

                    @Override
                    public void onSuccess(String json) {
                        setProgressVisible(false);
                        super.onSuccess(json);
                        BaseRet ret = BaseRet.parseBaseRet(json);

                        // The activity finishes only when checkResponse accepts the parsed result;
                        // otherwise it stays open with its images kept.
                        if (JsonUtil.checkResponse(SubmitActivity.this, ret)) {
                            showToast(R.string.submit_image_card_submit_ok);
                            finishWithResult(bSubmit);
                        }
                    }

                });
    }

    /**
     * Returns the launching intent itself, so the caller gets back its original extras plus the
     * task id and a new status. After a submit that is 2 with the correcting label; after a save
     * it is 5 with the resume label.
     */
    private void finishWithResult(boolean bSubmit) {
        Intent intent = getIntent();
        intent.putExtra("KEY_TASK_ID", task.getId());
        intent.putExtra("KEY_TASK_STATUS", bSubmit ? 2 : 5);
        intent.putExtra("KEY_TASK_STATUS_NAME", getString(bSubmit ? R.string.status_correcting : R.string.status_resume));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Starts this screen for a result with the task serialized as JSON under KEY_STR_DATA, which
     * loadData parses back.
     */
    public static void start(BaseActivity context, int requestCode, String data) {
        Intent intent = new Intent(context, SubmitActivity.class);
        intent.putExtra("KEY_STR_DATA", data);
        context.startActivityForResult(intent, requestCode);
    }
}
