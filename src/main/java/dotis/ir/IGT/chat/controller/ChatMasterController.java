/*
 * Turns a JSON array of synced chat masters into ChatMasterModel objects and stores them with one
 * DBHelper.ChatMasterAdd call.
 */
package dotis.ir.IGT.chat.controller;

import android.content.Context;

import dotis.ir.IGT.chat.model.ChatMasterModel;
import dotis.ir.IGT.sync.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the synced chat masters. The JSON keys are the ChatMasters column names.
 */
public class ChatMasterController {

    public static void SaveToDB(Context context, JSONArray rows) throws JSONException {
        ArrayList<ChatMasterModel> chatMasters = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // optInt yields 0 for a missing or non-numeric key, so such a row is still saved, with
            // 0 in that column.
            chatMasters.add(new ChatMasterModel(
                    row.optInt(ChatMasterModel.COLUMN_Id),
                    row.optInt(ChatMasterModel.COLUMN_CustomerIdFrom),
                    row.optInt(ChatMasterModel.COLUMN_CustomerIdTo)));
        }
        // Runs once after the loop, so a row that isn't a JSON object throws before anything is
        // saved.
        new DBHelper(context).ChatMasterAdd(chatMasters);
    }
}
