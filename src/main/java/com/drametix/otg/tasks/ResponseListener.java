package com.drametix.otg.tasks;

import com.drametix.otg.gcm.Result;

/**
 * Receives the result of a ServerPostTask
 * 
 *
 */
public interface ResponseListener {
	/**
	 * Called on the main thread with either the server reply (OK) or the failure message (ERROR).
	 */
	void onAuthenticationResult(final Result result);

}
