/*
 * Holds one table's name and last-update stamp, and turns a JSON row of stamp fields into one
 * padded digit string that it passes, with the server url and acc_system, to
 * DBHelper.updateTables.
 */
package dotis.ir.IGT.sync;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class LastUpdateTable {
    private String TAG = LastUpdateTable.class.getSimpleName();

    public static final String TABLE_Name = "LastUpdateTables";
    public static final String COLUMN_TableName = "TableName";
    public static final String COLUMN_LastUpdate = "LastUpdate";

    private static final String COLUMN_Id = "Id";
    private String TableName;
    private String LastUpdate;

    public LastUpdateTable() {
    }

    private LastUpdateTable(int _id, String tableName, String lastUpdate) {
        this.TableName = tableName;
        this.LastUpdate = lastUpdate;
    }

    public LastUpdateTable(String tableName, String lastUpdate) {
        this.TableName = tableName;
        this.LastUpdate = lastUpdate;
    }

    public String getLastUpdate() {
        return LastUpdate;
    }

    public String getTableName() {
        return TableName;
    }


    /**
     * getString and getInt throw JSONException when a key is missing or not numeric, so nothing
     * reaches the database for such a row.
     */
    public void updateTables(Context _context, String _url, int acc_system, JSONObject _item) throws JSONException {
        String TableName = _item.getString("TableName");
        String LUY = _item.getString("LUY");
        int LUM = _item.getInt("LUM");
        int LUD = _item.getInt("LUD");
        int LUH = _item.getInt("LUH");
        int LUMI = _item.getInt("LUMi");
        int LUS = _item.getInt("LUS");
        // Each numeric field below 10 gets one leading "0" while its digits come from getString,
        // so LUM 3, LUD 15 and LUH 7 add "03", "15" and "07", and any field from 0 to 99 takes
        // exactly two characters.
        String LastUpdate = LUY
                + ((LUM < 10) ? "0" : "") + _item.getString("LUM")
                + ((LUD < 10) ? "0" : "") + _item.getString("LUD")
                + ((LUH < 10) ? "0" : "") + _item.getString("LUH")
                + ((LUMI < 10) ? "0" : "") + _item.getString("LUMi")
                + ((LUS < 10) ? "0" : "") + _item.getString("LUS");
        DBHelper db_helper = new DBHelper(_context);
        db_helper.updateTables(_url, acc_system, TableName, LastUpdate);
    }


}
