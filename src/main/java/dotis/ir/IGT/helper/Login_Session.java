/*
 * Keeps the signed-in user's profile in a private SharedPreferences file, one string entry per
 * field plus a boolean login flag. createUserLoginSession writes every field from a ProfileModel
 * and sets the flag. getUserDetails reads the fields back into a map keyed by the same strings,
 * and getUserData rebuilds a ProfileModel from that map when the flag is set. logoutUser wipes the
 * whole file, and the setters update single entries. All methods share the one SharedPreferences
 * instance and the one Editor created in the constructor.
 */
package dotis.ir.IGT.helper;

import android.content.Context;
import android.content.SharedPreferences;

import dotis.ir.IGT.model.ProfileModel;

import java.util.ArrayList;
import java.util.HashMap;

public class Login_Session {

    private final SharedPreferences pref;
    /**
     * Shared by every write method; each of them ends with commit or apply, so no edits stay
     * pending between calls.
     */
    private final SharedPreferences.Editor editor;


    private static final String PREFER_NAME = "Login_Session";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    /**
     * These are the preference keys for the profile fields, and the same strings are the keys of
     * the map that getUserDetails returns.
     */
    private String UId = "UId";
    private String CustId = "CId";
    private String UserName = "UName";
    private String UName = "FName";
    private String UFamily = "LName";
    private String FullName = "SrName";
    private String Utel = "Tel";
    private String Addrsse = "Addrsse";
    private String ImageUrl = "CustImg";
    private String CellPhone = "CellPhone";
    private String Email = "Email";
    private String Credit = "Credit";
    private String CompanyName = "CompanyName";
    private String BirthDate = "BirthDate";
    private String BDY = "BDY";
    private String BDM = "BDM";
    private String BDD = "BDD";
    private String NId = "NId";
    private String Ecnm_Code = "Ecnm_Code";
    private String SalePriceId = "SalePriceId";
    private String AdmissionRequest = "AdmissionRequest";
    private String DBVersion = "DatabaseVersion";
    private String WebSite = "WebSite";
    private String State = "State";
    private String City = "City";

    /**
     * getUserData clears and refills this list on each call, so callers always get the same list
     * instance back.
     */
    private ArrayList<ProfileModel> ProfileData = new ArrayList<>();


