/*
 * Represents one chat message both as a row of the ChatMessages SQLite table and as a Parcelable
 * and Serializable object. It nests a sender, an optional forwarded-message reference and an
 * optional ChatAttachModel. These are parceled as nested Parcelables after the scalar fields. Two
 * constructors build messages from differently shaped inputs: one takes a forwarded server message
 * id, where -1 means none, and the other takes a ready ForwardMessageViewModel plus an int that
 * becomes the message-box flag. getCreatedAt joins the server date and time into one display
 * string.
 */
package dotis.ir.IGT.chat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import dotis.ir.IGT.chat.viewModel.ForwardMessageViewModel;
import dotis.ir.IGT.chat.viewModel.UserViewModel;

import java.io.Serializable;

public class ChatMessageModel implements Parcelable, Serializable {
    public static final String TABLE_Name = "ChatMessages";

    public static final String COLUMN_Id = "ChatMessageId";
    public static final String COLUMN_IsMessageBox = "IsMessageBox";
    public static final String COLUMN_ServerChatMessageId = "ServerChatMessageId";
    public static final String COLUMN_ChatMasterId = "ChatMasterId";
    public static final String COLUMN_ForwardServerMessageId = "ForwardServerMessageId";
    public static final String COLUMN_ServerDateTime = "ServerDateTime";
    public static final String COLUMN_Type = "Type";
    public static final String COLUMN_CustomerIdFrom = "CustomerIdFrom";
    public static final String COLUMN_ReadCustomerId = "ReadCustomerId";
    public static final String COLUMN_ServerRegDate = "ServerRegDate";
    public static final String COLUMN_ServerRegTime = "ServerRegTime";
    public static final String COLUMN_Title = "Title";
    public static final String COLUMN_Text = "Text";


    /**
     * ServerDateTime is INTEGER, and SQLite integers hold up to eight bytes, so the long value
     * fits. The String-typed text columns get NUMERIC affinity under SQLite's type-name rules.
     */
    public static final String CREATE_Table = "CREATE TABLE " + TABLE_Name + "(" +
            COLUMN_Id + " INTEGER PRIMARY KEY ," +
            COLUMN_IsMessageBox + " INTEGER," +
            COLUMN_ServerChatMessageId + " INTEGER," +
            COLUMN_ChatMasterId + " INTEGER," +
            COLUMN_ForwardServerMessageId + " INTEGER," +
            COLUMN_ServerDateTime + " INTEGER," +
            COLUMN_Type + " INTEGER," +
            COLUMN_CustomerIdFrom + " INTEGER," +
            COLUMN_ReadCustomerId + " INTEGER," +
            COLUMN_ServerRegDate + " String," +
            COLUMN_ServerRegTime + " String," +
            COLUMN_Title + " String," +
            COLUMN_Text + " String)";


    private int ChatMessageId;
    private int ServerChatMessageId;
    private int ChatMasterId;
    /**
     * Stays null when the message does not forward another one.
     */
    private ForwardMessageViewModel ForwardMessage;
    private int Type;
    private int ReadCustomerId;
    private String ServerRegDate;
    private String ServerRegTime;
    private String Title;
    private String Text;
    private long ServerDateTime;
    private UserViewModel Sender;
    private ChatAttachModel ChatAttach;
    private boolean IsMessageBox;

    /**
     * This constructor never sets IsMessageBox, ChatMasterId or ServerDateTime, so they keep
     * false, 0 and 0.
     */
    public ChatMessageModel(int chatMessageId, int serverChatMessageId, int forwardServerMessageId, int forwardMessageChatMasterId, int type, int readCustomerId, String text, UserViewModel sender, ChatAttachModel chatAttach, String serverRegDate, String serverRegTime,String title) {
        ChatMessageId = chatMessageId;
        ServerChatMessageId = serverChatMessageId;
        // Only the exact value -1 means no forward. Any other value, 0 included, creates a
        // ForwardMessageViewModel together with the given chat master id.
        if (forwardServerMessageId != -1) {
            ForwardMessage = new ForwardMessageViewModel(forwardServerMessageId,forwardMessageChatMasterId);
        }
        Type = type;
        ChatAttach = chatAttach;
        Sender = sender;
        ReadCustomerId = readCustomerId;
        Text = text;
        ServerRegDate = serverRegDate;
        ServerRegTime = serverRegTime;
        Title = title;
    }

