/*
 * Runs a single chat screen. It loads stored messages from ChatMessageController into a
 * RecyclerView, sends text, images and files, and handles reply, edit, copy, share and delete
 * through a per-row options dialog. An outgoing message is first stored locally by SetData and
 * then posted by sendMsgToServer, whose callbacks write the server id (or -1) back to the store
 * and to messageList; attachments go through uploadProcess. Incoming changes arrive through the
 * controller's LiveData, observed in OnchangeList, which merges them, rebuilds the adapter and
 * calls ReadMsg. The reply/edit flags, replyMessage, forwardReplySrvMsgId and
 * optionDlg_ClickPosititon are shared state that the dialog and send paths set and read in
 * sequence.
 */
package dotis.ir.IGT.chat.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.core.ImagePickerImpl;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.chat.adapter.MessageeListAdapter;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.chat.helper.DownloadFile;
import dotis.ir.IGT.chat.helper.FileUtil;
import dotis.ir.IGT.chat.helper.OnUploadedCallback;
import dotis.ir.IGT.chat.helper.ReplyHelper;
import dotis.ir.IGT.chat.helper.UploadFile;
import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.model.DownloadUploadController;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.chat.view.Dialog.AttachDialog;
import dotis.ir.IGT.chat.view.Dialog.CustomDlgChatItemClick;
import dotis.ir.IGT.chat.viewModel.ChatMessageSetDataViewModel;
import dotis.ir.IGT.chat.viewModel.ForwardMessageViewModel;
import dotis.ir.IGT.chat.viewModel.SendMessageViewModel;
import dotis.ir.IGT.chat.viewModel.UserViewModel;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.helper.services.NewMessageService;
import dotis.ir.IGT.model.ProfileModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.NetworkStateReceiver;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.view.gallery.FeedContextMenuManager;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener,
        CustomDlgSimple.CLickerInterFace,
        AttachDialog.OnClick, ImagePickerCallback, FilePickerCallback, MessageeListAdapter.CLickerInterFace,
        CustomDlgChatItemClick.CLickerInterFace, OnUploadedCallback, NetworkStateReceiver.NetworkStateReceiverListener {


    /**
     * Library pickers. The two image pickers get this activity as callback when a pick starts, and
     * onActivityResult recreates them if they are null before submitting the result.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * Replaced by a new instance on every getFilePicker call; onActivityResult submits file
     * results to whichever instance this field holds at that moment.
     */
    private FilePicker filePicker;
    /**
     * Attach menu opened by the attach icon; the index the user picks comes back through
     * clickItem.
     */
    private AttachDialog attachDialog;
    /**
     * This activity itself, set in Init; anonymous callbacks use it both as a Context and, in
     * OnchangeList, as the adapter's click listener.
     */
    private ChatActivity context;
    private Vibrator vibrator;
    /**
     * Reused as a blocking progress indicator: delete and edit open it with subtitle and buttons
     * hidden and destroy it in both the success and error paths. Share also passes it to
     * FileUtil.shareImageUrl.
     */
    private CustomDlgSimple dialog;
    /**
     * Options dialog opened by itemClick; the chosen option comes back in onDlItemChatClick and
     * the dialog is destroyed there.
     */
    private CustomDlgChatItemClick dialogItemChatClick;
    /**
     * isReply makes the next SetData call attach replyMessage and is consumed there; isEdit makes
     * the send button call EditMsg instead of SendMsg. The clear-reply button resets both.
     */
    private boolean isReply, isEdit;
    /**
     * forwardReplySrvMsgId is 0 by default and -1 after a successful send or once a plain message
     * is sent. Otherwise it holds the server id of the message being replied to.
     */
    private int optionDlg_ClickPosititon, forwardReplySrvMsgId;
    /**
     * Output path returned by the camera picker's pickImage; onActivityResult passes it to
     * reinitialize before submitting a camera result.
     */
    private String pickerPath;
    /**
     * Last attachment built by onFilesChosen or onImagesChosen; each chosen item overwrites the
     * previous one.
     */
    private ChatAttachModel ChatAttach;
    private AsyncTask<String, Integer, String> UploadTask = null;
    /**
     * Static, so it can be read without an instance; true between onStart and onStop.
     */
    public static boolean isChatActive;
    private ImageView img_Clear_reply, img_reply, img_attach, img_back, img_setting, img_send;
    /**
     * Sender placed in every outgoing ChatMessageModel. Init builds it only when checkLogin
     * returns false and the session holds at least one user record, so otherwise it stays null.
     */
    private UserViewModel user;
    private ChatMessageController chatMessageController;
    private Login_Session session;
    /**
     * userId and custId are copied as strings from the first session user record in Init and
     * inserted into every request URL; custId is also parsed as an int in onCreate, onResume and
     * ReadMsg's success path.
     */
    private String TAG = ChatActivity.class.toString(), userId, custId;
    private TextView txt_reply_UserName, txt_reply_fileName, txt_title, txt_internet;
    private EditText edt_chatbox;
    private RecyclerView mMessageRecycler;
    private MessageeListAdapter mMessageAdapter;
    /**
     * The adapter's backing list. SetData and OnchangeList can replace it with a different list
     * object, and each replacement is followed by building a new adapter over it.
     */
    private ArrayList<ChatMessageModel> messageList;
    private LinearLayout layout_reply;
    private LinearLayoutManager mLinearLayoutManager;
    private FloatingActionButton fb_goBottom;
    private ReplyHelper replyHelper;
    /**
     * Reply target built by ReplyMode; SetData passes it into the new message only while isReply
     * is set, and the plain-send branch and a successful post reset it to null.
     */
    private ForwardMessageViewModel replyMessage;
    private Util utils;
    private Parcelable recyclerViewState;
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Deletes the row at optionDlg_ClickPosititon: the request URL uses its server id, while the
     * local removal on success uses its local chatMessageId. The progress dialog is shown first
     * and closed when either callback runs. On an error code above zero the server message is
     * shown and the row stays.
     */
    private void DeletMsg() {
        dialog.onCreateDialog();
        dialog.HideSubtitle();
        dialog.HideBtn();
        String myUrl = Constant.URL + "ChatApi/ChatMessagesDel?_userId=" + userId + "&_chatMessageId="
                + messageList.get(optionDlg_ClickPosititon).getServerChatMessageId();

        Log.d(TAG, "DeletMsg: " + myUrl);
        MyVolleyRequest strRequest = new MyVolleyRequest(context, myUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.destroy();
                        Log.d(TAG, "onResponse:ReadMsg " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                            //Parse success
                            if (myResponse.getMeta().getErrorCode() <= 0) {
                                // An error code of zero or less counts as success; the data object
                                // must then carry a Msg string, which is shown in the snackbar
                                // after the row is gone.
                                JSONObject jsonData = (JSONObject) myResponse.getData();
                                // The store is updated before the in-memory list so both lose the
                                // same message; the index is read again here, when the response
                                // arrives.
                                chatMessageController.removeChatRow(context, messageList.get(optionDlg_ClickPosititon).getChatMessageId());
                                messageList.remove(optionDlg_ClickPosititon);
                                // notifyItemRemoved is followed by a full refresh, so every row
                                // rebinds after the removal.
                                mMessageAdapter.notifyItemRemoved(optionDlg_ClickPosititon);
                                mMessageAdapter.notifyDataSetChanged();
                                Util.showToastMsg(context, mMessageRecycler, jsonData.getString("Msg"), R.color.bgSnkBar);
                            } else {
                                Util.showToastMsg(context, mMessageRecycler, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                            }
                        } catch (JSONException e) {
                            // A malformed success body leaves the dialog closed and nothing else
                            // changed, because the exception is only printed.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the progress dialog; the message stays both
                        // in the list and in the store.
                        dialog.destroy();
                    }
                });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(strRequest);

    }

    /**
     * Shows the banner for the row at Position and sets isEdit, so the next send goes to EditMsg.
     * Unlike ReplyMode it builds no replyMessage and sets no reply id; for attachment types it
     * only makes img_reply visible without loading a preview, and for other types it shows the
     * row's text.
     */
    private void EditMode(int Position) {
        if (messageList != null) {
            Log.d(TAG, "EditMode:getText " + messageList.get(Position).getText());
            isEdit = true;
            layout_reply.setVisibility(View.VISIBLE);
            txt_reply_UserName.setText(messageList.get(Position).getSender().getName());
            if (replyHelper.CheckType(messageList.get(Position).getType())) {
                img_reply.setVisibility(View.VISIBLE);
            } else {
                img_reply.setVisibility(View.GONE);
                txt_reply_fileName.setText(messageList.get(Position).getText());
            }

        }
    }

    /**
     * Sends the current text of edt_chatbox as the new text of the row at
     * optionDlg_ClickPosititon. The success callback reads the text box again, so the store and
     * the row receive what the box holds when the response arrives; the box is cleared afterwards.
     */
    private void EditMsg() {
        dialog.onCreateDialog();
        dialog.HideSubtitle();
        dialog.HideBtn();
        // The text is URL-encoded so spaces and symbols survive the query string; for example "a
        // b&c" is sent as "a+b%26c".
        String myUrl = Constant.URL + "ChatApi/ChatMessagesEdit?_userId=" + userId + "&_chatMessageId="
                + messageList.get(optionDlg_ClickPosititon).getServerChatMessageId() + "&_txt="
                + URLEncoder.encode(edt_chatbox.getText().toString());

        Log.d(TAG, "EditMsg: " + myUrl);
        MyVolleyRequest strRequest = new MyVolleyRequest(context, myUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.destroy();
                        Log.d(TAG, "onResponse:EditMsg " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                            //Parse success
                            if (myResponse.getMeta().getErrorCode() <= 0) {
                                JSONObject jsonData = (JSONObject) myResponse.getData();
                                // The store is updated first, then the in-memory row, so both hold
                                // the new text before the row is redrawn.
                                chatMessageController.UpdateMsg(messageList.get(optionDlg_ClickPosititon).getChatMessageId(), edt_chatbox.getText().toString());
                                messageList.get(optionDlg_ClickPosititon).setText(edt_chatbox.getText().toString());
                                mMessageAdapter.notifyItemChanged(optionDlg_ClickPosititon);
                                mMessageAdapter.notifyDataSetChanged();
                                edt_chatbox.setText("");
                                // On success the banner is hidden and the keyboard closed; on an
                                // error code above zero both stay as they are, with isEdit already
                                // cleared by onClick.
                                layout_reply.setVisibility(View.GONE);
                                utils.hideKeyboard(context);
                                Util.showToastMsg(context, mMessageRecycler, jsonData.getString("Msg"), R.color.bgSnkBar);
                            } else {
                                Util.showToastMsg(context, mMessageRecycler, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.destroy();
                    }
                });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(strRequest);
    }

    /**
     * Builds the shared objects, each created only when null, then reads the session and builds
     * views and listeners. The order matters: context must be set before the controller, dialogs,
     * pickers and InitViews use it, and InitViews must find the views before InitClick attaches
     * listeners to them.
     */
    private void Init() {
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // The receiver reports connectivity changes to networkAvailable and networkUnavailable,
        // which toggle the no-internet banner. It is unregistered in onDestroy.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //vibrator
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        context = this;
        if (chatMessageController == null)
            chatMessageController = new ChatMessageController(context);

        // The attach dialog's choices come back to clickItem; tapping outside it closes it.
        attachDialog = new AttachDialog(context, this, 3);
        attachDialog.setCanceledOnTouchOutside(true);

        if (session == null)
            session = new Login_Session(context);
        if (replyHelper == null)
            replyHelper = new ReplyHelper();

        if (messageList == null)
            messageList = new ArrayList<>();


        //get user data
        if (!session.checkLogin() && session.getUserData().size() > 0) {
            String userName = session.getUserData().get(0).getFullName();
            userId = session.getUserData().get(0).getUserId();
            custId = session.getUserData().get(0).getCustId();
            user = new UserViewModel(Integer.parseInt(userId),
                    Integer.parseInt(custId),
                    userName,
                    session.getUserData().get(0).getImageUrl());
        }


        if (utils == null)
            utils = new Util(context);

        if (dialog == null)
            dialog = new CustomDlgSimple(context, this);
        if (dialogItemChatClick == null) {
            dialogItemChatClick = new CustomDlgChatItemClick(context, this);
        }
        // The options dialog can be dismissed by the user; a cancel comes back through
        // onDlItemChatClick_cancel.
        dialogItemChatClick.Cancable(true);

        MyVolleySingleton.getInstance(context).getRequestQueue();

        InitViews();
        InitClick();
        // The title is the app name; the avatar is loaded only under the same session condition
        // that set userId and custId.
        txt_title.setText(context.getResources().getString(R.string.app_name));
        if (!session.checkLogin() && session.getUserData().size() > 0) {
            Util.setImageAvatar(context, img_setting, session.getUserData().get(0).getImageUrl());

        }

    }

    /**
     * Wires the send-icon state, swipe-to-reply, the scroll-to-bottom button and the click
     * listeners. It needs the views InitViews found, and messageList and replyHelper, which the
     * swipe callback reads on every gesture.
     */
    private void InitClick() {
        edt_chatbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows as disabled for an empty box or one holding only line breaks:
                // "\n\n" matches [\n\r]+ and disables it, while a single space does not. Whether a
                // send happens is decided separately by Util.isValidString in onClick.
                if (edt_chatbox.getText().toString().isEmpty() || edt_chatbox.getText().toString().matches("[\\n\\r]+")) {
                    img_send.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sent_disable));
                } else {
                    img_send.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sent));
                }
            }
        });


        // Swipe is used only to start a reply: onMove returns false, the drag flags are 0, and
        // getMovementFlags picks at most one swipe direction per row.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                final int position = viewHolder.getAdapterPosition();
                final int dragFlags = 0;
                // Rows with server id 0 or -1 get no swipe; any other id lets MessageType choose
                // RIGHT or LEFT from the row's type. For example, server id 57 with MessageType
                // true gives RIGHT, while server id -1 gives 0, so that row cannot be swiped.
                final int swipeFlags = messageList.get(position).getServerChatMessageId() != 0 && messageList.get(position).getServerChatMessageId() != -1 ? replyHelper.MessageType(messageList.get(position).getType()) ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT : 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // A row whose server id is 0 also returns no swipe directions here.
                if (messageList.get(position).getServerChatMessageId() == 0) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();
                Log.d(TAG, "ReplyMode:position " + position);
                // Nothing is removed from messageList; the full refresh rebinds every row so the
                // swiped row is drawn again, and its index is then handed to ReplyMode.
                mMessageAdapter.notifyDataSetChanged();
                ReplyMode(position);
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mMessageRecycler);

        fb_goBottom.hide();
        mMessageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();

                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // The end counts as reached when the last visible index plus two is at least the
                // item count. With 20 items, last visible 17 gives 19 >= 20, false, so the button
                // may show; last visible 18 gives 20 >= 20, which hides it.
                boolean endHasBeenReached = (lastVisible + 2) >= totalItemCount;

                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // Away from the end, scrolling with dy > 0 shows the button and dy < 0 hides it;
                // each call is guarded by isShown, so neither call repeats while the button
                // already has that state.
                if (!endHasBeenReached) {
                    if (dy > 0 && !fb_goBottom.isShown()) {
                        fb_goBottom.show();
                    } else if (dy < 0 && fb_goBottom.isShown()) {
                        fb_goBottom.hide();
                    }
                } else {
                    fb_goBottom.hide();
                }
            }
        });
        // All six controls share onClick, which switches on the view id.
        fb_goBottom.setOnClickListener(this);
        img_setting.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_attach.setOnClickListener(this);
        img_send.setOnClickListener(this);
        img_Clear_reply.setOnClickListener(this);

    }


    /**
     * Finds the views, sets up the RecyclerView and the pickers, and loads the stored messages
     * into a new adapter, then scrolls down. It reads context and chatMessageController, so Init
     * must have set them first.
     */
    private void InitViews() {
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        txt_title = findViewById(R.id.txt_title);
        txt_internet = findViewById(R.id.txt_internet);
        img_back = findViewById(R.id.img_back);
        img_setting = findViewById(R.id.img_setting);
        layout_reply = findViewById(R.id.layout_reply);
        img_reply = findViewById(R.id.img_reply);
        txt_reply_fileName = findViewById(R.id.txt_sub_reply_name);
        txt_reply_UserName = findViewById(R.id.txt_reply_title);
        img_Clear_reply = findViewById(R.id.img_clear_reply);
        fb_goBottom = findViewById(R.id.fb_goBottom);
//set reyclerView
        mMessageRecycler = (RecyclerView) findViewById(R.id.reyclerview_message_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);

        mMessageRecycler.setLayoutManager(mLinearLayoutManager);
        mMessageRecycler.setItemAnimator(new DefaultItemAnimator());

        edt_chatbox = findViewById(R.id.edt_chatbox);
        img_send = findViewById(R.id.img_send);
        img_attach = findViewById(R.id.img_attach);

        // picker
        imagePicker = new ImagePicker(context);
        cameraPicker = new CameraImagePicker(this);
        filePicker = getFilePicker();

        //Get message from Database
        messageList = chatMessageController.getMessageLis(false);
        // The adapter takes this activity as its click listener, so row taps, file actions, reply
        // taps and retries all come back to methods of this class.
        mMessageAdapter = new MessageeListAdapter(this, messageList, this);
        mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
        mMessageRecycler.setAdapter(mMessageAdapter);
        scrollToBottom();

    }


    /**
     * Observes the controller's LiveData and merges each batch into messageList. Items with
     * isMessageBox true are skipped. An item whose local chatMessageId matches a row copies its
     * server id onto that row; if a row compared before the match has a different read customer
     * id, the whole list is reloaded from the store instead. Items with no match and no reload are
     * appended. A non-empty batch then rebuilds the adapter, scrolls down and calls ReadMsg.
     */
    private void OnchangeList() {
        final Observer<ArrayList<ChatMessageModel>> messageObserver = new Observer<ArrayList<ChatMessageModel>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<ChatMessageModel> messages) {
                if (messages.size() > 0) {
                    for (int i = 0; i < messages.size(); i++) {
                        if (!messages.get(i).isMessageBox()) {

                            boolean exist_item = false;
                            // The inner scan stops at the first row that matched or triggered a
                            // reload. With local rows [5, 6] and incoming item 6 whose read
                            // customer id equals row 5's, row 5 does nothing and row 6 receives
                            // the server id. Had row 5's read customer id differed, the list would
                            // be reloaded at j = 0 and item 6 would not be appended.
                            for (int j = 0; j < messageList.size(); j++) {
                                if (messageList.get(j).getChatMessageId() == messages.get(i).getChatMessageId()) {
                                    messageList.get(j).setServerChatMessageId(messages.get(i).getServerChatMessageId());
                                    exist_item = true;
                                }
                                if (messageList.get(j).getReadCustomerId() != messages.get(i).getReadCustomerId()) {
                                    // After a reload the scan stops, and later items in the same
                                    // batch are compared against the reloaded list.
                                    chatMessageController = new ChatMessageController(context);
                                    messageList = chatMessageController.getMessageLis(false);
                                    exist_item = true;
                                }
                                if (exist_item)
                                    break;
                            }

                            if (!exist_item) {
                                messageList.add(messages.get(i));
                            }


                        }
                    }
                    // A new adapter and layout manager are installed because messageList may now
                    // be a different object from the one the old adapter holds.
                    mMessageAdapter = new MessageeListAdapter(context, messageList, context);
                    mMessageRecycler.setLayoutManager(new LinearLayoutManager(context));
                    mMessageRecycler.setAdapter(mMessageAdapter);
                    scrollToBottom();
                    ReadMsg();
                }
                // Clears the batch list after handling, which empties the very object the LiveData
                // holds.
                messages.clear();
            }
        };
        // Observe the LiveData, passing in this activity as the LifecycleOwner and the observer.
        ChatMessageController.getMessageData().observe(context, messageObserver);
    }


    /**
     * Calls the ReadMsg endpoint for custId with chat message id 0. Only when the error code is
     * zero or less and the data's done field equals "true" does it call updateUnread for the same
     * customer; parse errors, error codes above zero and network failures change nothing.
     */
    private void ReadMsg() {

        String myUrl = Constant.URL + "ChatApi/ReadMsg?_custId=" + custId + "&_chatMessageId=0";

        Log.d(TAG, "ReadMsg: " + myUrl);
        MyVolleyRequest strRequest = new MyVolleyRequest(context, myUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:ReadMsg " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                            //Parse success
                            if (myResponse.getMeta().getErrorCode() <= 0) {
                                JSONObject jsonData = (JSONObject) myResponse.getData();
                                if (jsonData.getString("done").equals("true")) {
                                    chatMessageController.updateUnread(Integer.parseInt(custId));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(strRequest);

    }

    /**
     * Puts the input into reply mode for the row at Position: sets isReply, shows the banner with
     * the sender's name, and fills replyMessage and forwardReplySrvMsgId, which the next SetData
     * and sendMsgToServer read. Attachment types carry the file name and a preview image; other
     * types carry only the text.
     */
    private void ReplyMode(int Position) {
        Log.d(TAG, "ReplyMode:pos " + Position);
        if (messageList != null) {
            Log.d(TAG, "ReplyMode:getText " + messageList.get(Position).getText());
            isReply = true;
            layout_reply.setVisibility(View.VISIBLE);
            txt_reply_UserName.setText(messageList.get(Position).getSender().getName());
            if (replyHelper.CheckType(messageList.get(Position).getType())) {
                // This six-argument form also records the server id and the attachment's file
                // name; it calls getChatAttach(), so attachment types are expected to carry an
                // attachment.
                replyMessage = new ForwardMessageViewModel(
                        messageList.get(Position).getChatMessageId(),          //replyMessageId
                        messageList.get(Position).getServerChatMessageId(),         //replyServerChatMessageId
                        messageList.get(Position).getSender().getUserId(),         //userId
                        messageList.get(Position).getSender().getName(),
                        messageList.get(Position).getText(),
                        messageList.get(Position).getChatAttach().getFileName());
                forwardReplySrvMsgId = messageList.get(Position).getServerChatMessageId();

                img_reply.setVisibility(View.VISIBLE);
                // The preview source is chosen in order: the local file path if non-empty, else
                // the server URL if non-empty, else the app logo. Non-image attachments show the
                // attach icon. Glide gets the application context, so the load is not bound to
                // this activity's lifecycle.
                if (ReplyHelper.CheckTypeImageFile(messageList.get(Position).getType())) {
                    if (!messageList.get(Position).getChatAttach().getFilePath().equals("")) {
                        //path exist
                        Glide.with(context.getApplicationContext())
                                .load(new File(messageList.get(Position)
                                        .getChatAttach().getFilePath()))
                                .into(img_reply);
                    } else if (messageList.get(Position).getChatAttach().getFilePath().equals("") && !messageList.get(Position).getChatAttach().getFileFullUrl().equals("")) {
                        //use full path Server for Download this
                        Glide.with(context.getApplicationContext())
                                .load(messageList.get(Position).getChatAttach().getFileFullUrl())
                                .into(img_reply);

                    } else {

                        img_reply.setImageDrawable(context.getResources().getDrawable(R.drawable.logo));
                    }

                } else {
                    img_reply.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach));
                }

                // A null or empty file name shows the noName string in the banner.
                if (messageList.get(Position).getChatAttach().getFileName() == null ||
                        messageList.get(Position).getChatAttach().getFileName().equals("")) {
                    txt_reply_fileName.setText(context.getResources().getString(R.string.noName));
                } else {
                    txt_reply_fileName.setText(messageList.get(Position).getChatAttach().getFileName());
                }

            } else {
                replyMessage = new ForwardMessageViewModel(
                        messageList.get(Position).getChatMessageId(),          //replyMessageId
                        messageList.get(Position).getSender().getUserId(),         //userId
                        messageList.get(Position).getSender().getName(),
                        messageList.get(Position).getText());
                forwardReplySrvMsgId = messageList.get(Position).getServerChatMessageId();

                img_reply.setVisibility(View.GONE);
                txt_reply_fileName.setText(messageList.get(Position).getText());
            }

        }
    }

    /**
     * Stores the text message locally through SetData, then posts it, passing SetData's array
     * position and local id so that the response updates the right row. Txt is read by onClick
     * before SetData clears the box.
     */
    private void SendMsg(String Txt) {
        ChatMessageSetDataViewModel messageData = SetData(ChatConstant.VIEW_TYPE_MESSAGE_SENT, null);
        int MsgId = messageData.getMessageId();
        int pos = messageData.getArrayPos();
        sendMsgToServer(Txt, pos, MsgId);

    }

    /**
     * Builds a local message of the given type from the text box and the optional attachment,
     * saves it through chatMessageController.SendMessage, and adopts the list the controller
     * returns. It then rebuilds the adapter, clears the box and hides the banner, and starts the
     * upload for file and image types. Returns the new local id and array position.
     */
    private ChatMessageSetDataViewModel SetData(int type, ChatAttachModel attach) {
        SendMessageViewModel model;
        if (isReply) {
            // The reply flag is consumed here, so only the first message after ReplyMode carries
            // replyMessage.
            isReply = false;
            model = chatMessageController.SendMessage(new ChatMessageModel(
                            0,                                  //chatMessageId
                            0,                                  //readCustomerId
                            0,                                  //serverChatMessageId
                            replyMessage, //forwardChatMessage:optional,type:ForwardMessageViewModel
                            type,                                   //Type
                            edt_chatbox.getText().toString(),   //Text
                            attach,                             //ChatAttach:optional,type:ChatAttachModel
                            user,                               //User:optional,type:UserViewModel
                            "",                        //serverRegDate
                            "",                        //serverRegTime
                            0,                          //isMessageBox
                            ""                    //title
                    ),
                    messageList);
        } else {
            replyMessage = null;
            forwardReplySrvMsgId = -1;
            model = chatMessageController.SendMessage(new ChatMessageModel(
                            0,                                  //chatMessageId
                            0,                                  //readCustomerId
                            0,                                  //serverChatMessageId
                            null, //forwardChatMessage:optional,type:ForwardMessageViewModel
                            type,                                   //Type
                            edt_chatbox.getText().toString(),   //Text
                            attach,                             //ChatAttach:optional,type:ChatAttachModel
                            user,                               //User:optional,type:UserViewModel
                            "",                        //serverRegDate
                            "",                        //serverRegTime
                            0,                           //isMessageBox
                            ""                    //title
                    ),
                    messageList);
        }
        // The controller's returned list becomes messageList from here on; the adapter is rebuilt
        // over it.
        messageList = model.getChatMessageModel();

        ChatMessageSetDataViewModel result = new ChatMessageSetDataViewModel(model.getMessageId(), model.getArrayPos());
        mMessageAdapter = new MessageeListAdapter(context, messageList, this);
        mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
        mMessageRecycler.setAdapter(mMessageAdapter);
        scrollToBottom();
        edt_chatbox.setText("");
        layout_reply.setVisibility(View.GONE);
        // File and image messages start uploading at the last adapter row, index itemCount - 1;
        // with 12 rows that is row 11.
        if (type == ChatConstant.VIEW_TYPE_MESSAGE_SENT_File || type == ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image) {
            uploadProcess(mMessageAdapter.getItemCount() - 1);
            mMessageAdapter.notifyDataSetChanged();
        }
        return result;


    }

    /**
     * Cancels with interruption unless the task is null or already cancelled; a second call on the
     * same task does nothing because isCancelled is then true.
     */
    public static void clearAsyncTask(AsyncTask<?, ?, ?> task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }


    /**
     * Builds a new picker on every call, stores it in the field and returns it, so each pick and
     * the later submit in onActivityResult use the same instance.
     */
    private FilePicker getFilePicker() {
        filePicker = new FilePicker(this);
        filePicker.setFilePickerCallback(this);
        filePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        return filePicker;
    }

    private void pickFilesSingle() {
        filePicker = getFilePicker();
        filePicker.pickFile();
    }

    /**
     * Does nothing for an empty adapter; otherwise scrolls to the highest index, e.g. index 29 for
     * 30 messages.
     */
    private void scrollToBottom() {
        if (mMessageAdapter.getItemCount() > 0) {
            int lastVisibleItem = mMessageAdapter.getItemCount() - 1;
            mLinearLayoutManager.scrollToPositionWithOffset(lastVisibleItem, 0);
            mMessageRecycler.scrollToPosition(mMessageAdapter.getItemCount() - 1);
            Log.d(TAG, "onLayoutChange: scrollToBottom");

        }

    }

    /**
     * Posts a text message and writes the outcome to both the store (for local id Msgid) and row
     * pos: the parsed server id on success, -1 on a JSON error or a network error. A -1 row cannot
     * be swiped, and RetryClick resends it with the same pos and id.
     */
    private void sendMsgToServer(String TxtMsg, int pos, int Msgid) {

        String myUrl = Constant.URL + "ChatApi/ChatMessagesSave"
                + "?_userId=" + userId
                + "&_txt=" + URLEncoder.encode(TxtMsg)
                + "&_forwardChatMessageId=" + ((forwardReplySrvMsgId == 0 && messageList.get(pos).getServerChatMessageId() <= 0) ? -1 : forwardReplySrvMsgId);
        Log.d(TAG, "onResponse: " + myUrl);
        MyVolleyRequest strRequest = new MyVolleyRequest(context, myUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                            // ParsServerMsgId reads the id from the data's string form;
                            // UpdateServerMsgId stores it for Msgid and returns the value then
                            // copied to the row.
                            int srvMsgId = chatMessageController.ParsServerMsgId(myResponse.getData().toString());
                            srvMsgId = chatMessageController.UpdateServerMsgId(Msgid, srvMsgId);
                            // pos is the index captured when the request was built; the row is
                            // looked up by it when the response arrives.
                            messageList.get(pos).setServerChatMessageId(srvMsgId);

                            mMessageAdapter.notifyDataSetChanged();

                            replyMessage = null;
                            // The reply state is cleared on success. After a failure the same reply
                            // target stays set for a retry, until a plain message is sent.
                            forwardReplySrvMsgId = -1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is recorded as -1 in the store and the row, the same
                            // as a network error, but without a snackbar.
                            chatMessageController.UpdateServerMsgId(Msgid, -1);
                            messageList.get(pos).setServerChatMessageId(-1);
                            mMessageAdapter.notifyDataSetChanged();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        chatMessageController.UpdateServerMsgId(Msgid, -1);
                        messageList.get(pos).setServerChatMessageId(-1);
                        mMessageAdapter.notifyDataSetChanged();

                        Util.showToastMsg(context, mMessageRecycler, "" + context.getString(R.string.connection_error), R.color.bgSnkBar);
                    }
                });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(strRequest);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to the views of
        // this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The simple dialog's confirm, cancel and sign-out callbacks do nothing here; the dialog is
     * only shown and destroyed around requests.
     */
    @Override
    public void SimpleDLClick_confirm() {

    }

    @Override
    public void SimpleDLClick_cancel() {

    }

    @Override
    public void SimpleDLClick_Sign_out() {

    }

    /**
     * Maps the attach menu's index: 0 opens the camera, 1 a multi-image gallery pick, 2 a single
     * file pick; any other index is ignored.
     */
    @Override
    public void clickItem(int pos) {
        switch (pos) {
            case 0:
                takePicture();
                break;
            case 1:
                pickImageMultiple();
                break;
            case 2:
                pickFilesSingle();
                break;

        }
    }

    /**
     * Opens the options dialog filled for the row's type, with its OK and sign-out buttons hidden,
     * and stores pos for the option handlers in onDlItemChatClick. Nothing happens while
     * messageList is null.
     */
    @Override
    public void itemClick(int type, int pos) {

        if (messageList != null) {
            dialogItemChatClick.onCreateDialog();
            //setData
            dialogItemChatClick.SetDataList(type);
            dialogItemChatClick.HideBtn_dialog_ok();
            dialogItemChatClick.HideBtn_SignOut();

            //set Position of item
            optionDlg_ClickPosititon = pos;
        }
    }

    /**
     * Hides the no-internet banner that networkUnavailable shows.
     */
    @Override
    public void networkAvailable() {
        txt_internet.setVisibility(View.GONE);
    }

    @Override
    public void networkUnavailable() {
        txt_internet.setVisibility(View.VISIBLE);
        txt_internet.setText(context.getResources().getString(R.string.nointernet));


    }


    /**
     * Runs the chosen option against the row at optionDlg_ClickPosititon, then destroys the
     * options dialog for every option, including ids that match no case.
     */
    @Override
    public void onDlItemChatClick(int optionId, String title) {
        switch (optionId) {
            case ChatConstant.Select_Option_Reply:
                //Reply
                ReplyMode(optionDlg_ClickPosititon);
                break;
            case ChatConstant.Select_Option_Copy:
                //copy to clipboard
                FileUtil.copyToClipboard(context, messageList.get(optionDlg_ClickPosititon).getText());

                break;
            case ChatConstant.Select_Option_Edit:
                //Edit
                EditMode(optionDlg_ClickPosititon);
                edt_chatbox.setText("" + messageList.get(optionDlg_ClickPosititon).getText());
                break;
            case ChatConstant.Select_Option_Share:
                // Share handles only image attachments: when checkFileExist does not report
                // FileExist, the server URL is shared (with the progress dialog passed along);
                // otherwise the local file is shared. Other attachment types do nothing.
                if (messageList.get(optionDlg_ClickPosititon).getChatAttach().getAttachType() == ChatConstant.CHAT_ATTACH_TYPE_Image) {
                    if (FileUtil.checkFileExist(messageList.get(optionDlg_ClickPosititon)) != ChatConstant.FileExist) {
                        FileUtil.shareImageUrl(context, messageList.get(optionDlg_ClickPosititon).getChatAttach().getFileFullUrl(), dialog);
                    } else {
                        FileUtil.shareImage_File(context, messageList.get(optionDlg_ClickPosititon).getChatAttach().getFilePath());
                    }
                }
                break;
            case ChatConstant.Select_Option_Delet:
                DeletMsg();
                break;
        }
        dialogItemChatClick.destroy();
    }

    @Override
    public void onDlItemChatClick_cancel() {
        dialogItemChatClick.destroy();
    }

    @Override
    public void onError(String s) {

    }

    /**
     * Builds an attachment from each chosen file, but each pass overwrites ChatAttach, so only the
     * last one is sent, as a file message, and only when it has a non-empty path. With three files
     * chosen, only the third becomes a message.
     */
    @Override
    public void onFilesChosen(List<ChosenFile> list) {
        for (ChosenFile file : list) {
            Log.d(TAG, "onFilesChosen: " + file.getSize());
            ChatAttach = new ChatAttachModel(
                    0,                               //chatAttachId,
                    0,                               //chatMessageId,
                    0,                               //serverChatAttachId,
                    ChatConstant.CHAT_ATTACH_TYPE_File, //attachType,
                    file.getOriginalPath(),     //filePath,
                    file.getDisplayName(),      //fileName,
                    file.getFileExtensionFromMimeTypeWithoutDot(),      //fileType,
                    file.getSize(),             //fileSize,
                    ""                    //fileUrl
            );

        }
        Log.d(TAG, "onFilesChosen==: " + ChatAttach.getFileSize());
        if (ChatAttach != null)
            if (ChatAttach.getFilePath() != null && !ChatAttach.getFilePath().isEmpty()) {
                SetData(ChatConstant.VIEW_TYPE_MESSAGE_SENT_File, ChatAttach);
            }
        Log.d(TAG, "onFilesChosen==22dddd: " + new File(ChatAttach.getFilePath()).getName());

    }

    /**
     * Unlike the file path, every chosen image becomes its own message because SetData runs inside
     * the loop; three images make three messages and three uploads. An empty list does nothing.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Log.d(TAG, "onImagesChosen: " + list.get(i).getDisplayName());
                ChatAttach = new ChatAttachModel(
                        0,                               //ChatAttachId
                        0,                               //ChatMessageId
                        0,                               //serverChatAttachId
                        ChatConstant.CHAT_ATTACH_TYPE_Image, //attachType
                        list.get(i).getOriginalPath(),      //FilePath
                        list.get(i).getDisplayName(),       //FileName
                        list.get(i).getFileExtensionFromMimeTypeWithoutDot(),       //FileType
                        list.get(i).getSize(),              //FileSize
                        ""                    //FileUrl
                );
                // Each image is sent as message type 30 with attachType 10, and only with a
                // non-empty path.
                if (ChatAttach != null) if (ChatAttach.getFilePath() != null && !ChatAttach.getFilePath().equals("")) {
                    SetData(ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image, ChatAttach);
                }
            }
        }
    }


    /**
     * Dispatches the six controls wired in InitClick by view id; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_goBottom:
                scrollToBottom();
                break;
            case R.id.img_setting:
                Intents.startActivityBundle(context, ProfileActivity.class, true, 0, "Chat");
                break;
            case R.id.img_attach:
                Log.d(TAG, "onClick: attach");
                attachDialog.show();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_send:
                // An invalid text, as judged by Util.isValidString, does not send: the button
                // shakes and the device vibrates for 100 ms instead.
                if (!Util.isValidString(edt_chatbox.getText().toString())) {
                    img_send.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
                    vibrator.vibrate(100);
                } else {
                    // isEdit is cleared before EditMsg runs, so the send after an edit is a normal
                    // one whether or not the edit succeeded.
                    if (isEdit) {
                        isEdit = false;
                        EditMsg();
                    } else {
                        SendMsg(edt_chatbox.getText().toString());
                    }
                }

                break;
            // Clearing the banner resets both modes but keeps replyMessage and
            // forwardReplySrvMsgId; SetData's plain branch resets them on the next send.
            case R.id.img_clear_reply:
                isReply = false;
                isEdit = false;
                layout_reply.setVisibility(View.GONE);
                break;

        }
    }


    /**
     * Restores the camera path before anything else so a camera result after recreation can still
     * be submitted. Init must come before ReadMsg, OnchangeList and updateUnread, which use the
     * context, controller and custId it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("pickerPath");
        }

        Init();
        ReadMsg();
        OnchangeList();
        chatMessageController.updateUnread(Integer.parseInt(custId));
    }


    @Override
    public void onResume() {
        // NewMessageService is stopped each time the chat comes to the front, and the unread state
        // for custId is cleared again.
        stopService(new Intent(context, NewMessageService.class));
        if (chatMessageController != null)
            chatMessageController.updateUnread(Integer.parseInt(custId));


        super.onResume();
    }

    /**
     * Marks the chat as active, then clears the launcher badge count and cancels every
     * notification this app has posted.
     */
    @Override
    public void onStart() {
        super.onStart();
        isChatActive = true;

        // remove count icon notification
        ShortcutBadger.removeCount(context);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The attach dialog is dismissed when the screen stops, and the active flag is cleared.
        if (attachDialog != null)
            if (attachDialog.isShowing()) {
                attachDialog.dismiss();
            }

        isChatActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera's output path is kept for a result that arrives after a recreation.
        outState.putString("pickerPath", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in Init; each Init registration is undone here.
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; only RESULT_OK reaches a picker.
        if (resultCode == RESULT_OK) {

            // Each request code is routed to its picker. A missing picker is recreated, and the
            // image pickers get this activity as callback (the camera picker also the saved path)
            // before the result is submitted, as one rebuilt with the activity has neither.
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                }
                imagePicker.setImagePickerCallback(this);
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                }
                cameraPicker.setImagePickerCallback(this);
                // The camera picker is rebuilt from pickerPath, which takePicture saved (and
                // onSaveInstanceState keeps across a recreation), so it can find the output file.
                cameraPicker.reinitialize(pickerPath);
                cameraPicker.submit(data);
            }
            // File results go to the current filePicker field, the instance getFilePicker built
            // for the last pick.
            if (requestCode == Picker.PICK_FILE) {
                filePicker.submit(data);
            }
        }
    }

    /**
     * Runs the default back handling first, then dismisses the attach dialog if it is showing,
     * cancels UploadTask when it is set, and applies the exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (attachDialog != null)
            if (attachDialog.isShowing()) {
                attachDialog.dismiss();
            }
        if (UploadTask != null) {
            UploadTask.cancel(true);

        }
        Util.ExitAnimation(context);
    }

    /**
     * Sets the debug flag, internal cache location, callback, metadata and thumbnails before
     * pickImage, which launches the camera and returns the path stored for onActivityResult.
     */
    public void takePicture() {
        cameraPicker.setDebugglable(true);
        cameraPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        pickerPath = cameraPicker.pickImage();

    }

    /**
     * Starts a gallery pick that allows several images; the result arrives in onImagesChosen
     * through onActivityResult.
     */
    public void pickImageMultiple() {
        imagePicker.setImagePickerCallback(this);
        imagePicker.allowMultiple();
        imagePicker.pickImage();
        imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        imagePicker.shouldGenerateThumbnails(true);

    }

    /**
     * The upload progress, failure and success callbacks only log here.
     */
    @Override
    public void onProgress(double progress) {
        Log.d(TAG, "progress: " + progress);
    }

    @Override
    public void onUploadFailed(Exception e) {
        Log.d(TAG, "onUploadFailed: " + e);

    }

    @Override
    public void onUploadSuccess(String response, Uri selectedFileUri, String type) {
        Log.d(TAG, "onUploadSuccess: " + response + "**" + type);
    }


    /**
     * Acts on the file state the adapter reports for a row: FileExist opens the local file,
     * FileShouldDownload starts a download, FileShouldUpload uploads again; any other state does
     * nothing.
     */
    @Override
    public void DownloadClick(int position, int State) {
        switch (State) {
            case ChatConstant.FileExist:
                //open
                File file = new File(messageList.get(position).getChatAttach().getFilePath());
                FileUtil.openFile(context, file);
                break;
            case ChatConstant.FileShouldDownload:
                //download again
                DownloadProcess(position);
                break;
            case ChatConstant.FileShouldUpload:
                //upload again
                uploadProcess(position);
                break;

        }

    }

    /**
     * With network available and a row that has an attachment, starts DownloadFile for that row,
     * flags the attachment's image as changed and refreshes; without network only a snackbar is
     * shown. THREAD_POOL_EXECUTOR lets several transfers run in parallel instead of waiting on
     * AsyncTask's serial executor.
     */
    public void DownloadProcess(int itemPos) {
        if (Util.isNetworkAvailable(context)) {
            if (messageList != null && messageList.size() > 0)
                if (messageList.get(itemPos).getChatAttach() != null) {
                    new DownloadFile(context, itemPos, messageList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    messageList.get(itemPos).getChatAttach().setImageChange(true);
                    mMessageAdapter.notifyDataSetChanged();
                }

        } else {
            Util.showToastMsg(context, mMessageRecycler, "" + context.getResources().getString(R.string.nointernet), R.color.bgSnkBar);
        }

    }

    /**
     * Redraws the row at the controller's position, followed by a full refresh of every row.
     */
    public void OnchangeDownload(DownloadUploadController controller) {
        mMessageAdapter.notifyItemChanged(controller.getPosition());
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Same refresh as OnchangeDownload, for upload changes.
     */
    public void OnchangeUpload(DownloadUploadController controller) {
        mMessageAdapter.notifyItemChanged(controller.getPosition());
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * With network available and a row that has an attachment, sets its state to QUEUED before
     * starting UploadFile on the thread pool, flags the image as changed and refreshes; without
     * network only a snackbar is shown and the state is left unchanged.
     */
    public void uploadProcess(int itemPos) {


        if (Util.isNetworkAvailable(context)) {
            if (messageList != null && messageList.size() > 0)
                if (messageList.get(itemPos).getChatAttach() != null) {
                    messageList.get(itemPos).getChatAttach().setDownloadState(ChatAttachModel.DownloadState.QUEUED);
                    new UploadFile(context, itemPos, messageList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Log.d(TAG, "ChangeFileImg: " + itemPos + "  ejra shod dobare ?! ");
                    messageList.get(itemPos).getChatAttach().setImageChange(true);
                    mMessageAdapter.notifyDataSetChanged();
                }
        } else {
            Util.showToastMsg(context, mMessageRecycler, "" + context.getResources().getString(R.string.nointernet), R.color.bgSnkBar);
        }

    }

    //ReplyClick
    @Override
    public void ReplyClick(int pos) {
        if (messageList != null) {
            mMessageRecycler.scrollToPosition(pos);
        }
    }

    /**
     * Only plain sent text messages are resent, reusing the row's text and local id through
     * sendMsgToServer; other chat types are ignored here.
     */
    @Override
    public void RetryClick(int pos, int ChatType) {
        if (ChatType == ChatConstant.VIEW_TYPE_MESSAGE_SENT)
            sendMsgToServer(messageList.get(pos).getText(), pos, messageList.get(pos).getChatMessageId());

    }

    /**
     * Hides the shared feed context menu; the view and position arguments are not used.
     */
    @Override
    public void onMoreClick(View v, int p) {
        FeedContextMenuManager.getInstance().hideContextMenu();

    }
}
