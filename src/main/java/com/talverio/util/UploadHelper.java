/*
 * Prepares the shared OssUploader instance and passes one upload through it, returning
 * uploader.uploadFile's result.
 */
package com.talverio.util;

import android.os.Handler;

import com.talverio.view.BaseActivity;

/**
 * 将 OssUploader 的初始化、回调挂载逻辑收敛到一个入口。
 */
public class UploadHelper {

	public static String uploadFile(BaseActivity activity, String localPath, String folder,
	                               String name, Handler progressHandler, int what) {
		OssUploader uploader = OssUploader.getInstance();
		// The client is initialised and the handler set on every call before uploading; the short
		// overload passes a null handler and what 0.
		uploader.initClient(activity);
		uploader.setProgressHandler(progressHandler, what);
		return uploader.uploadFile(localPath, folder, name);
	}

	public static String uploadFile(BaseActivity activity, String localPath, String folder,
	                               String name) {
		return uploadFile(activity, localPath, folder, name, null, 0);
	}

}
