/*
 * Builds the home screen and fetches the newsletter list. On first creation it adds seven tile
 * fragments into fixed containers and starts FirstRun, then asks the server for the newsletters.
 * Tile clicks come back through onAction for the six section tiles, switched on the id each tile
 * was built with, and through onActionManage for the management tile. The fetched NewslettersModel
 * list is kept in newsList and its titles fill lv_news, so a row position maps straight to a model
 * for openNews. Back exits only when pressed twice, tracked by doubleBackToExitPressedOnce.
 */
package dotis.ir.IGT.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.gallery.CategoryActivity;
import dotis.ir.IGT.activity.gallery.DetailNewsActivity;
import dotis.ir.IGT.activity.general.AboutActivity;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.activity.inbox.InboxActivity;
import dotis.ir.IGT.activity.management.CategoryManagementActivity;
import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.fragment.MainBundlFragment;
import dotis.ir.IGT.fragment.ManageBundlFragment;
import dotis.ir.IGT.model.gallery.NewslettersModel;
import dotis.ir.IGT.sync.FirstRun;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Home screen: one tile per section (MainBundlFragment), the management tile
 * (ManageBundlFragment) and the news titles under them. It starts the background sync.
 */
public class MainActivity extends AppCompatActivity implements
        MainBundlFragment.OnActionListener, ManageBundlFragment.OnActionListener {

    // Tile ids; the first two are the menu types the gallery and inbox already use.
    public static final int ID_CATEGORY = Constant.menuTypeGallery;
    public static final int ID_INBOX = Constant.menuTypeInbox;
    /**
     * These ids share the switch in onAction with ID_CATEGORY and ID_INBOX, so their values must
     * differ from those two Constant values, or the duplicate case labels will not compile.
     */
    public static final int ID_CHAT = 2;
    public static final int ID_NEWS = 3;
    public static final int ID_ABOUT = 4;
    public static final int ID_PROFILE = 5;

    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds this activity so the anonymous Volley listeners can reach it, since inside them "this"
     * is the listener.
     */
    private MainActivity context;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; only a press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private Util util;
    private ListView lv_news;
    private TextView txt_news_empty;
    /**
     * Replaced whole by each successful getNews. The list view's row positions index into it,
     * because the adapter's titles are built from it in the same order.
     */
    private ArrayList<NewslettersModel> newsList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated by this activity pass through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        Init();
        // The fragment manager restores the tiles itself after a recreation.
        if (savedInstanceState == null) {
            addTiles();
        }
        // FirstRun is constructed and not kept; only what its constructor does matters here.
        new FirstRun(this);
        // Runs on every onCreate, including a recreation, because newsList is not saved in the
        // Bundle.
        getNews();
    }

    private void Init() {
        if (util == null) {
            util = new Util(context);
        }
        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        InitViews();
        InitOnClick();
    }

    private void InitViews() {
        lv_news = findViewById(R.id.lv_news);
        txt_news_empty = findViewById(R.id.txt_news_empty);
    }

    private void InitOnClick() {
        // The position is valid only while newsList and the adapter come from the same response.
        // getNews sets both together and in that order.
        lv_news.setOnItemClickListener((parent, view, position, id) -> openNews(newsList.get(position)));
    }

    private void addTiles() {
        // Each tile goes into its own container id and receives the id that later comes back to
        // onAction. The management tile gets Constant.ID_Ready, but onActionManage ignores the id
        // it is given.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.tile_category, MainBundlFragment.newInstance(ID_CATEGORY,
                        getString(R.string.category), "", R.drawable.ic_gallery))
                .add(R.id.tile_inbox, MainBundlFragment.newInstance(ID_INBOX,
                        getString(R.string.inbox), "", R.drawable.ic_unread))
                .add(R.id.tile_chat, MainBundlFragment.newInstance(ID_CHAT,
                        getString(R.string.screen_tile_chat), "", R.drawable.ic_sent))
                .add(R.id.tile_news, MainBundlFragment.newInstance(ID_NEWS,
                        getString(R.string.screen_tile_news), "", R.drawable.ic_file))
                .add(R.id.tile_about, MainBundlFragment.newInstance(ID_ABOUT,
                        getString(R.string.screen_tile_about), "", R.drawable.logo))
                .add(R.id.tile_profile, MainBundlFragment.newInstance(ID_PROFILE,
                        getString(R.string.screen_tile_profile), "", R.drawable.ic_camera))
                .add(R.id.tile_manage, ManageBundlFragment.newInstance(Constant.ID_Ready,
                        getString(R.string.management), "", R.drawable.production))
                .commit();
    }

    @Override
    public void onAction(int id) {
        // An id with no case here is ignored.
        switch (id) {
            case ID_CATEGORY:
                Intents.startActivity(context, CategoryActivity.class, false);
                break;
            case ID_INBOX:
                // The inbox grows from the middle of its tile.
                int[] location = new int[2];
                View tile = findViewById(R.id.tile_inbox);
                tile.getLocationOnScreen(location);
                Intent intent = new Intent(context, InboxActivity.class);
                // Passes the tile's vertical centre in screen pixels. For example, a tile whose
                // top is at 400 with height 200 sends 400 + 100 = 500.
                intent.putExtra(InboxActivity.ARG_DRAWING_START_LOCATION, location[1] + tile.getHeight() / 2);
                startActivity(intent);
                // With the window animation off, InboxActivity's own drawing from that point is
                // the only motion.
                overridePendingTransition(0, 0);
                break;
            case ID_CHAT:
                Intents.startActivity(context, ChatActivity.class, false);
                break;
            case ID_NEWS:
                // The news tile opens no screen; it requests the list again and refreshes lv_news
                // in place.
                getNews();
                break;
            case ID_ABOUT:
                Intents.startActivity(context, AboutActivity.class, false);
                break;
            case ID_PROFILE:
                Intents.startActivity(context, ProfileActivity.class, false);
                break;
        }
    }

    @Override
    public void onActionManage(int id) {
        // Opens the same screen whatever id the management tile reports.
        Intents.startActivity(context, CategoryManagementActivity.class, false);
    }

    /**
     * ArticleApi/getAll gives the news items; only their titles are listed.
     */
    private void getNews() {
        // The request URL is Constant.URL followed by the Newsletters path, with no parameters.
        String url = Constant.URL + Constant.Newsletters;
        Log.d(TAG, "getNews: " + url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                    // A positive error code shows the server's message and returns, so the
                    // previous list and adapter stay on screen.
                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(context, lv_news, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                        return;
                    }
                    // The cast relies on MyResponse.parse returning NewslettersModel items for
                    // this endpoint. newsList is replaced before the new adapter is set, so later
                    // clicks index the new data.
                    newsList = (ArrayList<NewslettersModel>) myResponse.getData();
                    ArrayList<String> titles = new ArrayList<>();
                    for (NewslettersModel news : newsList) {
                        titles.add(news.getTitle());
                    }
                    lv_news.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
                    // The empty text is updated only on success; a failed request leaves whatever
                    // was shown before.
                    txt_news_empty.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures show a generic JSON error rather than the raw exception.
                    Util.showToastMsg(context, lv_news, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                // Network or HTTP failures show the generic connection error, and the list stays
                // as it was.
                Util.showToastMsg(context, lv_news, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        // The request goes on the app-wide queue. Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    /**
     * The parsed Image already carries the URLImage prefix, so it is never null.
     */
    private void openNews(NewslettersModel news) {
        // The extra keys are the names DetailNewsActivity reads. Content, Title and Brief are
        // passed as they are.
        Intent intent = new Intent(context, DetailNewsActivity.class);
        intent.putExtra("Content", news.getContent());
        // A null image is replaced by "", so the "Image" extra is never null.
        intent.putExtra("Image", news.getImage() == null ? "" : news.getImage());
        intent.putExtra("Title", news.getTitle());
        intent.putExtra("Brief", news.getBrief());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Only a press while the flag is still set exits.
        if (doubleBackToExitPressedOnce) {
            Util.exitApplication(this);
            // This transition applies to the exit started by Util.exitApplication.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        // The first press only sets the flag and shows the hint.
        Toast.makeText(this, getResources().getString(R.string.double_backpress), Toast.LENGTH_SHORT).show();

        // A second press within 2 seconds exits.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets the flag, so a later single press again only shows the hint.
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
