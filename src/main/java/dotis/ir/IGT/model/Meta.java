/*
 * Turns a JSON string into an immutable holder of an error code, a message and a type. The
 * constructor is private, so parse is the only way to build one. Missing keys fall back to 0 or an
 * empty string rather than failing.
 */
package dotis.ir.IGT.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Meta {

    private final int errorCode;
    private final String message;
    private final String type;

    private Meta(int errorCode, String message, String type) {
        this.errorCode = errorCode;
        this.message = message;
        this.type = type;
    }

    public static Meta parse(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        return new Meta(jsonObject.optInt("errorCode"), jsonObject.optString("message"), jsonObject.optString("type"));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
