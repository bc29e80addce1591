/*
 * Holds one detail row of six text fields, Ordr, ProductName, Dsc, Count, Width and Height, filled
 * by parse from a JSON object; numeric values stay strings and are never checked or converted.
 */
package dotis.ir.IGT.model.management;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPrModel {
    private String Ordr;
    private String ProductName;
    private String Dsc;
    private String Count;
    private String Width;
    private String Height;

    /**
     * Argument order must match parse: Ordr, ProductName, Dsc, Count, Width, Height; all six are
     * strings, so swapped arguments still compile.
     */
    public DetailPrModel(String ordr, String productName, String dsc,
                         String count, String width, String height) {
        Ordr = ordr;
        ProductName = productName;
        Dsc = dsc;
        Count = count;
        Width = width;
        Height = height;
    }

    /**
     * Each field reads the JSON key of the same name with optString, so a missing key becomes an
     * empty string and a number such as 3 becomes "3"; only input that is not a JSON object throws
     * JSONException.
     */
    public static DetailPrModel parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        return new DetailPrModel(
                jsonObject.optString("Ordr"),
                jsonObject.optString("ProductName"),
                jsonObject.optString("Dsc"),
                jsonObject.optString("Count"),
                jsonObject.optString("Width"),
                jsonObject.optString("Height")
        );
    }

    public String getCount() {
        return Count;
    }

    public String getDsc() {
        return Dsc;
    }

    public String getHeight() {
        return Height;
    }

    public String getOrdr() {
        return Ordr;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getWidth() {
        return Width;
    }

    public void setCount(String count) {
        Count = count;
    }

    public void setDsc(String dsc) {
        Dsc = dsc;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public void setOrdr(String ordr) {
        Ordr = ordr;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setWidth(String width) {
        Width = width;
    }
}
