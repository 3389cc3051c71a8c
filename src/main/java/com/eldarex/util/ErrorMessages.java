/*
 * Replaces two known server error texts with localized app strings and passes any other text
 * through unchanged.
 */
package com.eldarex.util;

import com.eldarex.App;
import com.eldarex.R;

/**
 * Populate correct error message e.g. for the server API error responses
 *
 */
public final class ErrorMessages {

	/**
	 * Returns a more human friendly error message
	 * @return  error message, at worst the provided one
	 */
	public static String localizeError(String error) {

		// A null error becomes "", so the result is never null.
		error = (String) (error == null ? "" : error);

		try {

			// The first test ignores case, while the second is a case-sensitive suffix match; for
			// example, "Error: PAYMENT REQUIRED" becomes the trial-end string. If the string
			// lookup throws, the text is kept as it was.
			if (error.equalsIgnoreCase("Incorrect email and/or Password"))
				error = App.getAppContext().getString(R.string.login_failed__incorrect_email_pass);
			else if (error.endsWith("PAYMENT REQUIRED"))
				error = App.getAppContext().getString(R.string.trial_end);

		} catch (Exception e) {
		}
		return error;
	}
}
