package dotis.ir.IGT.chat.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.chat.viewModel.ForwardMessageViewModel;
import dotis.ir.IGT.chat.viewModel.SendMessageViewModel;
import dotis.ir.IGT.chat.viewModel.UserViewModel;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.helper.services.NewMessageService;
import dotis.ir.IGT.sync.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the chat and inbox rows through DBHelper, parses the synced messages and hands
 * them to the screens through getMessageData().
 */
public class ChatMessageController {

    private static final MutableLiveData<ArrayList<ChatMessageModel>> messageData = new MutableLiveData<>();

    /**
     * One row per message with its sender, attachment and the quoted message (found by its server
     * id). Callers add the where clause and the order.
     */
    private static final String SELECT_MESSAGES = "select m.ChatMessageId, m.ServerChatMessageId, m.ReadCustomerId, m.Type,"
            + " m.Text, m.Title, m.ServerRegDate, m.ServerRegTime, m.IsMessageBox, m.CustomerIdFrom,"
            + " c.SRName, c.ImgUrl,"
            + " a.ChatAttachId, a.ServerChatAttachId, a.AttachType, a.FilePath, a.FileName, a.FileType, a.FileSize, a.FileUrl,"
            + " f.ChatMessageId as FwdId, f.ServerChatMessageId as FwdServerId, f.CustomerIdFrom as FwdCustId,"
            + " f.Text as FwdText, fc.SRName as FwdName, fa.FileName as FwdFileName"
            + " from ChatMessages m"
            + " left join Customers c on c.CustomerId = m.CustomerIdFrom"
            + " left join ChatAttach a on a.ChatMessageId = m.ChatMessageId"
            + " left join ChatMessages f on m.ForwardServerMessageId > 0 and f.ServerChatMessageId = m.ForwardServerMessageId"
            + " left join Customers fc on fc.CustomerId = f.CustomerIdFrom"
            + " left join ChatAttach fa on fa.ChatMessageId = f.ChatMessageId";

    private Context context;
    private DBHelper dbHelper;
    private String TAG = ChatMessageController.class.getSimpleName();

    public ChatMessageController(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
    }

    public static MutableLiveData<ArrayList<ChatMessageModel>> getMessageData() {
        return messageData;
    }

    /**
     * Saves the synced rows (upsert by server id), then posts them, read back with their local
     * ids, to getMessageData(). Starts NewMessageService when a new received message was saved.
     * The sync that fetched them clears its own running flag (SyncController.syncEnded).
     */
    public void SaveToDB(JSONArray rows) throws JSONException {
        String uId = new Login_Session(context).getUserDetails().get("UId");
        ArrayList<ChatMessageModel> messages = new ArrayList<>();
        boolean newReceived = false;

        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject sender = row.getJSONObject("Sender");
            JSONObject attach = row.getJSONObject("ChatAttach");

            UserViewModel user = new UserViewModel(
                    sender.optInt("UserId"),
                    sender.optInt("CustId"),
                    sender.optString("Name"),
                    sender.optString("CustImg"));

            ChatAttachModel chatAttach = new ChatAttachModel(
                    0,                                  //chatAttachId
                    0,                                  //chatMessageId
                    attach.optInt("ChatAttachId"),      //serverChatAttachId
                    attach.optInt("AttachType"),
                    "",                                 //filePath
                    attach.optString("FileName"),
                    attach.optString("FileType"),
                    attach.optLong("FileSize"),
                    attach.optString("FileUrl"));

            // The server sends the base kind (10, 20, 30). A message someone else sent is shown
            // with the received kind (11, 21, 31). Inbox items stay -99.
            int type = row.optInt("Type");
            if (type != ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox && !String.valueOf(user.getUserId()).equals(uId)) {
                type = type + 1;
            }

            int serverId = row.optInt("ChatMessageId");
            // ChatMessageAdd stores the forward's server id, so it goes in the second field.
            ForwardMessageViewModel forward = new ForwardMessageViewModel(0, row.optInt("ForwardChatMessageId", -1));

            ChatMessageModel message = new ChatMessageModel(
                    0,                                  //chatMessageId
                    row.optInt("ReadCustomerId"),
                    serverId,
                    forward,
                    type,
                    row.optString("Txt"),
                    chatAttach,
                    user,
                    row.optString("RegDate"),
                    row.optString("RegTime"),
                    type == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox ? -1 : 0,
                    row.optString("Title"));

            if (isReceived(type) && dbHelper.checkRowExists("ChatMessages", "ServerChatMessageId", serverId, "ChatMessageId") == 0) {
                newReceived = true;
            }
            messages.add(message);
        }

