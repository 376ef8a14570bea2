/*
 * Runs one HTTP request in the background and turns the reply into the given JSONData object. The
 * method mode is set, getData opens the stream, and the whole body is read as text. That text is
 * parsed as a single JSON object and handed to data.inflater.
 */
package com.sec.game.gamecast.common.controller.network;

import android.content.Context;

import com.sec.game.gamecast.common.logger.SLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the parameters to data.getURL() with data.getMethodMode() and fills data from the JSON
 * reply. The result is data itself, or null on any error.
 */
public class JSONParser<E extends JSONData> extends BaseParser<E>
{
    private E data;

    public JSONParser(Context context, E data)
    {
        super(context);
        this.data = data;
    }

    @Override
    protected E doInBackground(List<NameValuePair>... params)
    {
        InputStream in = null;
        try
        {
            // Must come before getData so the request uses the data object's method.
            setHttpMode(data.getMethodMode());
            in = getData(data.getURL(), params[0]);
            if(in == null)
                return null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
            StringBuilder body = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Line breaks are put back as '\n', which JSON parsing treats as whitespace.
                body.append(line).append('\n');
            }
            SLog.d("json parser response : " + body);

            // A reply whose top level is not an object makes JSONObject throw, and the catch turns
            // that into null.
            if(!data.inflater(new JSONObject(body.toString())))
                return null;
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Runs on success and failure alike, so the stream and the base class's connection are
            // let go in every case.
            if(conn != null)
                conn.disconnect();
        }
    }
}
