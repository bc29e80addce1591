/*
 * Holds one user's profile as plain strings, built from a JSON object by parse and then read or
 * changed through getters and setters. parse maps JSON keys that differ from the field names
 * (UsrId to userId, SrName to FullName, Tel to Utel, Addrss to Addrsse) and passes them by
 * position into the 25-argument constructor. The image path becomes a full address by prefixing
 * Constant.URLImage, and DBVersion is set to a fixed value instead of being read from the JSON.
 * Nothing is validated, and absent keys simply become empty strings.
 */
package dotis.ir.IGT.model;

import dotis.ir.IGT.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel {

    /**
     * Every field is a String, even numeric-looking ones such as Credit, BDY, BDM and BDD, so any
     * arithmetic or date handling is left to callers.
     */
    private String Addrsse, AdmissionRequest, BDD, BDM, BDY, BirthDate, CellPhone, City, CompanyName;
    private String Credit, CustId, DBVersion, Ecnm_Code, Email, Family, FullName, ImageUrl, NId;
    private String Name, SalePriceId, State, userId, UserName, Utel, WebSite, LastName, FirstName;

    /**
     * The order of these 25 String parameters is the contract parse relies on. Because they all
     * share one type, the compiler cannot catch a swap, so adding or moving a parameter means
     * updating parse argument for argument. For example, exchanging Name and Family would silently
     * make getName() return the JSON LastName value.
     */
    public ProfileModel(String userId,
                        String CustId,
                        String UserName,
                        String Name,
                        String Family,
                        String FullName,
                        String Utel,
                        String Addrsse,
                        String ImageUrl,
                        String CellPhone,
                        String Email,
                        String Credit,
                        String CompanyName,
                        String BirthDate,
                        String BDY,
                        String BDM,
                        String BDD,
                        String NId,
                        String Ecnm_Code,
                        String SalePriceId,
                        String AdmissionRequest,
                        String DBVersion,
                        String WebSite,
                        String State,
                        String City) {

        // Each argument is stored as given, with no null checks or trimming, so a direct caller
        // can leave fields null, whereas parse supplies empty strings for absent keys.
        this.userId = userId;
        this.CustId = CustId;
        this.UserName = UserName;
        this.Name = Name;
        this.Family = Family;
        this.FullName = FullName;
        this.Utel = Utel;
        this.Addrsse = Addrsse;
        this.ImageUrl = ImageUrl;
        this.CellPhone = CellPhone;
        this.Email = Email;
        this.Credit = Credit;
        this.CompanyName = CompanyName;
        this.BirthDate = BirthDate;
        this.BDY = BDY;
        this.BDM = BDM;
        this.BDD = BDD;
        this.NId = NId;
        this.Ecnm_Code = Ecnm_Code;
        this.SalePriceId = SalePriceId;
        this.AdmissionRequest = AdmissionRequest;
        this.DBVersion = DBVersion;
        this.WebSite = WebSite;
        this.State = State;
        this.City = City;
    }

    /**
     * Throws JSONException only when the text is not a JSON object. Each optString call returns an
     * empty string for a missing key, so a partial response still yields a complete model. For
     * example, {"UsrId":"5"} gives getUserId() "5" and empty strings elsewhere, apart from
     * ImageUrl and DBVersion.
     */
    public static ProfileModel parse(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);

        // Arguments line up one-to-one with the constructor parameters. The keys FirstName,
        // LastName and SrName feed Name, Family and FullName. CustImg becomes ImageUrl with the
        // Constant.URLImage prefix, so a missing CustImg leaves just the prefix. DBVersion
        // receives the fixed "79" rather than a JSON value.
        return new ProfileModel(jsonObject.optString("UsrId"),
                jsonObject.optString("CustomerId"),
                jsonObject.optString("UName"),
                jsonObject.optString("FirstName"),
                jsonObject.optString("LastName"),
                jsonObject.optString("SrName"),
                jsonObject.optString("Tel"),
                jsonObject.optString("Addrss"),
                Constant.URLImage + jsonObject.optString("CustImg"),
                jsonObject.optString("CellPhone"),
                jsonObject.optString("Email"),
                jsonObject.optString("Credit"),
                jsonObject.optString("CompanyName"),
                jsonObject.optString("BirthDate"),
                jsonObject.optString("BDY"),
                jsonObject.optString("BDM"),
                jsonObject.optString("BDD"),
                jsonObject.optString("NId"),
                jsonObject.optString("Ecnm_Code"),
                jsonObject.optString("SalePriceId"),
                jsonObject.optString("AdmissionRequest"),
                "79",
                jsonObject.optString("WebSite"),
                jsonObject.optString("State"),
                jsonObject.optString("City"));
    }

    public String getAddrsse() {
        return Addrsse;
    }

    public String getAdmissionRequest() {
        return AdmissionRequest;
    }

    public String getBDD() {
        return BDD;
    }

    public String getBDM() {
        return BDM;
    }

    public String getBDY() {
        return BDY;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public String getCity() {
        return City;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCredit() {
        return Credit;
    }

    public String getCustId() {
        return CustId;
    }

    /**
     * For objects built by parse this is always the fixed value passed there, unless setDBVersion
     * replaced it.
     */
    public String getDBVersion() {
        return DBVersion;
    }

    public String getEcnm_Code() {
        return Ecnm_Code;
    }

    public String getEmail() {
        return Email;
    }

    public String getFamily() {
        return Family;
    }

    public String getFullName() {
        return FullName;
    }

    /**
     * Already a full address when the object came from parse, because the prefix is added there
     * and not in this getter.
     */
    public String getImageUrl() {
        return ImageUrl;
    }

    public String getNId() {
        return NId;
    }

    public String getName() {
        return Name;
    }

    public String getSalePriceId() {
        return SalePriceId;
    }

    public String getState() {
        return State;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUtel() {
        return Utel;
    }

    public String getWebSite() {
        return WebSite;
    }

    public void setAddrsse(String addrsse) {
        Addrsse = addrsse;
    }

    public void setAdmissionRequest(String admissionRequest) {
        AdmissionRequest = admissionRequest;
    }

    public void setBDD(String BDD) {
        this.BDD = BDD;
    }

    public void setBDM(String BDM) {
        this.BDM = BDM;
    }

    public void setBDY(String BDY) {
        this.BDY = BDY;
    }

    /**
     * Only BirthDate changes here; BDY, BDM and BDD keep their old values, so callers must update
     * them together.
     */
    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public void setCustId(String custId) {
        CustId = custId;
    }

    public void setDBVersion(String DBVersion) {
        this.DBVersion = DBVersion;
    }

    public void setEcnm_Code(String ecnm_Code) {
        Ecnm_Code = ecnm_Code;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFamily(String family) {
        Family = family;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    /**
     * Stored unchanged, so the caller must pass a complete address; unlike parse, this setter adds
     * no Constant.URLImage prefix.
     */
    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setNId(String NId) {
        this.NId = NId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSalePriceId(String salePriceId) {
        SalePriceId = salePriceId;
    }

    public void setState(String state) {
        State = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUtel(String utel) {
        Utel = utel;
    }

    public void setWebSite(String webSite) {
        WebSite = webSite;
    }

}
