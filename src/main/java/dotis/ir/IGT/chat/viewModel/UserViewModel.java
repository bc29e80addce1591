/*
 * Holds a chat user's ids, display name and profile image path; it is an androidx ViewModel and
 * can also be passed as a Parcelable or serialized. getProfileImageFullUrl joins the stored path
 * onto Constant.URLImage, and writeToParcel and the Parcel constructor share one field order.
 */
package dotis.ir.IGT.chat.viewModel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

import dotis.ir.IGT.view.Constant;

import java.io.Serializable;

public class UserViewModel extends ViewModel implements Parcelable, Serializable {

    private int UserId;
    private int CustId;
    private String ProfileImageUrl;
    private String Name;

    public UserViewModel(int UserId, int CustId, String Name, String profileImageUsrl) {
        this.UserId = UserId;
        this.CustId = CustId;
        this.Name = Name;
        this.ProfileImageUrl = profileImageUsrl;
    }

    /**
     * Sets only UserId; CustId stays 0 and Name and ProfileImageUrl stay null.
     */
    public UserViewModel(int UserId) {

        this.UserId = UserId;
    }


    /**
     * Order is UserId, CustId, Name, ProfileImageUrl, matching writeToParcel rather than the field
     * declarations.
     */
    protected UserViewModel(Parcel in) {
        UserId = in.readInt();
        CustId = in.readInt();
        Name = in.readString();
        ProfileImageUrl = in.readString();
    }

    public static final Creator<UserViewModel> CREATOR = new Creator<UserViewModel>() {
        @Override
        public UserViewModel createFromParcel(Parcel in) {
            return new UserViewModel(in);
        }

        @Override
        public UserViewModel[] newArray(int size) {
            return new UserViewModel[size];
        }
    };

    public int getCustId() {
        return CustId;
    }

    public String getName() {
        return Name;
    }

    /**
     * Plain concatenation, so a path of a.jpg yields the prefix followed directly by a.jpg; a null
     * path appends the text null.
     */
    public String getProfileImageFullUrl() {
        return Constant.URLImage + ProfileImageUrl;
    }

    public String getProfileImageUrl() {
        return ProfileImageUrl;
    }

    public int getUserId() {
        return UserId;
    }

    public void setCustId(int custId) {
        CustId = custId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setProfileImageUsrl(String profileImageUsrl) {
        ProfileImageUrl = profileImageUsrl;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(UserId);
        dest.writeInt(CustId);
        dest.writeString(Name);
        dest.writeString(ProfileImageUrl);
    }
}
