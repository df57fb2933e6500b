/*
 * Callback through which RegisterTask passes its registration Result.
 */
package com.drametix.otg.tasks;

import com.drametix.otg.gcm.Result;

public interface RegistrationListener {
	void onRegistrationResult(final Result result);

}
