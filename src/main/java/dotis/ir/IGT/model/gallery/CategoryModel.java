/*
 * Represents one item record parsed from a JSON object, with ids, cost values and stock held as
 * ints plus a HasOffer flag. parse reads every key with an opt method, so missing numbers become
 * 0, a missing HasOffer becomes false and missing names become empty strings. The Img path gets
 * the Constant.URLImage prefix at parse time. The getters and setters then read and write the
 * fields directly, with no checks.
 */
package dotis.ir.IGT.model.gallery;

import dotis.ir.IGT.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryModel {

    private int Id, CId, RCId, Code, SystemId;
    private int Cost, LastCost, Stck;
    private String Name, UName, img;
    private boolean HasOffer;

    /**
     * Parameter order differs from field order, with Name and UName placed between SystemId and
     * Cost. parse passes arguments by position, so any reorder here must be mirrored there.
     */
    public CategoryModel(int Id, int CId, int RCId, int Code, int SystemId, String Name,
                         String UName, int Cost, int LastCost, int Stck, boolean HasOffer, String img) {
        this.Id = Id;
        this.CId = CId;
        this.RCId = RCId;
        this.Code = Code;
        this.SystemId = SystemId;
        this.Name = Name;
        this.UName = UName;
        this.Cost = Cost;
        this.LastCost = LastCost;
        this.Stck = Stck;
        this.HasOffer = HasOffer;
        this.img = img;
    }

    /**
     * optInt accepts both numbers and numeric strings, so {"Cost":"1200"} still yields 1200. A key
     * that is absent or not numeric yields 0, which cannot be told apart from a real zero cost or
     * stock.
     */
    public static CategoryModel parse(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);

        return new CategoryModel(jsonObject.optInt("Id"),
                jsonObject.optInt("CId"),
                jsonObject.optInt("RCId"),
                jsonObject.optInt("Code"),
                jsonObject.optInt("SystemId"),
                jsonObject.optString("Name"),
                jsonObject.optString("UName"),
                jsonObject.optInt("Cost"),
                jsonObject.optInt("LastCost"),
                jsonObject.optInt("Stck"),
                jsonObject.optBoolean("HasOffer"),
                Constant.URLImage + jsonObject.optString("Img"));
    }

    public int getCId() {
        return CId;
    }

    public int getCode() {
        return Code;
    }

    public int getCost() {
        return Cost;
    }

    public int getId() {
        return Id;
    }

    public String getImg() {
        return img;
    }

    public int getLastCost() {
        return LastCost;
    }

    public String getName() {
        return Name;
    }

    public int getRCId() {
        return RCId;
    }

    public int getStck() {
        return Stck;
    }

    public int getSystemId() {
        return SystemId;
    }

    public String getUName() {
        return UName;
    }

    public boolean isHasOffer() {
        return HasOffer;
    }

    public void setCId(int CId) {
        this.CId = CId;
    }

    public void setCode(int code) {
        Code = code;
    }

    public void setCost(int cost) {
        Cost = cost;
    }

    public void setHasOffer(boolean hasOffer) {
        HasOffer = hasOffer;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * Stored as given, so the caller must supply the full address; parse is the only place the
     * prefix is added.
     */
    public void setImg(String img) {
        this.img = img;
    }

    public void setLastCost(int lastCost) {
        LastCost = lastCost;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setRCId(int RCId) {
        this.RCId = RCId;
    }

    public void setStck(int stck) {
        Stck = stck;
    }

    public void setSystemId(int systemId) {
        SystemId = systemId;
    }

    public void setUName(String UName) {
        this.UName = UName;
    }
}
