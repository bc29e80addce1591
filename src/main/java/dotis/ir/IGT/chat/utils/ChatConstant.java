/*
 * Holds the integer codes the chat screens share: message view types, attachment type codes,
 * option ids for the message menu, file transfer states and attachment kinds. Values repeat across
 * groups (10 is both a sent view type and the image attach code), so a code only has meaning
 * inside its own group.
 */
package dotis.ir.IGT.chat.utils;

public class  ChatConstant {

    public final static int VIEW_TYPE_MESSAGE_SENT_NotRead = 0;

    /**
     * Within each ten, sent types end in 0 and received types end in 1, e.g. 20 and 21 for files.
     */
    public final static int VIEW_TYPE_MESSAGE_SENT = 10;
    public final static int VIEW_TYPE_MESSAGE_RECEIVED = 11;

    public final static int VIEW_TYPE_MESSAGE_SENT_File = 20;
    public final static int VIEW_TYPE_MESSAGE_RECEIVED_File = 21;

    public final static int VIEW_TYPE_MESSAGE_SENT_Image = 30;
    public final static int VIEW_TYPE_MESSAGE_RECEIVED_Image = 31;


    public final static int CHAT_ATTACH_TYPE_Image = 10;
    public final static int CHAT_ATTACH_TYPE_File = 20;


    public final static int VIEW_TYPE_MESSAGE_RECEIVED_Inbox = -99;

    public final static int Select_Option_Reply = 0;
    public final static int Select_Option_Copy = 1;
    public final static int Select_Option_Edit = 2;
    public final static int Select_Option_Comment = 3;
    public final static int Select_Option_Share = 4;
    public final static int Select_Option_Delet = 5;

    public final static int FileExist = 0;
    public final static int FileShouldDownload = 1;
    public final static int FileShouldUpload = 2;



    //----------------------------------------------attach Type----------------------------------------------
    public static final int ImageFile = 0;
    public static final int AudioFile = 1;
    public static final int MovieFile = 2;
    public static final int PdfFile = 3;
    public static final int ZipFile = 4;
    public static final int File = 5;
}
