/*
 * Forwards each logging call to android.util.Log while the shared flag m_bEnabled is true. When
 * the flag is false, nothing is written and the calls return 0, false or null instead.
 */
package com.fennolor;

public class Log {
    public static final int VERBOSE = 2;  
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    
    /**
     * Public and mutable, and read on every call, so setting it switches logging for all wrappers
     * from the next call on.
     */
    public static boolean m_bEnabled = true;
    
    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private Log(){ };
 
    public static int v(String tag, String msg){
    	return m_bEnabled ? android.util.Log.v(tag, msg) : 0;
    }
 
    public static int v(String tag, String msg, Throwable tr){
    	return m_bEnabled ? android.util.Log.v(tag, msg, tr) : 0;
    }
 
    public static int d(String tag, String msg){
    	return m_bEnabled ? android.util.Log.d(tag, msg) : 0;
    }
 
    public static int d(String tag, String msg, Throwable tr){
    	return m_bEnabled ? android.util.Log.d(tag, msg, tr) : 0;
    }
 
    public static int i(String tag, String msg){
    	return m_bEnabled ? android.util.Log.i(tag, msg) : 0;
    }
 
    public static int i(String tag, String msg, Throwable tr){
    	return m_bEnabled ? android.util.Log.i(tag, msg, tr) : 0;
    }
 
    public static int w(String tag, String msg){
    	return m_bEnabled ? android.util.Log.w(tag, msg) : 0;
    }
	    
    public static int w(String tag, String msg, Throwable tr){
    	return m_bEnabled ? android.util.Log.w(tag, msg, tr) : 0;
    }
    
    /**
     * Returns false while disabled, so callers that check first can skip building messages.
     */
    public static boolean isLoggable(String tag, int level){
    	return m_bEnabled ? android.util.Log.isLoggable(tag, level) : false;
    }
  
    public static int w(String tag, Throwable tr){
    	return m_bEnabled ? android.util.Log.w(tag, tr) : 0;
    }
 
    public static int e(String tag, String msg){
    	return m_bEnabled ? android.util.Log.e(tag, msg) : 0;
    }
 
    public static int e(String tag, String msg, Throwable tr){
    	return m_bEnabled ? android.util.Log.e(tag, msg, tr) : 0;
    }
 
    /**
     * Returns null rather than an empty string while disabled, so callers must handle null.
     */
    public static String getStackTraceString(Throwable tr){
    	return m_bEnabled ? android.util.Log.getStackTraceString(tr) : null;
    }
 
    public static int println(int priority, String tag, String msg){
    	return m_bEnabled ? android.util.Log.println(priority, tag, msg) : 0;
    }
 
}
