/*
 * Static logging helper that writes to Android's Log under one shared tag and stamps the first
 * line of each message with the caller's file, optional method name and line number. Each level
 * method (a, e, w, i, d) finds its caller in the stack of a freshly created Exception. It then
 * flattens line breaks through replaceLineFeeds and splits the text into chunks of at most
 * m_nMaxLenth characters, prefixing only the first chunk. All settings are static fields shared by
 * every caller in the process and changed through the setters at the bottom. The level methods
 * read those fields on each call, so a change applies to the next message.
 */
package com.sec.game.gamecast.common.logger;

import android.util.Log;

public class SLog {
    /**
     * A message prints only when m_nLevel is at least its level; for example setLogLevel(3) keeps
     * a, e and w and drops i and d.
     */
    public static final int LOG_LEVEL_ABSOLUTE	= 1;
    public static final int LOG_LEVEL_ERROR		= 2; /* android.util.Log.e */
    public static final int LOG_LEVEL_WARNING	= 3; /* android.util.Log.w */
    public static final int LOG_LEVEL_INFO		= 4; /* android.util.Log.i */
    public static final int LOG_LEVEL_DEBUG		= 5; /* android.util.Log.d */

    /**
     * The default level; 6 is above every message level, so all of them pass.
     */
    public static final int LOG_LEVEL_ALL		= 6;
    
    private static String TAG	    = "GameCastGlobal";
    private static String PREFIX	= "";


    /**
     * Gates e, w, i and d; a checks only the level, so it still prints when this is false.
     */
    private static Boolean m_isEnabled		= true;
    private static Boolean m_bPrintFunction = true;
    /**
     * Chunk size for long messages; a 5000-character text with the default 2048 is logged as 2048,
     * 2048 and 904 characters.
     */
    private static int m_nMaxLenth			= 2048;
    private static int m_nLevel 			= LOG_LEVEL_ALL;
    

    public static void enable(Boolean isEnable) {
        m_isEnabled = isEnable;
    }
    
    private static String getPrefix(StackTraceElement callerElement) {
        return ""
        		+ PREFIX 
                + "[" 
                + callerElement.getFileName().replace(".java", "") 
                + ":"
                + (m_bPrintFunction ? (callerElement.getMethodName() + ":" ) : "")
                + callerElement.getLineNumber()
                + "]"
                + "";
    }
    
    
    /**
     * Returns null for null or empty input, which makes the logging loops print nothing. Otherwise
     * each CR and LF becomes '_' and " (Modified)" is appended when anything changed, so "a\nb"
     * becomes "a_b (Modified)".
     */
    private static String  replaceLineFeeds(String  str) {
        String  ret = null;
        if (str != null && str.length() != 0) {
            ret = str.replace('\n', '_').replace('\r', '_');
            // If modified print it out
            if (!str.equals(ret)) {
                ret += " (Modified)";
            }
        }
        return ret;
    }


