/*
 * Shows the chat inbox as a RecyclerView list of messages loaded from ChatMessageController,
 * switching between an empty-state panel and the list. onCreate binds views through setupInbox,
 * loads the list, picks the empty state, attaches an adapter, schedules a scale-in intro on first
 * creation only, and then subscribes to live message data. The observer merges incoming inbox-type
 * messages into the shared list field and rebuilds the adapter, and onResume reloads the list from
 * the controller. Context-menu callbacks read list entries by position. Back press either hides
 * the context menu or slides the content off screen before exiting.
 */
package dotis.ir.IGT.activity.inbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.gallery.BaseGalleryToolbarActivity;
import dotis.ir.IGT.adapter.inbox.InboxAdapter;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.chat.helper.FileUtil;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.view.gallery.FeedContextMenu;
import dotis.ir.IGT.view.gallery.FeedContextMenuManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class InboxActivity extends BaseGalleryToolbarActivity implements InboxAdapter.OnItemClickListener, FeedContextMenu.OnFeedContextMenuItemClickListener, CustomDlgSimple.CLickerInterFace {
    /**
     * Intent extra holding the vertical pixel position used as the pivot of the intro scale
     * animation; onCreate reads it with a default of 0, which pivots at the top.
     */
    public static final String ARG_DRAWING_START_LOCATION = "arg_drawing_start_location";
    private String TAG = InboxActivity.class.getSimpleName();
    /**
     * Set in onCreate and used as the Context, the lifecycle owner and the click listener; it is
     * null before onCreate runs.
     */
    private InboxActivity context;
    private LinearLayout contentRoot;
    private RecyclerView rvInbox;
    private RelativeLayout dataView;

    private InboxAdapter inboxAdapter;
    private CustomDlgSimple dialog;

    private int drawingStartLocation;

    /**
     * Reassigned in onCreate, in onResume and inside the observer; each reassignment is followed
     * by building a new InboxAdapter over the new list.
     */
    private ArrayList<ChatMessageModel> list;
    private ChatMessageController chatMessageController;
    private boolean isContextMenuVisiable = false;


    /**
     * value picks the panel state: 0 is an empty inbox with the list area left visible, 1 is no
     * internet with the list area hidden, 2 shows the list and hides the panel, and 3 is a
     * connection error; any other value leaves every view as it was. The retry button only calls
     * setData, which re-attaches an adapter over the current list without reloading it from the
     * controller.
     */
    private void EmptyView(int value) {
        View emptyView = findViewById(R.id.empty_view);
        TextView emptyText1 = findViewById(R.id.empty_view_title1);
        TextView emptyText2 = findViewById(R.id.empty_view_title2);
        ImageView imageView = findViewById(R.id.empty_view_image);
        Button emptyButton = findViewById(R.id.empty_view_btn);

        emptyButton.setText(context.getResources().getString(R.string.tryAgain));
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
        if (value == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.empty);
            emptyText1.setText(context.getResources().getString(R.string.inboxEmpty));
        } else if (value == 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.net);
            emptyText1.setText(context.getResources().getString(R.string.nointernet));
        } else if (value == 2) {
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (value == 3) {
            emptyView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.no_data);
            emptyText1.setText(context.getResources().getString(R.string.connection_error));
        }
    }

    /**
     * Registers the observer on the controller's shared LiveData, bound to this activity's
     * lifecycle, so batches arrive only while the activity is active and stop after it is
     * destroyed.
     */
    private void OnchangeList() {

        Observer<ArrayList<ChatMessageModel>> observer = new Observer<ArrayList<ChatMessageModel>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ChatMessageModel> chatMessageModels) {
                if (chatMessageModels.size() > 0) {
                    for (int x = 0; x < chatMessageModels.size(); x++) {

                        // Only inbox entries are merged; every other entry in the batch is
                        // ignored.
                        if (chatMessageModels.get(x).getType() == ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox) {
                            boolean found = false;
                            // Linear search by chatMessageId, so each batch costs list size times
                            // batch size comparisons.
                            for (int y = 0; y < list.size(); y++) {
                                if (list.get(y).getChatMessageId() == chatMessageModels.get(x).getChatMessageId()) {
                                    list.get(y).setServerChatMessageId(chatMessageModels.get(x).getServerChatMessageId());
                                    found = true;
                                }
                                // When a matched entry's read-customer id differs, the whole list
                                // is reloaded from the controller. The loop then breaks at once,
                                // so index y is never used against the new list.
                                if(found && list.get(y).getReadCustomerId() != chatMessageModels.get(x).getReadCustomerId()){
                                    chatMessageController = new ChatMessageController(context);
                                    list = chatMessageController.getMessageLis(true);
                                    found = true;
                                }
                                if (found) {
                                    break;
                                }
                            }
                            // Example: with the list holding id 5 and a batch of inbox entries
                            // with ids 5 and 9, entry 5 gets its server id updated and entry 9 is
                            // appended at the end.
                            if (!found) {
                                list.add(chatMessageModels.get(x));
                            }
                        }
                    }

                    // A fresh adapter and layout manager are set for every non-empty batch, even
                    // when nothing in the list changed.
                    inboxAdapter = new InboxAdapter(context, list, context);
                    rvInbox.setLayoutManager(new LinearLayoutManager(context));
                    rvInbox.setAdapter(inboxAdapter);
                    inboxAdapter.notifyDataSetChanged();
                    if (list.size() > 0) {
                        EmptyView(2);
                    }
                }
                // Empties the list object the LiveData delivered, so that object no longer carries
                // these entries after the merge.
                chatMessageModels.clear();
            }
        };


        ChatMessageController.getMessageData().observe(context, observer);

    }

    /**
     * Called only when the intro animation ends; it relies on setData having created inboxAdapter
     * earlier in onCreate.
     */
    private void animateContent() {
        inboxAdapter.updateItems();

    }

    /**
     * Attaches an adapter over the current list. Once a drag starts, adapter animations are
     * locked, and nothing here unlocks them. Every scroll offset is forwarded to
     * FeedContextMenuManager.
     */
    private void setData() {

        inboxAdapter = new InboxAdapter(this, list, this);
        rvInbox.setAdapter(inboxAdapter);
        rvInbox.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvInbox.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    inboxAdapter.setAnimationsLocked(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });


    }

    /**
     * Lazily creates the list, the controller and the dialog, so it must run after context is
     * assigned in onCreate. The layout manager set here is later replaced by the observer and by
     * onResume.
     */
    private void setupInbox() {

        if (list == null) {
            list = new ArrayList<>();
        }
        if (chatMessageController == null) {
            chatMessageController = new ChatMessageController(this.context);
        }

        if (dialog == null) {
            dialog = new CustomDlgSimple(context, this);
        }

        getIvLogo().setText(context.getResources().getString(R.string.inbox));
        contentRoot = findViewById(R.id.contentRoot);

        rvInbox = findViewById(R.id.rvInbox);
        dataView = findViewById(R.id.content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvInbox.setLayoutManager(layoutManager);
        rvInbox.setHasFixedSize(true);

    }

    /**
     * Drops the toolbar elevation to 0 while the content scales from 10% to full height over 200
     * ms around drawingStartLocation. At the end it restores an 8 dp elevation and starts the item
     * animation.
     */
    private void startIntroAnimation() {
        ViewCompat.setElevation(getToolbar(), 0);
        contentRoot.setScaleY(0.1f);
        contentRoot.setPivotY(drawingStartLocation);
        contentRoot.animate()
                .scaleY(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewCompat.setElevation(getToolbar(), Util.dpToPx(8));
                        animateContent();
                    }
                })
                .start();
    }


    /**
     * The dialog is only handed to shareImageUrl; its three button callbacks do nothing here.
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
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * super is never called. Exit happens through Util.ExitAnimation after the content has slid
     * down by the full screen height over 200 ms.
     */
    @Override
    public void onBackPressed() {
        if (isContextMenuVisiable) {
            isContextMenuVisiable = false;
            FeedContextMenuManager.getInstance().hideContextMenu();
        } else {
            ViewCompat.setElevation(getToolbar(), 0);
            contentRoot.animate()
                    .translationY(Util.getScreenHeight(this))
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            Util.ExitAnimation(context);
                        }
                    })
                    .start();
        }

    }

    @Override
    public void onCancelClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onCopyShareUrlClick(int position) {

        // Uses the attachment URL of the entry at position in the current list field; the entry
        // must have an attachment.
        FileUtil.copyToClipboard(context, list.get(position).getChatAttach().getFileFullUrl());
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onSavePhotoClick(int position) {
        FileUtil.saveImageToExternal(context, list.get(position).getChatAttach().getFileFullUrl());
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onReportClick(int feedItem) {
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onSharePhotoClick(int position) {
        FileUtil.shareImageUrl(context, list.get(position).getChatAttach().getFileFullUrl(), dialog);
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    /**
     * Order matters: setContentView must run before setupInbox so that findViewById works, and
     * setupInbox must run before the list load because it creates the controller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        context = this;

        setupInbox();
        list = chatMessageController.getMessageLis(true);

        if (list.size() > 0) {
            EmptyView(2);

        } else {
            EmptyView(0);

        }
        setData();

        // The intro is scheduled only when savedInstanceState is null, so a recreated activity
        // skips it. The pre-draw listener removes itself so that it fires once, and returning true
        // lets that frame draw.
        this.drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);
        if (savedInstanceState == null) {
            contentRoot.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                            startIntroAnimation();
                            return true;
                        }
                    });
        }
        // Subscribing last means the first delivered batch merges into the list that was already
        // loaded, instead of into an empty one.
        OnchangeList();
    }

    /**
     * Opens the detail screen with the clicked position and the list entry at that position.
     */
    @Override
    public void onItemInboxClick(View sharedImage, final int position) {

        Intents.startActivityBundleInbox(
                context,
                DetailInboxActivity.class, false,
                position,
                "",
                list.get(position)
        );

    }

    /**
     * Also runs right after onCreate, where setData has already set inboxAdapter, so the list is
     * loaded from the controller again on every resume, including the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (list == null) {
            list = new ArrayList<>();

        }
        if (chatMessageController == null) {
            chatMessageController = new ChatMessageController(this.context);
        }

        if (inboxAdapter != null && list != null && rvInbox != null) {

            list = chatMessageController.getMessageLis(true);

            inboxAdapter = new InboxAdapter(context, list, context);
            rvInbox.setLayoutManager(new LinearLayoutManager(context));
            rvInbox.setAdapter(inboxAdapter);
            inboxAdapter.notifyDataSetChanged();

        }

    }
}
