/*
 * Holds one comment read from JSON: its id, date and time strings, author name, author image path
 * and text. Unlike the sibling models, it keeps the image path relative and adds Constant.URLImage
 * each time getUserImage is called.
 */
package dotis.ir.IGT.model.gallery;

import dotis.ir.IGT.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsModel {

    private String Comment, FarsiDate, Time, userName, userImage;

    private int id;

    /**
     * The last parameter, Comments, fills the Comment field; parse feeds it from the Dsc key and
     * feeds userName from UserDisplayName.
     */
    public CommentsModel(int id, String FarsiDate, String Time, String userName,
                         String userImage, String Comments) {
        this.id = id;
        this.FarsiDate = FarsiDate;
        this.Time = Time;
        this.userName = userName;
        this.userImage = userImage;
        this.Comment = Comments;

    }

    public static CommentsModel parse(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        return new CommentsModel(jsonObject.optInt("CommentId"),
                jsonObject.optString("FarsiDate"),
                jsonObject.optString("Time"),
                jsonObject.optString("UserDisplayName"),
                jsonObject.optString("UserImgUrl"),
                jsonObject.optString("Dsc"));
    }

    public String getComment() {
        return Comment;
    }

    public String getFarsiDate() {
        return FarsiDate;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return Time;
    }

    /**
     * The prefix is applied on every read, so setUserImage must receive a relative path, since a
     * full URL would come back with the prefix twice. A missing UserImgUrl yields the prefix
     * alone.
     */
    public String getUserImage() {
        return Constant.URLImage + userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setFarsiDate(String farsiDate) {
        FarsiDate = farsiDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
