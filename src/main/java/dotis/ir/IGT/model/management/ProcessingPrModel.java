/*
 * Holds four text values read from a JSON object by parse and exposed through getters and setters.
 */
package dotis.ir.IGT.model.management;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessingPrModel {
    private String date;
    private String SFact;
    private String desc;
    private String FinishPercent;

    public ProcessingPrModel(String date, String SFact, String desc, String finishPercent) {
        this.date = date;
        this.SFact = SFact;
        this.desc = desc;
        FinishPercent = finishPercent;
    }

    /**
     * JSON keys differ from the field names: Dat fills date, Num fills SFact, Dsc fills desc and
     * Finish fills FinishPercent, all through optString, so a missing key gives an empty string
     * and a number such as 75 becomes "75".
     */
    public static ProcessingPrModel parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        return new ProcessingPrModel(
                jsonObject.optString("Dat"),
                jsonObject.optString("Num"),
                jsonObject.optString("Dsc"),
                jsonObject.optString("Finish")
        );
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getFinishPercent() {
        return FinishPercent;
    }

    public String getSFact() {
        return SFact;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFinishPercent(String finishPercent) {
        FinishPercent = finishPercent;
    }

    public void setSFact(String SFact) {
        this.SFact = SFact;
    }
}
