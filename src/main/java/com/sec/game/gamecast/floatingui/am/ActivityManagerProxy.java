/*
 * Finds a running process id by process name and asks the platform activity manager, through
 * reflection on hidden platform classes, to mark that process as foreground or background. The
 * name-based overload first resolves the pid from getRunningAppProcesses and forwards to the
 * pid-based one only when a match is found. One lazily created instance holds a single Binder
 * token, and that same token is passed on every request this object makes.
 */
package com.sec.game.gamecast.floatingui.am;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 
 * This class provides method that reflect{@link android.app.IActivityManager#setProcessForeground}
 * 
 */
public class ActivityManagerProxy {
    private static final String TAG = "ActivityManagerProxy";
    private static ActivityManagerProxy mInstance;
    /**
     * Created once in the constructor and reused, so every setProcessForeground request from this
     * instance carries the same token.
     */
    private IBinder mToken;

    public static ActivityManagerProxy getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityManagerProxy();
        }
        return mInstance;
    }

    private ActivityManagerProxy() {
        mToken = new Binder();
    }

    /**
     * Scans every running process and keeps the pid of the last entry whose process name equals
     * packageName. If two entries share the name, the later one in the list wins. A null
     * packageName never matches, because equals is called on the process name.
     */
    public int getPidFromPackageName(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        // -1 is the "not found" result that the name-based overload checks for.
        int pid = -1;
        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = appList.get(i);
            if (processInfo.processName.equals(packageName)) {
                pid = processInfo.pid;
            }
        }
        return pid;
    }

    /**
     * Gets the activity manager from ActivityManagerNative.getDefault() and calls
     * setProcessForeground(token, pid, isForeground) on it, all by reflection. Each reflective
     * failure is printed and ends the call.
     */
    public void setProcessForeground(Context context, int pid, boolean isForeground) {
        // get ActivityManagerNative.getDefault() (Class ActivityManagerNative)
        Class<?> cActivityManagerNative = null;
        try {
            cActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Method method = null;
        try {
            method = cActivityManagerNative.getDeclaredMethod("getDefault");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        Object o = null;
        try {
            // getDefault is static, so it is invoked with a null receiver. The returned activity
            // manager object is the target of the final call.
            o = method.invoke(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return;
        }

        // get setProcessForeground(@NonNull IBinder token, int pid, boolean isForeground)
        Class<?> cIActivityManager = null;
        try {
            cIActivityManager = Class.forName("android.app.IActivityManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Method methodSetProcessFg = null;
        try {
            // Looks up the public method with the exact parameter types IBinder, int and boolean.
            // Unlike the earlier steps, a failure here does not return at once but falls through
            // to the null check below.
            methodSetProcessFg = cIActivityManager.getMethod("setProcessForeground", IBinder.class, int.class,
                    boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Newer platforms no longer have the method; the lookup failure above was printed.
        if (methodSetProcessFg == null) {
            return;
        }
        try {
            // pid and isForeground are boxed for the varargs call. Any exception thrown inside the
            // platform method arrives wrapped in InvocationTargetException and is only printed.
            methodSetProcessFg.invoke(o, mToken, pid, isForeground);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checked exceptions are declared, but the pid overload catches every reflective failure
     * itself, so none of them propagate from here.
     */
    public void setProcessForeground(Context context, String packageName, boolean isForeground)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int pid = getPidFromPackageName(context, packageName);
        // -1 means no running process had that name, so no request is sent.
        if (pid != -1) {
            setProcessForeground(context, pid, isForeground);
        }
    }
}
