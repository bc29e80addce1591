/*
 * Describes one posted image with its author, description, title, timestamps and like, dislike,
 * comment and view counts, built from JSON by parse. parse prefixes Constant.URLImage to both the
 * post image and the author image. It also renames keys, so Isliked, IsDisliked and DisLikeCnt
 * become isLiked, isUnLiked and unlikesCount. Fields are public and also have getters and setters,
 * so state can change through either path, and no setter keeps the flags and counts in step.
 */
package dotis.ir.IGT.model.gallery;

import dotis.ir.IGT.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryModel {

    /**
     * The two flags are independent of each other and of likesCount and unlikesCount, so code that
     * toggles a like must update the matching count itself.
     */
    public boolean isLiked, isUnLiked;
    public String Desc, CreateDate, UserImage, CreateTime, UserName, UrlImage, Title;

    public int CommentsCount, id, likesCount, unlikesCount;

    public int ViewedCnt;

    /**
     * Parameter order mixes ints, booleans and Strings and follows neither field order nor JSON
     * order. parse depends on this exact order, and same-typed neighbours such as UserImage and
     * UrlImage could be swapped without any compile error.
     */
    public GalleryModel(int id, int likesCount, int CommentsCount, boolean isLiked,
                        String UserName, String UserImage, String UrlImage, String Desc,
                        String CreateTime, String CreateDate, boolean isUnLiked, int unlikesCount,
                        int viewedCnt, String Title) {
        this.id = id;
        this.likesCount = likesCount;
        this.CommentsCount = CommentsCount;
        this.isLiked = isLiked;
        this.UserName = UserName;
        this.UserImage = UserImage;
        this.UrlImage = UrlImage;
        this.Desc = Desc;
        this.CreateTime = CreateTime;
        this.CreateDate = CreateDate;
        this.isUnLiked = isUnLiked;
        this.unlikesCount = unlikesCount;
        this.ViewedCnt = viewedCnt;
        this.Title = Title;


    }

    /**
     * Missing counts become 0 and missing flags false. Both image values always get the prefix, so
     * an absent ImgUrl still yields a non-empty string equal to the prefix. FarsiCreateDate goes
     * to CreateDate and CmntCnt goes to CommentsCount.
     */
    public static GalleryModel parse(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);

        return new GalleryModel(jsonObject.optInt("ImgId"),
                jsonObject.optInt("LikeCnt"),
                jsonObject.optInt("CmntCnt"),
                jsonObject.optBoolean("Isliked"),
                jsonObject.optString("CreateUserName"),
                Constant.URLImage + jsonObject.optString("UserImgUrl"),
                Constant.URLImage + jsonObject.optString("ImgUrl"),
                jsonObject.optString("Dsc"),
                jsonObject.optString("CreateTime"),
                jsonObject.optString("FarsiCreateDate"), jsonObject.optBoolean("IsDisliked"),
                jsonObject.optInt("DisLikeCnt"),
                jsonObject.optInt("ViewedCnt"),
                jsonObject.optString("Title"));
    }

    public int getCommentsCount() {
        return CommentsCount;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getDesc() {
        return Desc;
    }

    public int getId() {
        return id;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getTitle() {
        return Title;
    }

    public int getUnlikesCount() {
        return unlikesCount;
    }

    public String getUrlImage() {
        return UrlImage;
    }

    public String getUserImage() {
        return UserImage;
    }

    public String getUserName() {
        return UserName;
    }

    public int getViewedCnt() {
        return ViewedCnt;
    }

    /**
     * Sharing the public field's name is legal because Java keeps fields and methods in separate
     * namespaces, so outside code can use either one.
     */
    public boolean isLiked() {
        return isLiked;
    }

    public boolean isUnLiked() {
        return isUnLiked;
    }

    public void setCommentsCount(int commentsCount) {
        CommentsCount = commentsCount;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the flag changes; likesCount keeps its value until setLikesCount is called.
     */
    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUnLiked(boolean unLiked) {
        isUnLiked = unLiked;
    }

    public void setUnlikesCount(int unlikesCount) {
        this.unlikesCount = unlikesCount;
    }

    /**
     * Stored unchanged, so callers must pass a complete address, because only parse adds the
     * Constant.URLImage prefix.
     */
    public void setUrlImage(String urlImage) {
        UrlImage = urlImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setViewedCnt(int viewedCnt) {
        ViewedCnt = viewedCnt;
    }
}
