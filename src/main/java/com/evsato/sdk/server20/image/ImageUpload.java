/*
 * Uploads a byte array to a URL as an HTTP POST on an AsyncTask worker thread, then hands the
 * parsed reply to a callback on the UI thread. doInBackground passes its two arguments, a URL
 * string and the bytes, through uploadInBackground to postImage. postImage returns the response
 * body on status 200 and an empty string on any other status, and uploadInBackground turns any
 * exception into null. onPostExecute forwards that string to deliverResponse. deliverResponse
 * either builds a failure response for a null or empty result or parses the JSON with Gson, and
 * reports both outcomes through callback.onSuccess.
 */
package com.evsato.sdk.server20.image;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.type.ResultType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUpload extends AsyncTask<Object,Object,String> {

    /**
     * May be null, in which case deliverResponse discards the result without reporting anything.
     */
    private ApiServer20.ICallbackApiServer20 callback;
    
    private final int retryLimit = 10;
    private final int retryDelay = 5;

    public ImageUpload(ApiServer20.ICallbackApiServer20 callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        return uploadInBackground(params);
    }

    /**
     * params[0] must be the URL String and params[1] the byte[]. A wrong type or a missing
     * argument throws inside the try, so it yields null, just as a network failure does.
     */
    protected String uploadInBackground(Object...params) {
        try {
            return postImage((String)params[0], (byte[])params[1]);
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResponse(result);
    }

    /**
     * A null result and an empty result are reported the same way, as a PROCESS_FAIL response with
     * apiName UpdateProfileImage and empty data. Both branches call onSuccess, so callers must
     * check getResultType to tell failure from success.
     */
    protected void deliverResponse(String result) {
        super.onPostExecute(result);

        if(this.callback != null)
        {
            if(result == null || result.equals("")) {
                ImageUploadResponse res = new ImageUploadResponse();
                res.setApiName("UpdateProfileImage");
                res.setResult(ResultType.getValue(ResultType.PROCESS_FAIL));
                res.setData("");

                this.callback.onSuccess(res);
            } else {
                Type type = new TypeToken<ImageUploadResponse> () {}.getType();
                // The body is trimmed before parsing. Gson exceptions from a malformed body are
                // not caught in this method.
                ImageUploadResponse res = new Gson().fromJson(result.trim(), type);

                this.callback.onSuccess(res);
            }
        }
    }

    /**
     * Returns the body on HTTP 200 and "" on any other status, including other 2xx codes. An
     * IOException propagates to uploadInBackground, which converts it to null.
     */
    private String postImage(String uri, byte[] image)
            throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection con = null;

        try {
            URL url = new URL(uri);
            con = (HttpURLConnection) url.openConnection();

            con.setRequestProperty("Content-Type", "text/plain");
            // The length comes from the array, so a null image throws here, and that also ends up
            // as a null result.
            con.setRequestProperty("Content-Length", Integer.toString(image.length));
            con.setRequestMethod("POST");
            // Connecting may take up to 10 s and each read may wait up to 5 s. Expiry throws
            // SocketTimeoutException, an IOException.
            con.setConnectTimeout(10000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);
            con.setDoInput(true);

            // The whole array is written in one call before the status is read.
            os = con.getOutputStream();
            os.write(image);
            os.flush();
            os.close();

            int responseCode = con.getResponseCode();

            if (responseCode == 200) {
                is = con.getInputStream();

                // The body is decoded as UTF-8 in chunks of up to 500 chars until read returns -1
                // at end of stream.
                Reader reader = new InputStreamReader(is, "UTF-8");
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[500];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }

                return sb.toString();
            } else {
                return "";
            }

        } finally {
            // Cleanup runs on both success and failure. Errors from closing the output stream are
            // swallowed so they cannot replace the returned body or the original exception.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // The nested finally makes disconnect run even if closing the input stream throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }
}
