/*
 * Shows the comments of one gallery image and lets the user post a new one. onCreate calls
 * setupComments, which reads the image id, picture and description from the intent extras, binds
 * the views and starts getList; the swipe refresh and the empty view's retry button call getList
 * again. Posting runs through onSendClickListener, validateComment and setBtnSendComment, whose
 * success path appends the returned comments to the shared list, rebuilds the adapter and scrolls
 * to the last item. The panel scales open from drawingStartLocation after the first successful
 * load and slides down before back handling finishes.
 */
package dotis.ir.IGT.activity.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.adapter.gallery.CommentsAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.gallery.CommentsModel;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.view.gallery.SendCommentButton;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

@SuppressWarnings("ALL")
public class CommentsActivity extends BaseGalleryToolbarActivity implements SendCommentButton.OnSendClickListener, CustomDlgSimple.CLickerInterFace {


    /**
     * Intent extra key for the vertical pixel position the comments panel grows from; onCreate
     * reads it with a default of 0 and startIntroAnimation uses it as the scale pivot.
     */
    public static final String ARG_DRAWING_START_LOCATION = "arg_drawing_start_location";

    RecyclerView commentsRecyclerView;
    LinearLayout contentLayout;
    LinearLayout addCommentLayout;
    EditText commentEditText;
    SendCommentButton sendCommentButton;
    /**
     * getList replaces this list wholesale and setBtnSendComment extends it in place, so its
     * emptiness decides whether the intro animation still has to run.
     */
    private ArrayList<CommentsModel> list;
    private CommentsAdapter commentsAdapter;
    private int drawingStartLocation;
    private Vibrator vibrator;
    private CommentsActivity context;
    private Login_Session session;
    /**
     * Stays null unless the session has user data and checkLogin() returns false; string
     * concatenation then writes it into the add-comment URL as the text "null".
     */
    private String userId;
    private TextView tvComment;
    private int imageId;
    private RelativeLayout dataView;
    private AVLoadingIndicatorView loading;
    private CustomDlgSimple dialog;
    private SwipeRefreshLayout Refresh;
    private LinearLayoutManager mLinearLayoutManager;
    private String imageUrl;
    /**
     * Static, so all instances share it; set true after a successful post and reset to false in
     * every onResume.
     */
    public static boolean isCommentAdd = false;
    private String Desc;
    /**
     * Becomes true after the first successful post and is not reset here; once true, key-up events
     * on the dialog also clear the input, close the dialog and scroll down.
     */
    private boolean isSend = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        context = this;
        setupComments();

        // setupComments has already queued getList before this check, so the request is still
        // sent; EmptyView(1) hides the data area and offers the retry button.
        if (!Util.isNetworkAvailable(context)) {
            EmptyView(1);
            Util.showToastMsg(context, tvComment, "" + context.getResources().getString(R.string.nointernet), R.color.bgSnkBar);

        }
        setupSendCommentButton();


