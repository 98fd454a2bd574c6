/*
 * Reads one payout system's settings from a backend JSON object once, at construction, into final
 * fields. The getters return them unchanged, except the input type, which is translated through
 * InputTypeConstant on every call.
 */
package ru.garvezo.protocol;

import org.json.JSONObject;

/**
 * A payout system the user can cash out to.
 */
public class PayoutInfo {
    private final int providerId;
    private final String providerPrefix;
    private final String hint;
    private final String detailsOut;
    private final int inputType;
    private final int minimalSumOut;
    private final int maxLength;
    private final double courseSystem;
    private final String currency;
    private final String logoWhite;

    PayoutInfo(JSONObject json) {
        // Absent keys never throw: optInt gives 0 and optString gives an empty string, so a
        // missing min_sum or max_length reads as 0.
        providerId = json.optInt("provider_id");
        providerPrefix = json.optString("prefix");
        hint = json.optString("hint");
        detailsOut = json.optString("details_out");
        // Without input_type the field falls back to InputTypeConstant.TEXT_ANY rather than 0.
        inputType = json.optInt("input_type", InputTypeConstant.TEXT_ANY);
        minimalSumOut = json.optInt("min_sum");
        maxLength = json.optInt("max_length");
        // Without course the rate is 1, so a sum converts one to one; 200 stays 200.
        courseSystem = json.optDouble("course", 1);
        currency = json.optString("currency");
        logoWhite = json.optString("logo_white");
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderPrefix() {
        return providerPrefix;
    }

    public String getHint() {
        return hint;
    }

    public String getDetailsOut() {
        return detailsOut;
    }

    /**
     * The android.text.InputType for the details field.
     */
    public int getInputType() {
        // The stored value is the backend's code; the Android flags are computed from it here, not
        // at parse time.
        return InputTypeConstant.getInputType(inputType);
    }

    public int getMinimalSumOut() {
        return minimalSumOut;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public double getCourseSystem() {
        return courseSystem;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLogoWhite() {
        return logoWhite;
    }
}
