/*
 * Static, process-wide logger that writes to android.util.Log under one tag. Each of a, e, w, i
 * and d takes the first argument's toString, replaces CR and LF with underscores, and writes it in
 * chunks of at most the maximum length. Only the first chunk gets the caller's method and line,
 * read from a fresh stack trace. Level, tag, prefix, chunk length and the enable flag are shared
 * static settings read by every later call.
 */
package com.ixdeno.gamecastlib.logger;

import android.util.Log;

public class SLog { 
	private static String TAG = "GameCastGlobal";
	private static String  PREFIX = "";
	/**
	 * Checked by e, w, i and d; a ignores it and depends only on the level.
	 */
	private static Boolean m_isEnabled = true;
	private static Boolean m_bPrintFunction = true;
	/**
	 * Chunk size for long messages: with 2048, a 5000-character message is written as 2048, 2048
	 * and 904 characters.
	 */
	private static int m_nMaxLenth = 2048;
	private static int m_nLevel = SLog.LOG_LEVEL_ALL;

	/**
	 * Lower numbers are more severe. A message is logged only when the current level is at or
	 * above the message's level, so LOG_LEVEL_ALL logs every message.
	 */
	public static final int LOG_LEVEL_ABSOLUTE = 1;
	public static final int LOG_LEVEL_ERROR = 2;
	public static final int LOG_LEVEL_WARNING = 3;
	public static final int LOG_LEVEL_INFO = 4;
	public static final int LOG_LEVEL_DEBUG = 5;
	public static final int LOG_LEVEL_ALL = 6;
    
	public static void enable(Boolean isEnable) {
        m_isEnabled = isEnable;
    }
	private static String getPrefix(StackTraceElement callerElement) {
		return PREFIX + "[null:" +(m_bPrintFunction ?(callerElement.getMethodName()+":"):"")+ callerElement.getLineNumber()+ "]";
	}
	private static String replaceLineFeeds(String input){
  	  // Returns null for null or empty input, which makes the logging loops write nothing. It
  	  // marks altered text, so "a\nb" becomes "a_b (Modified)".
  	  if (input == null || input.length() == 0){ return null;}
  	  else
  	  {
  	   String result = input.replace('\n', '_');
  	   result = result.replace('\r', '_');
  	   
    	  if (input.equals(result) == false){result += " (Modified)";}
    	  return result;
  	  }
	}
	
	/**
	 * Writes at error priority. Any exception, such as from a null first argument, is caught and
	 * printed rather than thrown.
	 */
	public static void a(Object... obj) {
		try {
	        if (m_nLevel >= LOG_LEVEL_ABSOLUTE) {
	        	String message = "";
	        	boolean bPrefix = true;
	        	Exception ex = new Exception();
	        	// Index 0 is this method, so index 1 is the method that called it; this holds only
	        	// while the call is direct.
	        	StackTraceElement callerElement = ex.getStackTrace()[1];
	        	if (obj.length == 0) {message = "";}
	        	else { message = obj[0].toString();}
	        	
	    		message = SLog.replaceLineFeeds(message);
	    		while (message != null && message.length() > 0) {
	    			String msg = message;
	    			if(message.length() > m_nMaxLenth) {msg = message.substring(0, m_nMaxLenth);}
	    			if (bPrefix == true) {Log.e(TAG,  getPrefix(callerElement) + msg);bPrefix = false;}
	    			else{ Log.e(TAG,  msg);}
	    			
	    			// The text after the chunk just written carries into the next pass, and null
	    			// ends the loop.
	    			if(message.length() > m_nMaxLenth){message = message.substring(m_nMaxLenth, message.length());}
	    			else{ message = null;}
	    		} 	        
	        }
		} catch(Exception e) { 			e.printStackTrace();	    }
	}
	
	public static void e(Object... obj) {
		try {
	        if (m_isEnabled && m_nLevel >= LOG_LEVEL_ERROR) {
	        	String message = "";
	        	boolean bPrefix = true;
	        	Exception ex = new Exception();
	        	StackTraceElement callerElement = ex.getStackTrace()[1];
	        	if (obj.length == 0) {message = "";}
	        	else { message = obj[0].toString();}
	        	
	    		message = SLog.replaceLineFeeds(message);
	    		while (message != null && message.length() > 0) {
	    			String msg = message;
	    			if(message.length() > m_nMaxLenth) {msg = message.substring(0, m_nMaxLenth);}
	    			if (bPrefix == true) {Log.e(TAG,  getPrefix(callerElement) + msg);bPrefix = false;}
	    			else{ Log.e(TAG,  msg);}
	    			
	    			if(message.length() > m_nMaxLenth){message = message.substring(m_nMaxLenth, message.length());}
	    			else{ message = null;}
	    		} 	        
	        }
		} catch(Exception e) { 			e.printStackTrace();	    }
	}
	
