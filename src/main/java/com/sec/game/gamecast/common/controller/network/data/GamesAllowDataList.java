/*
 * Holds the rows of an allow reply. inflater builds a GamesAllowData for each object in the "list"
 * array, and toJson writes them back under the same key. The parcel methods carry the list using
 * GamesAllowData's own parcel code.
 */
package com.sec.game.gamecast.common.controller.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.game.gamecast.common.controller.network.JSONData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data object of an allow reply: {"list":[{game_seq, game_name, pkg_name, status}, ...]}.
 */
public final class GamesAllowDataList extends JSONData
{
    public static final String KEY = "GamesAllowDataList";

    /**
     * A nested model: it has no endpoint of its own.
     */
    private String _url_ = "";

    /**
     * Starts empty rather than null, so toJson, toString and writeToParcel work before any
     * inflater call.
     */
    private List<GamesAllowData> list = new ArrayList<GamesAllowData>();

    @Override
    public String getURL()
    {
        return _url_;
    }

    @Override
    public String toString()
    {
        return "\n list : " + list;
    }

    public JSONObject toJson()
    {
        JSONObject j = new JSONObject();
        try
        {
            JSONArray array = new JSONArray();
            for (GamesAllowData item : list)
            {
                array.put(item.toJson());
            }
            j.put("list", array);
        } catch (JSONException e)
        {
            e.printStackTrace();
            j = null;
        }
        return j;
    }

    @Override
    public boolean inflater(JSONObject jsonObj) throws JSONException
    {
        // A present "list" replaces the held items; a missing one leaves them as they are.
        if (jsonObj.has("list"))
        {
            JSONArray array = jsonObj.getJSONArray("list");
            List<GamesAllowData> items = new ArrayList<GamesAllowData>();
            for (int i = 0; i < array.length(); i++)
            {
                GamesAllowData item = new GamesAllowData();
                item.inflater(array.getJSONObject(i));
                items.add(item);
            }
            // The new list is swapped in only after every item has parsed; if any item throws, the
            // old list stays in place.
            list = items;
        }

        return true;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the item count followed by each item through GamesAllowData.writeToParcel;
        // createFromParcel reads it back with the matching CREATOR.
        dest.writeTypedList(list);
    }

    public static final Parcelable.Creator<GamesAllowDataList> CREATOR = new Parcelable.Creator<GamesAllowDataList>()
    {
        @Override
        public GamesAllowDataList createFromParcel(Parcel in)
        {
            GamesAllowDataList instance = new GamesAllowDataList();
            // Replaces the initial empty list with a new one built from the parcel.
            instance.list = in.createTypedArrayList(GamesAllowData.CREATOR);
            return instance;
        }

        @Override
        public GamesAllowDataList[] newArray(int size)
        {
            return new GamesAllowDataList[size];
        }

    };

}
