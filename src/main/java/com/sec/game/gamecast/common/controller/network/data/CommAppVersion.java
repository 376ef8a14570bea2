/*
 * Holds the app-version reply: four envelope strings plus a nested CommAppVersionData. inflater
 * copies each key that is present, trimmed, and hands the "data" object to the nested instance;
 * toJson rebuilds the same shape. writeToParcel and CREATOR carry the five values in one fixed
 * order. getParamData builds the single pkg_name parameter for a GET request, while getURL returns
 * null.
 */
package com.sec.game.gamecast.common.controller.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.game.gamecast.common.controller.network.BaseParser;
import com.sec.game.gamecast.common.controller.network.JSONData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommAppVersion extends JSONData
{
    public static final String KEY = "CommAppVersion";

    private String func;
    private String method;
    private String result_code;
    private String description;
    /**
     * Starts empty, so inflater can fill it in place from the reply's "data" object; setData and
     * unparceling replace it.
     */
    private CommAppVersionData data = new CommAppVersionData();

    @Override
    public BaseParser.HttpMode getMethodMode()
    {
        return BaseParser.HttpMode.GET;
    }

    @Override
    public String getURL()
    {
        // Returns null, unlike GameGlobalAllow, which builds its URL from Define.SERVER_URL.
        return null;
    }

    @Override
    public String toString()
    {
        String str = "";
        str += "\n func : " + func;
        str += "\n method : " + method;
        str += "\n result_code : " + result_code;
        str += "\n description : " + description;
        str += "\n data : " + data;
        return str;
    }

    public JSONObject toJson()
    {
        // JSONObject.put with a null value removes the key, so unset fields are left out; on
        // JSONException the method returns null instead.
        JSONObject j = new JSONObject();
        try
        {
            j.put("func", func);
            j.put("method", method);
            j.put("result_code", result_code);
            j.put("description", description);
            j.put("data", data.toJson());
        } catch (JSONException e)
        {
            e.printStackTrace();
            j = null;
        }
        return j;
    }

    /**
     * One pair for a GET request; with pkg_name "x", getData appends "?pkg_name=x" to the URL.
     */
    public final List<NameValuePair> getParamData(String pkg_name)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pkg_name", pkg_name));
        return params;
    }

    @Override
    public boolean inflater(JSONObject jsonObj) throws JSONException
    {
        // Each key is copied only when present, so absent keys keep their earlier values;
        // getString coerces non-string values, so a numeric result_code 200 becomes "200".
        if (jsonObj.has("func"))
        {
            func = jsonObj.getString("func").trim();
        }

        if (jsonObj.has("method"))
        {
            method = jsonObj.getString("method").trim();
        }

        if (jsonObj.has("result_code"))
        {
            result_code = jsonObj.getString("result_code").trim();
        }

        if (jsonObj.has("description"))
        {
            description = jsonObj.getString("description").trim();
        }

        if (jsonObj.has("data"))
        {
            // getJSONObject throws JSONException when "data" is not an object; it reaches the
            // caller with the earlier fields already set.
            JSONObject j = jsonObj.getJSONObject("data");

            data.inflater(j);

        }

        // Always true; failures show only as JSONException.
        return true;
    }

    public void setFunc(String func)
    {
        this.func = func;
    }

    public String getFunc()
    {
        return func;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getMethod()
    {
        return method;
    }

    public void setResult_code(String result_code)
    {
        this.result_code = result_code;
    }

    public String getResult_code()
    {
        return result_code;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setData(CommAppVersionData data)
    {
        this.data = data;
    }

    public CommAppVersionData getData()
    {
        return data;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Must match createFromParcel: four strings, then data.
        dest.writeString(func);
        dest.writeString(method);
        dest.writeString(result_code);
        dest.writeString(description);
        dest.writeParcelable(data, 0);
    }

    public static final Parcelable.Creator<CommAppVersion> CREATOR = new Parcelable.Creator<CommAppVersion>()
    {
        @Override
        public CommAppVersion createFromParcel(Parcel in)
        {
            CommAppVersion instance = new CommAppVersion();

            instance.setFunc(in.readString());
            instance.setMethod(in.readString());
            instance.setResult_code(in.readString());
            instance.setDescription(in.readString());
            
            // Read with CommAppVersionData's class loader so its CREATOR can be found; a null
            // written here comes back as null.
            CommAppVersionData data = in.readParcelable(CommAppVersionData.class.getClassLoader());
            instance.setData(data);

            return instance;
        }

        @Override
        public CommAppVersion[] newArray(int size)
        {
            return new CommAppVersion[size];
        }

    };

}
