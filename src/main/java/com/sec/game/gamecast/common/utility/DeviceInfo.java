/*
 * Derives the mobile country and network codes from the SIM operator string that TelephonyManager
 * reports, and reports the build model name. The first three characters of the operator string are
 * taken as the MCC and the rest as the MNC. _getMCC and _getMNC each query the service on their
 * own and share only constants. A missing MCC comes back as an empty string and a missing MNC as
 * "00". When the phone type is none and there is no operator, _getMCC reads system properties
 * through reflection to find a virtual MCC.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sec.game.gamecast.common.logger.SLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceInfo {
    private static final String TAG = "SGAL::DeviceInfo";
    public static final int INIT_VALUE = 0;
    public static final String CSC_FILE_PATH = "/system/csc/sales_code.dat";
    public static final String STR_TRUE = "true";
    public static final String STR_FAKE_CSC_FILE = "fake_csc.test";
    /**
     * Returned by _getMNC whenever no code can be cut from the operator string, including when the
     * telephony service is unavailable.
     */
    private static final String DEFAULT_MNC = "00";
    private static final String DEFAULT_CSC = "WIFI";


    /**
     * Returns the MCC or an empty string, never null; for the operator "12345" the result is
     * "123".
     */
    public static String _getMCC(Context mContext) {
        String tmcc = "";
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telMgr) {
            SLog.e("NetworkConfig::_getMCC::telMgr is null.");
        } else {
            String networkOperator = telMgr.getSimOperator();
            // Operators shorter than three characters are blanked, so the substring below always
            // has three characters to take.
            if (null == networkOperator || networkOperator.length() < 3) {
                networkOperator = "";
            }

            int phoneType = telMgr.getPhoneType();
            switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    if (!TextUtils.isEmpty(networkOperator)) {
                        try {
                            tmcc = networkOperator.substring(0, 3);
                        } catch (IndexOutOfBoundsException e) {
                            SLog.e("NetworkConfig::_getMCC::IndexOutOfBoundsException 1");
                        }
                    } else {
                        // No SIM operator: use the virtual MCC system property on devices without a modem
                        try {
                            // The class is looked up by name and called reflectively; any
                            // reflective failure is printed and leaves the result empty.
                            Class klass = Class.forName("android.os.SystemProperties");
                            Method methodGet = klass.getDeclaredMethod("get", String.class, String.class);
                            String noCp = (String) methodGet.invoke(klass, "ro.product.noCP", "Unknown");
                            // Only a noCP value of "true", in any letter case, leads to the
                            // virtual MCC being read; the "Unknown" default stands for a property
                            // that is not set.
                            if ("true".equalsIgnoreCase(noCp)) {
                                String virtualMcc = (String) methodGet.invoke(klass, "ro.virtual.value.mcc", "Unknown");
                                if ("Unknown".equals(virtualMcc)) {
                                    SLog.w("NetworkConfig::_getMCC::virtual mcc is unknown.");
                                } else {
                                    SLog.i("NetworkConfig::_getMCC::virtual mcc is " + virtualMcc);
                                    tmcc = virtualMcc;
                                }
                            } else {
                                SLog.w("NetworkConfig::_getMCC::noCp is false");
                            }
                        } catch (ClassNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (NoSuchMethodException e2) {
                            e2.printStackTrace();
                        } catch (InvocationTargetException e3) {
                            e3.printStackTrace();
                        } catch (IllegalAccessException e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;
                // Phone types other than none take the MCC only from the SIM operator, with no
                // property fallback.
                default: {
                    if (!TextUtils.isEmpty(networkOperator)) {
                        try {
                            tmcc = networkOperator.substring(0, 3);
                        } catch (IndexOutOfBoundsException e) {
                            SLog.e("NetworkConfig::_getMCC::IndexOutOfBoundsException 2");
                        }
                    }
                }
                break;
            }
        }

        if (tmcc == null) {
            tmcc = "";
        }

        return tmcc;
    }

    /**
     * Returns everything after the third character of the SIM operator, so "12345" gives "45", and
     * "123" gives an empty string, which becomes "00".
     */
    public static String _getMNC(Context mContext) {
        String tmnc = "";

        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telMgr) {
            SLog.e("NetworkConfig::_getMNC::telMgr is null");
            tmnc = DEFAULT_MNC;
        } else {
            String networkOperator = telMgr.getSimOperator();
            if (networkOperator != null && networkOperator.length() != 0) {
                try {
                    // An operator of one or two characters makes substring throw; the catch leaves
                    // tmnc empty, and the check below turns that into the default.
                    tmnc = networkOperator.substring(3);
                } catch (IndexOutOfBoundsException ex) {
                    SLog.e("NetworkConfig::_getMNC::IndexOutOfBoundsException");
                }
            }
            if (tmnc == null) {
                tmnc = DEFAULT_MNC;
            } else if (tmnc.isEmpty()) {
                tmnc = DEFAULT_MNC;
            }
        }
        return tmnc;
    }

    /**
     * The model string "OMAP_SS" is returned as is; any other model has the first match of the
     * replaceFirst prefix removed.
     */
    public static String getModelName() {
        String modelName = android.os.Build.MODEL;
        if (!"OMAP_SS".equals(modelName)) {
            modelName = modelName.replaceFirst("SAMSUNG-", "");
        }

        return modelName;
    }

}
