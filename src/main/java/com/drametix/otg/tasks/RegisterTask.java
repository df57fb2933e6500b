package com.drametix.otg.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drametix.otg.gcm.Result;
import com.drametix.otg.gcm.ResultCode;
import com.drametix.otg.prefs.AppPrefs;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Registers with GCM and sends the id to the server. The id and app version are saved only after
 * the server answers OK.
 */
public class RegisterTask extends AsyncTask<Void, Void, Result> {
	private static final String TAG = RegisterTask.class.getSimpleName();

	private GoogleCloudMessaging gcm = null;
	private String registrationId = null;
	private Context context = null;
	private RegistrationListener listener = null;

	/**
	 * Constructor
	 * 
	 * @param currentGcm
	 *            instance
	 * @param id
	 *            for GCM registration
	 */
	public RegisterTask(GoogleCloudMessaging currentGcm, String id, Context ctxt) {
		this.context = ctxt;
		this.registrationId = id;
		this.gcm = currentGcm;
	}

	/**
	 * Registers the application with GCM servers.
	 * 
	 * Once the push server has the registration id, stores it and the app
	 * versionCode in the application's shared preferences.
	 */
	private Result registerDevice() {
		Result result = new Result();
		try {
			// Falls back to a new instance when the caller passed none.
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			registrationId = gcm.register("YOUR_GCM_SENDER_ID");
			result.setMessage("Device registered");
			result.setCode(ResultCode.OK);
			Log.i(TAG, "sendRegistrationIdToBackend:\n" + registrationId);

			ServerPostTask greetingTask = new ServerPostTask(
					AppPrefs.getServerUrl(context) + "MobileRegister?post=", registrationId);
			// The listener also gets the server reply, but only if it implements ResponseListener
			// too.
			if (listener instanceof ResponseListener) {
				greetingTask.setListener((ResponseListener) listener);
			}
			// Not on the serial executor, which runs this task
			Result reply = greetingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			// get() blocks this background thread until the post ends. Without an OK reply nothing
			// is saved, so the next start registers again.
			if (reply.getCode() != ResultCode.OK) {
				return result;
			}
			// Persist the regID once the server has it - no need to register again.
			SharedPreferences prefs = AppPrefs.getPreferences(context);
			int appVersion = AppPrefs.getAppVersion(context);
			Log.i(TAG, "storeRegistrationId\nSaving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration_id", registrationId);
			editor.putInt("appVersion", appVersion);
			// commit writes synchronously, which is acceptable because this runs off the main
			// thread.
			editor.commit();

		} catch (IOException | InterruptedException | ExecutionException ex) {
			// Any failure, including an interrupted wait, is reported as ERROR with the
			// exception's message, which may be null.
			result.setMessage(ex.getMessage());
			result.setCode(ResultCode.ERROR);
		}

		return result;
	}

	public final void setListener(RegistrationListener listener) {
		this.listener = listener;
	}

	@Override
	protected Result doInBackground(Void... params) {
		return registerDevice();
	}

	@Override
	protected void onPostExecute(Result result) {
		// Runs on the main thread, so the listener may update views.
		if (listener != null) {
			listener.onRegistrationResult(result);

		}
	}
}
