/*
 * Holds a customer's profile and defines the Customers SQLite table that stores it. The profile
 * covers codes, names, company, address, phone, image URL and coordinates. The class extends the
 * Jetpack ViewModel but keeps no LiveData. Values come only through the full constructor and are
 * exposed only through getters, so an object is read-only after it is built. The no-argument
 * constructor leaves every field at its Java default: 0, 0.0 or null.
 */
package dotis.ir.IGT.chat.model;

import androidx.lifecycle.ViewModel;

public class CustomerModel  extends ViewModel {
    private int CustomerId;

    public static final String TABLE_Name = "Customers";

    public static final String COLUMN_Id = "CustomerId";
    public static final String COLUMN_UserId = "UserId";
    public static final String COLUMN_NAME_CustCode = "Code";
    public static final String COLUMN_NAME_CustSRName = "SRName";
    public static final String COLUMN_NAME_CustS_R = "S_R";
    public static final String COLUMN_NAME_CustCompanyName = "CompanyName";
    public static final String COLUMN_NAME_CustFName = "FirstName";
    public static final String COLUMN_NAME_CustLName = "LastName";
    public static final String COLUMN_Addrss = "Address";
    public static final String COLUMN_NAME_CustTel = "Tel";
    public static final String COLUMN_Img = "ImgUrl";
    public static final String COLUMN_NAME_CustLat = "Lat";
    public static final String COLUMN_NAME_CustLng = "Lng";

    /**
     * SQLite gives "int" INTEGER affinity. The text columns are TEXT, so numeric-looking codes or
     * phone numbers keep their leading zeros.
     */
    public static final String CREATE_Table = "CREATE TABLE " + TABLE_Name + "(" +
            COLUMN_Id + " INTEGER PRIMARY KEY ," +
            COLUMN_UserId + " int," +
            COLUMN_NAME_CustCode + " TEXT," +
            COLUMN_NAME_CustSRName + " TEXT," +
            COLUMN_NAME_CustS_R + " int," +
            COLUMN_NAME_CustCompanyName + " TEXT," +
            COLUMN_NAME_CustFName + " TEXT," +
            COLUMN_NAME_CustLName + " TEXT," +
            COLUMN_Addrss + " TEXT," +
            COLUMN_NAME_CustTel + " TEXT," +
            COLUMN_Img + " TEXT," +
            COLUMN_NAME_CustLat + " NUMERIC," +
            COLUMN_NAME_CustLng + " NUMERIC)";


    /**
     * Stored in an int column, so it is read back as a whole number.
     */
    private int S_R;

    private String Tel;
    private String Code;
    private String SRName;
    private String CompanyName;
    private String FirstName;
    private String LastName;
    private String Address;
    private String ImgUrl;



    /**
     * These coordinates go to NUMERIC columns. SQLite stores a real value there as an integer when
     * the conversion is exact, so 35.0 is stored as 35 and is read back as 35.0 through a double
     * getter.
     */
    private double Lat;
    private double Lng;
    private int UserId;

    /**
     * Lat and Lng are boxed Double parameters unboxed into double fields, so passing null throws a
     * NullPointerException.
     */
    public CustomerModel(int id, String code, String sRName, int s_r, String companyName, String firstName, String lastName, String tel, String address, String imgUrl, Double Lat, Double Lng) {
        this.CustomerId = id;
        this.Code = code;
        this.SRName = sRName;
        this.S_R = s_r;
        this.CompanyName = companyName;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.Tel = tel;
        this.Address = address;
        this.ImgUrl = imgUrl;
        this.Lat = Lat;
        this.Lng = Lng;
    }
    /**
     * A no-argument constructor lets the default ViewModelProvider factory create an instance by
     * reflection; every field then stays at its default value.
     */
    public CustomerModel() {

    }

    public String getCode() {
        return Code;
    }

    public int getId() {
        return CustomerId;
    }

    public String getaddress() {
        return Address;
    }

    public String getcompanyName() {
        return CompanyName;
    }

    public String getfirstName() {
        return FirstName;
    }

    public String getimgUrl() {
        return ImgUrl;
    }

    public String getlastName() {
        return LastName;
    }

    public double getlat() {
        return Lat;
    }

    public double getlng() {
        return Lng;
    }

    public String getsRName() {
        return SRName;
    }

    public int gets_R() {
        return S_R;
    }

    public String gettel() {
        return Tel;
    }

}
