/*
 * Keeps the local SQLite store of customers, chat masters, chat messages, attachments and
 * per-table last-update marks, and decides when a table must be synced again. Server lists are
 * merged by server id: ChatMessageAdd updates or inserts each message, upserts its sender and
 * links its attachment by the message's local id, while ChatMasterAdd and CustomerAdd replace rows
 * by id. updateTables compares a table's stored mark with the caller's time and either hands the
 * work to SyncController or ends it; updateLastUpdateTable records the new mark. The context and
 * the database handle are static and shared by every instance; open, OpenQuery and execSQL fill
 * the handle once, and ChatMessageUpdate2 and removeChatRow need it already filled.
 */
package dotis.ir.IGT.sync;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMasterModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.model.CustomerModel;
import dotis.ir.IGT.helper.Login_Session;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "IGT.db";
    /**
     * Raising this number makes Android call onUpgrade on the next open, which drops all five
     * tables, so every stored row is lost.
     */
    public static final int DATABASE_VERSION = 80;
    /**
     * Static, so each constructor call overwrites it; open, OpenQuery, execSQL and updateTables
     * build their helpers from whichever context was stored last.
     */
    private static Context context;
    /**
     * Second helper created on demand only to obtain the shared static handle below, which is
     * filled once and then reused by every instance.
     */
    private DBHelper dbConnection;
    private static SQLiteDatabase db;
    private final String TAG = DBHelper.class.getSimpleName();

    private Notification notif;
    private NotificationCompat.Builder builder;
    private int custId;

    public static final int MainNotificationID = 1;

    /**
     * Removes the whole IGT.db file through the given context, not a single table.
     */
    public void DeletDb(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Besides setting up the helper, checks the session: when checkLogin is false but user data
     * exists, an empty first user id logs the session out, and any other id goes to
     * Integer.parseInt, which throws NumberFormatException for a non-numeric id and so fails
     * construction.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;


        Login_Session session = new Login_Session(context);
        if (!session.checkLogin()) {

            if (session.getUserData().size() > 0) {
                String userId = session.getUserData().get(0).getUserId();
                if ("".equals(userId)) {
                    session.logoutUser();
                } else {
                    Integer.parseInt(userId);
                }
            }
        }

    }

    /**
     * Passes a caller-chosen name, factory and version straight to SQLiteOpenHelper, skipping the
     * context assignment and session check of the public constructor.
     */
    private DBHelper(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLite keeps these declared types as written. Names such as Srting or String get NUMERIC
        // affinity, so text that looks like a number is stored as a number. Columns that hold
        // typed text, such as phone numbers, codes, names and chat text, are therefore TEXT.
        db.execSQL("CREATE TABLE LastUpdateTables("
                + "Id INTEGER identity(1,1) PRIMARY KEY ,"
                + "TableName Srting,LastUpdate Integer)");

        // create new tables
        db.execSQL("CREATE TABLE Customers("
                + "CustomerId INTEGER PRIMARY KEY ,"
                + "UserId int,"
                + "Code TEXT,"
                + "SRName TEXT,"
                + "S_R int,"
                + "CompanyName TEXT,"
                + "FirstName TEXT,"
                + "LastName TEXT,"
                + "Address TEXT,"
                + "Tel TEXT,"
                + "ImgUrl TEXT,"
                + "Lat NUMERIC,"
                + "Lng NUMERIC)");

        // ChatMasterId here and CustomerId above take the server's ids, which ChatMasterAdd and
        // CustomerAdd insert explicitly.
        db.execSQL("CREATE TABLE ChatMasters("
                + "ChatMasterId INTEGER PRIMARY KEY ,"
                + "CustoemrIdFrom INTEGER,"
                + "CustoemrIdTo INTEGER)");

        // ChatMessageId is the local row id; ServerChatMessageId holds the server's id, which
        // ChatMessageAdd uses to find existing rows and saveMessaage leaves empty.
        db.execSQL("CREATE TABLE ChatMessages("
                + "ChatMessageId INTEGER PRIMARY KEY ,"
                + "IsMessageBox INTEGER,"
                + "ServerChatMessageId INTEGER,"
                + "ChatMasterId INTEGER,"
                + "ForwardServerMessageId INTEGER,"
                + "ServerDateTime INTEGER,"
                + "Type INTEGER,"
                + "CustomerIdFrom INTEGER,"
                + "ReadCustomerId INTEGER,"
                + "ServerRegDate String,"
                + "ServerRegTime String,"
                + "Title TEXT,"
                + "Text TEXT)");

        // ChatAttachId is local, ChatMessageId points at the owning message's local id, and
        // ServerChatAttachId holds the server's attachment id.
        db.execSQL("CREATE TABLE ChatAttach("
                + "ChatAttachId INTEGER PRIMARY KEY ,"
                + "ServerChatAttachId INTEGER,"
                + "ChatMessageId INTEGER,"
                + "AttachType INTEGER,"

                + "FilePath String,"
                + "FileName String,"
                + "FileType String,"
                + "FileSize String,"
                + "FileUrl String)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores both version numbers: any upgrade drops all five tables and rebuilds them empty
        // through onCreate, so nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS LastUpdateTables");
        db.execSQL("DROP TABLE IF EXISTS Customers");
        db.execSQL("DROP TABLE IF EXISTS ChatMasters");
        db.execSQL("DROP TABLE IF EXISTS ChatMessages");
        db.execSQL("DROP TABLE IF EXISTS ChatAttach");
        onCreate(db);
    }


    /**
     * Returns returnColumn of the first matching row as an int, or 0 when none matches, so a
     * stored 0 looks like a missing row. For ("ChatMessages", "ServerChatMessageId", 57,
     * "ChatMessageId") it runs select ChatMessageId from ChatMessages where
     * ServerChatMessageId=57, through OpenQuery, which also fills the shared handle.
     */
    public int checkRowExists(String tableName, String column,int value, String returnColumn) {

        String sql = "select " + returnColumn + " from " + tableName + " where "+ column +"=" + value;
        Cursor cursor = OpenQuery(sql);
        int id = 0;
        if (cursor != null && cursor.moveToFirst())
            id = cursor.getInt(cursor.getColumnIndex(returnColumn));
        cursor.close();

        return id;
    }

    /**
     * Inserts one attachment row and returns its local id, 0 for a null attachment or -1 when
     * insert fails; ServerChatAttachId is left unset. Called inside saveMessaage's transaction on
     * the same database, so this one nests and commits only with the outer one.
     */
    private Long saveChatAttach(ChatAttachModel att) {
        if (att == null)
            return 0L;

        Long chatAttId = 0L;
        SQLiteDatabase dba = this.getWritableDatabase();

        dba.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("ChatMessageId", att.getChatMessageId());
            cv.put("AttachType", att.getAttachType());
            cv.put("FilePath", att.getFilePath());
            cv.put("FileName", att.getFileName());
            cv.put("FileType", att.getFileType());
            cv.put("FileSize", att.getFileSize());
            cv.put("FileUrl", att.getFileUrl());

            chatAttId = dba.insert("ChatAttach", null, cv);

            dba.setTransactionSuccessful();
        } finally {
            dba.endTransaction();
        }
        return chatAttId;
    }


    /**
     * Maps a local message id to the server id stored for it, returning 0 when no row matches.
     */
    public int getChatMessageServerId(int chatMessageId) {

        String sql = "select ServerChatMessageId from ChatMessages where ChatMessageId="+ chatMessageId;
        Cursor cursor = OpenQuery(sql);
        int messageId = 0;

        if (cursor != null && cursor.moveToFirst())
            messageId = cursor.getInt(cursor.getColumnIndex("ServerChatMessageId"));

        cursor.close();
        return messageId;
    }

    /**
     * Overwrites six fields of the row with this local id and returns true when at least one row
     * changed. A SQLException is rethrown after the transaction ends without being marked
     * successful, so the update rolls back.
     */
    public boolean ChatMessageUpdate(int chatMessageId, int readCustomerId, String serverRegDate,
                                          String serverRegTime, String text, int forwardServerMessageId, String title) {
        SQLiteDatabase dba = this.getWritableDatabase();
        boolean affected = false;
        ContentValues cv = new ContentValues();
        cv.put("ReadCustomerId", readCustomerId);
        cv.put("ForwardServerMessageId", forwardServerMessageId);
        cv.put("ServerRegDate", serverRegDate);
        cv.put("Text", text);
        cv.put("ServerRegTime", serverRegTime);
        cv.put("Title", title);

        try {
            dba.beginTransaction();
            affected = dba.update("ChatMessages", cv, "ChatMessageId='" + chatMessageId + "'", null) > 0;
            dba.setTransactionSuccessful();
        } catch (SQLException e) {
            throw e;
        } finally {
            dba.endTransaction();
        }
        return  affected;
    }

    /**
     * Same update as ChatMessageUpdate with every value bound and no result, but on the shared
     * static handle, so open, OpenQuery or execSQL must have run before.
     */
    public void ChatMessageUpdate2(int chatMessageId, int readCustomerId, String serverRegDate,
                                   String serverRegTime, String text, int forwardServerMessageId, String title) {
        String sql = "update ChatMessages set ReadCustomerId=?,ForwardServerMessageId=?,ServerRegDate=?,Text=?,ServerRegTime=?,Title=?  where ChatMessageId=?";
        db.execSQL(sql, new Object[]{readCustomerId, forwardServerMessageId, serverRegDate, text, serverRegTime, title, chatMessageId});
    }

    // Returns the last message that was newly inserted, or null if none was.
    public ChatMessageModel ChatMessageAdd(ArrayList<ChatMessageModel> messages) {

        String lastText="";
        ChatMessageModel lastInserted = null;

        SQLiteDatabase dba = this.getWritableDatabase();
        Log.d(TAG, "dbHelper: messages.size():"+ messages.size());
        // Each message is matched by server id: a found row gets its local id copied into the
        // message and its fields updated, otherwise a row is inserted. getForwardMessage,
        // getSender and getChatAttach are used without checks, so they must be non-null.
        for(ChatMessageModel  msg : messages) {

            int messageId = checkRowExists("ChatMessages","ServerChatMessageId", msg.getServerChatMessageId(), "ChatMessageId");
            if (messageId > 0){
                msg.setChatMessageId(messageId);
                ChatMessageUpdate(messageId,
                        msg.getReadCustomerId(),
                        msg.getServerRegDate(),
                        msg.getServerRegTime(),
                        msg.getText(),
                        msg.getForwardMessage().getServerMessageId(),
                        msg.getTitle());
            }
            else {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("ServerChatMessageId", msg.getServerChatMessageId());
                    cv.put("ForwardServerMessageId", msg.getForwardMessage().getServerMessageId());
                    cv.put("CustomerIdFrom", msg.getSender().getCustId());
                    cv.put("ReadCustomerId", msg.getReadCustomerId());
                    cv.put("Type", msg.getType());
                    cv.put("Text", msg.getText());
                    // Type -99 is the only value that sets IsMessageBox to 1.
                    cv.put("IsMessageBox", msg.getType() == -99 ? 1:0);
                    cv.put("ServerRegDate", msg.getServerRegDate());
                    cv.put("ServerRegTime", msg.getServerRegTime());
                    cv.put("Title", msg.getTitle());

                    // Each insert runs in its own transaction; the returned local id, or -1 on
                    // failure, is written back into the message through Integer.parseInt.
                    dba.beginTransaction();
                    Long chatMessageId = dba.insert("ChatMessages", null, cv);

                    lastText = msg.getText();

                    dba.setTransactionSuccessful();
                    msg.setChatMessageId(Integer.parseInt(chatMessageId.toString()));
                } finally {
                    dba.endTransaction();
                }
                lastInserted = msg;
            }

            String sql;
            Object[] args;
            // An unknown sender gets a row with only its id, name and image URL, a known one has
            // just those two fields updated, leaving the columns CustomerAdd fills untouched.
            int customerId = checkRowExists("Customers","CustomerId", msg.getSender().getCustId(), "CustomerId");
            if (customerId == 0) {
                sql = "insert into Customers ( CustomerId,SRName,ImgUrl) values(?,?,?)";
                args = new Object[]{msg.getSender().getCustId(), msg.getSender().getName(), msg.getSender().getProfileImageUrl()};
            }
            else {
                sql = "update Customers set SRName=?,ImgUrl=? where CustomerId=?";
                args = new Object[]{msg.getSender().getName(), msg.getSender().getProfileImageUrl(), msg.getSender().getCustId()};
            }

            dba.execSQL(sql, args);

            // Attachments are stored only for a positive server id, and only after the message
            // step, because a new attachment row takes the message's local id set above.
            if (msg.getChatAttach().getServerChatAttachId()>0) {

                int chatAttachId = checkRowExists("ChatAttach","ServerChatAttachId", msg.getChatAttach().getServerChatAttachId(), "ChatAttachId");
                if (chatAttachId > 0){
                    msg.getChatAttach().setChatAttachId(chatAttachId);
                }
                else {

                    try {
                        ContentValues cv = new ContentValues();

                        // FilePath is not written here, so it stays NULL for attachments received
                        // this way.
                        cv.put("ServerChatAttachId", msg.getChatAttach().getServerChatAttachId());
                        cv.put("ChatMessageId", msg.getChatMessageId());
                        cv.put("AttachType", msg.getChatAttach().getAttachType());
                        cv.put("FileName", msg.getChatAttach().getFileName());
                        cv.put("FileType", msg.getChatAttach().getFileType());
                        cv.put("FileSize", msg.getChatAttach().getFileSize());
                        cv.put("FileUrl", msg.getChatAttach().getFileUrl());

                        dba.beginTransaction();
                        Long attachId = dba.insert("ChatAttach", null, cv);

                        dba.setTransactionSuccessful();
                        msg.getChatAttach().setChatAttachId(Integer.parseInt(attachId.toString()));
                    } finally {
                        dba.endTransaction();
                    }
                }
            }

        }

        Log.d(TAG, "ChatMessageAdd: "+lastText);
        return lastInserted;
    }

    private void DelRecords(String tableName, String lastUpdate, String dateTime){

    }

    /**
     * Upserts the mark for one table: the name is looked up with a bound argument, then the row is
     * updated when found and inserted otherwise, so repeated calls for one name add no rows. Both
     * values are stored as String.valueOf text through the shared handle opened by open().
     */
    public void updateLastUpdateTable(LastUpdateTable lastUpdateTable) {
        String sql;

        String tableName = String.valueOf(lastUpdateTable.getTableName());
        String lastUpdate = String.valueOf(lastUpdateTable.getLastUpdate());

        String query = "select * from LastUpdateTables where TableName=?";
        open();
        Cursor cursor = db.rawQuery(query, new String[]{tableName});
        Boolean isExist = false;
        if (cursor != null)
            isExist = cursor.moveToFirst();
        cursor.close();
        Object[] args;
        if (isExist) {
            sql = "update LastUpdateTables set LastUpdate=? where TableName=?";
            args = new Object[]{lastUpdate, tableName};
        } else {
            sql = "insert into LastUpdateTables(TableName,LastUpdate) values (?,?)";
            args = new Object[]{tableName, lastUpdate};
        }

        db.execSQL(sql, args);
    }

    /**
     * A missing row means the table never synced, so its mark defaults to "0" and the sync always
     * runs. Otherwise the stored mark is compared with datetime by String.compareTo, character by
     * character: "1050" is older than "1100" and triggers a sync, but "950" counts as newer than
     * "1000", so both need equal width.
     */
    public void updateTables(String url, int acc_system, String tableName, String datetime) {

        SyncController syncController = new SyncController(context);
        String query;
        query = "select * from LastUpdateTables where TableName=?";
        open();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tableName)});
        Boolean isExist = cursor.moveToFirst();

        String LastUpdate;
        if (isExist)
            LastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdate"));
        else
            LastUpdate = "0";

        Log.d(TAG, "_tableName:" + tableName);
        Log.d(TAG, "_datetime:" + datetime);
        Log.d(TAG, "LastUpdate:" + LastUpdate);

        if (!isExist || (cursor.getString(cursor.getColumnIndex("LastUpdate")).compareTo(datetime) < 0)) {
            Log.d(TAG, "Must Sync");

            // The two Del_ names go to DelRecords with the old and new marks; every other name is
            // synced by SyncController from the stored mark up to datetime.
            switch (tableName) {
                case "Del_Customers":
                case "Del_ChatMasters":

                    DelRecords(tableName, LastUpdate, datetime);
                    break;
                default:
                    syncController.syncTable(url, acc_system, tableName, LastUpdate, datetime);
                    break;
            }

        } else {
            // When the table is already current, its sync has ended and its running flag is
            // cleared. Other table names leave every flag unchanged.
            syncController.syncEnded(tableName);
        }

        cursor.close();
    }

    /**
     * The helper built here runs the public constructor again, session check included, and its
     * writable database is stored in the static field, after which every instance skips both
     * steps.
     */
    public void open() {

        if (dbConnection == null) {
            dbConnection = new DBHelper(context);
        }
        if (db == null) {
            db = dbConnection.getWritableDatabase();
        }
    }

    /**
     * Initialises the shared handle like open and runs sql as a raw query without arguments; the
     * caller must close the returned cursor.
     */
    public Cursor OpenQuery(String sql) {

        if (dbConnection == null) {
            dbConnection = new DBHelper(context);
        }
        if (db == null) {
            db = dbConnection.getWritableDatabase();
        }

        return db.rawQuery(sql, null);
    }

    public void execSQL(String sql) {

        if (dbConnection == null) {
            dbConnection = new DBHelper(context);
        }
        if (db == null) {
            db = dbConnection.getWritableDatabase();
        }

        db.execSQL(sql);
    }

    /**
     * Deletes the message row with this local id through the shared handle, which must already be
     * open; its ChatAttach rows are not touched.
     */
    public void removeChatRow(int id){
        db.delete("ChatMessages", "ChatMessageId"+"="+id, null);

    }

    /**
     * Stores an outgoing message and then its attachment in one transaction. The new local id is
     * written into the message and its attachment before saveChatAttach runs, so the attachment
     * row points at the message; a null attachment inserts nothing. Returns the same object with
     * ids filled; the sender must be non-null.
     */
    public ChatMessageModel saveMessaage(ChatMessageModel chatMessage) {

        Long chatMessageId;

        SQLiteDatabase dba = this.getWritableDatabase();

        dba.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("CustomerIdFrom", chatMessage.getSender().getCustId());
            cv.put("Type", chatMessage.getType());
            cv.put("Text", chatMessage.getText());
            cv.put("Title", chatMessage.getTitle());
            if (chatMessage.getForwardMessage() != null)
                cv.put("ForwardServerMessageId", chatMessage.getForwardMessage().getMessageId());

            chatMessageId = dba.insert("ChatMessages", null, cv);
            chatMessage.setChatMessageId(Integer.parseInt(chatMessageId.toString()));

            if (chatMessage.getChatAttach() != null)
                chatMessage.getChatAttach().setChatMessageId(Integer.valueOf(chatMessageId.toString()));

            long attachID = saveChatAttach(chatMessage.getChatAttach());
            if (chatMessage.getChatAttach() != null)
                chatMessage.getChatAttach().setChatAttachId((int) attachID);

            dba.setTransactionSuccessful();
        }finally {
            dba.endTransaction();
        }

        return chatMessage;
    }

    /**
     * Replaces each chat master by id, deleting the old row and inserting the new one inside one
     * transaction, so an exception on any item rolls back the whole list; a repeated id leaves its
     * last entry.
     */
    public void ChatMasterAdd(ArrayList<ChatMasterModel> chatMasters) {
        SQLiteDatabase dba = this.getWritableDatabase();
        dba.beginTransaction();
        try {
            for (ChatMasterModel chatGroup : chatMasters) {
                dba.execSQL("delete from ChatMasters where ChatMasterId=" + chatGroup.getId());
                ContentValues cv = new ContentValues();
                cv.put("ChatMasterId", chatGroup.getId());
                cv.put("CustoemrIdFrom", chatGroup.getCustoemrIdFrom());
                cv.put("CustoemrIdTo", chatGroup.getCustoemrIdTo());
                dba.insert("ChatMasters", null, cv);
            }

            dba.setTransactionSuccessful();
        }finally {
            dba.endTransaction();
        }
    }

    /**
     * Same delete-then-insert pattern as ChatMasterAdd, rewriting every column, so it overwrites
     * the name and image URL that ChatMessageAdd may have stored for the same id.
     */
    public void CustomerAdd(ArrayList<CustomerModel> customers) {
        SQLiteDatabase dba = this.getWritableDatabase();

        dba.beginTransaction();
        try {
            for (CustomerModel customer : customers) {
                dba.execSQL("delete from Customers where CustomerId=" + customer.getId());
                ContentValues cv = new ContentValues();
                cv.put("CustomerId", customer.getId());
                cv.put("Code", customer.getCode());
                cv.put("SRName", customer.getsRName());
                cv.put("S_R", customer.gets_R());
                cv.put("CompanyName", customer.getcompanyName());
                cv.put("FirstName", customer.getfirstName());
                cv.put("LastName", customer.getlastName());
                cv.put("Address", customer.getaddress());
                cv.put("Tel", customer.gettel());
                cv.put("ImgUrl", customer.getimgUrl());
                cv.put("Lat", customer.getlat());
                cv.put("Lng", customer.getlng());
                dba.insert("Customers", null, cv);
            }
            dba.setTransactionSuccessful();
        }finally {
            dba.endTransaction();
        }
    }
}
