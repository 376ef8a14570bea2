/*
 * Base for reply objects: a subclass fills itself from a JSONObject through inflater, names its
 * endpoint through getURL, and can be passed on as a Parcelable. Here the envelope setters do
 * nothing, the getters return empty strings and getMethodMode returns null, until a subclass
 * overrides them.
 */
package com.sec.game.gamecast.common.controller.network;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONData implements Parcelable
{
    public abstract boolean inflater(JSONObject jsonObj) throws JSONException;

    public BaseParser.HttpMode getMethodMode()
    {
        return null;
    }
    
    public abstract String getURL();
    
    public void setFunc(String func)
    {
    }
    public String getFunc()
    {
        return "";
    }
    
    public void setMethod(String method)
    {
    }

    public String getMethod()
    {
        return "";
    }

    public void setResult_code(String result_code)
    {
    }

    public String getResult_code()
    {
        return "";
    }

    public void setDescription(String description)
    {
    }

    public String getDescription()
    {
        return "";
    }

}
