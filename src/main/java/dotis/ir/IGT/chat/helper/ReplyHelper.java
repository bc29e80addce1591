package dotis.ir.IGT.chat.helper;

import static dotis.ir.IGT.chat.utils.ChatConstant.*;

/**
 * Answers questions about a message type for the reply and edit bars.
 */
public class ReplyHelper {

    public ReplyHelper() {
    }

    /**
     * True for messages that carry an attachment (file or image, sent or received).
     */
    public boolean CheckType(int msgType) {
        return msgType == VIEW_TYPE_MESSAGE_SENT_File || msgType == VIEW_TYPE_MESSAGE_RECEIVED_File
                || msgType == VIEW_TYPE_MESSAGE_SENT_Image || msgType == VIEW_TYPE_MESSAGE_RECEIVED_Image;
    }

    /**
     * True for image messages only. Inbox messages (-99) are shown as files.
     */
    public static boolean CheckTypeImageFile(int msgType) {
        return msgType == VIEW_TYPE_MESSAGE_SENT_Image || msgType == VIEW_TYPE_MESSAGE_RECEIVED_Image;
    }

    /**
     * True for messages sent by the user, false for received ones.
     */
    public boolean MessageType(int msgType) {
        return msgType == VIEW_TYPE_MESSAGE_SENT || msgType == VIEW_TYPE_MESSAGE_SENT_File
                || msgType == VIEW_TYPE_MESSAGE_SENT_Image;
    }
}
