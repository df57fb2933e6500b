/*
 * Makes one HTTP request off the UI thread to a URL built from a base URL and a message, and
 * reports the reply text, or the failure, as a Result. The result reaches the ResponseListener,
 * when one is set, through onPostExecute on the UI thread. Callers can also read it directly with
 * get().
 */
package com.drametix.otg.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.drametix.otg.gcm.Result;
import com.drametix.otg.gcm.ResultCode;
import com.drametix.otg.prefs.AppPrefs;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task used to interact with server
 * 
 */
public class ServerPostTask extends AsyncTask<Void, Void, Result> {

  private static final String TAG = ServerPostTask.class.getSimpleName();
  private String baseUrl = null;
  private String message = null;
  private ResponseListener listener = null;

  /**
   * Constructor
   * 
   * @param baseUrl url the message is appended to
   * @param msg message appended to the url
   */
  public ServerPostTask(final String baseUrl, final String msg) {
    this.baseUrl = baseUrl;
    message = msg;
  }

  /**
   * Do a remote call to the url and read the reply
   */
  private Result fetchResponse() {

    Result result = new Result();
    HttpURLConnection connection = null;

    try {
      // The base and the message are joined as they are. For example, a base ending in
      // "MobilePost?post=" plus "OTG-OK" gives a URL ending in post=OTG-OK.
      URL serverUrl = new URL(baseUrl + message);
      connection = (HttpURLConnection) serverUrl.openConnection();
      InputStream inputStream = new BufferedInputStream(connection.getInputStream());
      String serverReply = AppPrefs.readStream(inputStream);
      result.setMessage(serverReply);
      result.setCode(ResultCode.OK);
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      result.setMessage(e.getMessage());
      result.setCode(ResultCode.ERROR);
    } finally {
      // Disconnect runs after both success and failure.
      if (connection != null) {
        connection.disconnect();
      }
    }

    return result;
  }

  public final void setListener(ResponseListener listener) {
    this.listener = listener;
  }

  @Override
  protected Result doInBackground(Void... params) {

    return fetchResponse();
  }

  @Override
  protected void onPostExecute(Result result) {
    super.onPostExecute(result);
    if (listener != null) {
      listener.onAuthenticationResult(result);
    }
  }

}
