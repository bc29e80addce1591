/*
 * Holds one entry parsed from JSON: an id, title, brief, content, an Important value kept as a
 * string, an image address and a creation date. parse fills missing keys with 0 or empty strings
 * and prefixes Constant.URLImage to the image path. The fields are public and are also exposed
 * through getters and setters.
 */
package dotis.ir.IGT.model.gallery;

import dotis.ir.IGT.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class NewslettersModel {

    public String Title, Brief, Content, Important, Image, CreateDate;

    public int id;

    public NewslettersModel(int id, String Title, String Brief, String Content,
                            String Important, String Image, String CreateDate) {
        this.id = id;
        this.Title = Title;
        this.Brief = Brief;
        this.Content = Content;
        this.Important = Important;
        this.Image = Image;
        this.CreateDate = CreateDate;
    }

    /**
     * The prefix is added even when Image is absent, so a parsed object never has an empty Image.
     * Important is read with optString, so a JSON true or 1 arrives as the text "true" or "1".
     */
    public static NewslettersModel parse(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        return new NewslettersModel(jsonObject.optInt("Id"),
                jsonObject.optString("Title"),
                jsonObject.optString("Brief"),
                jsonObject.optString("Content"),
                jsonObject.optString("Important"),
                Constant.URLImage + jsonObject.optString("Image"),
                jsonObject.optString("CreateDate"));
    }

    public String getBrief() {
        return Brief;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return Image;
    }

    public String getImportant() {
        return Important;
    }

    public String getTitle() {
        return Title;
    }

    public void setBrief(String brief) {
        Brief = brief;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stored as given, so callers must pass the full address, since only parse adds the prefix.
     */
    public void setImage(String image) {
        Image = image;
    }

    public void setImportant(String important) {
        Important = important;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
