/*
 * Holds an id and a code, built by parse from a JSON object or rebuilt from a Parcel through
 * CREATOR, and shown as its code alone by toString.
 */
package dotis.ir.IGT.model.management;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccYearModel  implements Parcelable, Serializable
{

    int accYearId;
    String code;

    public AccYearModel(int accYearId, String code) {
        this.accYearId = accYearId;
        this.code = code;
    }

    /**
     * Missing keys do not fail here: optInt gives 0 and optString an empty string, so only text
     * that is not a JSON object throws JSONException.
     */
    public static AccYearModel parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return new AccYearModel(
                jsonObject.optInt("AccYearId"),
                jsonObject.optString("Code")
        );
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, int then string; changing one
     * side without the other misreads the parcel.
     */
    protected AccYearModel(Parcel in) {
        this.accYearId = in.readInt();
        this.code = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.accYearId);
        dest.writeString(this.code);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances, single or as arrays, from parcels
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<AccYearModel> CREATOR = new Parcelable.Creator<AccYearModel>() {
        @Override
        public AccYearModel createFromParcel(Parcel in) {
            return new AccYearModel(in);
        }

        @Override
        public AccYearModel[] newArray(int size) {
            return new AccYearModel[size];
        }
    };

    public int getAccYearId() {
        return  accYearId;
    }

    public String getCode() {
        return code;
    }

    public void setAccYearId(int accYearId) {
        this.accYearId = accYearId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
