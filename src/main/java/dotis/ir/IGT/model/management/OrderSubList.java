/*
 * Pairs a Gate string with a Prcnt string, both read by parse from the JSON keys of the same
 * names; optString turns missing keys into empty strings, and input that is not a JSON object
 * throws JSONException.
 */
package dotis.ir.IGT.model.management;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubList {
    private String Gate;
    private String Prcnt;

    public OrderSubList(String gate, String prcnt) {
        Gate = gate;
        Prcnt = prcnt;
    }

    public static OrderSubList parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        return new OrderSubList(
                jsonObject.optString("Gate"),
                jsonObject.optString("Prcnt")
        );
    }

    public String getGate() {
        return Gate;
    }

    public String getPrcnt() {
        return Prcnt;
    }

    public void setGate(String gate) {
        Gate = gate;
    }

    public void setPrcnt(String prcnt) {
        Prcnt = prcnt;
    }
}
