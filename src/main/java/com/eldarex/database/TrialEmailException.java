/*
 * A checked Throwable that carries a message from the caller. Its static trialEmailMessage is
 * loaded from the app's string resources when the class initializes.
 */
package com.eldarex.database;

import com.eldarex.App;
import com.eldarex.R;

public final class TrialEmailException extends Throwable {
    public final static String trialEmailMessage = App.getAppContext().getResources().getString(R.string.you_cant_change_email_on_trial);

	public TrialEmailException(String syntaxEmailErrorMessage) {
		super(syntaxEmailErrorMessage);
	}
}
