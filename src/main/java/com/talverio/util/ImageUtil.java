package com.talverio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	private static final String tag = ImageUtil.class.getSimpleName();
	
	/**
	 * Show image from the file, requires asynchronous load
	 * 
	 * @param view - imageView
	 * @param path - image absolute file path
	 */
	public static void showImage(final ImageView view, final String path) {
		AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
		
		if (asyncImageLoader == null) {
			LogUtil.info(tag, "asyncImageLoader == null");
			return;
		}
		
		Drawable cachedDrawable = asyncImageLoader.loadImage(path, view,
				new AsyncImageLoader.ImageLoadListener() {
					@Override
					public void onImageLoaded(Drawable drawable, View parent,
							String imageUrl) {
						// The view's tag must equal the requested path; a recycled view now
						// showing another path keeps its current image.
						if (imageUrl.equals(parent.getTag())) {
							ImageView imageView = (ImageView) parent;
							if (drawable != null) {
								imageView.setImageDrawable(drawable);
							} else {
								LogUtil.info(tag, "imageLoaded fail");
							}
						} else {
							LogUtil.info(tag, "imageUrl:" + imageUrl
									+ " view:" + (String)parent.getTag());
						}
					}
				});

		// A cached drawable is returned right away and set here; otherwise the listener sets it
		// once loading ends.
		if (cachedDrawable != null) {
			view.setImageDrawable(cachedDrawable);
		}
	}
	
	/**
	 * Create a bitmap from a local path.
	 * Automatically scales the bitmap so that its longer side fits the requested size
	 * 
	 * @param path - path to bitmap
	 * @param requestWidth - requested size of the longer side
	 * 
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmap(String path, final int requestWidth) {
		Bitmap bitmap = null;
		File imageFile = new File(path);
		
		if (imageFile == null || !imageFile.exists() || !imageFile.isFile())
			return bitmap;
		
		FileInputStream is = null;
		
		try {
			is = new FileInputStream(imageFile);
			if (is != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only reads the image size; the stream is then spent, so a second
				// stream is opened for the real decode.
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				int scaleRatio = 1;
				if (options.outWidth >= options.outHeight) {
					if (options.outWidth > requestWidth) {
						// Integer division, so 3000 wide with a request of 1280 gives a sample
						// size of 2, and the result may stay above the request.
						scaleRatio = options.outWidth / requestWidth;
					}
				} else if (options.outWidth < options.outHeight) {
					if (options.outHeight > requestWidth) {
						scaleRatio = options.outHeight / requestWidth;
					}
				}
				
				// Covers a failed bounds read, where the size is not positive and the division
				// would give 0.
				if (scaleRatio <= 0) {
					scaleRatio = 1;
				}
				
				options.inSampleSize = scaleRatio;
                options.inJustDecodeBounds = false;
                is.close();
                is = new FileInputStream(imageFile);
    			bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (IOException e) {
			// A missing or unreadable file gives a null bitmap.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}
	
	private static void saveBitmap(Bitmap bm, Bitmap.CompressFormat format,
			String path, int requireSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int compress = 80;

		bm.compress(format, compress, out);
		if (format == Bitmap.CompressFormat.JPEG) {
			// Only JPEG is requalified, stepping quality 80, 70, 60, then 50; the file is written
			// at 50 even if still over the limit.
			while (out.toByteArray().length > requireSize) {
				out.reset();
				compress -= 10;
				// Quality never goes below 50.
				if (compress <= 50) {
					bm.compress(format, compress, out); // stop here
					break;
				}
				bm.compress(format, compress, out);
			}
		}

		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(out.toByteArray());

			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Compress image and saveBitmap
	 * 
	 * @param destPath -- output image path
	 * @param srcPath -- input image path
	 * @return success, return true
	 */
	public static boolean compressImage(String destPath, String srcPath) {

		float REQUIRED_SIZE = 1280;
		boolean isSuccess = false;
		// Sampling keeps the longer side near 1280 before rotation and compression.
		Bitmap bitmap = decodeSampledBitmap(srcPath, (int) REQUIRED_SIZE);
		if (bitmap != null) {
			try {
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				// The match is case sensitive, so ".PNG" is written as JPEG.
				if (srcPath.endsWith(".png")) {
					format = Bitmap.CompressFormat.PNG;
				}
				
				int degree = readExifRotation(srcPath);
				Bitmap rotateBmp = bitmap;
				if (degree != 0) {
					rotateBmp = rotateBitmap(bitmap, degree);
				}					

				// 压缩到256KB为限
				saveBitmap(rotateBmp, format, destPath, 1024 * 256);

				// True means the file was written; for JPEG it may still be over the 256 KB
				// target.
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}
	
	/**
	 * Calculate the size that fits the given bounds while keeping the requested width to height ratio
	 * 
	 * @param maxWidth -- available width
	 * @param maxHeight -- available height
	 * @param ratioWidth -- width part of the requested ratio
	 * @param ratioHeight -- height part of the requested ratio
	 * 
	 * @return scaled size
	 */
	public static Point computeScaledSize(int maxWidth, int maxHeight,
			final int ratioWidth, final int ratioHeight) {
		Point point = new Point();
		int newWidth = 0, newHeight = 0;
		// The ratio side that dominates is fitted first, then the result is clamped to the other
		// bound. Example: 1000 by 800 with ratio 16:9 gives 1000 by 562.
		if (ratioWidth > ratioHeight) {
			newHeight = maxWidth * ratioHeight / ratioWidth;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
				newWidth = newHeight * ratioWidth / ratioHeight;
			} else {
				newWidth = maxWidth;
			}
		} else {
			newWidth = maxHeight * ratioWidth / ratioHeight;
			if (newWidth > maxWidth) {
				newWidth = maxWidth;
				newHeight = newWidth * ratioHeight / ratioWidth;
			} else {
				newHeight = maxHeight;
			}
		}

		point.set(newWidth, newHeight);

		return point;
	}	
	
	/**
	 * Read Exif information, determine rotation Angle
	 * 
	 * @return degree
	 */
	public static int readExifRotation(String path) {
		int degree = 0;
		try {
			// A read error gives 0, so the image is left unrotated; mirrored orientations also
			// give 0.
			ExifInterface exifInterface = new ExifInterface(path);

			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	public static Bitmap rotateBitmap(Bitmap b, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap bitmap = null;
		
		try {
			bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		} catch (OutOfMemoryError oom) {
			// 内存不足时使用原图
		}
		
		if (bitmap == null) {
			bitmap = b;
		}
		
		// The source is recycled once a new bitmap exists, so callers must not use the passed
		// bitmap after this call.
		if (b != bitmap) {
			b.recycle();
		}

		return bitmap;
	}
}
