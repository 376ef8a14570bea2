/*
 * Static helpers shared across the app for formatting 14-digit yyyyMMddHHmmss timestamps and
 * durations, hashing strings and file heads to SHA-1 hex, typed reads and writes of the default
 * SharedPreferences, file and directory handling, view sizing and teardown, and device state
 * queries. No state is kept between calls; each method works only on its arguments and on the
 * Android services reached through a Context. The timestamp helpers parse with the device's
 * default time zone, so the same string maps to different instants on devices in different zones.
 * Every preference helper goes through the one default SharedPreferences file, so
 * clearSharedPreference erases what all the others stored, including the flags read by
 * getGameCastAppType.
 */
package com.sec.game.gamecast.common.utility;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sec.game.gamecast.common.R;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.logger.SLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The lint suppression covers calls such as ActivityManager.getAppTasks and
 * PowerManager.isInteractive; isScreenOn picks between the newer and older call itself through
 * DeviceUtil.
 */
@SuppressLint("NewApi")
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    /**
     * Splits a count of seconds into zero-padded fields joined by divideStr. For example, 3725
     * with ":" gives 1 h, 2 min, 5 s, which becomes "01:02:05", while 125 gives "02:05" because
     * the hour field is left out when it is zero.
     */
    public static String changeTimeIntToString(int time, String divideStr) {
        String ret = "";
        int remainder = time;

        int hour = remainder / 3600;
        remainder = remainder % 3600;

        int minute = remainder / 60;
        int sec = remainder % 60;

        // Hours of 100 or more are printed in full, with no cap and no extra padding.
        if (hour > 0) {
            ret += hour < 10 ? "0" : "";
            ret += String.valueOf(hour);

            ret += divideStr;
        }

        ret += minute < 10 ? "0" : "";
        ret += String.valueOf(minute);

        ret += divideStr;

        ret += sec < 10 ? "0" : "";
        ret += sec;

        return ret;
    }

    /**
     * Minutes are not wrapped into hours. For example, 125000 ms becomes 125 s and then "02:05",
     * and 3725000 ms becomes "62:05". Leftover milliseconds below a full second are dropped by the
     * integer division.
     */
    public static String convertTimeFormat(int milliseconds) {
        int seconds = milliseconds / 1000;

        int min = seconds / 60;
        int sec = seconds % 60;

        String time = String.format("%02d:%02d", min, sec);

        return time;
    }

    /**
     * String.getBytes() uses the platform default charset, so the digest depends on that charset
     * for non-ASCII text. The 20-byte SHA-1 digest comes back as 40 lowercase hex characters.
     */
    public static String toSHA1(String str) {
        byte[] convertme = str.getBytes();
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteArrayToHexString(md.digest(convertme));
    }

    /**
     * Returns an empty string for an empty array. The result is built by repeated string
     * concatenation, two characters per byte.
     */
    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 to the unsigned byte always yields three hex digits, and dropping the
            // first one leaves a zero-padded pair. For example, 0x0a becomes 0x10a, which gives
            // "10a" and then "0a".
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Used by makeFileHash on the first bytes of a file; the output has the same 40-character hex
     * form as the String overload.
     */
    public static String toSHA1(byte[] encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteArrayToHexString(mdEnc.digest(encTarget));
    }

    /**
     * Takes the first eight characters of a yyyyMMdd-prefixed string and turns yyyyMMdd into
     * yyyy/MM/dd. Null is returned unchanged, and input shorter than eight characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String getDateFormatDateString(String dateStr) {
        if (dateStr != null) {
            String ret = "";
            int index = 0;

            // In substring(index, index += 4) the start argument is evaluated before the compound
            // assignment, so each call consumes the next field and moves the cursor past it.
            ret += dateStr.substring(index, index += 4) + "/";
            ret += dateStr.substring(index, index += 2) + "/";
            ret += dateStr.substring(index, index += 2);

            dateStr = ret;
        }

        return dateStr;
    }

    /**
     * Needs all 14 characters and returns yyyyMMdd HH:mm:ss: the date digits stay unseparated and
     * only the time part gets colons.
     */
    public static String getDateTimeFormatDateString(String dateStr) {
        if (dateStr != null) {
            String ret = "";

            int index = 0;
            ret += dateStr.substring(index, index += 4);
            ret += dateStr.substring(index, index += 2);
            ret += dateStr.substring(index, index += 2);
            ret += " " + dateStr.substring(index, index += 2);
            ret += ":" + dateStr.substring(index, index += 2);
            ret += ":" + dateStr.substring(index, index += 2);

            dateStr = ret;
        }

        return dateStr;
    }

    /**
     * Uses the first 12 characters to give yyyy/MM/dd HH:mm, so the seconds are ignored. Null
     * passes through unchanged.
     */
    public static String getDateTimeFormatDateStringEx(String dateStr) {
        if (dateStr != null) {
            String ret = "";
            int index = 0;

            ret += dateStr.substring(index, index += 4) + "/";
            ret += dateStr.substring(index, index += 2) + "/";
            ret += dateStr.substring(index, index += 2);
            ret += " " + dateStr.substring(index, index += 2);
            ret += ":" + dateStr.substring(index, index += 2);

            dateStr = ret;
        }

        return dateStr;
    }

    public static String getTimeFormatDateString(String dateStr) {
        if (dateStr != null) {
            String ret = "";

            // Starting at offset 8 skips the yyyyMMdd part, so the result is just the HHmmss
            // digits, and the input must be at least 14 characters long.
            int index = 8;
            ret += dateStr.substring(index, index += 2);
            ret += dateStr.substring(index, index += 2);
            ret += dateStr.substring(index, index += 2);

            dateStr = ret;
        }

        return dateStr;
    }

    /**
     * Returns true, meaning the time has passed, when dateStr is null or cannot be parsed. It
     * returns false only when the current time is strictly before the parsed instant.
     */
    public static boolean isEndTime(Context context, String dateStr) {
        boolean z = true;
        if (dateStr != null) {
            Locale systemLocale = context.getResources().getConfiguration().locale;
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over into later
            // units instead of failing. Parsing uses the device's default time zone.
            SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);
            Date date;
            try {
                date = date_format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return z;
            }
            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();

            java.util.Calendar curTimeCalendar = java.util.Calendar.getInstance();
            curTimeCalendar.setTimeInMillis(curTime);

            java.util.Calendar regTimeCalendar = java.util.Calendar.getInstance();
            regTimeCalendar.setTimeInMillis(regTime);

            // The Calendars only wrap the two millisecond values, so this is the same as checking
            // curTime < regTime; an exact match counts as ended.
            if (curTimeCalendar.before(regTimeCalendar)) {
                z = false;
            }
        }

        return z;
    }

    /**
     * True only when both bounds parse and the current time lies strictly between them. A null or
     * unparsable bound gives false.
     */
    public static boolean isDoingTime(Context context, String startDate, String endDate) {
        boolean z = false;

        if (startDate != null && endDate != null) {
            Locale systemLocale = context.getResources().getConfiguration().locale;
            SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);

            Date sdate;
            try {
                sdate = date_format.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return z;
            }

            Date edate;
            try {
                edate = date_format.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return z;
            }

            long curTime = System.currentTimeMillis();
            long startTime = sdate.getTime();
            long endTime = edate.getTime();

            java.util.Calendar curTimeCalendar = java.util.Calendar.getInstance();
            curTimeCalendar.setTimeInMillis(curTime);

            java.util.Calendar startTimeCalendar = java.util.Calendar.getInstance();
            startTimeCalendar.setTimeInMillis(startTime);

            java.util.Calendar endTimeCalendar = java.util.Calendar.getInstance();
            endTimeCalendar.setTimeInMillis(endTime);

            // Both comparisons are strict, so the exact start or end millisecond counts as outside
            // the window.
            z = curTimeCalendar.after(startTimeCalendar) && curTimeCalendar.before(endTimeCalendar);
        }

        return z;
    }

    /**
     * Parses a yyyyMMddHHmmss string into epoch milliseconds in the default time zone.
     */
    public static long convertStringToMillis(Context context, String dateStr) {
        Locale systemLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);
        long time;
        try {
            Date date = date_format.parse(dateStr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the current time is returned, so callers cannot tell a bad string
            // from one that happens to be now.
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * yyyyMMddHHmmss format의 String을 받아 "시간 전"들로 표시해주는 함수, 하루를 넘어가면 yyyy.MM.dd 형식으로 표시
     * (예: "5분전" "22시간전" "2014.09.15")
     *
     * @param context context
     * @param dateStr 과거 시간
     * @return 표시할 string
     */
    public static String getTimePastString(Context context, String dateStr) {
        String msg = null;

        if (dateStr != null) {
            Locale systemLocale = context.getResources().getConfiguration().locale;
            SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);

            Date date;

            try {
                date = date_format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return msg;
            }

            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();
            // Elapsed time is in whole seconds. A future timestamp gives a negative value, which
            // falls into the first branch.
            long diffTime = (curTime - regTime) / 1000;

            // diffTime is divided in place as each branch fails. For example, 5400 s is not below
            // 60, becomes 90 minutes, which is not below 60 either, then becomes 1 hour, which
            // gives "1시간 전".
            if (diffTime < 60) {
                // in seconds
                msg = "지금";
            } else if ((diffTime /= 60) < 60) {
                // in minutes
                msg = diffTime + "분 전";
            } else if ((diffTime /= 60) < 24) {
                // in hours
                msg = diffTime + "시간 전";
            } else {
                // At 24 hours or more the relative text is replaced by the absolute day, formatted
                // in the system locale.
                SimpleDateFormat day_format = new SimpleDateFormat("yyyy.MM.dd", systemLocale);
                msg = day_format.format(date);
            }
        }

        return msg;
    }

    /**
     * yyyyMMddHHmmss 형식의 long 값을 [day_of_week, MMM dd yyyy] 형식 스트링으로 변환하는 함수, 오늘이면 "Today"
     *
     * @param _context  context
     * @param _pastDate yyyyMMddHHmmss 형식의 날짜
     * @return 표시할 String
     */
    public static String getDateFromPastLong(Context _context, long _pastDate) {
        String msg = null;

        // Any negative value is treated as having no date.
        if (_pastDate < 0) {
            msg = "ETC";
        } else {
            long curTime = System.currentTimeMillis();

            Locale systemLocale = _context.getResources().getConfiguration().locale;
            SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);

            Date date;
            try {
                // The long is read back as its decimal digits, so it must be exactly the 14-digit
                // yyyyMMddHHmmss form for the pattern to line up.
                date = date_format.parse(String.valueOf(_pastDate));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, MMM dd yyyy", systemLocale);

            msg = dayFormat.format(date);

            String curMsg = dayFormat.format(curTime);

            Log.d("pastdate", "msg :" + msg + ", curMsg :" + curMsg);

            // "Today" is chosen by comparing the formatted day strings, meaning the same calendar
            // day in the default time zone, not a 24-hour window.
            if (curMsg.equals(msg)) {
                msg = "Today";
            }
        }
        return msg;
    }

    /**
     * milliseconds를 yyyy.MM.dd 형식 date String으로 반환
     *
     * @param ms milliseconds
     */
    public static String getDateFromMillicec(long ms) {
        Date date = new Date();
        date.setTime(ms);

        // The Korean locale is fixed here, but this all-numeric pattern is affected only by the
        // default time zone.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy.MM.dd", java.util.Locale.KOREA);

        String dateStr = date_format.format(date);

        return dateStr;
    }

    /**
     * milliseconds를 yyyyMMdd 형식 date String으로 반환
     *
     * @param ms milliseconds
     */
    public static String getDateExFromMillicec(long ms) {
        Date date = new Date();
        date.setTime(ms);

        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd", java.util.Locale.KOREA);

        String dateStr = date_format.format(date);

        return dateStr;
    }

    /**
     * byte 단위의 용량을 MB 단위로 계산해 반환하는 함수
     *
     * @param size   byte 단위 size
     * @param append "MB" 붙일 것인지 Boolean, false이면 "MB"를 붙이지 않음
     * @return 소수점 한 자리까지의 MB 단위 용량 String
     */
    public static String getSizeFromByte(long size, boolean append) {
        // The size goes through float, then two divisions by 1024. For example, 1572864 bytes
        // gives 1.5, which becomes "1.5MB".
        double mb = (float) size / 1024 / 1024.0;
        // The "%," flag adds grouping separators from the default locale, such as "2,048.0" for 2
        // GiB.
        String result = String.format("%,.1f", mb);

        if (append) {
            result += "MB";
        }

        return result;
    }

    /**
     * milliseconds를 초 단위 int로 변환
     */
    public static int changeMillisecToSecInt(Long l) {
        int ret;

        // Unboxes the Long, so a null argument throws NullPointerException. Integer division
        // truncates, so 1999 ms gives 1.
        ret = (int) (l / 1000);

        return ret;
    }

    /**
     * Return the size of a file by its path.
     *
     * @param path file path
     */
    public static long getFilelength(final String path) {
        // File.length() returns 0 for a missing file, and a failure while building the File (for
        // example a null path) also leaves 0.
        long length = 0;
        try {
            File file = new File(path);
            length = file.length();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return length;
    }

    public static String getNumStrWithThousandFormat(int num) {
        // Groups digits by thousands with the default locale's symbols; for example, 1234567
        // becomes "1,234,567".
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(num);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed, so the caller still
     * owns both. Any exception ends the copy quietly, and the caller cannot tell a partial copy
     * from a full one.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[1024];
            int count;

            while (true) {
                count = is.read(bytes, 0, 1024);

                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes a single read call into a buffer of exactly length bytes and returns that buffer in
     * every case. Bytes the read did not fill stay zero, and the IOException thrown for a short
     * read is caught right here.
     */
    private static byte[] copyToByteArray(InputStream is, int length) {
        byte[] bytes = new byte[length];
        try {
            int count;
            count = is.read(bytes, 0, length);
            if (count == -1 || count != length) throw new IOException();
        } catch (Exception ignored) {
        }
        return bytes;
    }

    public static String makeFileHash(File f) {
        String ret = "";
        try {
            FileInputStream is = new FileInputStream(f);
            // Hashes at most the first 1048576 bytes (1 MiB). Two files that share their first
            // MiB, or two that are both shorter and identical, get the same value.
            byte[] videoheadByte = CommonUtil.copyToByteArray(is, f.length() < 1048576 ? (int) f.length() : 1048576);

            is.close();

            // An empty string is returned when the file cannot be opened, so callers should treat
            // "" as "no hash".
            ret = toSHA1(videoheadByte);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 기본 SharedPreferences 전체 삭제 및 값 저장/조회 함수
     */
    public static void clearSharedPreference(Context _context) {
        // Removes every key in the default preferences file, including string arrays and the
        // recordable flags, and commits synchronously.
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = mSharedPrefs.edit();

        editor.clear();
        editor.commit();
    }

    /**
     * Each typed put wrapper boxes its value and hands it to putSharedPreference, which picks the
     * matching editor call by runtime type.
     */
    public static void putSharedPreferenceString(Context _context, String _key, String _value) {
        putSharedPreference(_context, _key, _value);
    }

    public static String getSharedPreferenceString(Context _context, String _key) {
        return getSharedPreferenceString(_context, _key, null);
    }

    /**
     * A NullPointerException, such as from a null context, is logged and the caller's default is
     * returned. A key stored with a different type is not caught here.
     */
    public static String getSharedPreferenceString(Context _context, String _key, String defaultRet) {
        try {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            defaultRet = mSharedPrefs.getString(_key, defaultRet);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return defaultRet;
    }

    public static void putSharedPreferenceInt(Context _context, String _key, int _value) {
        putSharedPreference(_context, _key, _value);
    }

    public static int getSharedPreferenceInt(Context _context, String _key) {
        return getSharedPreferenceInt(_context, _key, 0);
    }

    public static int getSharedPreferenceInt(Context _context, String _key, int defaultRet) {
        try {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            defaultRet = mSharedPrefs.getInt(_key, defaultRet);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return defaultRet;
    }

    public static void putSharedPreferenceFloat(Context _context, String _key, float _value) {
        putSharedPreference(_context, _key, _value);
    }

    public static float getSharedPreferenceFloat(Context _context, String _key) {
        return getSharedPreferenceFloat(_context, _key, 0);
    }

    public static float getSharedPreferenceFloat(Context _context, String _key, float defaultRet) {
        try {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            defaultRet = mSharedPrefs.getFloat(_key, defaultRet);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return defaultRet;
    }

    public static void putSharedPreferenceLong(Context _context, String _key, long _value) {
        putSharedPreference(_context, _key, _value);
    }

    public static long getSharedPreferenceLong(Context _context, String _key) {
        return getSharedPreferenceLong(_context, _key, 0L);
    }

    public static long getSharedPreferenceLong(Context _context, String _key, long defaultRet) {
        try {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            defaultRet = mSharedPrefs.getLong(_key, defaultRet);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return defaultRet;
    }

    public static void putSharedPreferenceBoolean(Context _context, String _key, boolean _value) {
        putSharedPreference(_context, _key, _value);
    }

    public static boolean getSharedPreferenceBoolean(Context _context, String _key) {
        return getSharedPreferenceBoolean(_context, _key, false);
    }

    public static boolean getSharedPreferenceBoolean(Context _context, String _key, boolean defaultRet) {
        try {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            defaultRet = mSharedPrefs.getBoolean(_key, defaultRet);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return defaultRet;
    }

    /**
     * Does nothing when the context is null. commit() writes synchronously on the calling thread,
     * so a later get sees the value right away.
     */
    private static void putSharedPreference(Context _context, String _key, Object _value) {
        if (_context != null) {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = mSharedPrefs.edit();

            // Only these five boxed types are accepted. Anything else throws before the commit, so
            // no partial write is stored.
            if (_value instanceof Integer)
                editor.putInt(_key, (Integer) _value);
            else if (_value instanceof String)
                editor.putString(_key, (String) _value);
            else if (_value instanceof Boolean)
                editor.putBoolean(_key, (Boolean) _value);
            else if (_value instanceof Float)
                editor.putFloat(_key, (Float) _value);
            else if (_value instanceof Long)
                editor.putLong(_key, (Long) _value);
            else
                throw new IllegalArgumentException("Not supported data type");

            editor.commit();
        }
    }

    /**
     * Stores the list as one JSON array string under the key. _values must not be null.
     */
    public static void setStringArrayPref(Context _context, String _key, ArrayList<String> _values) {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = mSharedPrefs.edit();

        if (!_values.isEmpty()) {
            JSONArray jsonarr = new JSONArray();

            for (int i = 0; i < _values.size(); i++)
                jsonarr.put(_values.get(i));

            editor.putString(_key, jsonarr.toString());
        } else {
            // Putting a null string makes SharedPreferences drop the key, so getStringArrayPref
            // later returns an empty list.
            editor.putString(_key, null);
        }

        editor.commit();
    }

    public static ArrayList<String> getStringArrayPref(Context _context, String _key) {
        // A missing key, a null value or malformed JSON all yield an empty list, never null.
        String json = PreferenceManager.getDefaultSharedPreferences(_context).getString(_key, null);
        ArrayList<String> strarr = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray jsonarr = new JSONArray(json);

                for (int i = 0; i < jsonarr.length(); i++) {
                    // optString turns non-string elements into their text form and gives "" for
                    // JSON null, so every slot yields a string.
                    String optstr = jsonarr.optString(i);
                    strarr.add(optstr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strarr;
    }

    /**
     * The time is in microseconds. The returned Bitmap may be null when no frame can be decoded.
     */
    public static Bitmap getThumbnailAtTime(String path, long microsec) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        // frame time is capped at 10 seconds
        Long time = Math.min(microsec, 10000000L);

        Bitmap bmp;
        // OPTION_PREVIOUS_SYNC takes the nearest sync frame at or before the requested time, so
        // the image can come from slightly earlier than asked.
        bmp = mediaMetadataRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        try {
            // The retriever is released once the frame is taken, and the returned Bitmap does not
            // depend on it.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Sets the GridView's layout height so that every row shows without scrolling, for example
     * inside another scrolling container. Only the first item is measured, so all items are
     * assumed to be as tall as it is.
     */
    public static void getGridViewSize(GridView myGridView) {

        ListAdapter myGridAdapter = myGridView.getAdapter();
        if (myGridAdapter == null) {
            return;
        }

        // height of one item multiplied by the number of rows
        int totalHeight = 0;
        if (myGridAdapter.getCount() > 0) {
            View listItem = myGridAdapter.getView(0, null, myGridView);
            // measure(0, 0) passes an UNSPECIFIED size to both dimensions, so the item reports its
            // natural height.
            listItem.measure(0, 0);
            // Rows are ceil(count / columns). For example, 7 items in 3 columns give 3 rows, so
            // the height is 3 times the item height.
            totalHeight = (int) (listItem.getMeasuredHeight() * Math.ceil(((float) myGridAdapter.getCount() / myGridView.getNumColumns())));
        }

        // add the vertical spacing between rows and apply the height
        ViewGroup.LayoutParams params = myGridView.getLayoutParams();
        // Spacing is added only between rows. With 3 rows that is two gaps, so 3 rows of 100 px
        // with 10 px spacing give 320.
        params.height = (int) (totalHeight + (myGridView.getVerticalSpacing() * (Math.ceil((float) myGridAdapter.getCount() / myGridView.getNumColumns()) - 1)));
        myGridView.setLayoutParams(params);
        SLog.i("height of listItem:" + String.valueOf(totalHeight));
    }

    /***** Method for Setting the Height of the ListView dynamically. ****/
    public static void getListViewSize(ListView myListView) {
        // Sets the ListView's height to the sum of all its item heights plus dividers, so the
        // whole list shows without scrolling. It returns without changes when there is no adapter.
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        // sum up the measured height of every item
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            // Each item is inflated fresh through getView with no recycled view, so the cost grows
            // with the item count.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // add the dividers and apply the height
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // One divider between each pair of items. For example, three 100 px items with 2 px
        // dividers give 304.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        SLog.i("height of listItem:" + String.valueOf(totalHeight));
    }

    /**
     * mkdir creates only the last path element, so nothing happens if the parent is missing;
     * makeDirectorys below creates the parents too. Neither method checks whether creation
     * succeeded.
     */
    public static void makeDirectory(String dirPath) {
        File file = new File(dirPath);

        if (!file.exists()) file.mkdir();
    }

    public static void makeDirectorys(String dirPath) {
        File file = new File(dirPath);

        if (!file.exists()) file.mkdirs();
    }

    /**
     * Only acts when the directory already exists and the marker is not there yet.
     */
    public static void makeNoMediaDirectory(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            // The marker path is made by plain string concatenation, so dirPath needs a trailing
            // separator for the .nomedia file to land inside the directory.
            File nomedia = new File(dirPath + ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both overloads only check existence, so directories count as well as files.
     */
    public static boolean isFileExist(String path) {
        File f = new File(path);

        return (f != null) && f.exists();
    }

    public static boolean isFileExist(File directory, String filename) {
        File f = new File(directory, filename);

        return (f != null) && f.exists();
    }

    /**
     * filePath에 해당하는 파일 path를 전달받아 기기에서 지움.
     */
    public static void deleteFile(String path) {
        // Logs at error level before removing the file; the result of delete() is not checked.
        File f = new File(path);

        if (f != null && f.exists()) {
            SLog.e("File Deleting... FileName : " + path);
            f.delete();
        }
    }

    /**
     * @param okListener
     *            - Null 일 경우 디폴트 기능 구현
     */
    public static void ShowGameCastOKDialog(Context context, int title, int message,
                                            DialogInterface.OnClickListener okListener) {
        // title and message are string resource ids. The dialog has one confirm button.
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);

        DialogInterface.OnClickListener mClickListener;
        // With no listener, the confirm button only dismisses the dialog.
        if (okListener == null) {
            mClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else {
            mClickListener = okListener;
        }

        dialog.setPositiveButton(R.string.dialog_btn_confirm, mClickListener);

        dialog.show();
    }

    /**
     * View 트리를 재귀적으로 순회하며 리스너, 배경, 이미지 등의 참조를 해제한다.
     */
    public static void recursiveRecycle(View root) {
        // Detaches listeners and drawables from a whole view tree, depth first. Each view is
        // unbound before its children are visited.
        if (root == null)
            return;
        unbindViewReferences(root);
        // A WebView is a ViewGroup too; it takes the WebView branch so that it is destroyed.
        if (root instanceof ViewGroup && !(root instanceof WebView)) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            // Children are recycled while still attached, because getChildAt only reaches them
            // before removeAllViews runs below.
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            // AdapterView does not support removeAllViews and throws
            // UnsupportedOperationException, so its children are left attached after being
            // recycled.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        } else if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        } else if (root instanceof WebView) {
            ((WebView) root).destroyDrawingCache();
            ((WebView) root).destroy();
        }
    }

    /**
     * Set the callbacks to null so they can be GC by unset listeners
     *
     * @param view
     */
    private static void unbindViewReferences(View view) {
        // Each call has its own try block so that one view type rejecting a setter does not stop
        // the remaining references from being cleared.
        try {
            view.setOnClickListener(null);
        } catch (Exception ignore) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Exception ignore) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Exception ignore) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Exception ignore) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Exception ignore) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Exception ignore) {
        }
        try {
            view.setTouchDelegate(null);
        } catch (Exception ignore) {
        }
        // The background drawable's callback is cleared before the background is removed, so the
        // drawable no longer holds a reference back to this view.
        Drawable d = view.getBackground();
        if (d != null) {
            try {
                d.setCallback(null);
            } catch (Exception ignore) {
            }
        }
        try {
            view.setBackgroundDrawable(null);
        } catch (Exception ignore) {
        }

        try {
            view.setAnimation(null);
        } catch (Exception ignore) {
        }

        try {
            view.setContentDescription(null);
        } catch (Exception ignore) {
        }
        try {
            view.setTag(null);
        } catch (Exception ignore) {
        }
    }

    /**
     * Prefers the platform's external cache directory. When that is null, it builds the usual
     * app-specific path under the external storage root.
     */
    public static File getExternalCacheDir(Context context) {
        File external_cache = context.getExternalCacheDir();

        if (external_cache == null) {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            external_cache = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }

        // The directory is created if missing, but the result is not checked, so the returned File
        // may still not exist.
        if (!external_cache.exists()) external_cache.mkdirs();

        return external_cache;
    }

    /**
     * Shifts the yyyyMMddHHmmss digits by the device zone's offset. For example, with a +9 h
     * offset a value whose time part is 000000 comes back with time part 090000, and any date
     * rollover is carried through. Returns null when parsing fails.
     */
    public static String convertUTCtoLocalTime(String utc_time) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String s;
        try {
            Date dateUTCTime = dateFormat.parse(utc_time);
            long UTCTime = dateUTCTime.getTime();

            TimeZone LocalTimeZone = TimeZone.getDefault();
            // The offset is taken at the parsed instant, so daylight-saving changes follow the
            // date being converted.
            int offset = LocalTimeZone.getOffset(UTCTime);
            long localTime = UTCTime + offset;

            Date localDate = new Date();
            localDate.setTime(localTime);

            s = dateFormat.format(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Same shift as the String overload but starting from a Date, with no parse step and so no
     * null result.
     */
    public static String convertUTCtoLocalTime(Date utc_date) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long UTCTime = utc_date.getTime();

        TimeZone LocalTimeZone = TimeZone.getDefault();
        int offset = LocalTimeZone.getOffset(UTCTime);
        long localTime = UTCTime + offset;

        Date localDate = new Date();
        localDate.setTime(localTime);
        return dateFormat.format(localDate);
    }

    public static String getUTC() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Gives the current time in UTC to the minute, with a literal Z suffix and no seconds.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        String ret = df.format(new Date());

        SLog.d("(df.format(new Date())) :: " + ret);
        return ret;
    }

    public static String getUTC(String format) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // format is a SimpleDateFormat pattern chosen by the caller; an invalid pattern throws
        // IllegalArgumentException here.
        DateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(tz);
        String ret = df.format(new Date());

        SLog.d("(df.format(new Date())) :: " + ret);
        return ret;
    }

    /**
     * Whitespace-only strings are not treated as empty.
     */
    public static boolean isEmptyStr(String str) {
        if (str == null || str.equals("")) {
            return true;
        }

        return false;
    }

    /**
     * Returns false only for NameNotFoundException. GET_ACTIVITIES asks for more data than the
     * check needs, but the existence test is the same.
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        boolean app_installed = true;
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * recordable takes precedence over record_planning, and when both are unset or cleared the
     * third code is returned.
     */
    public static int getGameCastAppType(Context context) {
        boolean recordable = CommonUtil.getSharedPreferenceBoolean(context, "recordable", false);
        boolean record_planning = CommonUtil.getSharedPreferenceBoolean(context, "record_planning", false);

        int ret;
        if (recordable) {
            ret = 6001;
        } else if (record_planning) {
            ret = 6002;
        } else {
            ret = 6003;
        }

        return ret;
    }

    /**
     * Logs the id, affiliated task id, original activity and description of each of this app's
     * tasks; it returns nothing.
     */
    public static void traceAppTask(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.AppTask> appTasks = am.getAppTasks();

        for (ActivityManager.AppTask appTask : appTasks) {
            SLog.d("appTaskInfo id :: " + appTask.getTaskInfo().id);
            SLog.d("appTaskInfo affiliatedTaskId :: " + appTask.getTaskInfo().affiliatedTaskId);
            SLog.d("appTaskInfo origActivity :: " + appTask.getTaskInfo().origActivity);
            SLog.d("appTaskInfo description :: " + appTask.getTaskInfo().description);
        }
    }

    /**
     * Keeps deriving the next name until no file directory/name.extention exists, then returns the
     * name without its extension. For example, if "clip.mp4" and "clip_01.mp4" exist, the result
     * is "clip_02".
     */
    public static String getProperNextFileName(File directory, String filename, String extention) {
        String result = filename;

        while (isFileExist(directory, result + "." + extention)) {
            result = getProperNextFileName(result);
        }

        return result;
    }

    /**
     * Increments a two-digit "_NN" suffix or appends "_01". For example, "game_07" gives
     * "game_08", "game_09" gives "game_10", "game_99" gives "game_99_01", "game_00" gives
     * "game_00_01", and "abc" (under four characters) gives "abc_01".
     */
    public static String getProperNextFileName(String currentFileName) {
        String result = currentFileName;

        // split drops trailing empty strings, so "game_" splits to one element and becomes
        // "game__01".
        String[] splitedStrings = result.split("_");
        if (currentFileName.length() < 4) {
            result += "_01";
        } else if (splitedStrings.length == 1) {
            result += "_01";
        } else if (splitedStrings[splitedStrings.length - 1].length() != 2) {
            result += "_01";
        } else {
            // Rejoins every part except the last one with underscores, so "a_b_05" keeps the front
            // "a_b" and becomes "a_b_06".
            String frontString = splitedStrings[0];
            for (int i = 1; i < splitedStrings.length - 1; i++) {
                frontString = frontString.concat("_").concat(splitedStrings[i]);
            }

            try {
                int lastInteger = Integer.parseInt(splitedStrings[splitedStrings.length - 1]);
                // Only 1 to 98 are incremented in place; 1 to 8 keep the leading zero, so 8
                // becomes "_09".
                if (lastInteger > 0) {
                    if (lastInteger < 9) {
                        result = frontString + "_0" + (lastInteger + 1);
                    } else if (lastInteger < 99) {
                        result = frontString + "_" + (lastInteger + 1);
                    } else {
                        result += "_01";
                    }
                } else {
                    result += "_01";
                }
            } catch (NumberFormatException e) {
                result += "_01";
            }
        }

        return result;
    }

    /**
     * Finishes every tracked activity and refreshes the game lists before relaunching, so the new
     * launch starts from a fresh activity stack and up-to-date lists.
     */
    public static void restartGameRecorder(Context context) {
        ActivityHandler.getInstance().finishAllActivity();
        GamePackageManager.getInstance(context).refreshGameLists();

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the launch activity instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Cuts at the last dot, so "a.b.mp4" gives "a.b" and ".nomedia" gives an empty string. Names
     * without a dot are returned unchanged.
     */
    public static String getFilenameWithoutExtension(String _filename) {
        int index = _filename.lastIndexOf(".");

        if (index != -1) {
            return _filename.substring(0, index);
        }

        return _filename;
    }

    /**
     * Both ringing and off-hook count as calling; only the idle state returns false.
     */
    public static boolean isPhoneCalling(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();

        return state != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * When DeviceUtil.hasKitkatWatch() is true this uses isInteractive, otherwise the older
     * isScreenOn call.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (DeviceUtil.hasKitkatWatch()) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }

    /**
     * A flags value of 0 requests the keyboard with no extra behaviour; the EditText normally
     * needs focus for the request to take effect.
     */
    public static void showSoftKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }
}
