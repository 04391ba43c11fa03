/*
 * Stores SMS billing settings as indexed string slots, two of which name entries in maps: slot 14
 * the current billing profile (ProfileTexts) and slot 2 the current country (ProfileTag).
 * setProperties fills a plain slot from one value or builds a profile or country from several,
 * while getProperty reads a slot, or a field of the named profile or country chosen by sub, and
 * then swaps two single characters for others. setProperty is the one-value form and getCountry
 * returns the current country record.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.util.HashMap;

/**
 * Holds up to propertyCount string slots. Slots 14 and 2 hold a key into the profile map and the
 * country map.
 */
public final class SmsProfile {
	public static final int PROPERTY_MAX = 22;
	/**
	 * The properties array is sized from this when each instance is created; get and set log and
	 * reject any index at or above it.
	 */
	public static int propertyCount = PROPERTY_MAX;
	
	private String[] properties = new String[propertyCount];
	/**
	 * Keyed by profile ID; adding the same ID again replaces the earlier profile.
	 */
	private HashMap profilesByName = new HashMap();
	/**
	 * Keyed by country name; adding the same name again replaces the record, while slot 2 keeps
	 * the first name ever added.
	 */
	private HashMap countriesByName = new HashMap();
	
	public SmsProfile(String value) {
		this.properties[0] = value;
	}
	
	public final String getProperty(int property, int sub) {
		if (property >= propertyCount) {
			AppUtils.log("SMSProfile: property " + property + " exceeds PROFILE_MAX");
			return null;
		}
		
		String value = "";

		if (property == 14) {
			// Profile
			ProfileTexts billing = (ProfileTexts)profilesByName.get(properties[14]);
			// An unset or unknown profile gives null, whereas an unknown country below gives an
			// empty string.
			if (billing == null) return null;
			// A sub outside 0 to 13 matches no branch and returns the empty string.
			if (sub == 0) value = billing.bE();
			else if (sub == 1) value = billing.bF();
			else if (sub == 2) value = billing.bG();
			else if (sub == 3) value = billing.bH();
			else if (sub == 4) value = billing.bI();
			else if (sub == 5) value = billing.bJ();
			else if (sub == 6) value = billing.bK();
			else if (sub == 8) value = billing.bL();
			else if (sub == 9) value = billing.bM();
			else if (sub == 10) value = billing.bN();
			else if (sub == 11) value = billing.bO();
			else if (sub == 12) value = billing.bP();
			else if (sub == 13) value = billing.bQ();
			else if (sub == 7) value = billing.bR();
		} else if (property == 2) {
			// sub 0 gives the country name and sub 1 the MCC list. Any other sub, or an unknown
			// country, gives an empty string.
			ProfileTag country = (ProfileTag)countriesByName.get(properties[2]);
			if (country == null) return value;
			if (sub == 0) value = country.countryName; 
			else if (sub == 1) value = country.mccCodes;
		} else {
			// Plain slots come back as stored, null if never set.
			value = properties[property];
		}

		// Null skips the swap; otherwise char 128 becomes char 8364 and char 146 a backtick, e.g.
		// a stored "A" + (char)146 + "B" returns "A`B".
		if (value != null) {
			value = value.replace(Character.valueOf((char) 128), Character.valueOf((char) 8364)).replace(Character.valueOf((char) 146), '`');
		}
		
		return value;
	}
	
	public final void setProperties(int property, String[] values) {
		if (property >= propertyCount) {
			AppUtils.log("SMSProfile: property " + property + " exceeds PROFILE_MAX");
			return;
		}
		// With a single value any slot, including 14 and 2, is set directly: setProperty(14, "X")
		// makes slot 14 name X even if no profile X exists, and getProperty(14, n) then returns
		// null.
		if (values.length > 1) {
			if (property == 14) {
				String newProfileID = values[0];
				String legalText = values[1];
				
				// Create a Profile
				ProfileTexts profile = new ProfileTexts();
				profile.q(newProfileID);
				profile.r(legalText);
				// Later values are optional; each is applied only when the array reaches it, so a
				// two-value array sets just the first two fields.
				if (values.length > 2) profile.s(values[2]);
				if (values.length > 3) profile.t(values[3]);
				if (values.length > 4) profile.u(values[4]);
				if (values.length > 5) profile.v(values[5]);
				if (values.length > 6) profile.w(values[6]);

				if (values.length > 8) profile.x(values[8]);
				if (values.length > 9) profile.y(values[9]);
				if (values.length > 10) profile.z(values[10]);
				if (values.length > 11) profile.A(values[11]);
				if (values.length > 12) profile.B(values[12]);
				if (values.length > 13) profile.C(values[13]);
				
				if (values.length > 7) profile.D(values[7]);

				this.profilesByName.put(newProfileID, profile);
				// The most recently added profile always becomes current.
				this.properties[14] = newProfileID;
			} else if (property == 2) {
				// A country needs at least five values. Index 3 is never read.
				String countryName = values[0];
				String mccCodes = values[1];
				String isoCode = values[2];
				String currencyPosition = values[4];

				ProfileTag country = new ProfileTag();
				country.countryName = countryName;
				country.mccCodes = mccCodes;
				country.isoCode = isoCode;
				country.currencyPosition = currencyPosition;
				this.countriesByName.put(countryName, country);
				// Unlike profiles, the first country added stays current.
				if (this.properties[property] == null) this.properties[property] = countryName;
			}
		} else {
			properties[property] = values[0];
		}
	}
	
	/**
	 * Wraps the value in a one-element array, so it always takes the plain-slot path of
	 * setProperties.
	 */
	public final void setProperty(int property, String value) {
		String[] arr = new String[1];
		arr[0] = value;
		setProperties(property, arr);
	}
	
	public final String[] getProfileNames(int sub) {
		try {
			// sub is not used; names come back in the HashMap's unspecified key order, or null if
			// the conversion throws.
			return AppUtils.toStringArray((Object[])this.profilesByName.keySet().toArray());
		} catch (Exception ex) {
			AppUtils.log(ex);
			return null;
		}
	}
	
	/**
	 * Returns null when no country has been selected.
	 */
	public final ProfileTag getCountry() {
		return (ProfileTag)this.countriesByName.get(properties[2]);
	}
}
