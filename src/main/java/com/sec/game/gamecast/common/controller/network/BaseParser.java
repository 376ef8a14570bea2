/*
 * Runs one HTTP request off the UI thread and delivers the parsed result to an optional listener.
 * onPreExecute checks connectivity, then either cancels the task or fires the listener and shows
 * the optional dialog. Subclasses implement doInBackground and can call getData, which builds the
 * parameter string, applies timeouts, extra headers and the shared static cookie, and returns the
 * response stream. onPostExecute resets the HTTPS trust roots, sends a null result to onError and
 * any other result to onPostExecute, and closes the dialog. getData reads mode, timeouts, encoding
 * and headers on the worker thread, so set them before execute.
 */
package com.sec.game.gamecast.common.controller.network;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.sec.game.gamecast.common.controller.utility.NetworkConfig;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.CommonUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;

public abstract class BaseParser<E> extends AsyncTask<List<NameValuePair>, Integer, E>
{
    /**
     * Reached only through the perform methods, which AsyncTask calls on the main thread, so every
     * callback arrives there; onError replaces onPostExecute when the result is null.
     */
    public interface OnExecuteListener<E> 
    {
        public void onPreExecute();
        public void onCancel();
        public void onNoInternet();
        public void onError();
        public void onProgressUpdate(int percent);
        public void onPostExecute(E result);
    }
    
    /**
     * GET and DELETE put the encoded parameters in the URL query, while POST and PUT send them as
     * the request body.
     */
    public enum HttpMode { GET, POST, PUT, DELETE };
    
    /**
     * getData applies these to each connection it opens; putting an existing key replaces its
     * value, and entries stay for later requests made by this instance.
     */
    protected Map<String, String> additionalRequestHeader = new HashMap<String, String>();
    public void addRequestHeader(String key, String value)
    {
        additionalRequestHeader.put(key, value);
    }
    protected OnExecuteListener<E> listener;

    protected Context context;

    /**
     * Only the two-argument constructor sets it; otherwise it stays null, and showing and closing
     * do nothing.
     */
    private Dialog mDialog;

    private boolean mShowDialog = false;
    /**
     * Package-private, so only classes in this package can subclass BaseParser.
     */
    BaseParser(Context context)
    {
        this.context = context;
    }

    
    /**
     * Automatically show dialog during the progress.
     * 
     * @param context
     */
    BaseParser(Context context, Dialog dialog)
    {
        this(context);
        // A null dialog is rejected at once instead of quietly turning the automatic dialog off.
        if(dialog == null)
            throw new NullPointerException();
        mDialog = dialog;
        mShowDialog = true;
    }

    //////////////////////////////////////////////////////////
    private static String COOKIE_VALUE;
    public static void setCookie(String value)
    {
        COOKIE_VALUE = value;
    }
    public static String getCookie()
    {
        return COOKIE_VALUE;
    }
    public static boolean hasCookie()
    {
        // Null and empty both count as no cookie, so setCookie("") stops the header from being
        // sent.
        return (COOKIE_VALUE != null && !COOKIE_VALUE.isEmpty());
    }
    //////////////////////////////////////////////////////////
    
