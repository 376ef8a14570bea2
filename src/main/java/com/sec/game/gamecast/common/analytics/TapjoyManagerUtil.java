/*
 * Turns recording details into short text labels and converts timestamps between the device's
 * default time zone and UTC. Hour ranges come from parsing a compact "yyyyMMddHHmmss" start-time
 * string with the device locale and reading the hour back through a Calendar. Audio source codes
 * from SettingData map to fixed names, and byte counts map to megabyte size buckets. Every member
 * is static, and nothing is shared between calls.
 */
package com.sec.game.gamecast.common.analytics;

import android.content.Context;

import com.sec.game.gamecast.common.model.SettingData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TapjoyManagerUtil {

    public static final String PARAM_FILE_LEN1  = "1MB~30MB";
    public static final String PARAM_FILE_LEN2  = "30MB~50MB";
    public static final String PARAM_FILE_LEN3  = "50MB~90MB";
    public static final String PARAM_FILE_LEN4  = "90MB~150MB";
    public static final String PARAM_FILE_LEN5  = "150MB~250MB";
    public static final String PARAM_FILE_LEN6  = "250MB~350MB";
    public static final String PARAM_FILE_LEN7  = "350MB~450MB";
    public static final String PARAM_FILE_LEN8  = "450MB~600MB";
    public static final String PARAM_FILE_LEN9  = "600MB~750MB";
    public static final String PARAM_FILE_LEN10 = "750MB~950MB";
    public static final String PARAM_FILE_LEN11 = "950MB~1500MB";
    public static final String PARAM_FILE_LEN12 = "1500MB~1800MB";
    public static final String PARAM_FILE_LEN13 = "1800MB~2000MB";
    public static final String PARAM_FILE_LEN14 = "> 2000MB";

    public static final String PARAM_AUDIO_GAMESOUND  = "Game Audio";
    public static final String PARAM_AUDIO_MIC        = "Microphone";
    public static final String PARAM_AUDIO_NONE       = "None";
    public static final String PARAM_AUDIO_NONE2      = "Nobody";

    /**
     * Subtracts the default zone's offset, taken at the given value read as a UTC instant; with a
     * zone at UTC+9 this removes 32,400,000 ms.
     */
    public static long convertLocalTimeToUTC(long pv_localDateTime) {
        TimeZone tzDefault = TimeZone.getDefault();
        int iOffset = tzDefault.getOffset(pv_localDateTime);

        return pv_localDateTime - iOffset;
    }

    /**
     * Inverse of convertLocalTimeToUTC: the offset at the UTC instant is added, so local 09:00
     * becomes 18:00 at UTC+9.
     */
    public static long convertUTCToLocalTime(long pv_UTCDateTime) {
        TimeZone tzDefault = TimeZone.getDefault();
        int iOffset = tzDefault.getOffset(pv_UTCDateTime);

        return pv_UTCDateTime + iOffset;
    }


    /**
     * Returns an empty string when starttime does not parse. Otherwise the parser and the Calendar
     * both use the default zone, so the hour is the HH field itself. With HH 14 and country KR the
     * result is "14시~15시/KR". With HH 23 the upper bound prints as 24, because hour+1 is not
     * wrapped.
     */
    public static String getRangeByStringLocal(Context context, String starttime) {

        Locale systemLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);
        Date date = new Date();
        try {
            date = date_format.parse(starttime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());

        int hour = cal.get(Calendar.HOUR_OF_DAY);

        String rangeTime = String.format("%02d시~%02d시", hour, hour+1);
        return rangeTime + "/" + getCountryInLocale(context);
    }

    /**
     * Gives the two-letter region code of the current resource configuration's locale, or an empty
     * string if that locale has none.
     */
    public static  String getCountryInLocale(Context context) {

            Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }


    /**
     * The time is parsed in the default zone but its hour is read in UTC, so the label shifts by
     * the zone offset. Local 14 at UTC+9 becomes "05시~06시".
     */
    private static String getRangeByStringUTC0(Context context, String starttime) {

        Locale systemLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);
        Date date = new Date();
        try {
            date = date_format.parse(starttime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
        cal.setTimeInMillis(date.getTime());

        int hour = cal.get(Calendar.HOUR_OF_DAY);

        String rangeTime = String.format("%02d시~%02d시", hour, hour+1);
        return rangeTime;
    }


    /**
     * Any code other than the three SettingData constants, including negative ones, yields
     * "Nobody".
     */
    public static String getAudioSourceParam(int audioType) {

        String audioType_str = null;
        if(audioType == SettingData.AUDIO_GAMESOUND) {
            audioType_str = PARAM_AUDIO_GAMESOUND;
        }else if(audioType == SettingData.AUDIO_MIC) {
            audioType_str = PARAM_AUDIO_MIC;
        } else if( audioType == SettingData.AUDIO_NONE)  {
            audioType_str = PARAM_AUDIO_NONE;
        }  else {
            audioType_str = PARAM_AUDIO_NONE2;
        }
        return audioType_str;
    }

    public static String getFileLengthString(long fileLength ){
        // Integer division truncates, so 30.9 MB counts as 30 and stays in the first bucket. Zero
        // or negative lengths also land there.
        long filesize_MB= fileLength /1024/1024 ;

        // Upper bounds are inclusive: exactly 50 MB returns "30MB~50MB", and anything above 2000
        // MB falls through to the last label.
        if(filesize_MB <=30 ) return PARAM_FILE_LEN1;
        else if(30 < filesize_MB && filesize_MB <=50 ) return PARAM_FILE_LEN2;
        else if(50 < filesize_MB && filesize_MB <=90 ) return PARAM_FILE_LEN3;
        else if(90 < filesize_MB && filesize_MB <=150 ) return PARAM_FILE_LEN4;
        else if(150 < filesize_MB && filesize_MB <=250 ) return PARAM_FILE_LEN5;
        else if(250 < filesize_MB && filesize_MB <=350 ) return PARAM_FILE_LEN6;
        else if(350 < filesize_MB && filesize_MB <=450 ) return PARAM_FILE_LEN7;
        else if(450 < filesize_MB && filesize_MB <=600 ) return PARAM_FILE_LEN8;
        else if(600 < filesize_MB && filesize_MB <=750 ) return PARAM_FILE_LEN9;
        else if(750 < filesize_MB && filesize_MB <=950 ) return PARAM_FILE_LEN10;
        else if(950 < filesize_MB && filesize_MB <=1500 ) return PARAM_FILE_LEN11;
        else if(1500 < filesize_MB && filesize_MB <=1800 ) return PARAM_FILE_LEN12;
        else if(1800 < filesize_MB && filesize_MB <=2000 ) return PARAM_FILE_LEN13;
        else return PARAM_FILE_LEN14;
    }
}
