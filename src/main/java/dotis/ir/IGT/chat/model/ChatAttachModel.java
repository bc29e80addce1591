/*
 * Holds one chat attachment's metadata, both as a row of the ChatAttach SQLite table and as an
 * object passed between Android components through a Parcel or Java serialization. The static
 * constants give the table name, the column names and the CREATE TABLE statement, and the first
 * fields mirror those columns. Alongside the stored data it keeps in-memory download tracking in
 * volatile fields: a DownloadState, an optional integer progress and a DonutProgress view. Only
 * the column fields, the progress and the image-change flag travel through a Parcel, and they are
 * written and read back in one fixed order.
 */
package dotis.ir.IGT.chat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.github.lzyzsd.circleprogress.DonutProgress;

import dotis.ir.IGT.view.Constant;

import java.io.Serializable;

public class ChatAttachModel implements Parcelable, Serializable {
    /**
     * Database code should use these constants rather than literals, because the stored table and
     * column names are exactly these strings.
     */
    public static final String TABLE_Name = "ChatAttach";

    public static final String COLUMN_Id = "ChatAttachId";
    public static final String COLUMN_ServerId = "ServerChatAttachId";
    public static final String COLUMN_MessageId = "ChatMessageId";
    public static final String COLUMN_AttachType = "AttachType";
    public static final String COLUMN_FilePath = "FilePath";
    public static final String COLUMN_FileName = "FileName";
    public static final String COLUMN_FileType = "FileType";
    public static final String COLUMN_FileSize = "FileSize";
    public static final String COLUMN_FileUrl = "FileUrl";

    /**
     * ChatAttachId is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and
     * assigns a value when an insert omits it. The declared type "String" matches none of SQLite's
     * affinity keywords, so those columns get NUMERIC affinity; a FileSize value that looks like a
     * number is stored as a number.
     */
    public static final String CREATE_Table = "CREATE TABLE " + TABLE_Name + "(" +
            COLUMN_Id + " INTEGER PRIMARY KEY ," +
            COLUMN_ServerId + " INTEGER," +
            COLUMN_MessageId + " INTEGER," +
            COLUMN_AttachType + " INTEGER," +
            COLUMN_FilePath + " String," +
            COLUMN_FileName + " String," +
            COLUMN_FileType + " String," +
            COLUMN_FileSize + " String," +
            COLUMN_FileUrl + " String)";

    private int ChatAttachId;
    private int ChatMessageId;
    private int ServerChatAttachId;
    private int AttachType;
    private String FilePath;
    private String FileName;
    private String FileType;
    private long FileSize;
    private String FileUrl;

    private boolean isImageChange;

    /**
     * Progress of fetching the attachment; a new object starts at NOT_STARTED.
     */
    public enum DownloadState {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    }

    /**
     * Volatile makes a write from one thread visible to reads on another without locking, but a
     * read followed by a write is still not atomic.
     */
    private volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;
    /**
     * A boxed Integer so that it can be null; the parcel code writes a presence byte before it.
     */
    private volatile Integer mProgress;
    private volatile DonutProgress mProgressBar;

    /**
     * Starts with progress 0, no bound progress view and the NOT_STARTED state from the field
     * initializer.
     */
    public ChatAttachModel(int chatAttachId, int chatMessageId, int serverChatAttachId, int attachType, String filePath, String fileName, String fileType, long fileSize, String fileUrl) {
        ChatAttachId = chatAttachId;
        ChatMessageId = chatMessageId;
        ServerChatAttachId = serverChatAttachId;
        AttachType = attachType;
        FilePath = filePath;
        FileName = fileName;
        FileType = fileType;
        FileSize = fileSize;
        FileUrl = fileUrl;
        mProgress = 0;
        mProgressBar = null;
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change to one side must be
     * mirrored in the other, or every later value is read from the wrong bytes.
     */
    protected ChatAttachModel(Parcel in) {
        ChatAttachId = in.readInt();
        ServerChatAttachId = in.readInt();
        ChatMessageId = in.readInt();
        AttachType = in.readInt();
        FilePath = in.readString();
        FileName = in.readString();
        FileType = in.readString();
        FileSize = in.readLong();
        FileUrl = in.readString();
        // A zero flag byte means writeToParcel found a null progress, and then no int follows.
        if (in.readByte() == 0) {
            mProgress = null;
        } else {
            mProgress = in.readInt();

        }
        isImageChange = in.readByte() != 0;
    }

    /**
     * The download state and the progress view are not written, so a copy rebuilt from the parcel
     * starts at NOT_STARTED with no view bound.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ChatAttachId);
        dest.writeInt(ServerChatAttachId);
        dest.writeInt(ChatMessageId);
        dest.writeInt(AttachType);
        dest.writeString(FilePath);
        dest.writeString(FileName);
        dest.writeString(FileType);
        dest.writeLong(FileSize);
        dest.writeString(FileUrl);
        // Example: progress 40 is written as byte 1 then int 40, while null progress is written as
        // byte 0 alone.
        if (mProgress == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mProgress);
        }
        dest.writeByte((byte) (isImageChange ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects from a Parcel; it must
     * stay public static final.
     */
    public static final Creator<ChatAttachModel> CREATOR = new Creator<ChatAttachModel>() {
        @Override
        public ChatAttachModel createFromParcel(Parcel in) {
            return new ChatAttachModel(in);
        }

        @Override
        public ChatAttachModel[] newArray(int size) {
            return new ChatAttachModel[size];
        }
    };

    public int getAttachType() {
        return AttachType;
    }

    public int getChatAttachId() {
        return ChatAttachId;
    }

    public int getChatMessageId() {
        return ChatMessageId;
    }

    public DownloadState getDownloadState() {
        return mDownloadState;
    }
    /**
     * Plain string concatenation with no separator added. For example, a base ending in "/" plus
     * FileUrl "a.jpg" gives that base followed by "a.jpg". A null FileUrl appends the text "null".
     */
    public String getFileFullUrl() {
        return Constant.URLDownload+FileUrl;
    }

    public String getFileName() {
        return FileName;
    }

    public String getFilePath() {
        return FilePath;
    }

    public long getFileSize() {
        return FileSize;
    }

    public String getFileType() {
        return FileType;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public Integer getProgress() {
        return mProgress;
    }

    public DonutProgress getProgressBar() {
        return mProgressBar;
    }

    public int getServerChatAttachId() {
        return ServerChatAttachId;
    }

    public boolean isImageChange() {
        return isImageChange;
    }

    public void setAttachType(int attachType) {
        AttachType = attachType;
    }

    public void setChatAttachId(int chatAttachId) {
        ChatAttachId = chatAttachId;
    }

    public void setChatMessageId(int chatMessageId) {
        ChatMessageId = chatMessageId;
    }

    public void setDownloadState(DownloadState downloadState) {
        mDownloadState = downloadState;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

    public void setImageChange(boolean imageChange) {
        isImageChange = imageChange;
    }

    public void setProgress(Integer progress) {
        mProgress = progress;
    }

    /**
     * progressBar must not be null, because its current progress is read for the log line before
     * it is stored.
     */
    public void setProgressBar(DonutProgress progressBar) {
        Log.d("setProgressBar"," "+getFileName()+" to "+progressBar.getProgress());
        mProgressBar = progressBar;
    }

    public void setServerChatAttachId(int serverChatAttachId) {
        ServerChatAttachId = serverChatAttachId;
    }

}