    public Login_Session(Context context) {
        pref = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install counts as logged out.
     */
    private boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    /**
     * Returns the inverse of the flag: true means no login is stored and the user still has to
     * sign in.
     */
    public boolean checkLogin() {
        return !this.isUserLoggedIn();
    }

    /**
     * Only the first element is stored; an empty list makes get(0) throw IndexOutOfBoundsException
     * before anything is written.
     */
    public void createUserLoginSession(ArrayList<ProfileModel> Profile) {

        ProfileModel profileModel = Profile.get(0);
        editor.putBoolean(IS_USER_LOGIN, true);

        editor.putString(UId, profileModel.getUserId());
        editor.putString(CustId, profileModel.getCustId());
        editor.putString(UserName, profileModel.getUserName());
        editor.putString(UName, profileModel.getName());
        editor.putString(UFamily, profileModel.getFamily());
        editor.putString(FullName, profileModel.getFullName());
        editor.putString(Utel, profileModel.getUtel());
        editor.putString(Addrsse, profileModel.getAddrsse());
        editor.putString(ImageUrl, profileModel.getImageUrl());
        editor.putString(CellPhone, profileModel.getCellPhone());
        editor.putString(Email, profileModel.getEmail());
        editor.putString(Credit, profileModel.getCredit());
        editor.putString(CompanyName, profileModel.getCompanyName());
        editor.putString(BirthDate, profileModel.getBirthDate());
        editor.putString(BDY, profileModel.getBDY());
        editor.putString(BDM, profileModel.getBDM());
        editor.putString(BDD, profileModel.getBDD());
        editor.putString(NId, profileModel.getNId());
        editor.putString(Ecnm_Code, profileModel.getEcnm_Code());
        editor.putString(SalePriceId, profileModel.getSalePriceId());
        editor.putString(AdmissionRequest, profileModel.getAdmissionRequest());
        editor.putString(DBVersion, profileModel.getDBVersion());
        editor.putString(WebSite, profileModel.getWebSite());
        editor.putString(State, profileModel.getState());
        editor.putString(City, profileModel.getCity());

        // commit writes synchronously, so a following getUserData on this thread already sees the
        // new values and the flag.
        editor.commit();

    }

    /**
     * Returns an empty list when logged out. Otherwise it returns one ProfileModel whose
     * constructor arguments follow the order in which createUserLoginSession writes the fields.
     */
    public ArrayList<ProfileModel> getUserData() {
        ProfileData.clear();

        if (!this.checkLogin()) {

            // Each argument calls getUserDetails again, which rereads every key; fields that were
            // never stored come back as null.
            ProfileData.add(new ProfileModel(getUserDetails().get(UId),
                    getUserDetails().get(CustId),
                    getUserDetails().get(UserName),
                    getUserDetails().get(UName),
                    getUserDetails().get(UFamily),
                    getUserDetails().get(FullName),
                    getUserDetails().get(Utel),
                    getUserDetails().get(Addrsse),
                    getUserDetails().get(ImageUrl),
                    getUserDetails().get(CellPhone),
                    getUserDetails().get(Email),
                    getUserDetails().get(Credit),
                    getUserDetails().get(CompanyName),
                    getUserDetails().get(BirthDate),
                    getUserDetails().get(BDY),
                    getUserDetails().get(BDM),
                    getUserDetails().get(BDD),
                    getUserDetails().get(NId),
                    getUserDetails().get(Ecnm_Code),
                    getUserDetails().get(SalePriceId),
                    getUserDetails().get(AdmissionRequest),
                    getUserDetails().get(DBVersion),
                    getUserDetails().get(WebSite),
                    getUserDetails().get(State),
                    getUserDetails().get(City)));
        }
        return ProfileData;
    }

    /**
     * Missing entries are mapped to null rather than left out, so the map always holds all 25
     * keys.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();

        user.put(UId, pref.getString(UId, null));
        user.put(CustId, pref.getString(CustId, null));
        user.put(UserName, pref.getString(UserName, null));
        user.put(UName, pref.getString(UName, null));
        user.put(UFamily, pref.getString(UFamily, null));
        user.put(FullName, pref.getString(FullName, null));
        user.put(Utel, pref.getString(Utel, null));
        user.put(Addrsse, pref.getString(Addrsse, null));
        user.put(ImageUrl, pref.getString(ImageUrl, null));
        user.put(CellPhone, pref.getString(CellPhone, null));
        user.put(Email, pref.getString(Email, null));
        user.put(Credit, pref.getString(Credit, null));
        user.put(CompanyName, pref.getString(CompanyName, null));
        user.put(BirthDate, pref.getString(BirthDate, null));
        user.put(BDY, pref.getString(BDY, null));
        user.put(BDM, pref.getString(BDM, null));
        user.put(BDD, pref.getString(BDD, null));
        user.put(NId, pref.getString(NId, null));
        user.put(Ecnm_Code, pref.getString(Ecnm_Code, null));
        user.put(SalePriceId, pref.getString(SalePriceId, null));
        user.put(AdmissionRequest, pref.getString(AdmissionRequest, null));
        user.put(DBVersion, pref.getString(DBVersion, null));
        user.put(WebSite, pref.getString(WebSite, null));
        user.put(State, pref.getString(State, null));
        user.put(City, pref.getString(City, null));

        return user;
    }

    /**
     * Clears every entry, including the login flag. Afterwards checkLogin returns true and
     * getUserData returns an empty list.
     */
    public void logoutUser() {
        editor.clear();
        editor.commit();
    }

    /**
     * defaultValue is returned when nothing was stored, for example before any login.
     */
    public String getAdmissionRequest(String defaultValue){
        return pref.getString(AdmissionRequest, defaultValue);
    }

    public String getDatabaseVersion(String defaultValue){
        return pref.getString(DBVersion, defaultValue);
    }

    /**
     * Also sets the login flag to true, so a credit update alone makes checkLogin report a
     * logged-in user even when no profile was stored.
     */
    public void setUserCreditSession(String credit) {
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(Credit, credit);
        editor.commit();
    }

    /**
     * Updates only the image entry; the other fields and the login flag stay unchanged.
     */
    public void setUserImage(String ImageData){
        editor.putString(ImageUrl, ImageData);
        editor.apply();
        editor.commit();
    }
}
