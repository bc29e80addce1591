/*
 * Shows product categories as a two-column grid fetched from the server, and a swipe-to-refresh
 * re-runs the same request. onCreate sets the layout, stores itself as context, builds the helpers
 * and views, then calls getList. The Volley callbacks hide the spinner, stop the refresh animation
 * and switch between the grid and an empty-state panel through EmptyView. Tapping a category hands
 * its position and id to GalleryActivity, and the profile icon opens ProfileActivity.
 */
package dotis.ir.IGT.activity.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.adapter.gallery.CategoryAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.ProfileModel;
import dotis.ir.IGT.model.gallery.CategoryModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener, CategoryAdapter.OnClick {
    private String TAG = CategoryActivity.class.getSimpleName();
    /**
     * Self-reference assigned in onCreate before Init runs; the helpers and resource lookups below
     * go through it, so none of them may run earlier.
     */
    private CategoryActivity context;
    private ImageView img_back,img_profile;
    private RecyclerView rvRecycler;
    private CategoryAdapter categoryAdapter;
    private ArrayList<CategoryModel> categoryModel;
    private AVLoadingIndicatorView loading;
    private SwipeRefreshLayout Refresh;
    private RelativeLayout dataView;
    private Login_Session session;
    private boolean doubleBackToExitPressedOnce = false;
    private Util util;

    /**
     * Selects a screen state by code: 0 for an empty result, 1 for a network failure, 2 to show
     * the grid, and 3 for an unparsable response with the retry button made visible. Any other
     * value changes only the retry label. The views are looked up again on each call.
     */
    private void EmptyView(int check) {
        View emptyView = findViewById(R.id.empty_view);
        TextView emptyTitle1 = findViewById(R.id.empty_view_title1);
        TextView emptyTitle2 = findViewById(R.id.empty_view_title2);
        ImageView emptyImage = findViewById(R.id.empty_view_image);
        Button button_retry = findViewById(R.id.empty_view_btn);
        button_retry.setText(context.getResources().getString(R.string.tryAgain));
        if (check == 0) {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.empty_report);
            emptyTitle1.setText(context.getResources().getString(R.string.reportEmpty));
        } else if (check == 1) {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.net);
            emptyTitle1.setText(context.getResources().getString(R.string.nointernet));
        } else if (check == 2) {
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (check == 3) {
            emptyView.setVisibility(View.VISIBLE);
            // Only this state makes the retry button visible; other codes leave its visibility as
            // the layout or an earlier call set it.
            button_retry.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.no_data);
            emptyTitle1.setText(context.getResources().getString(R.string.connection_error));
        }
    }

    /**
     * Each helper is created only while still null, so a repeated Init reuses them; session must
     * exist before InitViews, which reads it for the avatar.
     */
    private void Init() {
        if (util == null) {
            util = new Util(context);
        }
        if (categoryModel == null) {
            categoryModel = new ArrayList<>();
        }
        if (session == null) {
            session = new Login_Session(context);
        }
        InitViews();
        InitOnClick();
    }

    private void InitOnClick() {
        this.img_profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intents.startActivity(context, ProfileActivity.class, false);


            }
        });
        this.img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void InitViews() {
        loading = findViewById(R.id.Loading);
        rvRecycler = findViewById(R.id.rvCategory);
        // Two columns filled row by row: five categories take three rows, and the last row holds
        // one cell.
        GridLayoutManager manager = new GridLayoutManager(context,2);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvRecycler.setLayoutManager(manager);
        rvRecycler.setHasFixedSize(true);
        rvRecycler.setItemAnimator(new DefaultItemAnimator());
        Refresh = findViewById(R.id.swipeRefreshLayout);
        Refresh.setColorSchemeResources(R.color.refresh1, R.color.refresh2, R.color.refresh3);
        TextView txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        img_profile = findViewById(R.id.img_setting);
        txt_title.setText(context.getResources().getString(R.string.category));
        dataView = findViewById(R.id.dataView);
        // The avatar loads only when checkLogin returns false and the session holds at least one
        // user entry; the first entry's image URL is used.
        if (!session.checkLogin() && session.getUserData().size() > 0) {
            Util.setImageAvatar(context, img_profile, session.getUserData().get(0).getImageUrl());
        }
    }

    private void getList() {
        loading.show();
        // _dateTime is fixed at 0 and the system id comes from Constant, so every call, each swipe
        // refresh included, requests the same list.
        String url = Constant.URL + "ProductApi/getProductList?_systemId=" + Constant.Acc_system+ "&_dateTime=0";
        Log.d(TAG, "getList: "+url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                Log.d("getList", "response " + resp);
                loading.hide();
                Refresh.setRefreshing(false);
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", resp);
                    // An empty result is detected by comparing the data's string form with "[]".
                    // When data is present but the error code is positive, neither branch runs and
                    // the screen keeps its previous state.
                    if (myResponse.getData().toString().equals("[]")) {
                        EmptyView(0);
                    } else if (myResponse.getMeta().getErrorCode() <= 0) {
                        EmptyView(2);
                        // The parsed data is cast straight to the category list, and a new adapter
                        // replaces the old one on each successful load, so a refresh rebuilds the
                        // whole grid.
                        categoryModel = (ArrayList<CategoryModel>) myResponse.getData();
                        categoryAdapter = new CategoryAdapter(categoryModel, context, context);
                        rvRecycler.setAdapter(categoryAdapter);

                    }
                } catch (JSONException e) {
                    // Only a JSONException from parsing lands here; it shows state 3 and a message
                    // through Util.showToastMsg.
                    e.printStackTrace();
                    Log.d("gallery", "onErrorResponse: " + e);
                    EmptyView(3);
                    Util.showToastMsg(context, rvRecycler, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure clears both the spinner and the refresh indicator, as
                // success does, then shows state 1 whatever the error type.
                loading.hide();
                Refresh.setRefreshing(false);
                EmptyView(1);
                Util.showToastMsg(context, rvRecycler, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
                Log.d("gallery", "onErrorResponse: " + error);
            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * CategoryAdapter.OnClick callback; the tapped position and category id go unchanged to
     * GalleryActivity.
     */
    public void clickItem(int position, String Id) {
        Intents.startActivityBundle(context, GalleryActivity.class, false, position, Id);
    }

    public void onBackPressed() {
        super.onBackPressed();
        Util.ExitAnimation(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        context = this;
        Init();
        getList();
        // Registered after the first getList call; each swipe queues a new request even if an
        // earlier one is still pending.
        Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                getList();

            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // A new session on every resume rereads the stored user data, so the avatar can change
        // after returning from another screen.
        session = new Login_Session(context);
        if (!session.checkLogin() && img_profile != null && session.getUserData().size() > 0) {
            Util.setImageAvatar(context, img_profile, session.getUserData().get(0).getImageUrl());
        }
    }
}
