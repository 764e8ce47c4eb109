/*
 * Backs a screen where a teacher writes text and attaches files (images, videos, recorded audio or
 * any file), capped by maxFileCount and maxFileSize, and where attachments can be opened,
 * downloaded or deleted. Attachments live in one DownloadItem list shared with a FileListAdapter.
 * Picker results arrive in onActivityResult, pass a size check and are appended by addFiles.
 * Opening an item either launches a viewer on a local copy or queues a DownloadManager job whose
 * id is stored on the item. The completion broadcast then routes through onDownloadComplete and
 * onDownloadFinished to update that item. Subclasses supply the content, message handling, submit
 * and action buttons, and other request codes.
 */
package com.talverio.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.common.utils.BinaryUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pep.evaluation.R;
import com.talverio.adapter.FileListAdapter;
import com.talverio.bean.BeanExpandTask;
import com.talverio.bean.ResponseBean;
import com.talverio.html.HtmlImageGetter;
import com.talverio.listener.ViewClickListener;
import com.talverio.model.DownloadItem;
import com.talverio.util.AppUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.NetworkUtils;
import com.talverio.util.ViewUtils;
import com.talverio.util.ImageCaches.ImageMemoryCache;
import com.talverio.widget.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public abstract class BaseAdditionalActivity extends BaseActivity {

	/**
	 * Size cap in bytes: 50 * 1024 * 1024 = 52,428,800. A file of exactly that length still
	 * passes, because the checks use <=.
	 */
	protected static long maxFileSize = 50 * 1024 * 1024;
	/**
	 * Cap on the attachment list's length. getRemainingCount subtracts the current size from it,
	 * so with 4 attachments only 2 more can be picked. loadData also formats it into
	 * countOverflowMessage.
	 */
	protected static int maxFileCount = 6;
	/**
	 * Read from KEY_EDIT_MODE in loadData and handed to the adapter.
	 */
	protected boolean editMode = false;

	protected FileListAdapter adapter;

	protected EditText editText;
	protected ListViewForScrollView listView;

	private ImageLoader imageLoader;
	private RequestQueue requestQueue;
	private File recordFile;
	/**
	 * Shared with the adapter by reference, so every add or remove must be followed by
	 * adapter.notifyDataSetChanged for the list to redraw. Each item's status holds its media
	 * type: 1 for image, 2 for audio, 3 for video, or the value of FileUtils.getMediaType. Its
	 * taskId holds the pending DownloadManager id.
	 */
	protected ArrayList<DownloadItem> attachments;
	protected String paperName;
	protected int taskId;
	/**
	 * Both messages stay empty until loadData fills them from string resources.
	 */
	protected String sizeOverflowMessage = "";
	protected String countOverflowMessage = "";

	@Override
	protected boolean handleScreenMessage(Message msg) {
		return handleMessageImpl(msg);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_base_extern);
	}

	@Override
	protected void initData() {
		// Must run before loadData, which sets the adapter on listView.
		listView = (ListViewForScrollView) findViewById(R.id.base_extern_listview);
		editText = (EditText) findViewById(R.id.base_extern_edittext);
	}

	@Override
	protected void initListener() {
		setupListeners();
	}

	@Override
	protected void loadData() {
		// The queue and ImageLoader serve setHtmlText's inline images, and onDestroy stops this
		// queue.
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());

		ViewUtils.setVisible(this, R.id.title_layout, true);
		sizeOverflowMessage = getString(R.string.str_file_upload_size_overflow_head)
				+ getString(R.string.str_file_upload_size_overflow_size);
		// Built once here, so a later change to maxFileCount is not reflected in the message text.
		countOverflowMessage = String.format(getString(R.string.file_extern_overflow_fmt), maxFileCount);
		final Intent intent = getIntent();
		// Missing extras leave editMode false and taskId -1, so getTaskDir would then use a folder
		// named -1.
		if (intent != null) {
			editMode = intent.getBooleanExtra("KEY_EDIT_MODE", false);
			taskId = intent.getIntExtra("KEY_TASK_ID", -1);
			paperName = intent.getStringExtra("KEY_PAPER_NAME");
		}
		titleMainText.setText(R.string.teacher_extern_title);
		titleLeftText.setVisibility(View.VISIBLE);
		// A fresh list is created before the adapter so that the adapter and addFiles share the
		// same instance.
		attachments = new ArrayList<>();

		adapter = new FileListAdapter(this, attachments, R.layout.comm_file_item, deleteListener);
		adapter.setEditMode(editMode);
		listView.setAdapter(adapter);

		// Called after the adapter is attached, so subclasses can fill attachments here (for
		// example from convertExpandFiles) and then notify the adapter.
		initContent();


		// Loads a bitmap from an empty path; the result is not used
		Uri mUri= Uri.fromFile(new File(""));
		try{
			MediaStore.Images.Media.getBitmap(this.getContentResolver(), mUri);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onSuccess(int action, ResponseBean info) {

	}

	@Override
	protected void onError(int action, ResponseBean info) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();

		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which is the case unless a download was queued; the catch absorbs that.
		try {
			unregisterReceiver(downloadReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Restyles the shared title bar for the teacher variant. It sets the height from
	 * teacher_title_bar_h when layout params exist, then the background color, back arrow icon and
	 * main text style.
	 */
	protected void applyTeacherTitleStyle() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		if (null != params) {
			params.height = getResources().getDimensionPixelSize(R.dimen.teacher_title_bar_h);
			titleLayout.setLayoutParams(params);
		}
		titleLayout.setBackgroundResource(R.color.teacher_normal_bg);
		titleLeftText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_public_b, 0, 0, 0);
		titleMainText.setTextAppearance(this, R.style.TeacherTitleMainText);
	}

	protected abstract void initContent();

	/**
	 * Accepts a path only when the file exists and its length is at most maxFileSize. A missing
	 * file fails too, so callers show the size message in both cases.
	 */
	protected boolean isPathAllowed(String filePath) {
		File file = new File(filePath);
		return (null != file && file.exists()
				&& (file.length() <= maxFileSize)
		);
	}

	protected boolean isFileAllowed(File file){
		return null != file && file.exists() && file.length() <= maxFileSize;
	}

	/**
	 * Keeps accepted paths in their original order and shows sizeOverflowMessage once per rejected
	 * path, so three rejected files give three toasts. The count cap is not checked here.
	 */
	protected ArrayList<String> filterAllowedPaths(ArrayList<String> paths) {
		ArrayList<String> selectedFiles = new ArrayList<>();
		for (String path : paths) {
			if (isPathAllowed(path)) {
				selectedFiles.add(path);
			} else {
				showToast(sizeOverflowMessage);
			}
		}
		return selectedFiles;
	}
	protected abstract boolean handleMessageImpl(Message msg);

	/**
	 * Depends on imageLoader, so it only works once loadData has run. Images in the HTML are
	 * fetched through HtmlImageGetter.
	 */
	protected void setHtmlText(TextView htmlText, String content) {
		Spanned spanned = Html.fromHtml(content, new HtmlImageGetter(htmlText, imageLoader), null);
		htmlText.setText(spanned);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1: {
				// images picked
				if (RESULT_OK == resultCode && null != data) {
					// The selector returns its chosen paths under select_result; they are filtered
					// by size before being added.
					ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
					ArrayList<String> selectedFiles = filterAllowedPaths(mSelectPath);
					if (null != selectedFiles && !selectedFiles.isEmpty()
							&& addFiles(selectedFiles, 1)) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 2: {
				// audio recorded
				if (null != data) {
					Uri uri = data.getData();
					if (uri != null) {
						// The recorder's Uri is resolved to a file path so that its size can be
						// checked.
						final String selectPath = NetworkUtils.getPathFromUri(this, uri);
						if (isPathAllowed(selectPath)) {
							ArrayList<String> paths = new ArrayList<>();
							paths.add(selectPath);
							if (addFiles(paths, 2)) {
								adapter.notifyDataSetChanged();
							}
						} else {
							showToast(sizeOverflowMessage);
						}
					}
				}
				break;
			}
			case 3: {
				// videos picked
				if (RESULT_OK == resultCode && data != null) {
					ArrayList<String> selectPath = data.getStringArrayListExtra("select_result");
					selectPath = filterAllowedPaths(selectPath);
					if (null != selectPath && !selectPath.isEmpty()
							&& addFiles(selectPath, 3)) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 4: {
				// any file picked
				if (RESULT_OK == resultCode && data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// The picked Uri is turned into a file path, and the item's type comes
						// from FileUtils.getMediaType rather than from the request code.
						final String selectPath = FileUtils.getFilePathFromUri(this, uri);
						final File selectFile = new File(selectPath);
						if (null != selectFile) {
							if (isFileAllowed(selectFile)) {
								ArrayList<String> paths = new ArrayList<>();
								paths.add(selectFile.getAbsolutePath());
								if (addFiles(paths, FileUtils.getMediaType(selectFile))) {
									adapter.notifyDataSetChanged();
								}
							} else {
								showToast(sizeOverflowMessage);
							}
						}
					}
				}
				break;
			}
			default:
				handleOtherResult(requestCode, resultCode, data);
				break;
		}
	}

	protected abstract void handleOtherResult(int requestCode, int resultCode, Intent data);

	/**
	 * Writes typed/limit: 12 characters show as 12/ followed by the teacher_extern_info_limit
	 * integer.
	 */
	protected void updateEditCount(int editNum){
		ViewUtils.setText(this, R.id.base_extern_editnum_text,
				String.format("%d/%d", editNum, getResources().getInteger(R.integer.teacher_extern_info_limit)));
	}

	/**
	 * Builds one DownloadItem per non-empty path with its name, size and type. It appends the item
	 * unless attachments already contains an equal one, so what counts as a duplicate follows
	 * DownloadItem.equals. It returns true only when at least one item was added, which is the
	 * callers' cue to notify the adapter.
	 */
	private boolean addFiles(ArrayList<String> paths, int type){
		int added = 0;
		DownloadItem attachment;
		if (null != paths && !paths.isEmpty()){
			File file;
			for (final String path:paths){
				if (!TextUtils.isEmpty(path)) {
					file = new File(path);
					if (null != file){
						attachment = new DownloadItem();
						attachment.setLocalPath(path);
						attachment.setName(file.getName());
						attachment.setDownloadedBytes(file.length());
						attachment.setStatus(type);
						if (!attachments.contains(attachment)) {
							attachments.add(attachment);
							added++;
						}
					}
				}
			}
		}
		return added > 0;
	}

	/**
	 * Wired from the layout. Each add handler checks the remaining count itself.
	 */
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.title_left_text:
				onBackPressed();
				break;
			case R.id.title_right_text:
				onSubmitClick();
				break;
			case R.id.base_extern_action_text:
				onActionClick();
				break;
			case R.id.base_extern_add_image:
				pickMedia(false);
				break;
			case R.id.base_extern_add_video:
				pickMedia(true);
				break;
			case R.id.base_extern_add_audio:
				recordAudio();
				break;
			case R.id.base_extern_add_file:
				pickFile();
				break;
            default:
                break;
		}
	}

	protected abstract void onSubmitClick();

	protected abstract void onActionClick();

	protected abstract void setupListeners();

	/**
	 * Removal goes through a confirm dialog. The index is re-checked on confirmation because it
	 * was captured at tap time, and the list can change while the dialog is open.
	 */
	private ViewClickListener deleteListener = new ViewClickListener(){
		@Override
		public void onItemClick(View view, final int position) {
			AppUtils.showConfirmDialog(BaseAdditionalActivity.this, R.string.hint, R.string.file_extern_delete_dlg_msg, true,
					new AppUtils.ConfirmCallback() {
						@Override
						public void onResult(boolean yes) {
							if (yes){
								if(position >=0 && position < attachments.size()){
									attachments.remove(position);
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
		}
	};

	/**
	 * Keeps the character counter in step with the text; subclasses attach it to editText.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = s.length();
			if (len >= 0){
				updateEditCount(len);
			}
		}
	};

	/**
	 * Taps resolve the item through AppUtils.getItemOrNull, and a null result does nothing.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DownloadItem item = AppUtils.getItemOrNull(attachments, position);
			if (null != item) {
				openAttachment(item);
			}
		}
	};

	private int getMaxFileCount() {
		return maxFileCount;
	}

	/**
	 * Returns maxFileCount minus the list size, e.g. 6 - 4 = 2. A result of zero or less blocks
	 * every picker.
	 */
	private int getRemainingCount() {
		int size = attachments != null && !attachments.isEmpty() ? attachments.size() : 0;
		return getMaxFileCount() - size;
	}

	/**
	 * Opens the multi-selector in image or video mode under request code 1 or 3. Already attached
	 * paths of that type go in as default_list, and the maximum is their count plus the free
	 * slots. For example, 2 images attached and 2 free slots give max_select_count 4. The returned
	 * selection can therefore include existing paths, and addFiles adds only items the list does
	 * not already contain.
	 */
	private void pickMedia(boolean video) {
		int remainingCount = getRemainingCount();
		if (remainingCount <= 0) {
			showToast(countOverflowMessage);
		} else {
			Intent intent = new Intent(BaseAdditionalActivity.this, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera", true);
			intent.putExtra("select_count_mode", 1);
			intent.putExtra("video_mode", video);
			int type = video ? 3 : 1;
			ArrayList<String> defaultList = AppUtils.collectItemPaths(attachments, type);
			if (null != defaultList && defaultList.size() > 0) {
				intent.putExtra("default_list", defaultList);
			}
			intent.putExtra("max_select_count", defaultList.size() + remainingCount);
			startActivityForResult(intent, video ? 3 : 1);
		}
	}

	/**
	 * The file name is audio_, then the current time as yyyyMMdd_HHmmss, then .mp3, placed inside
	 * downloadDir.
	 */
	private File createAudioFile() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
		String audioName = "audio_" + format.format(new Date()) + ".mp3";
		return new File(downloadDir, audioName);
	}

	/**
	 * recordFile is offered to the recorder through EXTRA_OUTPUT. The result in case 2 is read
	 * from the returned Uri instead.
	 */
	private void recordAudio() {
		if (getRemainingCount() <= 0) {
			showToast(countOverflowMessage);
		} else {
			recordFile = createAudioFile();
			Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(recordFile));
			startActivityForResult(intent, 2);
		}
	}

	private void pickFile() {
		if (getRemainingCount() <= 0) {
			showToast(countOverflowMessage);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, getString(R.string.file_selector_title)),
					4);
		}
	}

	/**
	 * Returns a per-task folder under getDataDir(), creating it if missing; taskId 42 gives
	 * <dataDir>/42. Downloads land here.
	 */
	protected  String getTaskDir(){
		String dataDir = getDataDir().getAbsolutePath();
		dataDir += File.separator + taskId;
		File taskDir = new File(dataDir);
		FileUtils.ensureDir(taskDir);
		return taskDir.getAbsolutePath();
	}

	/**
	 * The argument is compared with each item's getTaskId, which holds the DownloadManager id
	 * stored by openAttachment, not the screen's taskId field. Returns the first match or null.
	 */
	private DownloadItem findAttachmentById(long taskId){
		if (null != attachments && !attachments.isEmpty()){
			for (DownloadItem attachment:attachments){
				if (attachment.getTaskId() == taskId){
					return attachment;
				}
			}
		}
		return null;
	}
	protected  boolean verifyFileMd5(File file, String md5){
		return FileUtils.isExistingFile(file, md5);
	}

	/**
	 * Works through four cases in order. An existing file at the item's local path is opened. If
	 * the item already has a task id, a download is pending and only a toast shows. A copy in the
	 * task folder that passes the MD5 check is opened and recorded on the item. Otherwise a
	 * download is queued and its id stored, so a second tap reports it as in progress.
	 */
	private void openAttachment(DownloadItem item) {
		if (!TextUtils.isEmpty(item.getLocalPath())){
			File file = new File(item.getLocalPath());
			if (null != file && file.exists()){
				AppUtils.openFileWithIntent(this, file, item.getExtend());
				return;
			}
		}
		if (item.hasTaskId()){
			showToast(R.string.str_file_download_file_in_downloading);
		} else {
			File file = new File(getTaskDir(), item.getName());
			if (verifyFileMd5(file, item.getMd5())){
				item.setLocalPath(file.getAbsolutePath());
				item.setDownloadedBytes(file.length());
				AppUtils.openFileWithIntent(this, file, item.getExtend());
			} else {
				item.setTaskId(enqueueDownload(item.getUrl(), getTaskDir(), item.getName()));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Updates the item whose stored id matches this download with its size, the received file's
	 * MD5 and its local path. The target carries a .download suffix, so report.pdf arrives as
	 * report.pdf.download, is renamed back to report.pdf, and the local path then points at the
	 * renamed file.
	 */
	private void onDownloadFinished(long downloadId, File file){
		DownloadItem item = findAttachmentById(downloadId);
		if (null != item) {
			item.setDownloadedBytes(file.length());
			try {
				item.setMd5(BinaryUtil.calculateMd5Str(file.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			//保存文件的绝对路径
			item.setLocalPath(file.getAbsolutePath());
			//去除文件名后缀.download
			String fileName = file.getName();
			String ext = ".download";
			if(fileName.endsWith(ext)) {
				String absoluteName = file.getAbsolutePath();
				int index = absoluteName.lastIndexOf(ext);
				if(index != -1) {
					String realName = absoluteName.substring(0, index);
					File realFile = new File(realName);
					file.renameTo(realFile);
					item.setLocalPath(realFile.getAbsolutePath());
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Queues the URL with the target <dataDir>/<name>.download. The job is visible in
	 * notifications and the Downloads UI and is not allowed over roaming. It then registers
	 * downloadReceiver for completion broadcasts and returns the id DownloadManager assigns.
	 */
	private long enqueueDownload(String downloadUrl, String dataDir, String downloadFile) {
		long refId = 0L;
		downloadFile += ".download";
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		request.setAllowedOverRoaming(false);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle(getString(R.string.str_file_download_title));
		request.setDescription(downloadFile);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationUri(Uri.fromFile(new File(dataDir, downloadFile)));
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		refId = dm.enqueue(request);
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		return refId;
	}


	/**
	 * Maps server file records in order. Each item gets a local path in the task folder whether or
	 * not the file is there yet.
	 */
	protected ArrayList<DownloadItem> convertExpandFiles(List<BeanExpandTask.ExpandFiles> files) {
		ArrayList<DownloadItem> attachments = new ArrayList<>();
		DownloadItem attachment;
		for (BeanExpandTask.ExpandFiles file : files) {
			attachment = convertExpandFile(file);
			attachments.add(attachment);
		}
		return attachments;
	}

	/**
	 * The downloaded byte count is set only when the local copy passes the MD5 check. An absent or
	 * mismatched file keeps whatever the DownloadItem(file) constructor set.
	 */
	private DownloadItem convertExpandFile(BeanExpandTask.ExpandFiles file) {
		DownloadItem attachment = new DownloadItem(file);
		String dataDir = getTaskDir();
		File localFile = new File(dataDir, attachment.getName());
		attachment.setStatus(FileUtils.getMediaType(localFile));
		attachment.setLocalPath(localFile.getAbsolutePath());
		if (verifyFileMd5(localFile, attachment.getMd5())){
			attachment.setDownloadedBytes(localFile.length());
		}
		return attachment;
	}

	/**
	 * Ignores other actions and any broadcast whose download id is missing, which reads as the
	 * default -1.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if(downloadId != -1) {
					onDownloadComplete(downloadId);
				}
			}
		}
	};

	/**
	 * Looks up the download's row by id. Pending, paused and running states are left alone, and a
	 * success hands the resolved file to onDownloadFinished. When the query returns no row nothing
	 * changes, and the cursor is closed either way.
	 */
	private void onDownloadComplete(long downloadId){
		DownloadManager downloader = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloader.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Uri uri = downloader.getUriForDownloadedFile(downloadId);
					if (null != uri){
						String filePath = FileUtils.getFilePathFromUri(this, uri);
						File file = new File(filePath);
						if (null != file && file.exists()) {
							onDownloadFinished(downloadId, file);
						}
					}
					break;
				case DownloadManager.STATUS_FAILED:
					// The item no longer waits for this download, so a tap can start it again
					DownloadItem failed = findAttachmentById(downloadId);
					if (null != failed) {
						failed.setTaskId(-1);
						adapter.notifyDataSetChanged();
					}
					showToast(R.string.str_file_download_fail);
					break;
			}
		}
		c.close();
	}
}
