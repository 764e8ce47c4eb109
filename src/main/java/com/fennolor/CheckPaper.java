/*
 * Wraps a native paper-checking engine in static methods. initialize loads the native library once
 * and caches the outcome in a static flag, so later calls return the same answer without
 * reloading. Callers then register the Java decoder callbacks, create an engine handle, pass it to
 * the check and query methods, and destroy it. checkData feeds a bitmap to the engine, and
 * getItemInfo turns a native five-int array into a rectangle plus a text-area flag.
 */
package com.fennolor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;

public class CheckPaper {
	private static final String LIB_NAME = "cklrd_soft_CheckPaper";
	private static final String TAG = CheckPaper.class.getSimpleName();
	
	/**
	 * Load state shared by all calls: -1 means not yet tried, 1 means loaded and 0 means failed.
	 * Once it is 0 or 1, initialize never tries to load again.
	 */
	private static int s_nLoad = -1;
	
	/**
	 * Handed to the native side by initQRDecoder under callback id 1.
	 */
	public static interface IQRDecoder {
		public String getQRCode(byte[] bits, int nWidth, int nHeight, int nLineByte);
	}
	
    /**
     * Handed to the native side by initImagedecoder under callback id 2.
     */
    public static interface IImageCode {
    	public int[] decode(byte[] bits, int nWidth, int nHeight, int nLineByte, String sData);
	}
    
    /**
     * Filled only by getItemInfo.
     */
    public static class RectInfo {
    	Rect mRect;
    	boolean mTextRect;
    }
	
    public static final int CP_OPT_FILTER = 4;
    public static final int CP_OPT_MARKFULL = 3;
    public static final int CP_OPT_ENGINE = 5;
    
    /**
     * jnigraphics is loaded before the engine library. If sFolder holds an existing
     * lib<LIB_NAME>.so, that file is loaded by its path. Otherwise, including for a null or empty
     * folder, the library is looked up by name.
     */
    public static boolean initialize(String sFolder)
    {
    	boolean bRet = true;
    	if(s_nLoad >= 0) {
    		if(s_nLoad == 0)
    			bRet = false;
    		return bRet;
    	}
    	
    	try {
    		System.loadLibrary("jnigraphics");
    		boolean bUseFolder = false;
    		String sLib = "";
    		if(sFolder != null && sFolder.length() > 0) {
    			sLib = sFolder + "/lib" + LIB_NAME + ".so";
    			File file = new File(sLib);
    			bUseFolder = file.exists();
    		}
    		if(bUseFolder) {
    			System.load(sLib);
    		} else {
    			System.loadLibrary(LIB_NAME);
    		}
    		s_nLoad = 1;
    	} catch(UnsatisfiedLinkError e) {
    		// After a link failure every later call returns false at once, with no retry.
    		s_nLoad = 0;
			Log.d(TAG, "fail to link:" + LIB_NAME + e.getMessage());
    	}
    	
    	if(s_nLoad == 0)
    		bRet = false;
    	return bRet;
	}
    
    /**
     * Returns true only when setCallback reports a positive value.
     */
    public static boolean initQRDecoder(IQRDecoder qrDecoder) {
    	int nRet = setCallback(1, qrDecoder);
    	return (nRet > 0) ? true : false;
    }
    
    public static boolean initImagedecoder(IImageCode imgDecoder) {
    	int nRet = setCallback(2, imgDecoder);
    	return (nRet > 0) ? true : false;
    }
    
    /**
     * Returns -1 for a zero handle or a null bitmap without calling native code. An
     * UnsatisfiedLinkError from checkBmp is swallowed and leaves nRet at -1, which sends control
     * to the pixel path below.
     */
    public static int checkData(int hHandle, String sXmlFile, Bitmap bmp) {
    	if(hHandle == 0 || bmp == null)
    		return -1;
    	int nRet = -1;
    	try {
    		nRet = checkBmp(hHandle, sXmlFile, bmp);
    	} catch(UnsatisfiedLinkError e) {
    		
    	}
    	// fall back to raw pixels when the bitmap path is unavailable or fails
    	if(nRet < 0) {
    		int nWidth = bmp.getWidth();
    		int nHeight = bmp.getHeight();
    		// The pixels are read as ARGB ints with a stride equal to the width, so a 640x480
    		// bitmap needs 307200 ints.
    		int nCount = nWidth * nHeight;
    		int[] pixels = new int[nCount];
    		bmp.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
    		nRet = checkPixels(hHandle, sXmlFile, pixels, nWidth, nHeight);
    	}
    	return nRet;
    }
    
    /**
     * Returns null unless the native array has exactly five entries: left, top, right, bottom and
     * a text flag. For example, {10, 20, 110, 60, 1} gives Rect(10, 20, 110, 60) with mTextRect
     * true.
     */
    public static RectInfo getItemInfo(int hHandle, String sItem) {
    	int[] rect = getItemRect(hHandle, sItem);
    	RectInfo ri = null;
    	if(rect != null && rect.length == 5) {
    		ri = new RectInfo();
    		ri.mRect = new Rect();
    		ri.mRect.left = rect[0];
    		ri.mRect.top = rect[1];
    		ri.mRect.right = rect[2];
    		ri.mRect.bottom = rect[3];
    		ri.mTextRect = (rect[4]==0) ? false : true;
    	}
    	return ri;
    }
    
    private static native int setCallback(int nId, Object object);
    
    public static native int createEngine();
    public static native int destroyEngine(int hHandle);
    public static native int setFolder(int hHandle, String sFolder);
    public static native int setOptions(int hHandle, int nId, int nValue);
    public static native String[] getIDList(int hHandle);
    public static native String getXmlUID(String sFile);
    
    public static native int setPaperID(int hHandle, String sUID);
    public static native String getPaperID(int hHandle);
    public static native String[] getItemName(int hHandle, String sID);
    public static native String getIDProp(int hHandle, String sID, String sItem, String sKey);
    public static native String getMatchItem(int hHandle, String sItem);
    public static native String getVersion();
    
    private static native int checkPixels(int hHandle, String sXmlFile, int[] pixels, int nWidth, int nHeight);
    private static native int checkBmp(int hHandle, String sXmlFile, Bitmap bmp);
    private static native int[] getItemRect(int hHandle, String sItem);
}
