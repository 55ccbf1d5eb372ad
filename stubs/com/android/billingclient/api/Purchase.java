// Stand-in for Google Play Billing (com.android.billingclient): not the library. A purchase read
// from its JSON: productIds (or productId), purchaseToken (or token), purchaseState (0 purchased,
// 4 pending). Plain and shrunk names: b() original JSON, c() state (1 purchased, 2 pending,
// 0 unknown), e() token, g() product ids.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String b() {
        return getOriginalJson();
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 0)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    public int c() {
        return getPurchaseState();
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    public String e() {
        return getPurchaseToken();
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    public ArrayList<String> g() {
        return getSkus();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