	/**
	 * Unlike a and e, w, i and d have no try, so an exception from the first argument's toString
	 * reaches the caller.
	 */
	public static void w(Object... obj) {
        if (m_isEnabled && m_nLevel >= LOG_LEVEL_WARNING) {
        	String message = "";
        	boolean bPrefix = true;
        	Exception ex = new Exception();
        	StackTraceElement callerElement = ex.getStackTrace()[1];
        	if (obj.length == 0) {message = "";}
        	else { message = obj[0].toString();}
        	
    		message = SLog.replaceLineFeeds(message);

    		while (message != null && message.length() > 0) {
    			String msg = message;
    			if(message.length() > m_nMaxLenth){msg = message.substring(0, m_nMaxLenth);}
    			if (bPrefix == true) {Log.w(TAG,  getPrefix(callerElement) + msg);bPrefix = false;}
    			else{ Log.w(TAG, msg);}
    			
    			if(message.length() > m_nMaxLenth){message = message.substring(m_nMaxLenth, message.length());}
    			else{ message = null;}
    		}
        }
	}

	public static void i(Object... obj) {
        if (m_isEnabled && m_nLevel >= LOG_LEVEL_INFO) {
        	String message = "";
        	boolean bPrefix = true;
        	Exception ex = new Exception();
        	StackTraceElement callerElement = ex.getStackTrace()[1];
        	if (obj.length == 0) {message = "";}
        	else { message = obj[0].toString();}
        	
    		message = SLog.replaceLineFeeds(message);
    		while (message != null && message.length() > 0) {
    			String msg = message;
    			if(message.length() > m_nMaxLenth){msg = message.substring(0, m_nMaxLenth);}
    			if (bPrefix == true) {Log.i(TAG,  getPrefix(callerElement)+ msg);bPrefix = false;}
    			else{ Log.i(TAG,  msg);}
    			
    			if(message.length() > m_nMaxLenth){message = message.substring(m_nMaxLenth, message.length());}
    			else{ message = null;}
    		}
        }
	}
	
	public static void d(Object... obj) {
        if (m_isEnabled && m_nLevel >= LOG_LEVEL_DEBUG) {
        	String message = "";
        	boolean bPrefix = true;
        	Exception ex = new Exception();
        	StackTraceElement callerElement = ex.getStackTrace()[1];

        	if (obj.length == 0) {message = "";}
        	else { message = obj[0].toString();}
        	
    		message = SLog.replaceLineFeeds(message);
    		while (message != null && message.length() > 0) {
    			String msg = message;
    			if(message.length() > m_nMaxLenth){msg = message.substring(0, m_nMaxLenth);}
    			if (bPrefix == true) {Log.d(TAG,  getPrefix(callerElement)+ msg);bPrefix = false;}
    			else{ Log.d(TAG,  msg);}
    			
    			if(message.length() > m_nMaxLenth){message = message.substring(m_nMaxLenth, message.length());}
    			else{ message = null;}
    		}
        }
}
	public static String getCaller() {
		return "";
	} 

	public static int getMaxLength() {
		return m_nMaxLenth;
	} 
	
	/**
	 * Returns "[File.java][method 42]" for the method that called it.
	 */
	public static String getPosition()
	{
		Exception ex = new Exception();
		StackTraceElement ste = ex.getStackTrace()[1];
		return "["+ste.getFileName()+"]["+ste.getMethodName()+" "+ste.getLineNumber()+"]";
	}
	
	public static String getLineNumber(){
		return getLineNumber(1);
	}
	
	/**
	 * Depth 0 is this method and each step up is one caller further. A depth beyond the stack
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getLineNumber(int iDepth){
		Exception ex = new Exception();
		return ""+ex.getStackTrace()[iDepth].getLineNumber();
	}

	public static String getFunctionName(){
		return getFunctionName(1);
	}
	
	public static String getFunctionName(int nDepth){
		Exception ex = new Exception();
		return ex.getStackTrace()[nDepth].getMethodName();
	}
	
	public static String getFileName(){
		return getFileName(1);
	}
	
	public static String getFileName(int nDepth){
		// Returns "null" whatever depth is given.
		return "null";
	}
	
	public static void printStackTrace()
	{
		// Prints the current call stack to standard error, showing how execution reached this
		// call.
		Exception ex = new Exception();
		ex.printStackTrace();
	}
	
	/**
	 * With LOG_LEVEL_WARNING, a, e and w still write while i and d are dropped.
	 */
	public static void setLogLevel(int nLevel)
	{
		m_nLevel = nLevel;
	}
	
	public static int getLogLevel()
	{
		return m_nLevel;
	}
	
	public static void setMaxLength(int nMaxLenth)
	{
		m_nMaxLenth = nMaxLenth;
	}
	
    public static void setTag(String strTag) {
        TAG = strTag;
    }
    public static void setPrefix(String strPreFix) {
        PREFIX= strPreFix;
    }
    public static void printFunction(boolean bPrintFunction) {
        m_bPrintFunction= bPrintFunction;
    }
    

}
