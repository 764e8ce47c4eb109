/*
 * Loads images for views off the UI thread and keeps them in two memory tiers and, for plain
 * downloads, in a disk folder. The shared instance's init builds the caches and the task list and
 * starts one worker thread. loadImage answers from memory or a cached file when it can; otherwise
 * it queues an ImageTask and returns null. The worker drops tasks whose view tag no longer matches
 * the URL, loads the rest by type with retries, caches each success, and posts the task to
 * uiHandler, which calls the listener on the handler's thread. init must run before any request,
 * because the caches and the list only exist after it.
 */
package com.talverio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {

	static String LOG_TAG = "AsyncImageLoader";
	/**
	 * Created eagerly when the class loads, so uiHandler is built on that same thread.
	 */
	private static AsyncImageLoader mInstance = new AsyncImageLoader();
	/**
	 * Strong cache of at most 8 drawables, kept in least-recently-used order; every access holds
	 * this map's monitor.
	 */
	private HashMap<String, Drawable> mHardimageCache;
	/**
	 * Second tier fed by evictions from the strong cache; the collector may clear its entries, and
	 * getCachedDrawable removes cleared ones lazily.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> mSoftimageCache;
	/**
	 * Static so the static saveToDisk can read it; null turns off both disk reads and disk writes.
	 */
	private static String mCacheFileFolder = null;
	/**
	 * Retries after the first attempt: the loop runs for count 3, 2 and 1 and stops at 0, so a
	 * task gets at most 4 loads.
	 */
	static int MAX_RETRY_COUNT = 3;
	
	/**
	 * Only read and written through the synchronized accessors, so the worker sees the value set
	 * in init.
	 */
	private boolean mRunning;
	/**
	 * FIFO of pending tasks; its monitor guards every access and is the one the worker waits on.
	 */
	private ArrayList<ImageTask> mList; 
	
	private AsyncImageLoader(){
		
	}
	
	public static AsyncImageLoader getInstance(){
	    return mInstance;
	}
	
	/**
	 * The running flag makes later calls no-ops, so the first folder and the first worker stay in
	 * place.
	 */
	public void init(String cacheFileFolder){
		if(isRunning() == false){
			setRunning(true);
			
			// Access-ordered (third argument true), so each get moves an entry to the end and the
			// eldest is the least recently used. removeEldestEntry runs after each put: the ninth
			// entry pushes the eldest into the soft cache and drops it, leaving 8. mSoftimageCache
			// is assigned just below, before any put can reach this callback.
			mHardimageCache = new LinkedHashMap<String, Drawable>(4, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
					if (size() > 8) {
						LogUtil.error(LOG_TAG ,"removeEldestEntry");
						mSoftimageCache.put(eldest.getKey(),
								new SoftReference<Drawable>(eldest.getValue()));
						return true;
					}
					return false;
				}
			};
			
			mSoftimageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(4);
			
			mCacheFileFolder = cacheFileFolder;
			mList = new ArrayList<ImageTask>();
			// Single consumer: waits while the list is empty, then takes tasks from the head one
			// at a time.
			Thread t = new Thread(){
				public void run() {
					while(isRunning()){
						ImageTask task = null;
						synchronized(mList){
							if(mList.isEmpty()){
								try {
									LogUtil.info(LOG_TAG,"mList wait!!");
									mList.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						synchronized(mList){
							task = mList.get(0);
							mList.remove(0);
						}
						LogUtil.info(LOG_TAG,"mList size: " + mList.size());

						if(task != null){
							// A view reused for another URL carries a new tag, so stale tasks are
							// skipped and their listener is never called.
							if(task.url.equals(task.view.getTag())){
								Drawable drawable;
								// The access-ordered map changes on every get, so the worker takes
								// the same lock as the UI thread's getCachedDrawable and cacheDrawable.
								synchronized(mHardimageCache){
									drawable = mHardimageCache.get(task.url);
								}
								// Another queued task for the same URL may already have filled the
								// cache, so the hit is posted without a second load.
								if(drawable != null){
									LogUtil.info(LOG_TAG,"mList found in hard cache again");
									synchronized(mHardimageCache){
										mHardimageCache.remove(task.url);
										mHardimageCache.put(task.url, drawable);
									}
									task.drawable = drawable;
									Message msg = uiHandler.obtainMessage(0,task);
									uiHandler.sendMessage(msg);
									continue;
								}
								
								LogUtil.info(LOG_TAG,"mList load start: " + task.url);
								int count = MAX_RETRY_COUNT;							
								
								// Type 1 downloads at half size, 2 downloads bounded to 1280x1280,
								// 3 bounded to 100x100, 4 decodes a local file within 456x660, and
								// any other value downloads at full size and writes the bytes to
								// disk.
								switch(task.type){
								case 1:
									drawable = downloadScaledImage(task.url);
									break;
								case 2:
									drawable = downloadLarge(task.url);
									break;
								case 3:
									drawable = downloadThumbnail(task.url);
									break;
								case 4:
									drawable = decodeLocalMedium(task.url);
									break;
								default:
									drawable = downloadImage(task.url);
									break;
								}
								
								// Retries the same loader with a 100 ms pause while the result is
								// still null.
								while(drawable == null && count-- != 0){
									LogUtil.error(LOG_TAG,"loadImageFromUrl again:" + count + " imageUrl:" + task.url );

									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									switch(task.type){
									case 1:
										drawable = downloadScaledImage(task.url);
										break;
									case 2:
										drawable = downloadLarge(task.url);
										break;
									case 3:
										drawable = downloadThumbnail(task.url);
										break;
									case 4:
										drawable = decodeLocalMedium(task.url);
										break;
									default:
										drawable = downloadImage(task.url);
										break;
									}
								}
								
								// cacheDrawable also turns away anything wider or taller than 1280
								// px.
								if(drawable != null){
									cacheDrawable(task.url, drawable);
								}
								// A failed load is posted with a null drawable, so the listener
								// still hears back.
								task.drawable = drawable; 
								Message msg = uiHandler.obtainMessage(0,task);

								uiHandler.sendMessage(msg);
							}else{
								LogUtil.info(LOG_TAG,"mList load skip: " + task.url + "!= url:" + task.view.getTag());
							}
						}
					}
				}
			};
			t.start();
		}
		
	}
	
	/**
	 * Always uses type 4, so the worker treats imageUrl as a local file path. It returns the
	 * drawable at once on a cache hit; otherwise it returns null and the listener receives the
	 * result later.
	 */
	public Drawable loadImage(String imageUrl, View imageView, ImageLoadListener listener) {
		return requestImage(imageUrl, imageView,  listener, 4);			
	}

	private synchronized void setRunning(boolean running) {
		mRunning = running;
	}

	private synchronized boolean isRunning() {
		return mRunning;
	}
	
	private boolean isCacheValid(File cacheFile, long now) {
		// Cached files never expire.
		return true;
	}
	
	private static String toFileName(String url){

	    // A null or empty URL yields no name.
	    String name = "";
        if (TextUtils.isEmpty(url)) {
        } else {
            int pos = url.lastIndexOf("/");
            name = pos == -1 ? url : url.substring(pos+1);
        
            // The last path segment, with characters not allowed in file names replaced by '_',
            // follows the hex hash of the whole URL, so URLs that end in the same segment keep
            // their own cache files. For example "a/b:c.png" becomes "<hash>_b_c.png".
            name = Integer.toHexString(url.hashCode()) + "_" + name.replaceAll("[:/<>\\\\?*\\\"]", "_");
        }
        return name;
	}
	
	/**
	 * Only drawables within 1280 px on both sides go into memory; 1281x10, for example, is
	 * returned to the caller but not cached. Null is ignored.
	 */
	private void cacheDrawable(String imageUrl, Drawable drawable) {		
		
		if(drawable != null){
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			if(w > 1280) 
				return;
			if(h > 1280)
				return;
		}else{
			return;
		}
		synchronized(mHardimageCache){
			mHardimageCache.put(imageUrl, drawable);			
		}
	}
	
	/**
	 * Looks in the strong cache first and refreshes the entry's recency there. A soft hit is
	 * returned without being moved back into the strong cache. The soft map is concurrent, so no
	 * lock is taken for it.
	 */
	public Drawable getCachedDrawable(String imageUrl){
		Drawable drawable = null;
		synchronized(mHardimageCache){
			drawable = mHardimageCache.get(imageUrl);
			if(drawable != null){
				mHardimageCache.remove(imageUrl);
				mHardimageCache.put(imageUrl, drawable);
				return drawable;
			}
		}
		SoftReference<Drawable> drawableRef = mSoftimageCache.get(imageUrl);
		if(drawableRef != null){
			drawable = drawableRef.get();
			if(drawable != null){
				return drawable;
			}else{
				LogUtil.info(LOG_TAG,"mSoftimageCache remove garbage image: " + imageUrl);
				mSoftimageCache.remove(imageUrl);
			}
		}
		return null;
	}
	
	/**
	 * Called on uiHandler's thread; imageDrawable is null when every attempt failed.
	 */
	public interface ImageLoadListener {
		void onImageLoaded(Drawable imageDrawable, View imageView, String imageUrl);
	}

	/**
	 * Carries one request to the worker and the result back to the UI side; the worker sets
	 * drawable before posting.
	 */
	public class ImageTask {
		public ImageLoadListener callback;

		public String url;

		public View view;

		public Drawable drawable;
		
		public int type;

		public ImageTask(ImageLoadListener cb, String u, View v, int t) {
			callback = cb;
			url = u;
			view = v;
			type = t;
			drawable = null;
		}
	}
	
	/**
	 * Built with no Looper argument, so it delivers on the looper of the thread that created the
	 * singleton, and that thread must have a looper.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageTask task = (ImageTask) msg.obj;
			if (task != null) {
				task.callback.onImageLoaded(task.drawable, task.view,
						task.url);
			}
		}
	};
	
	/**
	 * Checks memory, then the cached file, then queues. The file step runs only when a folder is
	 * set and external storage is mounted. A decoded file is added to memory and returned
	 * directly, and the listener is not called.
	 */
	private Drawable requestImage(String imageUrl, View imageView, ImageLoadListener listener, int type){
		Drawable drawable = getCachedDrawable(imageUrl);
		
		if (drawable == null) {
		    if (!(mCacheFileFolder == null || !Environment
                    .getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))) {
    			File folder = new File(mCacheFileFolder);
    			if (!(folder == null)) {
    				String fileName = toFileName(imageUrl);
    
    				File cacheFile = new File(folder, fileName);
    				if (cacheFile.exists()) {
    					Date date = new Date(cacheFile.lastModified());
    					if (isCacheValid(cacheFile, System.currentTimeMillis())) {
    						LogUtil.info(LOG_TAG,
    								"saved file:  " + cacheFile.getName()
    										+ " date: " + date.toLocaleString());
    						try {
    							drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
    							if (drawable != null) {
    								cacheDrawable(imageUrl, drawable);
    								return drawable;
    							}
    						} catch (OutOfMemoryError OOM) {
    							// The request is queued below like any miss, so the listener still
    							// hears back.
    							drawable = null;
    						}
    					} else {
    						LogUtil.info(LOG_TAG,
    								"delete file:  " + cacheFile.getName()
    										+ " date: " + date.toLocaleString());
    						cacheFile.delete();
    					}
    				}
    			}
                }
			// A miss, including an unreadable or failed cache file, always reaches the queue.
			ImageTask task = new ImageTask(listener, imageUrl, imageView, type);
			if(task != null){
				synchronized(mList){
					mList.add(task);
					LogUtil.info(LOG_TAG,"mList add: " + imageUrl);
					// The worker waits only on an empty list, so a notify is sent just when this
					// add took the list from empty to one.
					if(mList.size() == 1){
						mList.notify();
						LogUtil.info(LOG_TAG,"mList notify");
					}

				}
			}	
		}
		return drawable;
	}
	
	/**
	 * Writes the raw downloaded bytes under the name from toFileName. It returns early when no
	 * folder is set or storage isn't mounted, creates the folder if needed, never overwrites an
	 * existing file, and only logs write errors.
	 */
	private static void saveToDisk(String imageUrl, ByteArrayOutputStream baos) {
		if (TextUtils.isEmpty(mCacheFileFolder)
				|| !android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}

		File folder = new File(mCacheFileFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String fileName = toFileName(imageUrl);
		File cacheFile = new File(folder, fileName);
		if (!cacheFile.exists()) {
			try (FileOutputStream fo = new FileOutputStream(cacheFile)) {
				LogUtil.info(LOG_TAG,"save image to file:" + fileName);

				fo.write(baos.toByteArray());
				fo.flush();
				fo.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a 404 is treated as an error; other statuses go on to read the body. The bytes are
	 * saved to disk before decoding, so the file holds the original encoding, not the decoded
	 * bitmap. Any exception is logged and null is returned.
	 */
	public static Drawable downloadImage(String iconUrl){
		
		Drawable drawableImage = null;

		HttpURLConnection conn = null;
		BufferedInputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			String encodedUrl = encodeUrl(iconUrl);
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(30*1000);
			int contentLen = conn.getContentLength();
			LogUtil.info(LOG_TAG,"loadImageFromUrl strUrl:" + iconUrl + "\n = " + contentLen);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail! HTTP_NOT_FOUND: " + iconUrl);
			}
			is = new BufferedInputStream(conn.getInputStream(), 16*1024);
			baos = new ByteArrayOutputStream(16*1024);

			byte[] bytes = new byte[16*1024];
			int current = 0;
			current = is.read(bytes);

			while (current != -1) {
				baos.write(bytes, 0, current);
				current = is.read(bytes);
			} 

			// Saving happens before the decode, so the bytes stay on disk even if decoding fails.
			saveToDisk(iconUrl, baos);
			
		    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		    drawableImage = Drawable.createFromStream(isBm, "src");
			
			LogUtil.info(LOG_TAG,"loadImageFromUrl getByteCount:" + ((BitmapDrawable)drawableImage).getBitmap().getByteCount());

			// The finally block still runs before this return and disconnects and closes the
			// streams.
			return drawableImage;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if (conn != null) {
					conn.disconnect();
				}
				if(is != null){
					is.close();
				}

				if(baos != null){
					baos.close();

				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return drawableImage;
	}

	/**
	 * Sample size 2 halves both sides, e.g. 800x600 decodes to 400x300, which cuts bitmap memory
	 * to about a quarter. Nothing is written to disk.
	 */
	public static Drawable downloadScaledImage(String iconUrl){
		
		BitmapDrawable  drawableImage = null;
	
		HttpURLConnection connection = null;
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			String encodedUrl = encodeUrl(iconUrl);
			URL url = new URL(encodedUrl);
			connection = (HttpURLConnection) url.openConnection();

			connection.setConnectTimeout(10*1000);
			connection.setReadTimeout(30*1000);

			int contentLen = connection.getContentLength();
			LogUtil.info(LOG_TAG,"loadScaledImageFromUrl strUrl:" + iconUrl + "\n = " + contentLen);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			inputStream = new BufferedInputStream(connection.getInputStream(), 16*1024);
			outputStream = new ByteArrayOutputStream(16*1024);

			byte[] bytes = new byte[16*1024];
			int current = 0;
			current = inputStream.read(bytes);

			while (current != -1) {
				outputStream.write(bytes, 0, current);
				current = inputStream.read(bytes);
			}

		    BitmapFactory.Options outOptions = new BitmapFactory.Options();
		    outOptions.inJustDecodeBounds = false;
		    outOptions.inSampleSize = 2;		    
		    ByteArrayInputStream isBm = new ByteArrayInputStream(outputStream.toByteArray());
		    Bitmap bitmap = null;
		    bitmap = BitmapFactory.decodeStream(isBm, null, outOptions);
		    if(bitmap !=null){
		    	drawableImage = new BitmapDrawable(bitmap);
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if (connection != null) {
					connection.disconnect();
				}
				if(inputStream != null){
					inputStream.close();
				}
			
				if(outputStream != null){
					outputStream.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return drawableImage;
	}

	/**
	 * Decodes at full size first, then scales to exactly width by height if either side is over
	 * the bound. Aspect ratio is not kept: 2000x1000 with a 1280 bound becomes 1280x1280. The
	 * full-size bitmap is recycled once the scaled copy exists.
	 */
	private static Drawable downloadBoundedImage(String iconUrl, int width, int height){

		BitmapDrawable drawableImage = null;

		HttpURLConnection connection = null;
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {

			iconUrl = encodeUrl(iconUrl);
			URL url = new URL(iconUrl);
			connection = (HttpURLConnection) url.openConnection();

			connection.setConnectTimeout(10*1000);
			connection.setReadTimeout(30*1000);

			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			inputStream = new BufferedInputStream(connection.getInputStream(), 16 * 1024);
			outputStream = new ByteArrayOutputStream(16 * 1024);

			byte[] bytes = new byte[16 * 1024];
			int current = 0;
			current = inputStream.read(bytes);

			while (current != -1) {
				outputStream.write(bytes, 0, current);
				current = inputStream.read(bytes);
			}

			ByteArrayInputStream isBm = new ByteArrayInputStream(outputStream.toByteArray());
			Bitmap bitmap = BitmapFactory.decodeStream(isBm);
			if(bitmap.getWidth() > width || bitmap.getHeight() > height){
                LogUtil.info(LOG_TAG ,"!!!!!!!!!!!!!   " + width + " x " + height);
			    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
				drawableImage = new BitmapDrawable(bitmapScaled);
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}else{
				drawableImage = new BitmapDrawable(bitmap);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if (connection != null) {
					connection.disconnect();
				}
				if(inputStream != null){
					inputStream.close();
				}

				if(outputStream != null){
					outputStream.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return drawableImage;
	}

	/**
	 * Decodes in two passes, bounds first and pixels second, then applies the EXIF rotation and a
	 * final scale to the bounds. It returns null for a missing path, a directory, or a failed
	 * decode; an IOException is logged and also yields null.
	 */
	public static Drawable decodeLocalFile(String localFilePath, int width, int height){
	    Drawable drawable = null;
	    File file = new File(localFilePath);
	    if(!file.exists() || !file.isFile()){
	        return drawable;
	    }
	    
	    FileInputStream inputStream = null;
	    try{
	    	inputStream = new FileInputStream(file);
	        if(inputStream != null){
	         // Read in the dimensions of the file first
	     		BitmapFactory.Options options = new BitmapFactory.Options();
	     		options.inJustDecodeBounds = true;
	     		BitmapFactory.decodeStream(inputStream, null, options);
	     		int imageWidth = options.outWidth;
	     		int imageHeight = options.outHeight;
	     		int sampling;
	     		// The sample size comes from the longer side. For example 2000x1000 with width 456
	     		// gives 2000/456 = 4, which decodes to 500x250. A square image is sampled by its
	     		// width.
	     		if (imageWidth >= imageHeight && imageWidth > width) {
	     			sampling = options.outWidth / width;
	     		} else if (imageWidth < imageHeight && imageHeight > height) {
	     			sampling = options.outHeight / height;
	     		}else{
	     		    sampling =1;
	     		}
	     		
	     		options.inSampleSize = (sampling > 0) ?sampling : 1;
	     		options.inJustDecodeBounds = false;
	     		// The bounds-only pass consumed the first stream, so it is closed and the file is
	     		// opened again for the real decode.
	     		inputStream.close();
	     		inputStream = new FileInputStream(file);
	     		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	     		
	     		int degree = 0;
	     		// The rotation is applied before the bound check, so the check sees the rotated
	     		// width and height.
	     		degree = ImageUtil.readExifRotation(localFilePath);
	     		if(bitmap == null){
	     		    return drawable;
	     		}
         		if(degree != 0){
         		    bitmap = ImageUtil.rotateBitmap(bitmap,degree);
         		}
         			
         		// Sampling alone can leave the bitmap over the bound: 2000x1000 with width 456
         		// samples by 4 to 500x250, which is still wider than 456, so it is scaled again
         		// here.
         		if(bitmap.getWidth() > width || bitmap.getHeight() > height){
	     		    LogUtil.info(LOG_TAG ,"!!!!!!!!!!!!!   " + width + " x " + height);
                    
	     			Point size = ImageUtil.computeScaledSize(width,height,bitmap.getWidth(),bitmap.getHeight());
	     			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
	     			drawable = new BitmapDrawable(bitmapScaled);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
	     		}else{
	     			drawable = new BitmapDrawable(bitmap);
	     		}
	        }
	    }catch(IOException fileNotFound){
	    	fileNotFound.printStackTrace();
	    }
	    finally{
	    	if(inputStream != null){
	    		try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    return drawable;
	}
	
	/**
	 * Bound used by request type 2.
	 */
	public static Drawable downloadLarge(String iconUrl){
	    return downloadBoundedImage(iconUrl, 1280 ,1280);	    
	}
	
	/**
	 * Bound used by request type 3.
	 */
	public static Drawable downloadThumbnail(String iconUrl){
	    return downloadBoundedImage(iconUrl, 100,100);	    
	}
	/**
	 * Bound used by request type 4, the type behind every loadImage call.
	 */
	public static Drawable decodeLocalMedium(String localFilePath){
	    return decodeLocalFile(localFilePath, 456, 660);	    
	}
	private static String encodeUrl(String url){
		// Only characters a URL cannot hold (spaces, non-ASCII) are percent-encoded as UTF-8; the
		// scheme separator, slashes, query and escapes already in the URL are kept.
		return Uri.encode(url, "@#&=*+-_.,:!?()/~'%;$");
	}
	
}