        // The intro animation that uses this value only starts from a pre-draw callback after the
        // first successful response, so reading it after setupComments is early enough.
        drawingStartLocation = getIntent().getIntExtra(ARG_DRAWING_START_LOCATION, 0);

        Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getList();
            }
        });

        // dialog is created in setupComments, so this must come after it. Every key-up event is
        // consumed by returning true; key-down events go to the dialog's own onKeyDown.
        dialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {


                if (event.getAction() == KeyEvent.ACTION_UP) {


                    if (isSend) {
                        commentEditText.setText(null);
                        sendCommentButton.setCurrentState(SendCommentButton.STATE_DONE);

                        dialog.destroy();
                        scrollToBottom();
                    }


                    return true;
                }
                return dialog != null && dialog.dialog.onKeyDown(keyCode, event);
            }
        });


    }


    @SuppressLint("SetTextI18n")
    private void setupComments() {

        if (list == null)
            list = new ArrayList<>();


        if (session == null) {
            session = new Login_Session(context);
        }


        if (dialog == null) {
            dialog = new CustomDlgSimple(context, this);
        }


        dialog.Cancable(true);


        if (!session.checkLogin()) {
            if (session.getUserData().size() > 0)
                userId = session.getUserData().get(0).getUserId();
        }


        // Without extras imageId stays 0 and imageUrl and Desc stay null; the null checks below
        // then skip the description text and the picture.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageId = extras.getInt("id");
            imageUrl = extras.getString("image");
            Desc = extras.getString("Desc");
        }


        getIvLogo().setText(context.getResources().getString(R.string.comment));


        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        tvComment = findViewById(R.id.tvComment);
        ImageView postImage = findViewById(R.id.ivPost);
        loading = (AVLoadingIndicatorView) findViewById(R.id.Loading);
        Refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        Refresh.setColorSchemeResources(R.color.refresh1, R.color.refresh2, R.color.refresh3);
        dataView = (RelativeLayout) findViewById(R.id.content);
        contentLayout = (LinearLayout) findViewById(R.id.contentRoot);
        commentsRecyclerView = (RecyclerView) findViewById(R.id.rvComments);
        addCommentLayout = (LinearLayout) findViewById(R.id.llAddComment);
        commentEditText = (EditText) findViewById(R.id.etComment);
        sendCommentButton = (SendCommentButton) findViewById(R.id.btnSendComment);

        mLinearLayoutManager = new LinearLayoutManager(this);

        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end anchors the last items at the bottom of the viewport, so short
        // lists sit above the input bar.
        mLinearLayoutManager.setStackFromEnd(true);


        commentsRecyclerView.setLayoutManager(mLinearLayoutManager);
        commentsRecyclerView.setHasFixedSize(true);


        // This first adapter is not set on the recycler view; it gives scrollToBottom and
        // animateContent a non-null adapter until a response replaces it.
        if (list != null)
            commentsAdapter = new CommentsAdapter(context, list);


        if (Desc != null)
            tvComment.setText("" + Desc);


        if (imageUrl != null) {
            Util.setImageAvatar(context, postImage, imageUrl);
        }


        getList();


    }


    /**
     * Switches the screen by code: 0 empty list, 1 no network, 2 show data and hide the
     * placeholder, 3 request failure. Case 0 leaves dataView as it was, and any other code changes
     * no visibility but still rebinds the retry button to getList.
     */
    private void EmptyView(int errorcode) {
        View EmptyView = findViewById(R.id.empty_view);
        final TextView emptyTitle1 = (TextView) findViewById(R.id.empty_view_title1);
        final TextView emptyTitle2 = (TextView) findViewById(R.id.empty_view_title2);
        final ImageView emptyImage = (ImageView) findViewById(R.id.empty_view_image);
        final Button button = (Button) findViewById(R.id.empty_view_btn);
        button.setText(context.getResources().getString(R.string.tryAgain));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();

            }
        });


        switch (errorcode) {
            case 0:
                EmptyView.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.empty);
                emptyTitle1.setText(context.getResources().getString(R.string.commentEmpty));
                break;
            case 1:
                EmptyView.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.net);
                emptyTitle1.setText(context.getResources().getString(R.string.nointernet));
                break;
            case 2:
                dataView.setVisibility(View.VISIBLE);
                EmptyView.setVisibility(View.GONE);
                break;
            case 3:
                EmptyView.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.no_data);
                emptyTitle1.setText(context.getResources().getString(R.string.connection_error));

                break;


        }
    }

    /**
     * Fetches every comment for imageId. Both callbacks first hide the spinner and stop the swipe
     * refresh; a JSON failure only shows a toast, and a network error switches to the failure
     * placeholder.
     */
    private void getList() {

        loading.show();

        String url = Constant.URL + "ProductApi/GetComments?imageId=" + imageId;

        Log.d("CommentList", "url " + url);
        MyVolleyRequest stringRequest =
                new MyVolleyRequest(context, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("CommentList", "response " + response);

                        loading.hide();
                        Refresh.setRefreshing(false);
                        try {

                            MyResponse result = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);

                            // The string form of the data is checked against "[]" before the error
                            // code, so an empty result shows the empty placeholder whatever the
                            // error code is; an error code above 0 leaves the screen unchanged.
                            if (result.getData().toString().equals("[]")) {
                                EmptyView(0);

                            } else {


                                if (result.getMeta().getErrorCode() <= 0) {


                                    EmptyView(2);
                                    // The intro plays only when the first comments are shown, not on a refresh.
                                    if (list.isEmpty()) {
                                        // The listener removes itself on its first call so the
                                        // intro runs once, and waiting for the pre-draw pass means
                                        // contentLayout is laid out before it is scaled.
                                        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                                startIntroAnimation();
                                                return true;
                                            }
                                        });
                                    }

                                    // The list is replaced and a new adapter is attached instead
                                    // of notifying the old one, so every refresh redraws all items
                                    // from scratch.
                                    list = (ArrayList<CommentsModel>) result.getData();
                                    commentsAdapter = new CommentsAdapter(CommentsActivity.this, list);
                                    commentsRecyclerView.setAdapter(commentsAdapter);
                                    commentsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                    commentsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                commentsAdapter.setAnimationsLocked(true);
                                            }
                                        }
                                    });

                                    scrollToBottom();

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("gallery", "onErrorResponse: " + e);

                            Util.showToastMsg(context, tvComment, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);


                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("gallery", "onErrorResponse: " + error);


                        loading.hide();
                        Refresh.setRefreshing(false);
                        EmptyView(3);

                        Util.showToastMsg(context, tvComment, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);

                    }
                });

        // Adding request to request queue
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);


    }

    /**
     * Does nothing for an empty adapter. With 5 items both calls target index 4, the layout
     * manager placing it at offset 0.
     */
    private void scrollToBottom() {
        if (commentsAdapter.getItemCount() > 0) {
            mLinearLayoutManager.scrollToPositionWithOffset(commentsAdapter.getItemCount() - 1, 0);
            commentsRecyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Elevation is dropped before the panel moves so the toolbar casts no shadow over it.
        ViewCompat.setElevation(getToolbar(), 0);
        // The panel slides down by the full screen height over 200 ms; only when that animation
        // ends does the normal back handling run, and overridePendingTransition(0, 0) stops a
        // system transition from playing on top.
        contentLayout.animate()
                .translationY(Util.getScreenHeight(CommentsActivity.this))
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        CommentsActivity.super.onBackPressed();
                        CommentsActivity.this.overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    /**
     * Starts the panel at 10% height pivoted at drawingStartLocation and pushes the input bar 200
     * px down; when the 200 ms scale ends the toolbar elevation returns to 8 dp and animateContent
     * runs. Example: with drawingStartLocation 600 the panel grows outward from y = 600.
     */
    private void startIntroAnimation() {
        ViewCompat.setElevation(getToolbar(), 0);
        contentLayout.setScaleY(0.1f);
        contentLayout.setPivotY(drawingStartLocation);
        addCommentLayout.setTranslationY(200);

        contentLayout.animate()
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
     * Lets the adapter refresh its items for their entry animation, then slides the input bar back
     * to its resting position over 200 ms.
     */
    private void animateContent() {
        if (commentsAdapter != null) {
            commentsAdapter.updateItems();
        }
        addCommentLayout.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .start();
    }

    private void setupSendCommentButton() {
        sendCommentButton.setOnSendClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume, so it only reports a post made after the screen last came to
        // the foreground.
        isCommentAdd = false;


    }

    @Override
    public void onSendClickListener(View v) {
        if (validateComment()) {
            setBtnSendComment();

        }
    }

    private void setBtnSendComment() {


        // The one-argument URLEncoder.encode uses the platform default charset; imageId and userId
        // are appended without encoding.
        String url = Constant.URL + "ProductApi/addcomment?txt=" + URLEncoder.encode(commentEditText.getText().toString()) + "&imageId=" + imageId + "&userId=" + userId;

        Log.d("addComment", "url " + url);
        MyVolleyRequest stringRequest =
                new MyVolleyRequest(context, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("addComment", "response " + response);

                        try {

                            MyResponse result = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);

                            // Same "[]" check as getList. On success it sets isSend and
                            // isCommentAdd, clears the input, marks the button done and closes the
                            // dialog; the error listener below only shows a toast and changes no
                            // visibility.
                            if (result.getData().toString().equals("[]")) {
                                EmptyView(0);

                            } else {


                                if (result.getMeta().getErrorCode() <= 0) {
                                    isSend = true;
                                    EmptyView(2);
                                    isCommentAdd = true;
                                    commentEditText.setText(null);
                                    sendCommentButton.setCurrentState(SendCommentButton.STATE_DONE);

                                    dialog.destroy();

                                    // addAll keeps the earlier comments: with 3 shown and 1
                                    // returned the list holds 4, and index 3 is the item notified
                                    // and scrolled to.
                                    list.addAll( (ArrayList<CommentsModel>) result.getData());
                                    commentsAdapter = new CommentsAdapter(CommentsActivity.this, list);
                                    commentsRecyclerView.setAdapter(commentsAdapter);
                                    commentsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                    commentsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                commentsAdapter.setAnimationsLocked(true);
                                            }
                                        }
                                    });

                                    commentsAdapter.notifyItemChanged(list.size() - 1);

                                    scrollToBottom();

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("gallery", "onErrorResponse: " + e);

                            Util.showToastMsg(context, tvComment, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("addlike", "onErrorResponse: " + error);


                        Util.showToastMsg(context, tvComment, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);

                    }
                });

        // Adding request to request queue
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);


    }

    /**
     * TextUtils.isEmpty treats null and zero length as empty, so whitespace-only text passes;
     * empty input gets a shake animation and a 100 ms vibration instead of a request.
     */
    private boolean validateComment() {
        if (TextUtils.isEmpty(commentEditText.getText())) {
            sendCommentButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            vibrator.vibrate(100);
            return false;
        }

        return true;
    }

    @Override
    public void SimpleDLClick_Sign_out() {

        // Sign-out and cancel both just close the dialog.
        dialog.destroy();
    }

    @Override
    public void SimpleDLClick_cancel() {

        dialog.destroy();
    }

    @Override
    public void SimpleDLClick_confirm() {

        // Confirm resets the input and button in the same way a successful post does before
        // closing the dialog.
        commentEditText.setText(null);
        sendCommentButton.setCurrentState(SendCommentButton.STATE_DONE);

        dialog.destroy();
    }
}
