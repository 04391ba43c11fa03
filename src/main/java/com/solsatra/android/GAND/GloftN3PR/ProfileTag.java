/*
 * Value type for a profile's country, compared by name, MCC list and ISO code so equal tags can be
 * matched or grouped in hash-based collections. currencyPosition plays no part in equality.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * The country of an SMS profile (property 2): the name shown on the country buttons, the MCC list
 * ("208" or "310|311") matched against the SIM and the profile map, the two-letter ISO code matched
 * against the SIM country, and the currency position. Profiles of one country hold equal tags.
 */
public final class ProfileTag {
    String countryName;
    String mccCodes;
    String isoCode;
    String currencyPosition;

    /** Equal when the name, the MCC list and the ISO code are equal. */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof ProfileTag)) {
            return false;
        }
        ProfileTag tag = (ProfileTag) other;
        return same(countryName, tag.countryName) && same(mccCodes, tag.mccCodes) && same(isoCode, tag.isoCode);
    }

    @Override
    public int hashCode() {
        // Hashes only countryName, which equals also compares, so equal tags always share a hash;
        // tags that differ only in MCC or ISO code share a hash but stay unequal.
        return countryName == null ? 0 : countryName.hashCode();
    }

    private static boolean same(String a, String b) {
        // Two nulls count as equal; one null against a value counts as unequal.
        return a == null ? b == null : a.equals(b);
    }
}
