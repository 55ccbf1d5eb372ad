// Stand-in for Google Play Billing (com.android.billingclient): not the library. Product details
// read from their JSON (productId, type, title, description, price, price_amount_micros,
// price_currency_code). Shrunk names: a() description, b() price text, c() price in micros,
// d() currency code, e() product id.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String a() {
        return json.optString("description");
    }

    public String b() {
        return json.optString("price");
    }

    public long c() {
        return json.optLong("price_amount_micros");
    }

    public String d() {
        return json.optString("price_currency_code");
    }

    public String e() {
        return getSku();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
