/*
 * Collects static helpers: a currency-to-locale table built once when the class loads, preference
 * readers for the distance multiplier and the map type, date formatting in the default locale, a
 * currency symbol lookup and a space-to-plus encoder. The preference readers take an Activity to
 * reach its base context and locale.
 */
package com.eldarex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AppUtils {
	/**
	 * Keyed by currency code. When several locales share a currency, the last locale met in the
	 * static loop replaces the earlier value.
	 */
	public static SortedMap<Currency, Locale> currencyLocales = new TreeMap<Currency, Locale>(
			new Comparator<Currency>() {
				public int compare(Currency c1, Currency c2) {
					return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
				}
			});
	static {
		for (Locale locale : Locale.getAvailableLocales()) {
			try {
				Currency currency = Currency.getInstance(locale);
				currencyLocales.put(currency, locale);
			} catch (Exception exc) {
				// no currency for this locale
			}
		}
	}

	public static float getDistanceMultiplier(Activity ac) {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ac.getBaseContext());
		// 0 means the value was never set, which triggers a guess from the device locale: 1.609344
		// when its country is the United States, otherwise 1.
		float multiplier = sharedPrefs.getFloat("distanceType", 0.0F);
		if (multiplier == 0.0F) {
			String country = ac.getResources().getConfiguration().locale
					.getDisplayCountry(Locale.ENGLISH);
			multiplier = "United States".equalsIgnoreCase(country) ? 1.609344F
					: 1F;
		}
		return multiplier;
	}

	public static String currentDateTime() {
		Date date = new Date(System.currentTimeMillis());
		return DateFormat.getDateTimeInstance().format(date);
	}

	public static String formatTimestamp(long timestamp) {
		Date date = new Date(timestamp);
		return DateFormat.getDateTimeInstance().format(date);
	}

	public static String encodeForUrl(String str) {
		// Only spaces are changed; every other character, including '+' and '&', passes through
		// unchanged.
		return str.replace(" ", "+");
	}

	public static String formatDate(Date date) {
		return DateFormat.getDateTimeInstance().format(date);
	}

	public static int getMapType(Activity ac) {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ac.getBaseContext());
		// 100 is returned when no map type has been stored.
		int mapType = sharedPrefs.getInt("mapType", 100);
		return mapType;
	}

	public static String getCurrencySymbol() {
		String symbol = "$";
		try {
			// The default locale's currency is rendered in the locale mapped to it. A default
			// locale without a country makes getInstance throw, and the result is then "$".
			final Currency currency = Currency.getInstance(Currency
					.getInstance(Locale.getDefault()).getCurrencyCode());

			symbol = currency.getSymbol(currencyLocales.get(currency));
			if (symbol != null && symbol.length() > 0) {
			}
		} catch (Exception ex) {
			symbol = "$";
		}
		return symbol;
	}

	public static String formatDateOnly(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
}
