package com.fennolor;

import android.util.Log;

import java.io.File;

/**
 * 二维码解析类
 */
public class QRDecode 
{
	private static final String TAG = QRDecode.class.getSimpleName();
	private static final String LIB_NAME = "cklrd_soft_QRDecode";
	
	/**
	 * Load state shared by all callers: -1 not tried yet, 0 load failed, 1 loaded. A failed load
	 * is never retried.
	 */
	private static int s_nLoad = -1;

	/**
	 * Loads the native library once. A non-empty szLibPath is tried first as an explicit .so file,
	 * with the system library path as fallback. Returns whether the library is usable.
	 */
	public static boolean initialize(String szLibPath) 
	{
		if (s_nLoad >= 0) 
		{
			return (s_nLoad != 0);
		}

		try 
		{
			String szLibName = null;

			if (szLibPath != null && szLibPath.length() > 0)
			{
				szLibName = szLibPath + "/lib" + LIB_NAME + ".so";
				if ((new File(szLibName)).exists())
				{
					// System.load needs an absolute file path, so the directory is joined with the
					// "lib" prefix and ".so" suffix, e.g. "/data/x" gives
					// "/data/x/libcklrd_soft_QRDecode.so".
					System.load(szLibName);
				}
				else
				{
					System.loadLibrary(LIB_NAME);
				}
			}
			else
			{
				System.loadLibrary(LIB_NAME);	
			}

			s_nLoad = 1;
		}
		catch (UnsatisfiedLinkError e)
		{
			// Only UnsatisfiedLinkError is caught; any other error escapes and leaves s_nLoad at
			// -1, so the next call tries again.
			s_nLoad = 0;

			Log.d(TAG, e.getMessage());
		}

		return (s_nLoad != 0);
	}
	
	/**
	 * 获取版本号
	 */
	public native static String getVersion();
	
	public native static int create();
	public native static int free(int nResult);
	public native static int destroy(int nHandle);
	
	/**
	 * 根据图像像素数据进行二维码解析
	 *@param handle  create()返回的句柄
	 *@param bdata  byte数组对象，此参数不能为空
	 *@param width  图片宽度
	 *@param height 图片高度
	 *@param nBytesPerRow 每行字节数
	 *@return 解析结果句柄，0表示无结果
	 */
	public native static int decode(int handle, byte[] bdata, int width, int height, int nBytesPerRow);
	
	/**
	 * 根据解析结果句柄获取字符串
	 *@param nResult 解析结果句柄
	 *@return 结果字符串
	 */
	public native static String getString(int nResult);
	
	/**
	 * 根据图像像素数据进行二维码解析
	 *@param bdata  byte数组对象，此参数不能为空
	 *@param width  图片宽度
	 *@param height 图片高度
	 *@param nBytesPerRow 每行字节数
	 *@return 二维码字符串
	 */
	public static String decodePixels(byte[] bdata, int width, int height, int nBytesPerRow) 
	{
		// Empty string, not null, is returned for every failure and for "no code found", so
		// callers cannot tell these cases apart.
		String szRet = "";
		try
		{
			// An empty path always goes through System.loadLibrary.
			if (!initialize(""))
			{
				return "";
			}
	
			int nHandle = create();
			if (nHandle == 0) 
			{
				return "";
			}
	
			int nResult = decode(nHandle, bdata, width, height, nBytesPerRow);
			if (nResult != 0) 
			{
				szRet = getString(nResult);
				// The result handle must be released before the decoder handle is destroyed below.
				free(nResult);
			}
	
			destroy(nHandle);
		}
		catch (UnsatisfiedLinkError e)
		{
			String szMsg = "link error:";
			szMsg += e.getMessage();
			Log.d(TAG, szMsg);
		}
		return szRet;
	}
}
