/*
 * Shows one inbox message, handed in through the intent's "list" extra, in a RecyclerView and
 * marks it as read. Init reads the extras and the login session, registers a connectivity
 * receiver, and builds the dialogs and views. onCreate then sends a read request to the server and
 * updates the local unread mark. Adapter, context-menu and dialog callbacks come back here with a
 * list position, to open or download attachments, copy text, or share and save images. While the
 * screen is visible it raises the static isInboxActive flag, clears the launcher badge and all
 * notifications, and stops NewMessageService on each resume.
 */
package dotis.ir.IGT.activity.inbox;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.chat.adapter.MessageeListAdapter;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.chat.helper.DownloadFile;
import dotis.ir.IGT.chat.helper.FileUtil;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.model.DownloadUploadController;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.chat.view.Dialog.CustomDlgChatItemClick;
import dotis.ir.IGT.chat.viewModel.UserViewModel;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.helper.services.NewMessageService;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.NetworkStateReceiver;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.view.gallery.FeedContextMenu;
import dotis.ir.IGT.view.gallery.FeedContextMenuManager;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailInboxActivity extends AppCompatActivity implements View.OnClickListener,
        CustomDlgSimple.CLickerInterFace, FeedContextMenu.OnFeedContextMenuItemClickListener,
        MessageeListAdapter.CLickerInterFace, CustomDlgChatItemClick.CLickerInterFace,
        NetworkStateReceiver.NetworkStateReceiverListener {
    //نمایش جزییات در اباکس
    public static boolean isInboxActive;
    /**
     * Holds this activity, so the anonymous Volley listeners and the helpers can use it. It is set
     * in Init before the controllers, session and dialogs that take it are built.
     */
    private DetailInboxActivity context;
    private Util utils;
    private ImageView img_back, img_setting;
    private TextView txt_title, txt_internet;
    private CustomDlgSimple dialog;
    private CustomDlgChatItemClick dialogItemChatClick;
    /**
     * The row index given to itemClick. onDlItemChatClick reads it later to pick the message it
     * acts on.
     */
    private int optionDlg_ClickPosititon;
    private RecyclerView mMessageRecycler;
    /**
     * Holds only the intent's message, which InitViews adds, so the adapter shows a single row at
     * index 0.
     */
    private ArrayList<ChatMessageModel> messageList;
    private MessageeListAdapter mMessageAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private String TAG = DetailInboxActivity.class.toString();
    private ChatMessageModel Message;
    private ChatMessageController chatMessageController;
    private Vibrator vibrator;
    private Login_Session session;
    private UserViewModel user;
    private String userId;
    /**
     * Stays null unless the session has a logged-in user entry. onCreate and onResume touch the
     * local unread mark only when it is set.
     */
    private String custId;
    /**
     * Set by onMoreClick. onBackPressed reads it to close the context menu instead of leaving, and
     * then clears it.
     */
    private boolean isContextMenuVisiable = false;
    private NetworkStateReceiver networkStateReceiver;

    private void Init() {
        // Message comes only from the "list" extra. InitViews, ReadMsg and the unread updates all
        // read it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ClickPosition = extras.getInt("id");
            Message = (ChatMessageModel) extras.getSerializable("list");
        }
        //when network is connected
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Connectivity changes drive networkAvailable and networkUnavailable, which show or hide
        // txt_internet. onDestroy unregisters it.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        context = this;

        if (chatMessageController == null) {
            chatMessageController = new ChatMessageController(context);
        }
        if (session == null) {
            session = new Login_Session(context);
        }
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        // Session data is read only when checkLogin() is false and a user entry exists. Otherwise
        // custId stays null, and onCreate and onResume leave the local unread mark as it is.
        if (!session.checkLogin() && session.getUserData().size() > 0) {
            String username = session.getUserData().get(0).getFullName();
            userId = session.getUserData().get(0).getUserId();
            custId = session.getUserData().get(0).getCustId();
            // Integer.parseInt throws NumberFormatException unless the stored userId and custId
            // are plain integers.
            user = new UserViewModel(Integer.parseInt(userId), Integer.parseInt(custId), username, session.getUserData().get(0).getImageUrl());
        }

        if (utils == null) {
            utils = new Util(context);
        }
        if (dialog == null) {
            dialog = new CustomDlgSimple(context, this);
        }
        if (dialogItemChatClick == null) {
            dialogItemChatClick = new CustomDlgChatItemClick(context, this);
        }
        dialogItemChatClick.Cancable(true);
        InitViews();
        InitClick();
        txt_title.setText(context.getResources().getString(R.string.app_name));
        // This is the same login check as above. The avatar is loaded into the settings icon only
        // when a session user exists.
        if (!session.checkLogin() && session.getUserData().size() > 0) {
            //cheking userdata null or not
            Util.setImageAvatar(context, img_setting, session.getUserData().get(0).getImageUrl());
        }

    }

    private void InitClick() {
        img_setting.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    private void InitViews() {
        txt_title = findViewById(R.id.txt_title);
        txt_internet = findViewById(R.id.txt_internet);
        img_back = findViewById(R.id.img_back);
        img_setting = findViewById(R.id.img_setting);
        mMessageRecycler = findViewById(R.id.reyclerview_inbox_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);
        mMessageRecycler.setLayoutManager(mLinearLayoutManager);
        mMessageRecycler.setItemAnimator(new DefaultItemAnimator());
        messageList.add(Message);
        ///binding data
        mMessageAdapter = new MessageeListAdapter(this, messageList, this);
        // Replaces the reversed manager configured above with a default vertical one. The reverse
        // and stack-from-end settings then no longer apply, and rows run top to bottom.
        mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
        mMessageRecycler.setAdapter(mMessageAdapter);
    }

    ///خواندن پیام و ارسال خواندن پیام برای سرور
    private void ReadMsg() {
        // Both ids go into the query string. A null custId is concatenated as the text "null".
        String URL = Constant.URL + "ChatApi/ReadMsg?_custId=" + custId + "&_chatMessageId=" + Message.getServerChatMessageId();
        Log.d(TAG, "ReadMsg: " + URL);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse:ReadMsg " + response);
                        try {
                            MyResponse result = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                            // An error code above zero is ignored. Only a successful reply whose
                            // data has "done" equal to "true" updates the local unread mark. A
                            // missing "done" key throws JSONException, which is caught and
                            // printed.
                            if (result.getMeta().getErrorCode() > 0) {

                            } else {
                                JSONObject jsonObject = (JSONObject) result.getData();
                                if (jsonObject.getString("done").equals("true")) {
                                    chatMessageController.updateInboxUnread(Message.getServerChatMessageId(), Integer.parseInt(custId));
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
        // The request is queued and the method returns at once. The listeners above run when the
        // reply or error arrives, and errors are dropped.
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    /// 0=open,1=download
    @Override
    public void DownloadClick(int position, int type) {
        // Only FileExist opens the stored file path, and only FileShouldDownload starts a
        // download. Any other type does nothing.
        switch (type) {
            case ChatConstant.FileExist://open
                File file = new File(messageList.get(position).getChatAttach().getFilePath());
                FileUtil.openFile(context, file);
                break;
            case ChatConstant.FileShouldDownload://download start
                DownloadProcess(position);
                break;
        }

    }

    public void DownloadProcess(int position) {
        if (Util.isNetworkAvailable(context)) {
            // Nothing happens when the list is empty or the row has no attachment.
            if (messageList != null && messageList.size() > 0 && messageList.get(position).getChatAttach() != null) {
                DownloadFile downloadFile = new DownloadFile(context, position, messageList);
                // The task runs on the shared thread pool rather than the serial executor, so this
                // download does not wait behind other AsyncTasks.
                downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Marks the attachment image as changed and redraws every row, so the row reflects
                // the started download right away.
                messageList.get(position).getChatAttach().setImageChange(true);
                mMessageAdapter.notifyDataSetChanged();
            }

        } else {
            Util.showToastMsg(context, mMessageRecycler, context.getResources().getString(R.string.nointernet), R.color.bgSnkBar);
        }
    }

    public void OnchangeDownload(DownloadUploadController downloadUploadController) {
        // Redraws the row at the position the controller carries, then the whole list.
        mMessageAdapter.notifyItemChanged(downloadUploadController.getPosition());
        mMessageAdapter.notifyDataSetChanged();

    }

    @Override
    public void ReplyClick(int position) {
        if (messageList != null) {
            mMessageRecycler.scrollToPosition(position);
        }

    }

    @Override
    public void RetryClick(int position, int type) {

    }


    @Override
    public void SimpleDLClick_Sign_out() {

    }

    @Override
    public void SimpleDLClick_confirm() {

    }

    @Override
    public void SimpleDLClick_cancel() {

    }

    /**
     * Read from the "id" extra in Init. It is 0 when that key is absent, because Bundle.getInt
     * defaults to 0.
     */
    private int ClickPosition;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void itemClick(int postion, int dlg_ClickPosititon) {

        if (messageList != null) {
            // The dialog is built and filled for this row, with its OK and sign-out buttons
            // hidden. The user's choice comes back through onDlItemChatClick or
            // onDlItemChatClick_cancel, and both of them destroy the dialog.
            dialogItemChatClick.onCreateDialog();
            dialogItemChatClick.SetDataList(postion);
            dialogItemChatClick.HideBtn_dialog_ok();
            dialogItemChatClick.HideBtn_SignOut();
            // onDlItemChatClick uses this stored index, not postion, to pick the message.
            optionDlg_ClickPosititon = dlg_ClickPosititon;
        }
    }

    @Override
    public void networkAvailable() {
        txt_internet.setVisibility(View.GONE);
    }

    @Override
    public void networkUnavailable() {
        txt_internet.setVisibility(View.VISIBLE);
        txt_internet.setText(context.getResources().getString(R.string.nointernet));
    }

    @Override
    public void onBackPressed() {
        // A back press while the context menu is open only hides the menu. The next press runs the
        // exit animation.
        if (isContextMenuVisiable) {
            isContextMenuVisiable = false;
            FeedContextMenuManager.getInstance().hideContextMenu();
        } else {
            Util.ExitAnimation(context);
        }
    }

    @Override
    public void onCancelClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_setting:
                Intents.startActivityBundle(context, ProfileActivity.class, true, 0, "Chat");
                break;
        }

    }


    @Override
    public void onCopyShareUrlClick(int position) {
        if (messageList.get(position).getChatAttach() != null) {
            FileUtil.copyToClipboard(context, messageList.get(position).getChatAttach().getFileFullUrl());
        }
        // The menu is hidden even when the row has no attachment and nothing is copied.
        FeedContextMenuManager.getInstance().hideContextMenu();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);
        Init();
        // ReadMsg only queues the server request. The local unread mark is updated right after,
        // without waiting for the reply, and a successful reply updates it again.
        ReadMsg();
        if (custId != null) {
            chatMessageController.updateInboxUnread(Message.getServerChatMessageId(), Integer.parseInt(custId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in Init, which happens once per instance.
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onDlItemChatClick(int type, String text) {
        // Copy copies the text. Share shares only image attachments: by URL unless
        // checkFileExist gives FileExist, otherwise from the local file path. The dialog is
        // destroyed for every type.
        switch (type) {
            case ChatConstant.Select_Option_Copy: {
                FileUtil.copyToClipboard(context, messageList.get(optionDlg_ClickPosititon).getText());
                break;
            }
            case ChatConstant.Select_Option_Share: {
                if (messageList.get(optionDlg_ClickPosititon).getChatAttach().getAttachType() == ChatConstant.CHAT_ATTACH_TYPE_Image) {
                    if (FileUtil.checkFileExist(messageList.get(optionDlg_ClickPosititon)) != ChatConstant.FileExist) {
                        FileUtil.shareImageUrl(context, messageList.get(optionDlg_ClickPosititon).getChatAttach().getFileFullUrl(), dialog);
                    } else {
                        FileUtil.shareImage_File(context, messageList.get(optionDlg_ClickPosititon).getChatAttach().getFilePath());
                    }
                }
                break;
            }
        }
        dialogItemChatClick.destroy();
    }

    @Override
    public void onDlItemChatClick_cancel() {
        dialogItemChatClick.destroy();
    }

    @Override
    public void onMoreClick(View v, int position) {
        // Tells onBackPressed that the menu was opened, so a back press hides the menu first.
        isContextMenuVisiable = true;
        FeedContextMenuManager.getInstance().toggleContextMenuFromView(v, position, this, Constant.menuTypeInbox);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReportClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();

    }

    @Override
    public void onResume() {
        // Stops NewMessageService each time the screen returns to the foreground, before the
        // unread mark is refreshed.
        stopService(new Intent(context, NewMessageService.class));
        if (chatMessageController != null && custId != null) {
            // Repeats the local read mark on every resume, so the message is marked read again
            // after a return from another screen.
            chatMessageController.updateInboxUnread(Message.getServerChatMessageId(), Integer.parseInt(custId));
        }
        super.onResume();
    }

    @Override
    public void onSavePhotoClick(int position) {
        if (messageList.get(position).getChatAttach() != null) {
            FileUtil.saveImageToExternal(context, messageList.get(position).getChatAttach().getFileFullUrl());
        }
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onSharePhotoClick(int position) {
        if (messageList.get(position).getChatAttach() != null) {
            FileUtil.shareImageUrl(context, messageList.get(position).getChatAttach().getFileFullUrl(), dialog);
        } else {
            // Without an attachment, the message text and its creation time are shared on two
            // lines, under the titleMsgAdmin title.
            Util.ShareText(context, context.getResources().getString(R.string.titleMsgAdmin), messageList.get(position).getText() + "\n" + messageList.get(position).getCreatedAt());
        }
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        isInboxActive = true;
        // Clears the launcher badge count and cancels every notification this app has posted, each
        // time the screen becomes visible.
        ShortcutBadger.removeCount(context);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, which pairs with the raise in onStart.
        isInboxActive = false;
    }

}
