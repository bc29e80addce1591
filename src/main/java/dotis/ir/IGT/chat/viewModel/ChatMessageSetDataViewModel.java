/*
 * Pairs a message id with the index of that message in a list, so a caller can locate the entry to
 * update; both values are plain mutable ints.
 */
package dotis.ir.IGT.chat.viewModel;

public class ChatMessageSetDataViewModel {

     private int MessageId;
     private int ArrayPos;

     public ChatMessageSetDataViewModel(int MessageId, int ArrayPos) {

          this.MessageId = MessageId;
          this.ArrayPos = ArrayPos;
     }

     public int getArrayPos() {
          return ArrayPos;
     }

     public int getMessageId() {
          return MessageId;
     }

     public void setArrayPos(int arrayPos) {
          ArrayPos = arrayPos;
     }

     public void setMessageId(int messageId) {
          MessageId = messageId;
     }
}
