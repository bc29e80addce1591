/*
 * Loads the picture feed of one product category and routes the feed's clicks. It fetches the
 * GalleryList endpoint with productId and userId, builds a GalleryHomeAdapter over the returned
 * GalleryModel list, and registers itself for row callbacks. Comment clicks open CommentsActivity.
 * More clicks toggle the shared FeedContextMenuManager menu, whose item callbacks act on
 * list.get(position) and then hide the menu. onResume reads and clears the static
 * CommentsActivity.isCommentAdd flag to decide whether to refetch.
 */
package dotis.ir.IGT.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.activity.inbox.InboxActivity;
import dotis.ir.IGT.adapter.gallery.GalleryHomeAdapter;
import dotis.ir.IGT.chat.helper.FileUtil;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.gallery.GalleryModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.view.gallery.FeedContextMenu;
import dotis.ir.IGT.view.gallery.FeedContextMenuManager;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The picture feed of one product category: "id" is the product id and "key" its name, shown as
 * the title. Likes and view counts are handled by GalleryHomeAdapter; comments, the more menu
 * and the avatar come back here.
 */
public class GalleryActivity extends BaseGalleryToolbarActivity implements GalleryHomeAdapter.OnFeedItemClickListener,
        FeedContextMenu.OnFeedContextMenuItemClickListener, CustomDlgSimple.CLickerInterFace {
    private String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Holds this activity for use inside anonymous listeners, where "this" is the listener.
     */
    private GalleryActivity context;
    private Login_Session session;
    /**
     * Passed to FileUtil.shareImageUrl. The dialog's button callbacks in this class are empty.
     */
    private CustomDlgSimple dialog;
    /**
     * userId is set only when session.checkLogin() returns false and is left null otherwise.
     * productName is the "key" extra and may be null.
     */
    private String userId, productName;
    /**
     * Bundle.getInt returns 0 when "id" is absent, so a missing extra requests productId=0.
     */
    private int productId;
    /**
     * Replaced by each successful load. Positions from the adapter and the context menu index into
     * it.
     */
    private ArrayList<GalleryModel> list;
    private GalleryHomeAdapter adapter;
    private RecyclerView rvFeed;
    private AVLoadingIndicatorView loading;
    private TextView txt_empty;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        context = this;
        Init();
        getList();
    }

    private void Init() {
        if (session == null)
            session = new Login_Session(context);
        if (dialog == null)
            dialog = new CustomDlgSimple(context, this);
        if (list == null)
            list = new ArrayList<>();
        if (!session.checkLogin()) {
            userId = session.getUserDetails().get("UId");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "id" gives 0 and a missing "key" gives null; both are handled further on.
            productId = extras.getInt("id");
            productName = extras.getString("key");
        }
        InitViews();
    }

    private void InitViews() {
        // Shows the product name in the toolbar view from BaseGalleryToolbarActivity, or empty
        // text when no name came.
        getIvLogo().setText(productName == null ? "" : productName);
        loading = findViewById(R.id.Loading);
        txt_empty = findViewById(R.id.txt_empty);
        rvFeed = findViewById(R.id.rvFeed);
        rvFeed.setLayoutManager(new LinearLayoutManager(context));
        // Scroll deltas go to the menu manager so it can react to the feed moving while a menu is
        // open.
        rvFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedContextMenuManager.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void getList() {
        // Shown here and hidden at the start of both callbacks, so it closes on every outcome.
        loading.show();
        // For example, productId 7 and userId "12" produce "...?productId=7&userId=12" after the
        // GalleryList path.
        String url = Constant.URL + Constant.GalleryList + "?productId=" + productId + "&userId=" + userId;
        Log.d(TAG, "getList: " + url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.hide();
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                    // A positive error code shows the server's message and keeps the current
                    // adapter.
                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(context, rvFeed, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                        return;
                    }
                    // Each load builds a new adapter over the new list, rather than updating the
                    // old one.
                    list = (ArrayList<GalleryModel>) myResponse.getData();
                    adapter = new GalleryHomeAdapter(context, list);
                    // The adapter calls the listener without a null check.
                    adapter.setOnFeedItemClickListener(context);
                    rvFeed.setAdapter(adapter);
                    // The empty text shows for a successful but empty response; failures leave it
                    // as it was.
                    txt_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToastMsg(context, rvFeed, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                // The indicator is hidden before the message is shown.
                loading.hide();
                Util.showToastMsg(context, rvFeed, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inbox item shows an action view, which does not reach onOptionsItemSelected.
        getInboxMenuItem().getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.startActivity(context, InboxActivity.class, false);
            }
        });
        return true;
    }

    @Override
    public void onCommentsClick(View v, int position) {
        // The position comes from the adapter, which was built over this same list.
        GalleryModel item = list.get(position);
        int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("image", item.getUrlImage());
        intent.putExtra("Desc", item.getDesc());
        // Only the vertical screen coordinate of the clicked view is sent.
        intent.putExtra(CommentsActivity.ARG_DRAWING_START_LOCATION, startingLocation[1]);
        startActivity(intent);
        // CommentsActivity animates itself in from that location.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onMoreClick(View v, int position) {
        // Constant.menuTypeGallery tells the manager which menu to build, and "this" receives its
        // item clicks. A second click toggles the menu closed.
        FeedContextMenuManager.getInstance().toggleContextMenuFromView(v, position, this, Constant.menuTypeGallery);
    }

    @Override
    public void onProfileClick(View v) {
        Intents.startActivity(context, ProfileActivity.class, false);
    }

    @Override
    public void onReportClick(int position) {
        // Report only closes the menu here; nothing is sent.
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onSharePhotoClick(int position) {
        // Each menu action uses the item's full image URL and closes the menu afterwards.
        FileUtil.shareImageUrl(context, list.get(position).getUrlImage(), dialog);
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onCopyShareUrlClick(int position) {
        FileUtil.copyToClipboard(context, list.get(position).getUrlImage());
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onSavePhotoClick(int position) {
        FileUtil.saveImageToExternal(context, list.get(position).getUrlImage());
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    public void onCancelClick(int position) {
        FeedContextMenuManager.getInstance().hideContextMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A comment added in CommentsActivity changes the row's comment count.
        if (CommentsActivity.isCommentAdd) {
            CommentsActivity.isCommentAdd = false;
            getList();
        }
    }

    @Override
    public void onBackPressed() {
        // The menu is closed first, so an open menu does not outlive the screen.
        FeedContextMenuManager.getInstance().hideContextMenu();
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, to apply the exit animation.
        Util.ExitAnimation(context);
    }

    @Override
    public void SimpleDLClick_confirm() {

    }

    @Override
    public void SimpleDLClick_cancel() {

    }

    @Override
    public void SimpleDLClick_Sign_out() {

    }
}
