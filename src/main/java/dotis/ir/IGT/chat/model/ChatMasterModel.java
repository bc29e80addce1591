/*
 * Maps one chat master row, which links a sending customer id to a receiving customer id, onto the
 * ChatMasters SQLite table. The constants hold the table name, the column names and the CREATE
 * TABLE statement, and the three int fields mirror those columns through plain accessors.
 */
package dotis.ir.IGT.chat.model;

public class ChatMasterModel {
    public static final String TABLE_Name = "ChatMasters";

    public static final String COLUMN_Id = "ChatMasterId";
    /**
     * Queries must use these constants, because the stored column names are exactly these strings,
     * spelling included.
     */
    public static final String COLUMN_CustomerIdFrom = "CustoemrIdFrom";
    public static final String COLUMN_CustomerIdTo = "CustoemrIdTo";

    public static final String CREATE_Table = "CREATE TABLE " + TABLE_Name + "(" +
            COLUMN_Id + " INTEGER PRIMARY KEY ," +
            COLUMN_CustomerIdFrom + " INTEGER," +
            COLUMN_CustomerIdTo + " INTEGER)";


    private int ChatMasterId;
    private int CustomerIdFrom;
    private int CustomerIdTo;

    public ChatMasterModel(int chatMasterId, int customerIdFrom, int customerIdTo) {
        ChatMasterId = chatMasterId;
        CustomerIdFrom = customerIdFrom;
        CustomerIdTo = customerIdTo;
    }

    /**
     * Returns the same value as the public TABLE_Name constant.
     */
    public static String getTABLE_Name() {
        return TABLE_Name;
    }

    public int getCustoemrIdFrom() {
        return CustomerIdFrom;
    }

    public int getCustoemrIdTo() {
        return CustomerIdTo;
    }

    public int getId() {
        return ChatMasterId;
    }

    public void setCustoemrIdFrom(int custoemrIdFrom) {
        CustomerIdFrom = custoemrIdFrom;
    }

    public void setCustoemrIdTo(int custoemrIdTo) {
        CustomerIdTo = custoemrIdTo;
    }

    public void setId(int id) {
        ChatMasterId = id;
    }
}
