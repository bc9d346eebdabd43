/*
 * Contact model that builds a display number from the raw number with normalizeMsisdn, falls back
 * to that number when the name is empty, and derives a section letter from the first character of
 * the name. Contacts sort by name, with a null name placed first, and toJson builds the request
 * form of a contact from separate values.
 */
package com.torvalix.common.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements Serializable, Comparable {
    private String msisdnToShow;
    public int matchStart;
    private String id;
    private String msisdn;
    private String name;
    private String sectionLetter;

    public String getId() {
        return id;
    }

    public String getMsisdnToShow() {
        return this.msisdnToShow;
    }

    public String getName() {
        return this.name;
    }

    public String getSectionLetter() {
        return this.sectionLetter;
    }


    public Contact(String name, String msisdn, String identifier) {
        this.msisdn = msisdn;
        // The display number must be computed before setName, because an empty name falls back to
        // it. The international prefix is given a trailing space, so prefixes it inserts are
        // separated from the rest of the number.
        this.msisdnToShow = normalizeMsisdn(internationalPrefix + " ", trunkPrefix, localCountryCode, msisdn);
        this.setName(name);
        this.id = identifier;
        // Computed after setName, so a contact without a name gets the first character of its
        // display number.
        this.sectionLetter = computeSectionLetter();
    }

    private String computeSectionLetter() {
        // For example, "alice" gives "A" and "+44 7" gives "+". A null or empty name gives "#".
        return !TextUtils.isEmpty(this.name) ? String.valueOf(this.name.charAt(0)).toUpperCase() : "#";
    }

    /**
     * Comparing with anything other than a Contact returns 0. Otherwise a null name on this side
     * gives -1 before the other side is checked, and non-null names compare by String.compareTo,
     * which is case sensitive.
     */
    public int compareTo(Object another_) {
        boolean z = another_ instanceof Contact;
        int result = 0;
        if (z) {
            Contact another = (Contact) another_;
            if (this.name == null) {
                result = -1;
            } else if (another.name == null) {
                result = 1;
            } else {
                result = this.name.compareTo(another.name);
            }
        }
        return result;
    }

    public String getMsisdn() {
        return this.msisdn;
    }

    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            this.name = this.msisdnToShow;
        } else {
            this.name = name;
        }
    }

    public String toString() {
        return "Name : " + this.name + " , msisdnToShow: " + this.msisdnToShow + " , id: " + this.id;
    }


    /**
     * Returns the input unchanged when it is empty, when namePrefix is empty, or when it already
     * starts with namePrefix. Otherwise it turns a leading trunk prefix into "+", then replaces a
     * leading local country code with internationalPrefix or prepends internationalPrefix if there
     * is still no "+".
     */
    public static String normalizeMsisdn(String internationalPrefix, String trunkPrefix, String localCountryCode, String wsMsisdn) {
        boolean wsMsisdnIsEmpty = TextUtils.isEmpty(wsMsisdn);
        if (wsMsisdnIsEmpty) {
            return wsMsisdn;
        }
        boolean namePrefixIsEmpty = TextUtils.isEmpty(namePrefix);
        if (namePrefixIsEmpty) {
            return wsMsisdn;
        }
        boolean somethingThatShouldBeNormalized = !wsMsisdn.startsWith(namePrefix);


        if (!somethingThatShouldBeNormalized) {
            return wsMsisdn;
        }

        // A comma-separated trunk list is tried in order and the first match wins, so the order
        // matters. With "0,00" the input "0044" becomes "+044", while with "00,0" it becomes
        // "+44".
        if (trunkPrefix.contains(",")) {
            for (String str : trunkPrefix.split(",")) {
                boolean isTrunkPreFix = wsMsisdn.startsWith(str);

                if (isTrunkPreFix) {
                    // replaceFirst treats str as a regular expression, so prefixes that contain
                    // regex metacharacters do not match literally.
                    wsMsisdn = wsMsisdn.replaceFirst(str, "+");
                    break;
                }
            }
        } else if (wsMsisdn.startsWith(trunkPrefix)) {
            wsMsisdn = wsMsisdn.replaceFirst(trunkPrefix, "+");
        }
        // This check runs on the number after any trunk replacement, so the country code has to
        // match that rewritten form.
        boolean isLocalCountryCode = wsMsisdn.startsWith(localCountryCode);
        if (isLocalCountryCode) {
            wsMsisdn = wsMsisdn.replaceFirst(localCountryCode, internationalPrefix);
        } else if (!wsMsisdn.startsWith("+") && !wsMsisdn.startsWith("[a-zA-Z]")) {
            wsMsisdn = internationalPrefix + wsMsisdn;
        }

        return wsMsisdn;
    }

    private static String internationalPrefix = "";
    private static String trunkPrefix = "";
    private static String localCountryCode = "";
    private static String namePrefix = "";

    /**
     * Builds the object from the given arguments, not from a Contact instance. If put throws, the
     * exception is printed and the partly filled object is returned.
     */
    public static JSONObject toJson(String userName, String msisdn, String wsMsisdn, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", userName);
            jsonObject.put("msisdn", msisdn);
            jsonObject.put("p_msisdn", wsMsisdn);
            jsonObject.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