    /**
     * Takes the forward reference as a ready object, which may be null, and derives the
     * message-box flag from an int.
     */
    public ChatMessageModel(int id, int readCustomerId, int serverId, ForwardMessageViewModel forwardMessage, int type, String text, ChatAttachModel chatAttach, UserViewModel sender, String serverRegDate, String serverRegTime, int IsMessageBox, String title) {
        ChatMessageId = id;
        ReadCustomerId = readCustomerId;
        ServerChatMessageId = serverId;
        ForwardMessage = forwardMessage;
        Type = type;
        ChatAttach = chatAttach;
        Sender = sender;
        Text = text;
        ServerRegDate = serverRegDate;
        ServerRegTime = serverRegTime;
        // Only a negative value sets the flag. For example, -1 gives true, while 0 or 1 gives
        // false.
        this.IsMessageBox = IsMessageBox < 0;
        Title = title;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * read.
     */
    protected ChatMessageModel(Parcel in) {
        ChatMessageId = in.readInt();
        ServerChatMessageId = in.readInt();
        ServerRegDate = in.readString();
        ServerRegTime = in.readString();
        ServerDateTime = in.readLong();
        ChatMasterId = in.readInt();
        ReadCustomerId = in.readInt();
        Type = in.readInt();
        Text = in.readString();
        // Each nested object is read with its own class's loader. A null written by
        // writeParcelable comes back as null, so a missing sender, forward or attachment survives
        // the round trip.
        Sender = in.readParcelable(UserViewModel.class.getClassLoader());
        ForwardMessage = in.readParcelable(ForwardMessageViewModel.class.getClassLoader());
        // The nested attachment is rebuilt through its own CREATOR, so it loses its download state
        // and progress view.
        ChatAttach = in.readParcelable(ChatAttachModel.class.getClassLoader());
        IsMessageBox = in.readByte() != 0;
        Title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ChatMessageId);
        dest.writeInt(ServerChatMessageId);
        dest.writeString(ServerRegDate);
        dest.writeString(ServerRegTime);
        dest.writeLong(ServerDateTime);
        dest.writeInt(ChatMasterId);
        dest.writeInt(ReadCustomerId);
        dest.writeInt(Type);
        dest.writeString(Text);
        dest.writeParcelable(Sender, flags);
        dest.writeParcelable(ForwardMessage, flags);
        dest.writeParcelable(ChatAttach, flags);
        // The boolean is stored as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (IsMessageBox ? 1 : 0));
        dest.writeString(Title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessageModel> CREATOR = new Creator<ChatMessageModel>() {
        @Override
        public ChatMessageModel createFromParcel(Parcel in) {
            return new ChatMessageModel(in);
        }

        @Override
        public ChatMessageModel[] newArray(int size) {
            return new ChatMessageModel[size];
        }
    };

    public ChatAttachModel getChatAttach() {
        return ChatAttach;
    }

    public int getChatMessageId() {
        return ChatMessageId;
    }

    /**
     * Appends "-" and the time only when the time is non-null. For example, date D and time T give
     * "D-T", and date D with a null time gives "D". A null date becomes the text "null".
     */
    public String getCreatedAt() {
        String t="";
       if(ServerRegTime!=null) {
           t="-" + ServerRegTime;
       }
        Log.d("getCreatedAt"," : "+ServerRegDate+t);
        // Logs the unconditional date-time join, which shows "-null" when the time is missing.
        Log.d("getCreatedAt",":**** "+ServerRegDate + "-" + ServerRegTime);

        return ServerRegDate + t;
    }

    public ForwardMessageViewModel getForwardMessage() {
        return ForwardMessage;
    }

    public int getReadCustomerId() {
        return ReadCustomerId;
    }

    public UserViewModel getSender() {
        return Sender;
    }

    public int getServerChatMessageId() {
        return ServerChatMessageId;
    }

    public String getServerRegDate() {
        return ServerRegDate;
    }

    public String getServerRegTime() {
        return ServerRegTime;
    }

    public String getText() {
        return Text;
    }

    public String getTitle() {
        return Title;
    }

    public int getType() {
        return Type;
    }

    public boolean isMessageBox() {
        return IsMessageBox;
    }

    public void setChatAttach(ChatAttachModel chatAttach) {
        ChatAttach = chatAttach;
    }

    public void setChatMessageId(int chatMessageId) {
        ChatMessageId = chatMessageId;
    }

    public void setForwardMessage(ForwardMessageViewModel forwardMessage) {
        ForwardMessage = forwardMessage;
    }

    public void setMessageBox(boolean messageBox) {
        IsMessageBox = messageBox;
    }

    public void setReadCustomerId(int readCustomerId) {
        ReadCustomerId = readCustomerId;
    }

    public void setServerChatMessageId(int serverChatMessageId) {
        ServerChatMessageId = serverChatMessageId;
    }

    public void setServerRegDate(String serverRegDate) {
        ServerRegDate = serverRegDate;
    }

    public void setServerRegTime(String serverRegTime) {
        ServerRegTime = serverRegTime;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(int type) {
        Type = type;
    }

}
