/*
 * Wraps a native image-to-code recogniser in static calls on integer handles. initialize loads the
 * library once and caches the outcome, and create and destroy manage an engine. setOption routes
 * each option to a string or byte-array setter. Image data built from grey bytes or a bitmap goes
 * to decodeData, and getResultEx unpacks the flat detail array into SResult records.
 */
package com.fennolor;

import android.graphics.Bitmap;

import java.io.File;

public class ImageCode {
	private static final String LIB_NAME = "cklrd_soft_ImageCode";
	private static final String TAG = ImageCode.class.getSimpleName();

	/**
	 * Uses the same three-state load flag as CheckPaper, with no retry after a failure.
	 */
	private static int s_nLoad = -1;
	public static final int IMG2CODE_OPTION_FILEA = 1;//Multi-Bytes
	public static final int IMG2CODE_OPTION_FILEW = 2;//Wide-Bytes
	public static final int IMG2CODE_OPTION_DATA = 3;//Data
	public static final int IMG2CODE_OPTION_ASCII = 4;//ASCII CODE
	public static final int IMG2CODE_OPTION_ALLCODE = 5;//ALL CODE
	public static final int IMG2CODE_OPTION_SPACE = 6;//RECOG SPACE

    /**
     * Loads only its own library, not jnigraphics.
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
    		s_nLoad = 0;
			Log.d(TAG, e.getMessage());
    	}
    	
    	if(s_nLoad == 0)
    		bRet = false;
    	return bRet;
	}

	public static native int create();
	public static native int destroy(int hDecoder);
	
	/**
	 * Returns -1 for a zero handle. DATA sends the byte array and ignores sText, SPACE sends "1"
	 * or "0" from bEx, and any other option sends sText.
	 */
	public static int setOption(int handle, int nOption, String sText, byte[] data, boolean bEx) {
		int nRet = -1;
		if(handle == 0)
			return nRet;

		switch(nOption) {
		case IMG2CODE_OPTION_DATA:
			nRet = setOptionData(handle, nOption, data);
			break;
		case IMG2CODE_OPTION_SPACE:
			nRet = setOptionFile(handle, nOption, (bEx ? "1" : "0"));
			break;
		default:
			nRet = setOptionFile(handle, nOption, sText);
			break;
		}
		return nRet;
	}
	
	private static native int setOptionFile(int handle, int nOption, String sFile);
	private static native int setOptionData(int handle, int nOption, byte[] mData);

	public static native int createDataFromGrey(int hDecoder, byte[] pData, int nWidth, int nHeight, int nLineBytes, int nFlag);
	
	/**
	 * Returns -1 for a zero handle or a null bitmap. A missing bitmap method, or a result of -1 or
	 * 0, triggers the pixel path, and its result is returned as is.
	 */
	public static int createData(int handle, Bitmap bmp) {
		if(handle == 0 || bmp == null)
			return -1;
		int nRet = -1;
		
		try {
			nRet = createDataFromBmp(handle, bmp);
		} catch(UnsatisfiedLinkError e) {
			
		}
	
		// fall back to raw pixels when the bitmap path is unavailable or fails
		if(nRet == -1 || nRet == 0) {
			int nWidth = bmp.getWidth();
			int nHeight = bmp.getHeight();
			int nCount = nWidth * nHeight;
			int[] pixels = new int[nCount];
			bmp.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
			nRet = createDataFromPixels(handle, pixels, nWidth, nHeight);
		}
		
		return nRet;
	}
	
	private static native int createDataFromPixels(int hDecoder, int[] pData, int nWidth, int nHeight);
	private static native int createDataFromBmp(int hDecoder, Bitmap bmp);
	public static native int decodeData(int hDecoder, int hData);
	public static native String getResult(int hResult);
	
	public static class SResult {
		public char mResult;
		public int mScore;
		public int left;
		public int top;
		public int right;
		public int bottom;
	}
	
	public static native int[] getDetail(int hResult);
	
	/**
	 * Returns null when the array is null, empty or not a multiple of six in length. For example,
	 * 12 ints give two results, and the second starts at index 6. Only the low 16 bits become the
	 * char, so 0x00010041 yields 'A'.
	 */
	public static SResult[] getResultEx(int hResult) {
		SResult[] ret = null;
		int[] pData = getDetail(hResult);
		// each result is packed as 6 ints: char, left, top, right, bottom, score
		if(pData == null || pData.length <= 0 || (pData.length % 6) != 0)
			return ret;
		int nSize = pData.length / 6;
		ret = new SResult[nSize];
		for(int i=0; i<nSize; i++) {
			int nIndex = i * 6;
			SResult sr = new SResult();
			sr.mResult = (char) (pData[nIndex + 0] & 0x0000FFFF);
			sr.left = pData[nIndex + 1];
			sr.top = pData[nIndex + 2];
			sr.right = pData[nIndex + 3];
			sr.bottom = pData[nIndex + 4];
			sr.mScore = pData[nIndex + 5];
			ret[i] = sr;
		}
		return ret;
	}
	
	public static native String getVersion();
}