    protected InputStream getData(String strUrl, List<NameValuePair> params)
    {
        SLog.d("base parser : " + strUrl);
        InputStream content = null;
        try
        {
            // Builds name=value pairs joined by ampersands, each side URL-encoded with the current
            // encoding; a null value gives just "name=". For example [("a","1 2"),("b",null)]
            // gives "a=1+2&b=".
            String param = "";
            // A null params list throws here, and the catch below turns that into a null return.
            for(Iterator<NameValuePair> iterator = params.iterator(); iterator.hasNext();)
            {
                NameValuePair pair = iterator.next();
                if(pair.getValue() == null)
                    param += URLEncoder.encode(pair.getName(), encoding) + "=";
                else
                    param += URLEncoder.encode(pair.getName(), encoding) + "=" + URLEncoder.encode(pair.getValue(), encoding);
                
                if(iterator.hasNext())
                    param += "&";
            }

            String s = (((httpMode == HttpMode.GET) || (httpMode == HttpMode.DELETE)) ? strUrl + "?" + param : strUrl);
            URL url = new URL(s);
            
            if (url.getProtocol().equals("https")) { // https
                // Must run before openConnection, because the new HTTPS connection takes the
                // default socket factory that this call replaces.
                setSpecificCertification();
                conn = (HttpsURLConnection)url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            
            int appType = CommonUtil.getGameCastAppType(context);
            // The switch has only a default branch, so every app type takes the same path.
            switch(appType) 
            {
            default :
                 // Values are in milliseconds; a negative value makes these setters throw, which
                 // ends in a null result.
                 conn.setReadTimeout(readTimeOut); // 읽기 시간초과, milliseconds
                 conn.setConnectTimeout(connectionTimeOut); // 연결 시간, milliseconds

                 conn.setUseCaches(false); // 캐시를 사용하지 않음
                 conn.setRequestProperty("Connection", "Close");
                 // Headers go on before the method and body, since request properties can no
                 // longer be changed once getOutputStream or getInputStream has connected.
                 for (String key : additionalRequestHeader.keySet()) {
                     conn.setRequestProperty(key, additionalRequestHeader.get(key));
                 }
                 if(hasCookie())
                 {
                     SLog.d("cookie sender");
                     conn.setRequestProperty("cookie", getCookie());
                 }
                 
                switch(httpMode) 
                {
                case GET :
                    conn.setRequestMethod("GET"); // GET방식으로 요청
                    break;
    
                case POST :
                    conn.setRequestMethod("POST"); // POST방식으로 요청
                    // Output has to be enabled before getOutputStream; param is already
                    // percent-encoded, so getBytes yields the same ASCII bytes under any default
                    // charset.
                    conn.setDoOutput(true);
                    OutputStream out_stream = conn.getOutputStream();
                    out_stream.write(param.getBytes());
                    out_stream.flush();
                    out_stream.close();
                    break;
                    
                case PUT :
                    conn.setRequestMethod("PUT"); // PUT방식으로 요청
                    OutputStream out_stream2 = conn.getOutputStream();
                    out_stream2.write(param.getBytes());
                    out_stream2.flush();
                    out_stream2.close();
                    break;
                    
                case DELETE : 
                    conn.setRequestMethod("DELETE"); // DELETE방식으로 요청
                    break;
                }
                // This sends the request if it is not sent yet; a status of 400 or higher makes it
                // throw, and content stays null.
                content = conn.getInputStream(); // 입력 스트림을 연다
            	break;
            }
            
        }
        catch (Exception e)
        {
            // Any failure while encoding, connecting or reading ends here, so callers get null
            // instead of an exception.
            e.printStackTrace();
        }
        
        return content;
    }
    
    private String getSpecificCertificationAssetName() {
        return "cert.crt";
    }
    /**
     * Trusts only the certificate in the bundled asset: it goes into a fresh key store, whose
     * trust manager backs a TLS context. That context's socket factory becomes the process-wide
     * HttpsURLConnection default, which every HTTPS connection opened afterwards with the default
     * factory uses. On any failure the stack trace is printed and the previous default stays.
     */
    protected void setSpecificCertification()
    {
        CertificateFactory cf;
        try
        {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open(getSpecificCertificationAssetName()));
            Certificate ca;
            try
            {
                ca = cf.generateCertificate(caInput);
                SLog.d("ca=" + ((X509Certificate)ca).getSubjectDN());
            }
            finally
            {
                // Closed in finally, so the asset stream is released even when the certificate
                // cannot be parsed.
                caInput.close();
            }
            String keyStoreType = java.security.KeyStore.getDefaultType();
            SLog.d("keyStoreType  ::  " + keyStoreType);
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(keyStoreType);
            // Loading with null sets up an empty key store; setCertificateEntry throws on a store
            // that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            
            SLog.d("keyStoreType  ::  " + keyStore.getType());

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());                
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }  
    }  
    /**
     * A null key store makes the factory use the system default roots. This undoes
     * setSpecificCertification for later connections.
     */
    private void setDefaultCertificate()
    {
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init((KeyStore) null);
            SSLContext scssl = SSLContext.getInstance("TLS");
            scssl.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(scssl.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Defaults in milliseconds: 20 seconds to read, 7 seconds to connect.
     */
    protected int readTimeOut = 20*1000;
    protected int connectionTimeOut = 7*1000;
    protected String encoding = "UTF-8";
    protected HttpMode httpMode = HttpMode.GET;
    /**
     * Set true in onCancelled and cleared in onPreExecute, so subclass code can poll it during
     * doInBackground.
     */
    protected boolean cancel = false;
    protected HttpURLConnection conn = null;

    /**
     * Runs on the main thread after cancel, including the no-internet cancel in onPreExecute; the
     * listener's onCancel runs before the dialog closes.
     */
    @Override 
    protected void onCancelled()
    {
        SLog.d("parser on cancelled");
        cancel = true;
        performOnCancel();
        performCloseDialog();
        super.onCancelled();
    }
    
    @Override
    protected final void onPostExecute(E data)
    {
        SLog.d("parser post execute..");
        // If cancel, just dismiss the dialog.
        if(isCancelled())
        {
            performCloseDialog();
        } 
        else
        {
            // After this, later https requests no longer use the bundled certificate until
            // setSpecificCertification runs again.
            setDefaultCertificate();
            performPostExecute(data);
            performCloseDialog();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        SLog.d("parser pre execute..");
        cancel = false;
        // With no connection the listener gets onNoInternet, and cancel(true) makes AsyncTask call
        // onCancelled instead of onPostExecute, so onCancel follows; the pre-execute callback and
        // the dialog are skipped.
        if (!NetworkConfig.hasInternet(context, false))
        {
            SLog.a("No Internet.");
            performNoInternet();
            cancel(true);
        }
        else
        {

            // Posted through the main-thread handler, so the listener receives progress 0 only
            // after this method and its onPreExecute callback have returned.
            publishProgress(0);
            super.onPreExecute();
            performPreExecute();
            performShowDialog();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        // Only the first value of each publishProgress call is forwarded.
        performProgressUpdate(progress[0]);
    }
    
    @Override
    protected abstract E doInBackground(List<NameValuePair>... params);
    
    /**
     * A null result counts as failure, so subclasses report errors by returning null from
     * doInBackground.
     */
    protected void performPostExecute(E data)
    {
        if(listener != null)
        {
            if(data == null)
            {
                SLog.a("data is null, result is true(error)");
                listener.onError();
            }
            else
            {
                listener.onPostExecute(data);
            }
        }
        else
            SLog.d("post execute listener is null....");
    }
    
    protected void performNoInternet()
    {
        if(listener != null)
            listener.onNoInternet();
    }

    protected void performPreExecute()
    {
        if(listener != null)
            listener.onPreExecute();
    }
    
    protected void performOnCancel()
    {
        if(listener != null)
            listener.onCancel();
    }

    protected void performProgressUpdate(int progress)
    {
        if(listener != null)
            listener.onProgressUpdate(progress);
    }
    
    public final void setOnExecute(OnExecuteListener<E> listener)
    {
        this.listener = listener;
    }

    /**
     * Used for URLEncoder on names and values; null is rejected here, while an unknown encoding
     * name fails later inside getData and yields a null stream.
     */
    public void setEncoding(String encoding)
    {
        if(encoding == null)
            throw new NullPointerException();
        this.encoding = encoding;
    }

    /**
     * Milliseconds, applied to the next connection getData opens; 0 means no read timeout.
     */
    public void setReadTimeout(int time)
    {
        this.readTimeOut = time;
    }

    public void setConnectionTimeout(int time)
    {
        this.connectionTimeOut = time;
    }

    public void setHttpMode(HttpMode mode)
    {
        this.httpMode = mode;
    }

    /**
     * Exceptions from isShowing or dismiss are swallowed, so closing never stops the cancel or
     * post-execute path.
     */
    private void performCloseDialog()
    {
        try
        {
            if(mDialog == null)
                return;
            if(mDialog.isShowing())
                mDialog.dismiss();

        }
        catch (Exception e)
        {

        }
    }

    /**
     * BadTokenException comes when the dialog's window token is no longer valid, such as after its
     * activity has finished; the task goes on without the dialog.
     */
    private void performShowDialog()
    {
        if(!mShowDialog)
            return;
        if(mDialog == null)
            return;
        try
        {
            mDialog.show();
        }
        catch(WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * Show dialog during the progress. If you activate this, dialog will be shown automatically at the end of {@link #onPreExecute()} method.
     * @param visible <b>true</b> to display dialog <b>false</b> to not.
     * @see #performShowDialog()
     */
    public void setDialogVisible(boolean visible) {
        // Any showing dialog is dismissed first; passing true has no effect without a dialog from
        // the two-argument constructor.
        performCloseDialog();
        mShowDialog = visible;
    }
    
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                    return true;
            }};
}
