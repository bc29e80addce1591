/*
 * Carries one chat message's ids, sender, text and attachment details, and can travel between
 * Android components as a Parcelable or be serialized. Each constructor fills a different subset
 * of fields; ints it skips stay 0 and strings stay null. writeToParcel and the Parcel constructor
 * must keep the same field order, or every later field is read from the wrong slot.
 */
package dotis.ir.IGT.chat.viewModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ForwardMessageViewModel implements Parcelable, Serializable {

    private int MessageId;
    private int ServerMessageId;
    private int SenderId;
    private String SenderName;
    private String Text;
    private int AttachType;
    private String FileName;


    public ForwardMessageViewModel(int MessageId, int SenderId, String SenderName, String Text) {
        this.MessageId = MessageId;
        this.SenderId = SenderId;
        this.SenderName = SenderName;
        this.Text = Text;
    }

    /**
     * Only the two ids are set; sender, text, attachment type and file name stay at their
     * defaults.
     */
    public ForwardMessageViewModel(int MessageId, int ServerMessageId) {
        this.MessageId = MessageId;
        this.ServerMessageId = ServerMessageId;
    }

    /**
     * Sets FileName but not AttachType, which stays 0.
     */
    public ForwardMessageViewModel(int MessageId, int ServerMessageId, int SenderId, String SenderName, String Text, String FileName) {
        this.MessageId = MessageId;
        this.ServerMessageId = ServerMessageId;
        this.SenderId = SenderId;
        this.SenderName = SenderName;
        this.Text = Text;
        this.FileName = FileName;

    }

    /**
     * Sets AttachType but not FileName, which stays null.
     */
    public ForwardMessageViewModel(int MessageId, int ServerMessageId, int SenderId, String SenderName, String Text, int AttachType) {
        this.MessageId = MessageId;
        this.ServerMessageId = ServerMessageId;
        this.SenderId = SenderId;
        this.SenderName = SenderName;
        this.Text = Text;
        this.AttachType = AttachType;
    }

    /**
     * Reads in the order writeToParcel writes: MessageId, ServerMessageId, SenderId, SenderName,
     * Text, AttachType, FileName. Parcel strings may be null, so unset names and text survive the
     * round trip as null.
     */
    protected ForwardMessageViewModel(Parcel in) {
        MessageId = in.readInt();
        ServerMessageId = in.readInt();
        SenderId = in.readInt();
        SenderName = in.readString();
        Text = in.readString();
        AttachType = in.readInt();
        FileName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and newArray supplies typed
     * arrays for parcelled lists.
     */
    public static final Creator<ForwardMessageViewModel> CREATOR = new Creator<ForwardMessageViewModel>() {
        @Override
        public ForwardMessageViewModel createFromParcel(Parcel in) {
            return new ForwardMessageViewModel(in);
        }

        @Override
        public ForwardMessageViewModel[] newArray(int size) {
            return new ForwardMessageViewModel[size];
        }
    };

    public int getAttachType() {
        return AttachType;
    }

    public String getFileName() {
        return FileName;
    }

    public int getMessageId() {

        return MessageId;
    }

    public int getSenderId() {
        return SenderId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public int getServerMessageId() {
        return ServerMessageId;
    }

    public String getText() {
        return Text;
    }

    public void setAttachType(int attachType) {
        AttachType = attachType;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setMessageId(int messageId) {
        this.MessageId = messageId;
    }


    public void setSenderId(int senderId) {
        SenderId = senderId;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public void setServerMessageId(int serverMessageId) {
        ServerMessageId = serverMessageId;
    }

    public void setText(String text) {
        Text = text;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MessageId);
        dest.writeInt(ServerMessageId);
        dest.writeInt(SenderId);
        dest.writeString(SenderName);
        dest.writeString(Text);
        dest.writeInt(AttachType);
        dest.writeString(FileName);
    }
}
