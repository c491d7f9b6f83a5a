/* Stand-in for the Play Store's in-app billing service (IInAppBillingService, API 3), which is absent
 * under Robolectric. The real anjlab BillingProcessor binds to it once a test registers it for the
 * bind intent through Robolectric. It answers as for an unpaid user: no product is listed, nothing is
 * owned, and a purchase attempt ends unpaid. Only a test's own call lists a product (listSubscription)
 * or makes the user a payer (pay). */
package application.womancalendarlite.stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** productId -> the store's listing of that subscription (SKU details JSON). */
    private final Map<String, String> listed = new LinkedHashMap<>();
    /** productId -> the purchase of that subscription (purchase data JSON). */
    private final Map<String, String> owned = new LinkedHashMap<>();

    /** Lists a subscription in the store with its price, e.g. ("year_subscription", "$9.99", 9990000). */
    public void listSubscription(String productId, String priceText, long priceMicros) {
        listed.put(productId, json("productId", productId, "type", "subs", "title", productId,
                "description", productId, "price", priceText, "price_amount_micros", priceMicros,
                "price_currency_code", "USD", "subscriptionPeriod", "P1Y"));
    }

    /** The user has paid for this subscription: it is owned from now on. */
    public void pay(String productId) {
        owned.put(productId, json("orderId", "GPA.0000-" + owned.size(), "packageName", "",
                "productId", productId, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "purchaseToken", "token-" + productId, "autoRenewing", true));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if ("subs".equals(type) && listed.containsKey(productId)) details.add(listed.get(productId));
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** There is no buy screen here: an attempt to buy what is not owned ends as the user leaving it unpaid. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The real service answers OK with a BUY_INTENT that opens the buy screen; here the code
        // is the outcome itself and no intent is given.
        return response("subs".equals(type) && owned.containsKey(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("subs".equals(type)) {
            for (Map.Entry<String, String> purchase : owned.entrySet()) {
                items.add(purchase.getKey());
                data.add(purchase.getValue());
                // Left empty, where the real service signs each purchase.
                signatures.add("");
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Any token gives ITEM_NOT_OWNED, so nothing is ever consumed.
        return ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