    /**
     * Logs at the absolute level through Log.e; unlike the other level methods it ignores
     * m_isEnabled and stops only when m_nLevel is below 1.
     */
    public static void a(Object... obj) {
        final int   LOG_LEVEL = 1; // go extra level up for caller to avoid his name
        try {
            if (m_nLevel < LOG_LEVEL_ABSOLUTE) {
                return;
            }
            
            // Index 0 of this trace is this method, so index 1 is the frame that called it.
            Exception e = new Exception();		
            StackTraceElement callerElement = e.getStackTrace()[LOG_LEVEL];
            // Only the first argument is logged and any further ones are ignored; with no argument
            // nothing is logged, because the empty string maps to null.
            String str      = (obj.length == 0 ? "" : obj[0].toString());
            String logText  = replaceLineFeeds(str);

            boolean first = true;  // Print only the first part in 'bulk' 
            // Each pass logs one chunk and cuts it off logText, so the loop shrinks logText only
            // while m_nMaxLenth is positive.
            while (logText != null && logText.length() > 0) {
                String tmp = logText;
                if (logText.length() > m_nMaxLenth) {
                    tmp = logText.substring(0, m_nMaxLenth);
                }

                // Only the first chunk carries the caller prefix, so the continuation lines of a
                // long message appear bare under the same tag.
                if (first) {
                    Log.e(TAG, getPrefix(callerElement) + tmp);
                } else {
                    Log.e(TAG, tmp);
                }

                if (logText.length() > m_nMaxLenth) {
                    logText = logText.substring(m_nMaxLenth, logText.length());
                } else {
                    logText = null;
                }

                first = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs through Log.e when logging is enabled and m_nLevel is at least 2, catching and printing
     * exceptions just as a does.
     */
    public static void e(Object... obj) {
        final int   LOG_LEVEL = 1;// go extra level up for caller to avoid his name
        try {
            if (!m_isEnabled || m_nLevel < LOG_LEVEL_ERROR) {
                return;
            }
            
            Exception e = new Exception();		
            StackTraceElement callerElement = e.getStackTrace()[LOG_LEVEL];
            
            String str      = (obj.length == 0 ? "" : obj[0].toString());
            String logText  = replaceLineFeeds(str);

            boolean first = true;  // Print only the first part in 'bulk' 
            while (logText != null && logText.length() > 0) {
                String tmp = logText;
                if (logText.length() > m_nMaxLenth) {
                    tmp = logText.substring(0, m_nMaxLenth);
                }

                if (first) {
                    Log.e(TAG, getPrefix(callerElement) + tmp);
                } else {
                    Log.e(TAG, tmp);
                }

                if (logText.length() > m_nMaxLenth) {
                    logText = logText.substring(m_nMaxLenth, logText.length());
                } else {
                    logText = null;
                }

                first = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as e but through Log.w at level 3, with no try/catch, so an exception from the
     * argument's toString reaches the caller.
     */
    public static void w(Object... obj) {
        final int   LOG_LEVEL = 1;// go extra level up for caller to avoid his name
        if (!m_isEnabled || m_nLevel < LOG_LEVEL_WARNING) {
            return;
        }
        
        Exception e = new Exception();		
        StackTraceElement callerElement = e.getStackTrace()[LOG_LEVEL];
        
        String str      = (obj.length == 0 ? "" : obj[0].toString());
        String logText  = replaceLineFeeds(str);

        boolean first = true;  // Print only the first part in 'bulk' 
        while (logText != null && logText.length() > 0) {
            String tmp = logText;
            if (logText.length() > m_nMaxLenth) {
                tmp = logText.substring(0, m_nMaxLenth);
            }

            if (first) {
                Log.w(TAG, getPrefix(callerElement) + tmp);
            } else {
                Log.w(TAG, tmp);
            }

            if (logText.length() > m_nMaxLenth) {
                logText = logText.substring(m_nMaxLenth, logText.length());
            } else {
                logText = null;
            }

            first = false;
        }
    }

    /**
     * Same flow through Log.i, printing only when logging is enabled and m_nLevel is at least 4,
     * with no exception handling.
     */
    public static void i(Object... obj) {
        final int   LOG_LEVEL = 1;// go extra level up for caller to avoid his name
        if (!m_isEnabled || m_nLevel < LOG_LEVEL_INFO) {
            return;
        }
        
        Exception e = new Exception();		
        StackTraceElement callerElement = e.getStackTrace()[LOG_LEVEL];
        
        String str      = (obj.length == 0 ? "" : obj[0].toString());
        String logText  = replaceLineFeeds(str);

        boolean first = true;  // Print only the first part in 'bulk' 
        while (logText != null && logText.length() > 0) {
            String tmp = logText;
            if (logText.length() > m_nMaxLenth) {
                tmp = logText.substring(0, m_nMaxLenth);
            }

            if (first) {
                Log.i(TAG, getPrefix(callerElement) + tmp);
            } else {
                Log.i(TAG, tmp);
            }

            if (logText.length() > m_nMaxLenth) {
                logText = logText.substring(m_nMaxLenth, logText.length());
            } else {
                logText = null;
            }

            first = false;
        }
    }

    /**
     * Same flow through Log.d, printing only when logging is enabled and m_nLevel is at least 5,
     * which the default of 6 satisfies.
     */
    public static void d(Object... obj) {
        final int   LOG_LEVEL = 1;// go extra level up for caller to avoid his name
        if (!m_isEnabled || m_nLevel < LOG_LEVEL_DEBUG) {
            return;
        }
        
        Exception e = new Exception();		
        StackTraceElement callerElement = e.getStackTrace()[LOG_LEVEL];
        
        String str      = (obj.length == 0 ? "" : obj[0].toString());
        String logText  = replaceLineFeeds(str);

        boolean first = true;  // Print only the first part in 'bulk' 
        while (logText != null && logText.length() > 0) {
            String tmp = logText;
            if (logText.length() > m_nMaxLenth) {
                tmp = logText.substring(0, m_nMaxLenth);
            }

            if (first) {
                Log.d(TAG, getPrefix(callerElement) + tmp);
            } else {
                Log.d(TAG, tmp);
            }

            if (logText.length() > m_nMaxLenth) {
                logText = logText.substring(m_nMaxLenth, logText.length());
            } else {
                logText = null;
            }

            first = false;
        }
    }

    /**
     * Index 0 is getCaller itself and index 1 its caller, so index 2 describes whoever called that
     * method, formatted like "[Foo.java][run 42]" with the .java suffix kept.
     */
    public static String getCaller() {
        Exception e = new Exception();
        StackTraceElement ste = e.getStackTrace()[2];
        return "[" + ste.getFileName() + "]" + "[" + ste.getMethodName() + " " + ste.getLineNumber() + "]";
    }

    public static int getMaxLength() {
        return m_nMaxLenth;
    }

    /**
     * Index 1 is the method that called getPosition, so this reports the caller's own file, method
     * and line.
     */
    public static String getPosition() {
        Exception e = new Exception();
        StackTraceElement ste = e.getStackTrace()[1];
        return "[" + ste.getFileName() + "]" + "[" + ste.getMethodName() + " " + ste.getLineNumber() + "]";
    }
    
    /**
     * Depth 2 skips this overload and getLineNumber(int), landing on the method that called
     * getLineNumber().
     */
    public static String getLineNumber() {
        return getLineNumber(2);
    }
    
    /**
     * iDepth counts frames from this method, so 1 is its direct caller; a depth past the end of
     * the stack throws ArrayIndexOutOfBoundsException.
     */
    public static String getLineNumber(int iDepth) {
		Exception e = new Exception();
		StackTraceElement ste = e.getStackTrace()[iDepth];
		return "" + ste.getLineNumber();
	}
    
    /**
     * Uses depth 2 so that both overloads are skipped and the calling method's name is returned.
     */
    public static String getFunctionName() {
		return getFunctionName(2);
	}

	public static String getFunctionName(int nDepth) {
		Exception e = new Exception();
		StackTraceElement ste = e.getStackTrace()[nDepth];
		return ste.getMethodName();		
	}

    public static String getFileName() {
		return getFileName(2);
	}
    
	/**
	 * Strips ".java" from the frame's file name, so Foo.java yields Foo; nDepth counts frames as
	 * in getLineNumber(int).
	 */
	public static String getFileName(int nDepth) {
		final String strVal = ".java";
		Exception e = new Exception();
		StackTraceElement ste = e.getStackTrace()[nDepth];
		
		return ste.getFileName().replace(strVal, "");
	}
	
    /**
     * Prints the current call path to standard error through a throwaway Exception, without
     * throwing anything.
     */
    public static void printStackTrace() {
        Exception e = new Exception();
        e.printStackTrace();
    }


    /**
     * Accepts any int without a range check; values below 1 silence every level method, and 1
     * leaves only a.
     */
    public static void setLogLevel(int nLevel) {
        m_nLevel = nLevel;
    }
    
    public static int getLogLevel() {
        return m_nLevel;
    }

    public static void setMaxLength(int nMaxLenth) {
        m_nMaxLenth = nMaxLenth;
    }

    public static void setTag(String strTag) {
        TAG = strTag;
    }

    public static void setPrefix(String strPreFix) {
        PREFIX = strPreFix;
    }

    /**
     * Controls whether getPrefix puts the method name between the file name and the line number.
     */
    public static void printFunction(boolean bPrintFunction) {
        m_bPrintFunction = bPrintFunction;
    }

}
