/*
 * Bundles a message id, its position in a list, and a list of ChatMessageModel entries. The
 * constructor and setter keep the list reference they are given, so changes through
 * getChatMessageModel reach the caller's list; the no-argument form leaves both ints 0 and the
 * list null.
 */
package dotis.ir.IGT.chat.viewModel;

import dotis.ir.IGT.chat.model.ChatMessageModel;

import java.util.ArrayList;

public class SendMessageViewModel {

    private int MessageId;
    private ArrayList<ChatMessageModel> ChatMessageModel;
    private int ArrayPos;

    public SendMessageViewModel(int MessageId, int ArrayPos, ArrayList<ChatMessageModel> ChatMessageModel) {
        this.MessageId = MessageId;
        this.ArrayPos = ArrayPos;
        this.ChatMessageModel = ChatMessageModel;

    }

    public SendMessageViewModel() {

    }

    public int getArrayPos() {
        return ArrayPos;
    }

    public ArrayList<ChatMessageModel> getChatMessageModel() {
        return ChatMessageModel;
    }

    public int getMessageId() {
        return MessageId;
    }

    public void setArrayPos(int arrayPos) {
        ArrayPos = arrayPos;
    }

    public void setChatMessageModel(ArrayList<ChatMessageModel> chatMessageModel) {
        ChatMessageModel = chatMessageModel;
    }

    public void setMessageId(int messageId) {
        MessageId = messageId;
    }
}
