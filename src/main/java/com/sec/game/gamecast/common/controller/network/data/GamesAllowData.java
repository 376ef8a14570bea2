/*
 * Models one row of an allow reply and moves it three ways. inflater reads it from the server's
 * JSON, and toJson writes the same four keys back. writeToParcel together with CREATOR carries it
 * through a Parcel.
 */
package com.sec.game.gamecast.common.controller.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.game.gamecast.common.controller.network.JSONData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One allowed game: its sequence number (the TBL_ALLOW_GAMES key), name, package, and the sync
 * status "I" (insert), "U" (update) or "D" (delete).
 */
public final class GamesAllowData extends JSONData
{
    public static final String KEY = "GamesAllowData";

    /**
     * A nested model: it has no endpoint of its own.
     */
    private String _url_ = "";

    private int game_seq;
    private String game_name;
    private String pkg_name;
    private String status;

    @Override
    public String getURL()
    {
        return _url_;
    }

    @Override
    public String toString()
    {
        // Used for logging; unset strings print as "null".
        String str = "";
        str += "\n game_seq : " + game_seq;
        str += "\n game_name : " + game_name;
        str += "\n pkg_name : " + pkg_name;
        str += "\n status : " + status;
        return str;
    }

    public JSONObject toJson()
    {
        JSONObject j = new JSONObject();
        try
        {
            j.put("game_seq", game_seq);
            j.put("game_name", game_name);
            j.put("pkg_name", pkg_name);
            j.put("status", status);
        } catch (JSONException e)
        {
            e.printStackTrace();
            // A failed put yields null rather than a partly filled object, so callers must check
            // for null.
            j = null;
        }
        return j;
    }

    @Override
    public boolean inflater(JSONObject jsonObj) throws JSONException
    {
        // Only keys that are present are copied; strings are trimmed.
        if (jsonObj.has("game_seq"))
        {
            // A value that cannot be read as an int throws JSONException, and the string fields
            // below are then left unread.
            game_seq = jsonObj.getInt("game_seq");
        }

        if (jsonObj.has("game_name"))
        {
            game_name = jsonObj.getString("game_name").trim();
        }

        if (jsonObj.has("pkg_name"))
        {
            pkg_name = jsonObj.getString("pkg_name").trim();
        }

        if (jsonObj.has("status"))
        {
            status = jsonObj.getString("status").trim();
        }

        // Always true; a bad field shows up as a thrown exception instead.
        return true;
    }

    public void setGame_seq(int game_seq)
    {
        this.game_seq = game_seq;
    }

    public int getGame_seq()
    {
        return game_seq;
    }

    public void setGame_name(String game_name)
    {
        this.game_name = game_name;
    }

    public String getGame_name()
    {
        return game_name;
    }

    public void setPkg_name(String pkg_name)
    {
        this.pkg_name = pkg_name;
    }

    public String getPkg_name()
    {
        return pkg_name;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match createFromParcel.
        dest.writeInt(game_seq);
        dest.writeString(game_name);
        dest.writeString(pkg_name);
        dest.writeString(status);
    }

    public static final Parcelable.Creator<GamesAllowData> CREATOR = new Parcelable.Creator<GamesAllowData>()
    {
        @Override
        public GamesAllowData createFromParcel(Parcel in)
        {
            GamesAllowData instance = new GamesAllowData();

            // Each read takes the next value in the parcel, so swapping two of these lines would
            // put one field's value into another.
            instance.setGame_seq(in.readInt());
            instance.setGame_name(in.readString());
            instance.setPkg_name(in.readString());
            instance.setStatus(in.readString());

            return instance;
        }

        @Override
        public GamesAllowData[] newArray(int size)
        {
            return new GamesAllowData[size];
        }

    };

}
