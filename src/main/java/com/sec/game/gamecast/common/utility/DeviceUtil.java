package com.sec.game.gamecast.common.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.sec.game.gamecast.common.logger.SLog;

public class DeviceUtil {
    /**
     * Units are binary: SIZE_MB is 1,048,576 and SIZE_GB is 1,073,741,824 bytes.
     */
    public static final long SIZE_KB = 1024L;
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    public static final long SIZE_GB = SIZE_MB * 1024L;
    public static boolean isSamsungDevice() {
        return android.os.Build.MANUFACTURER.equals("samsung");
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Formats the default display as "width x height" with no spaces, e.g. "1080x1920".
     */
    public static String getDeviceResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();

        String width = Integer.toString(dis.getWidth());
        String height = Integer.toString(dis.getHeight());
        String res = width + "x" + height;

        return res;
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return false;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * These two checks match one exact SDK level, unlike the has* checks, which are ">=".
     */
    public static boolean isOsVer4_1() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isOsVer4_2() {
        return Build.VERSION.SDK_INT ==Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasKitkatWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean hasLollipop() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; }

    public static boolean hasLollipop_MR() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1; }


    /*DeviceUtil
     * method name 	: 	getExternalStorageAvailableSpace
     * return		:	long
     * description	:	get available space of external storage in bytes
     */
    public static long getExternalStorageAvailableSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return getAvailableBytes(stat);
    }

    /*DeviceUtil
     * method name 	: 	getExternalStorageAvailableSpaceMB
     * return		:	long
     * description	:	get available space of external storage in MB
     */
    public static long getExternalStorageAvailableSpaceMB() {
        // Integer division truncates, e.g. 1,610,612,736 bytes gives 1536 MB but 1 GB.
        return getExternalStorageAvailableSpace() / SIZE_MB;
    }

    /*DeviceUtil
     * method name 	: 	getExternalStorageAvailableSpaceGB
     * return		:	long
     * description	:	get available space of external storage in GB
     */
    public static long getExternalStorageAvailableSpaceGB() {
        return getExternalStorageAvailableSpace() / SIZE_GB;
    }

    /*DeviceUtil
     * method name 	: 	getAvailableSpacePath
     * param 		:   String path
     * return		:	long
     * description	:	get available Space by path
     */
    public static long getAvailableSpacePath(String path) {
        StatFs stat = new StatFs(path);
        long availableSize = getAvailableBytes(stat);
        return availableSize;
    }

    /*DeviceUtil
     * method name 	: 	getAvailableSpaceMB
     * param 		:   String path
     * return		:	long
     * description	:	get available Space by path
     */
    public static long getAvailableSpaceMB(String path) {
        // The path must be on a mounted filesystem, since StatFs is built from it directly.
        return getAvailableSpacePath(path) / SIZE_MB;
    }

    /*DeviceUtil
    * method name 	: 	getAvailableSpaceGB
    * param 		:   String path
    * return		:	long
    * description	:	get available Space by path
    */
    public static long getAvailableSpaceGB(String path) {
        return getAvailableSpacePath(path) / SIZE_GB;
    }

    /*DeviceUtil
     * method name 	: 	getAvailableBytes
     * param 		:   StatFs stat
     * return		:	long
     * description	:	get available Space by StatFs
     */
    @SuppressLint("NewApi")
    public static long getAvailableBytes(StatFs stat) {
        long ret;
        // StatFs.getAvailableBytes exists only from API 18. Earlier levels multiply block size by
        // available blocks. Both are widened to long first, so 4096 * 1,000,000 blocks gives
        // 4,096,000,000 without int overflow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSize();
            long availableBlock = stat.getAvailableBlocks();
            ret = blockSize * availableBlock;
        } else {
            ret = stat.getAvailableBytes();
        }
        // Logs at error level on every call, including every MB/GB wrapper call.
        SLog.e("getAvailableBytes  ::  "+ ret);
        return ret;
    }

    /*DeviceUtil
     * method name 	: 	getCountryCode
     * param 		:   Context context
     * return		:	String
     * description	:	get country code of simcard
     */
    public static String getCountryCode(Context context) {
        // A non-empty "force_country" shared preference overrides the SIM. It is returned as
        // stored, while the SIM ISO is lowercased.
        String countryCode = CommonUtil.getSharedPreferenceString(context,
                "force_country", "");

        if (countryCode.equalsIgnoreCase("")) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso().toLowerCase();
        }

        return countryCode;
    }


    /*DeviceUtil
     * method name 	: 	getMCC
     * param 		:   Context context
     * return		:	String
     * description	:	get mcc of simcard
     */
    public static String getMCC(Context context) {
        TelephonyManager telephonyManager
                = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        String networkOperator = telephonyManager.getSimOperator();
        String mcc = "";
        // This needs more than three characters, so a three-character operator gives "" here but
        // "310" from DeviceInfo._getMCC.
        if (networkOperator != null && networkOperator.length() > 3) {
            mcc = networkOperator.substring(0, 3);
        }

        return mcc;
    }

    /*DeviceUtil
     * method name 	: 	getMNC
     * param 		:   Context context
     * return		:	String
     * description	:	get mnc of simcard
     */
    public static String getMNC(Context context) {
        TelephonyManager telephonyManager
                = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        String networkOperator = telephonyManager.getSimOperator();
        String mnc = "";
        // Unlike DeviceInfo._getMNC, there is no "00" default, so a missing MNC gives "".
        if (networkOperator != null && networkOperator.length() > 3) {
            mnc = networkOperator.substring(3);
        }

        return mnc;
    }
}
