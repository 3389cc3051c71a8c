/*
 * Persists login, subscription and license data in the shared PreferenceStore under short string
 * keys, and copies it back into the LicenseState and SalesMasterClient singletons. saveAccount and
 * restoreAccount read and write the same keys, so a key renamed in one must be renamed in the
 * other. Credentials are pushed to SalesMasterClient both when saved and, through syncCredentials,
 * when read back, so the client always holds the pair that was last stored.
 */
package com.eldarex.login;

import app.prefs.store.PreferenceStore;

import com.eldarex.api.LicenseState;
import com.eldarex.client.SalesMasterClient;
import com.eldarex.util.DateUtils;

/**
 * Stores and retrieve session related data from SharedPreferences
 */
public final class SessionStore {

	public static final int ENABLED = 1;
	private static final int[] ENABLED_VALUES = { ENABLED };

	/**
	 * Each value is applied through its own editor call, so the two are written separately rather
	 * than as one batch.
	 */
	public static void saveSubscription(String userName, String userToken) {
		final PreferenceStore value = PreferenceStore.getInstance();

		value.editor().putString("insubsid", userName).apply();
		value.editor().putString("intoken", userToken).apply();
	}

	/**
	 * Stores the pair under "pku" and "pkp" and hands the same values to SalesMasterClient
	 * straight away.
	 */
	public static void saveCredentials(String user, String password) {
		final PreferenceStore value = PreferenceStore.getInstance();

		value.editor().putString("pku", user).apply();
		value.editor().putString("pkp", password).apply();

		SalesMasterClient.INSTANCE.setCredentials(user, password);
	}

	/**
	 * Reads the stored pair back and passes it to the client; if nothing has been saved yet, both
	 * values are null.
	 */
	public static void syncCredentials() {
		final PreferenceStore value = PreferenceStore.getInstance();

		String user = value.getString("pku", null);
		String password = value.getString("pkp", null);

		SalesMasterClient.INSTANCE.setCredentials(user, password);
	}

	public static String getPassword() {
		return PreferenceStore.getInstance().getString("pkp", null);
	}

	public static String getUser() {
		return PreferenceStore.getInstance().getString("pku", null);
	}

	/**
	 * Only "pkp" is overwritten, so getUser still returns the stored name while getPassword
	 * returns null.
	 */
	public static void clearPassword() {
		PreferenceStore.getInstance().editor().putString("pkp", null).apply();
	}

	/**
	 * Any exception from the store is swallowed and reported as null, the same result as a missing
	 * key.
	 */
	public static String readPref(String name) {
		try {
			return PreferenceStore.getInstance().getString(name, null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores the LicenseState session token under "androidid", the key restoreAccount reads it
	 * back from.
	 */
	public static void saveAndroidId() {
		final PreferenceStore value = PreferenceStore.getInstance();

		value.editor().putString("androidid", LicenseState.INSTANCE.getSessionToken()).apply();
		value.editor().commit();
	}

	/**
	 * Missing keys fall back to defaults: 199 for licenseType, -1 for the user id, 5 for mapLimit,
	 * 10 for itemLimit and null for the strings.
	 */
	public static void restoreAccount() {
		final PreferenceStore value = PreferenceStore.getInstance();

		LicenseState.INSTANCE.setAccountId(value.getString("pakemail", null));
		LicenseState.INSTANCE.setPlanName(value.getString("pakplan", null));
		LicenseState.INSTANCE.licenseType = value.getInt("pakplanid", 199);
		LicenseState.INSTANCE.setExpiryDate(value.getString("pakvalid", null));
		LicenseState.INSTANCE.setUserId(value.getInt("userid", -1));
		LicenseState.INSTANCE.mapLimit = value.getInt("pakmaplimit", 5);
		LicenseState.INSTANCE.itemLimit = value.getInt("pakmarlimit", 10);
		LicenseState.INSTANCE.setSessionToken(value.getString("androidid", null));

	}

	public static void saveAccount() {
		final PreferenceStore value = PreferenceStore.getInstance();

		value.editor().putString("pakemail", LicenseState.INSTANCE.getAccountId()).apply();
		value.editor().putString("pakplan", LicenseState.INSTANCE.getPlanName()).apply();
		value.editor().putInt("pakplanid", LicenseState.INSTANCE.licenseType).apply();

		// A null expiry date is stored as an empty string rather than removed, so restoreAccount
		// later passes "" to setExpiryDate.
		if (LicenseState.INSTANCE.getExpiryDate() != null) {
			final String date = DateUtils.formatDate(LicenseState.INSTANCE.getExpiryDate());
			value.editor().putString("pakvalid", date).apply();
		} else {
			value.editor().putString("pakvalid", "").apply();
		}

		value.editor().putInt("userid", LicenseState.INSTANCE.getUserId()).apply();
		value.editor().putInt("pakmaplimit", LicenseState.INSTANCE.getMapLimit()).apply();
		value.editor().putInt("pakmarlimit", LicenseState.INSTANCE.itemLimit).apply();

		value.editor().commit();
	}

	/**
	 * All members are static.
	 */
	protected SessionStore() {
	}
}
