/*
 * Holds the "data" part of the app-version reply: three strings for app_ver, link and allow_ver.
 * inflater copies whichever keys are present, trimmed, toJson writes them back, and writeToParcel
 * and CREATOR carry them in one fixed order. getURL returns an empty string and getParamData an
 * empty list.
 */
package com.sec.game.gamecast.common.controller.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.game.gamecast.common.controller.network.JSONData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommAppVersionData extends JSONData
{
    public static final String KEY = "CommAppVersionData";
    
    /**
     * Never changed here, so getURL always returns the empty string.
     */
    private String _url_ = "";

    private String app_ver;
    private String link;
    private String allow_ver;

    @Override
    public String getURL()
    {
        return _url_; 
    }

    @Override
    public String toString()
    {
        String str = "";
        str += "\n app_ver : " + app_ver;
        str += "\n link : " + link;
        str += "\n allow_ver : " + allow_ver;
        return str;
    }

    public JSONObject toJson()
    {
        // Null fields are left out, because put with a null value removes the key; on
        // JSONException null is returned.
        JSONObject j = new JSONObject();
        try
        {
            j.put("app_ver", app_ver);
            j.put("link", link);
            j.put("allow_ver", allow_ver);
        } catch (JSONException e)
        {
            e.printStackTrace();
            j = null;
        }
        return j;
    }

    /**
     * Returns a new empty list on each call.
     */
    public final List<NameValuePair> getParamData()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        return params;
    }

    @Override
    public boolean inflater(JSONObject jsonObj) throws JSONException
    {
        // Copied only when present, with surrounding whitespace trimmed; on a new instance absent
        // keys stay null.
        if (jsonObj.has("app_ver"))
        {
            app_ver = jsonObj.getString("app_ver").trim();
        }

        if (jsonObj.has("link"))
        {
            link = jsonObj.getString("link").trim();
        }

        if (jsonObj.has("allow_ver"))
        {
            allow_ver = jsonObj.getString("allow_ver").trim();
        }

        // Always true; a failed read shows only as JSONException.
        return true;
    }

    public void setApp_ver(String app_ver)
    {
        this.app_ver = app_ver;
    }

    public String getApp_ver()
    {
        return app_ver;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getLink()
    {
        return link;
    }

    public void setAllow_ver(String allow_ver)
    {
        this.allow_ver = allow_ver;
    }

    public String getAllow_ver()
    {
        return allow_ver;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match createFromParcel: app_ver, link, allow_ver.
        dest.writeString(app_ver);
        dest.writeString(link);
        dest.writeString(allow_ver);
    }

    public static final Parcelable.Creator<CommAppVersionData> CREATOR = new Parcelable.Creator<CommAppVersionData>()
    {
        @Override
        public CommAppVersionData createFromParcel(Parcel in)
        {
            CommAppVersionData instance = new CommAppVersionData();

            instance.setApp_ver(in.readString());
            instance.setLink(in.readString());
            instance.setAllow_ver(in.readString());

            return instance;
        }

        @Override
        public CommAppVersionData[] newArray(int size)
        {
            return new CommAppVersionData[size];
        }

    };

}
