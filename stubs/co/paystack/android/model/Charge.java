// Stand-in for the Paystack SDK: what a charge is for (card, amount, e-mail, metadata).
package co.paystack.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects what a charge is for, though nothing here reads it back; chargeCard in this stub
 * ignores it.
 */
public class Charge {
    private Card card;
    private int amount;
    private String email;
    private final JSONObject metadata = new JSONObject();
    private final JSONArray customFields = new JSONArray();

    public void setCard(Card card) {
        this.card = card;
    }

    public void putCustomField(String name, String value) throws JSONException {
        customFields.put(new JSONObject().put("display_name", name).put("value", value));
        metadata.put("custom_fields", customFields);
    }

    public void putMetadata(String name, String value) throws JSONException {
        metadata.put(name, value);
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
