/*
 * Checks one image against an XML template and keeps the per-item results for later reads by
 * index. ParseXmlImage first makes sure the image-code and QR decoders exist and are registered
 * with CheckPaper, using the asset named at construction. It then creates an engine, checks the
 * bitmap and builds one DTKItemInfo per item name of the detected paper ID. The engine is
 * destroyed even if reading fails.
 */
package com.fennolor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CheckPaperHelper
{
    /**
     * ParseXmlImage sets mItemIndex to 0 when the index property is empty. rect stays null and
     * mTextArea stays false when no rectangle comes back.
     */
    public static class DTKItemInfo
    {
        public String mItemID = "";
        public int mItemIndex = -1;
        public String mText = "";
        public Rect rect = null;
        public boolean mTextArea = false;
    }

    /**
     * Held weakly, so once the Context is collected the asset helpers return "" or null.
     */
    private WeakReference<Context> mWeakContext;
    private String mResName;
    /**
     * Owns one ImageCode engine handle, created on the first decode and reused until destuct.
     */
    static public class ImageCodeImp implements CheckPaper.IImageCode {
        private byte[] mLoadData = null;
        private int m_hEngine = 0; 
        /**
         * The data is used only when the engine is created, so setting it after the first decode
         * does not change that engine.
         */
        public boolean setResource(byte[] data) {
        	mLoadData = data;

        	return true;
        }
        
        /**
         * mLoadData is cleared too, so a later decode creates no engine until setResource is
         * called again.
         */
        public void destuct() {
        	if(m_hEngine != 0) {
        		ImageCode.destroy(m_hEngine);
        		m_hEngine = 0;
        	}
        	mLoadData = null;
        }

        @Override
        public int[] decode(byte[] bits, int nWidth, int nHeight, int nLineByte, String sData) {
        	int[] info = null;
        	// the engine is created lazily on first decode
        	if(m_hEngine == 0) {
        		if(mLoadData == null) {
        			return info;
        		}
        		m_hEngine = ImageCode.create();
        		if(m_hEngine == 0) {
	        		return info;
	        	}
	        	ImageCode.setOption(m_hEngine, ImageCode.IMG2CODE_OPTION_DATA, "", mLoadData, false);
	        	ImageCode.setOption(m_hEngine, ImageCode.IMG2CODE_OPTION_SPACE, "", null, false);
        	}

        	if(!TextUtils.isEmpty(sData)) {
        		ImageCode.setOption(m_hEngine, ImageCode.IMG2CODE_OPTION_ASCII, sData, null, false);
        	} else {
        		 ImageCode.setOption(m_hEngine, ImageCode.IMG2CODE_OPTION_ALLCODE, "", null, false);
        	}
            // The data handle is freed right after decoding. If it cannot be created, hDecode
            // stays 0 and getDetail is still called with 0.
            int hData = ImageCode.createDataFromGrey(m_hEngine, bits, nWidth, nHeight, nLineByte, 1);
            int hDecode = 0;
            if(hData != 0) {
                hDecode = ImageCode.decodeData(m_hEngine, hData);
                ImageCode.destroy(hData);
            }
            info = ImageCode.getDetail(hDecode);
            ImageCode.destroy(hDecode);

            return info;
        }
    }
    
    static public class QRDecodeImp implements CheckPaper.IQRDecoder {
    	@Override
    	public String getQRCode(byte[] bits, int nWidth, int nHeight, int nLineByte) {
    		return QRDecode.decodePixels(bits, nWidth, nHeight, nLineByte);
    	}
    }
    
    private ImageCodeImp mImageCode = null;
    private QRDecodeImp mQRDecode = null;
    
    private static final String TAG = CheckPaperHelper.class.getSimpleName();
    /**
     * Loads the CheckPaper library by name; the result is not checked here.
     */
    public CheckPaperHelper(Context context, String sResName) {
    	mWeakContext = new WeakReference<Context>(context);
        mResName = sResName;
        CheckPaper.initialize("");
    }

    /**
     * After close, getResultCount returns 0 because mList is null, and the copy and load helpers
     * throw because mWeakContext is null.
     */
    public void close() {
    	mWeakContext = null;
    	mResName = null;
    	if(mImageCode != null) {
    		mImageCode.destuct();
    		mImageCode = null;
    	}
    	mQRDecode = null;
    	if(mList != null) {
	    	mList.clear();
	    	mList = null;
    	}
    }
    
    
    /**
     * Copies the asset in 10240-byte chunks to the same relative name under the files directory.
     * Returns that path, or "" if the Context is gone or any IO step fails.
     */
    public String copyFileFromAsset(String sFile) {
    	Context context = mWeakContext.get();
    	if(context == null)
    		return "";
    	
		String sPath = context.getFilesDir().getPath() + File.separatorChar;
		String sDst = sPath + sFile;
		
		AssetManager am = context.getAssets();
		try (InputStream is = am.open(sFile);
				BufferedOutputStream dos = new BufferedOutputStream(new FileOutputStream(sDst))) {
			byte[] cache = new byte[10240];
			int nLen = 0;
			while((nLen=is.read(cache)) > 0) {
				dos.write(cache, 0, nLen);
			}
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			sDst = "";
		}
		return sDst;
	}
    
    /**
     * Cleared at the start of each ParseXmlImage that gets past decoder setup, so an engine
     * failure leaves it empty rather than holding older rows.
     */
    private ArrayList<DTKItemInfo> mList = null;
    /**
     * Returns true only if at least one item was added.
     */
    public boolean ParseXmlImage(String sXmlFile, Bitmap bmp) {
    	boolean bRet = false;
    	if(TextUtils.isEmpty(sXmlFile) || bmp == null)
    		return bRet;
    	if(!initCallback())
    		return bRet;
    	if(mList != null)
    		mList.clear();
    	else
    		mList = new ArrayList<DTKItemInfo>();

        int m_hCP = CheckPaper.createEngine();
        if (m_hCP != 0) {
            CheckPaper.setOptions(m_hCP, CheckPaper.CP_OPT_MARKFULL, 1);
            // The return value is not used; the results are read back from the engine afterward.
            CheckPaper.checkData(m_hCP, sXmlFile, bmp);

            String sUID = CheckPaper.getPaperID(m_hCP);
            Log.d(TAG, "sUID=" + sUID);
            String[] items = CheckPaper.getItemName(m_hCP, sUID);
            String textTemp = "";
            String sIndex = "";
            // A null name list becomes one empty name, so the loop below ends at once.
            if(items == null) {
            	items = new String[1];
            	items[0] = "";
            }

            try {
                for (String item : items) {
                	// An empty name stops the loop, and later names are not read.
                	if(TextUtils.isEmpty(item))
                		break;
                    textTemp = CheckPaper.getMatchItem(m_hCP, item);
                    sIndex = CheckPaper.getIDProp(m_hCP, sUID, item, "index");
                    CheckPaper.RectInfo ri = CheckPaper.getItemInfo(m_hCP, item);

                    DTKItemInfo info = new DTKItemInfo();
                    info.mItemID = item;
                    // A non-numeric index makes parseInt throw, and the finally block still
                    // destroys the engine.
                    info.mItemIndex = TextUtils.isEmpty(sIndex) ? 0 : Integer.parseInt(sIndex);
                    info.mText = TextUtils.isEmpty(textTemp) ? "" : textTemp;
                    // ri is null when getItemRect does not return 5 values; the item then keeps its defaults.
                    if(ri != null) {
                        info.rect = ri.mRect;
                        info.mTextArea = ri.mTextRect;
                    }
                    mList.add(info);
                    bRet = true;
                }
            } finally {
                CheckPaper.destroyEngine(m_hCP);
            }
        }
    	return bRet;
    }
    
    public int getResultCount() {
    	return mList == null ? 0 : mList.size();
    }
    
    public DTKItemInfo getItem(int nId) {
    	if(mList != null && nId >= 0 && nId < mList.size()) {
    		return mList.get(nId);
    	}
    	return null;
    }

    /**
     * Each decoder is created and registered only once. A failed step leaves its field null, so
     * the next call retries. An empty resource name, an unreadable asset or a failed library load
     * returns false.
     */
    private boolean initCallback() {
        boolean bRet = false;
    	if(mImageCode == null) {
	    	if(TextUtils.isEmpty(mResName))
	    		return bRet;
	    	byte[] mLoadData = loadAssetData(mResName);
	    	if(mLoadData == null)
	    		return bRet;
	    	if(!ImageCode.initialize(""))
	    		return bRet;
	    	mImageCode = new ImageCodeImp();
	    	mImageCode.setResource(mLoadData);
	    	CheckPaper.initImagedecoder(mImageCode);
    	}
    	if(mQRDecode == null) {
	    	if(!QRDecode.initialize(""))
	    		return bRet;
	    	mQRDecode = new QRDecodeImp();
	    	CheckPaper.initQRDecoder(mQRDecode);
    	}
    	return true;
    }

    /**
     * Returns null for an empty name, a lost Context or an IOException.
     */
    private byte[] loadAssetData(String sItem) {
    	if(TextUtils.isEmpty(sItem))
    		return null;

    	byte[] data = null;
        try {
        	Context context = mWeakContext.get();
        	if(context == null)
        		return data;
			try (InputStream is = context.getAssets().open(sItem)) {
				int nSize = is.available();
				data = new byte[nSize];
				is.read(data);
			}
		} catch (IOException e) {
			Log.d(TAG, "fail in loading:" + sItem + "---" + e.getMessage());
			data = null;
		}
        return data;
    }
}
