/*
 * Describes the global allow request and holds its reply: four envelope strings plus a nested
 * GamesAllowDataList. It sends by POST to a URL built from Define.SERVER_URL, with parameters from
 * getParamData or getParamData2. inflater copies each key that is present, trimmed, and hands
 * "data" to the nested list; toJson rebuilds that shape, and writeToParcel and CREATOR carry the
 * five values in one fixed order.
 */
package com.sec.game.gamecast.common.controller.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.network.BaseParser;
import com.sec.game.gamecast.common.controller.network.JSONData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameGlobalAllow extends JSONData
{
    public static final String KEY = "GameGlobalAllow";
    
    /**
     * Built per instance when the object is created, as Define.SERVER_URL followed by the fixed
     * path.
     */
    private String _url_ = Define.SERVER_URL + "/gcapi/game/global/allow";

    private String func;
    private String method;
    private String result_code;
    private String description;
    /**
     * Starts empty, so inflater can fill it in place from a reply's "data" key.
     */
    private GamesAllowDataList data = new GamesAllowDataList();

    @Override
    public BaseParser.HttpMode getMethodMode()
    {
        // POST, so getData writes the parameter pairs into the request body instead of the URL.
        return BaseParser.HttpMode.POST;
    }

    @Override
    public String getURL()
    {
        return _url_; 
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
        // Null fields are left out, because put with a null value removes the key; on
        // JSONException null is returned.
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

    public final List<NameValuePair> getParamData(String pkg_name, String locale, String region)
    {
        // Pairs go in this order: pkg_name, locale, region. Under POST they form the request body,
        // e.g. "pkg_name=x&locale=y&region=z".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pkg_name", pkg_name));
        params.add(new BasicNameValuePair("locale", locale));
        params.add(new BasicNameValuePair("region", region));
        return params;
    }
    
    /**
     * Order is pkg_name, region, country_code, e.g. "pkg_name=x&region=y&country_code=z"; a null
     * argument is sent as just "name=".
     */
    public final List<NameValuePair> getParamData2(String pkg_name, String region, String country_code)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pkg_name", pkg_name));
        params.add(new BasicNameValuePair("region", region));
        params.add(new BasicNameValuePair("country_code", country_code));
        return params;
    }

    @Override
    public boolean inflater(JSONObject jsonObj) throws JSONException
    {
        // Each key is copied only when present, so absent keys keep their earlier values.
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
            // The nested list parses the object itself; a "data" value that is not an object
            // throws JSONException after the envelope fields are set.
            JSONObject j = jsonObj.getJSONObject("data");

            data.inflater(j);

        }

        // Always true; a failed read shows only as JSONException.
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

    public void setData(GamesAllowDataList data)
    {
        this.data = data;
    }

    public GamesAllowDataList getData()
    {
        return data;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes four strings, then data. createFromParcel reads them back in this same order.
        dest.writeString(func);
        dest.writeString(method);
        dest.writeString(result_code);
        dest.writeString(description);
        dest.writeParcelable(data, 0);
    }

    public static final Parcelable.Creator<GameGlobalAllow> CREATOR = new Parcelable.Creator<GameGlobalAllow>()
    {
        @Override
        public GameGlobalAllow createFromParcel(Parcel in)
        {
            GameGlobalAllow instance = new GameGlobalAllow();

            instance.setFunc(in.readString());
            instance.setMethod(in.readString());
            instance.setResult_code(in.readString());
            instance.setDescription(in.readString());
            // Uses GamesAllowDataList's class loader so its CREATOR can be found; a null written
            // as data comes back null.
            instance.setData(in.<GamesAllowDataList>readParcelable(GamesAllowDataList.class.getClassLoader()));
            
            return instance;
        }

        @Override
        public GameGlobalAllow[] newArray(int size)
        {
            return new GameGlobalAllow[size];
        }

    };

}