        if (messages.size() > 0) {
            dbHelper.ChatMessageAdd(messages);
        }

        // The rows are read back so the list carries the same local ids, attachments and reply
        // links as getMessageLis.
        ArrayList<ChatMessageModel> saved = new ArrayList<>();
        for (ChatMessageModel message : messages) {
            ArrayList<ChatMessageModel> found = readMessages(" where m.ChatMessageId=?",
                    new String[]{String.valueOf(message.getChatMessageId())});
            if (found.size() > 0) {
                found.get(0).setMessageBox(found.get(0).getType() == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox);
                saved.add(found.get(0));
            }
        }
        Log.d(TAG, "SaveToDB: " + saved.size());

        if (Looper.myLooper() == Looper.getMainLooper()) {
            messageData.setValue(saved);
        } else {
            messageData.postValue(saved);
        }

        if (newReceived) {
            try {
                context.startService(new Intent(context, NewMessageService.class));
            } catch (IllegalStateException e) {
                // API 26+ refuses to start a service while the app is in the background.
                Log.d(TAG, "SaveToDB: " + e);
            }
        }
    }

    /**
     * Inbox items when inbox is true, otherwise the chat messages; oldest first.
     */
    public ArrayList<ChatMessageModel> getMessageLis(boolean inbox) {
        String where = inbox ? " where m.IsMessageBox=1" : " where ifnull(m.IsMessageBox,0)=0";
        return readMessages(where, null);
    }

    /**
     * Saves a message being sent and appends it to list. The returned position is its index there.
     */
    public SendMessageViewModel SendMessage(ChatMessageModel message, ArrayList<ChatMessageModel> list) {
        dbHelper.saveMessaage(message);

        // saveMessaage stores the quoted message's local id, while synced rows and getMessageLis
        // use its server id, so the column is set to that.
        if (message.getForwardMessage() != null) {
            int forwardServerId = message.getForwardMessage().getServerMessageId();
            if (forwardServerId <= 0) {
                forwardServerId = dbHelper.getChatMessageServerId(message.getForwardMessage().getMessageId());
            }
            dbHelper.getWritableDatabase().execSQL("update ChatMessages set ForwardServerMessageId=? where ChatMessageId=?",
                    new Object[]{forwardServerId, message.getChatMessageId()});
        }

        list.add(message);
        return new SendMessageViewModel(message.getChatMessageId(), list.size() - 1, list);
    }

    /**
     * Reads the server id from the reply of ChatMsgSave or ChatMsgUpload. An error reply (no JSON
     * object) throws.
     */
    public int ParsServerMsgId(String json) throws JSONException {
        return new JSONObject(json).getInt("MsgSrvId");
    }

    /**
     * Stores the server id of a local message, also -1 (send failed) and -2 (upload failed), and
     * returns the stored value.
     */
    public int UpdateServerMsgId(int chatMessageId, int serverId) {
        dbHelper.getWritableDatabase().execSQL("update ChatMessages set ServerChatMessageId=? where ChatMessageId=?",
                new Object[]{serverId, chatMessageId});
        return dbHelper.getChatMessageServerId(chatMessageId);
    }

    public void UpdateMsg(int chatMessageId, String text) {
        dbHelper.getWritableDatabase().execSQL("update ChatMessages set Text=? where ChatMessageId=?",
                new Object[]{text, chatMessageId});
    }

    /**
     * Deletes the message and its attachment rows.
     */
    public void removeChatRow(Context context, int chatMessageId) {
        DBHelper db = new DBHelper(context);
        db.open();
        db.removeChatRow(chatMessageId);
        db.getWritableDatabase().delete("ChatAttach", "ChatMessageId=?", new String[]{String.valueOf(chatMessageId)});
    }

    /**
     * Marks every unread received chat message as read by custId.
     */
    public void updateUnread(int custId) {
        dbHelper.getWritableDatabase().execSQL("update ChatMessages set ReadCustomerId=? where Type in (11,21,31) and ifnull(ReadCustomerId,0)=0",
                new Object[]{custId});
    }

    /**
     * Marks one inbox item, found by its server id, as read by custId.
     */
    public void updateInboxUnread(int serverChatMessageId, int custId) {
        dbHelper.getWritableDatabase().execSQL("update ChatMessages set ReadCustomerId=? where ServerChatMessageId=? and IsMessageBox=1",
                new Object[]{custId, serverChatMessageId});
    }

    /**
     * Stores the uploaded file's url and server attach id on its ChatAttach row.
     */
    public void updateUrl(ChatAttachModel attach, String url) {
        dbHelper.getWritableDatabase().execSQL("update ChatAttach set FileUrl=?, ServerChatAttachId=? where ChatAttachId=?",
                new Object[]{url, attach.getServerChatAttachId(), attach.getChatAttachId()});
    }

    private boolean isReceived(int type) {
        return type == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED
                || type == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_File
                || type == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image
                || type == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox;
    }

    private ArrayList<ChatMessageModel> readMessages(String where, String[] args) {
        ArrayList<ChatMessageModel> list = new ArrayList<>();

        // Own messages saved before any sync have no Customers row, so the session fills in.
        HashMap<String, String> me = new Login_Session(context).getUserDetails();
        int myCustId = toInt(me.get("CId"));
        int myUserId = toInt(me.get("UId"));
        String myName = me.get("SrName") == null ? "" : me.get("SrName");
        String myImage = me.get("CustImg") == null ? "" : me.get("CustImg");

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_MESSAGES + where + " group by m.ChatMessageId order by m.ChatMessageId", args);
        while (cursor.moveToNext()) {
            int custId = cursor.getInt(cursor.getColumnIndex("CustomerIdFrom"));
            boolean mine = myCustId > 0 && custId == myCustId;
            String name = text(cursor, "SRName");
            String image = text(cursor, "ImgUrl");
            if (mine && cursor.isNull(cursor.getColumnIndex("SRName"))) {
                name = myName;
                image = myImage;
            }
            UserViewModel sender = new UserViewModel(mine ? myUserId : 0, custId, name, image);

            ChatAttachModel attach = null;
            if (!cursor.isNull(cursor.getColumnIndex("ChatAttachId"))) {
                attach = new ChatAttachModel(
                        cursor.getInt(cursor.getColumnIndex("ChatAttachId")),
                        cursor.getInt(cursor.getColumnIndex("ChatMessageId")),
                        cursor.getInt(cursor.getColumnIndex("ServerChatAttachId")),
                        cursor.getInt(cursor.getColumnIndex("AttachType")),
                        text(cursor, "FilePath"),
                        text(cursor, "FileName"),
                        text(cursor, "FileType"),
                        cursor.getLong(cursor.getColumnIndex("FileSize")),
                        text(cursor, "FileUrl"));
            }

            // The forward carries the quoted message's local id, which the adapter scrolls to.
            ForwardMessageViewModel forward = null;
            if (!cursor.isNull(cursor.getColumnIndex("FwdId"))) {
                boolean fwdMine = myCustId > 0 && cursor.getInt(cursor.getColumnIndex("FwdCustId")) == myCustId;
                forward = new ForwardMessageViewModel(
                        cursor.getInt(cursor.getColumnIndex("FwdId")),
                        cursor.getInt(cursor.getColumnIndex("FwdServerId")),
                        fwdMine ? myUserId : 0,
                        fwdMine && cursor.isNull(cursor.getColumnIndex("FwdName")) ? myName : text(cursor, "FwdName"),
                        text(cursor, "FwdText"),
                        text(cursor, "FwdFileName"));
            }

            list.add(new ChatMessageModel(
                    cursor.getInt(cursor.getColumnIndex("ChatMessageId")),
                    cursor.getInt(cursor.getColumnIndex("ReadCustomerId")),
                    cursor.getInt(cursor.getColumnIndex("ServerChatMessageId")),
                    forward,
                    cursor.getInt(cursor.getColumnIndex("Type")),
                    text(cursor, "Text"),
                    attach,
                    sender,
                    text(cursor, "ServerRegDate"),
                    text(cursor, "ServerRegTime"),
                    // The model counts only a negative value as a message-box row.
                    cursor.getInt(cursor.getColumnIndex("IsMessageBox")) == 1 ? -1 : 0,
                    text(cursor, "Title")));
        }
        cursor.close();
        return list;
    }

    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
