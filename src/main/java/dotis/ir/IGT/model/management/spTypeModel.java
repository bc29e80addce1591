package dotis.ir.IGT.model.management;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product entry of the report spinner. Id 0 stands for "all products". toString returns only the
 * name, so the name is the text the spinner shows.
 */
public class spTypeModel {

    int id;
    String name;

    public spTypeModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Missing keys do not throw: optInt gives 0 and optString gives "".
     */
    public static spTypeModel parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return new spTypeModel(
                jsonObject.optInt("Id"),
                jsonObject.optString("Name")
        );
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
