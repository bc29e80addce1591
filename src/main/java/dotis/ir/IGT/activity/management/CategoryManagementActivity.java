/*
 * Management hub that shows a fixed two-column grid of four categories and a toolbar spinner of
 * accounting years fetched from the server. onCreate initialises state and views, queues the year
 * request and fills the grid, and the grid is filled before the request answers. Choosing a year
 * stores its code in accYearCode. Tapping a category opens a list or report screen with an order
 * state, that code and the whole year list, but only once years have loaded. Swipe-to-refresh
 * fetches the years again.
 */
package dotis.ir.IGT.activity.management;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.adapter.management.CategoryManagementAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.management.AccYearModel;
import dotis.ir.IGT.model.management.CategoryManagementModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

public class CategoryManagementActivity extends AppCompatActivity implements View.OnClickListener, CategoryManagementAdapter.OnClick {
    private String TAG = CategoryManagementActivity.class.getSimpleName();
    private CategoryManagementActivity context;
    private RecyclerView rvRecycler;
    private AVLoadingIndicatorView loading;
    private SwipeRefreshLayout Refresh;
    private ImageView img_back;
    private AVLoadingIndicatorView spLoading;
    private Spinner spAccYear;
    private RelativeLayout dataView;

    private Util util;
    private Login_Session session;
    private ArrayList<CategoryManagementModel> categoryModel;
    private ArrayList<AccYearModel> accYearModels;

    /**
     * Written by the spinner listener and null until the first selection. Callers append "", so a
     * null code is passed on as the text "null".
     */
    private String accYearCode;
    private boolean doubleBackToExitPressedOnce = false;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * The collections are created before the listeners are wired, because those listeners read
     * accYearModels. context must already be set, since the session and the views use it.
     */
    private void Init() {
        if (util == null) {
            util = new Util(this);
        }

        if (categoryModel == null) {
            categoryModel = new ArrayList<>();
        }
        if (accYearModels == null) {
            accYearModels = new ArrayList<>();
        }
        if (session == null) {
            session = new Login_Session(context);
        }

        InitViews();
        InitOnClick();
    }

    private void InitOnClick() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Index i points into accYearModels; each spinner adapter is built from the list object
        // current at that time, so the indices match.
        spAccYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                accYearCode = accYearModels.get(i).getCode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing is selected once a refresh has emptied the list.
                if (accYearModels.size() > 0)
                    accYearCode = accYearModels.get(0).getCode();
            }
        });
        // Refresh fetches only the years; the category grid stays as it is.
        Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAccYearList();

            }
        });


    }


    private void InitViews() {
        loading = findViewById(R.id.Loading);
        rvRecycler = findViewById(R.id.rvCategory);
        // Two columns, so the four categories form a 2 by 2 grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvRecycler.setLayoutManager(gridLayoutManager);
        rvRecycler.setHasFixedSize(true);
        rvRecycler.setItemAnimator(new DefaultItemAnimator());

        TextView txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        txt_title.setText(context.getResources().getString(R.string.management));


        spLoading = findViewById(R.id.spLoading);
        spAccYear = findViewById(R.id.spinner_nav);
        dataView = findViewById(R.id.dataView);

        Refresh = findViewById(R.id.swipeRefreshLayout);

        // Refresher
        Refresh.setColorSchemeResources(
                R.color.refresh1,
                R.color.refresh2,
                R.color.refresh3);


    }


    /**
     * Clears the years and hides the spinner while the request runs. The success path and the
     * error path both hide the loader, show the spinner again and stop the refresh indicator.
     */
    private void getAccYearList() {

        spLoading.show();
        accYearModels.clear();
        // The spinner shows the emptied list at once, not rows of the years that were cleared.
        if (spAccYear.getAdapter() != null)
            ((ArrayAdapter) spAccYear.getAdapter()).notifyDataSetChanged();
        spAccYear.setVisibility(View.GONE);

        String url = Constant.URL + "igtapi/AccYearList";

        Log.d(TAG, "getAccYearList: " + url);

        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getList", "response " + response);
                        spLoading.hide();
                        spAccYear.setVisibility(View.VISIBLE);
                        Refresh.setRefreshing(false);

                        try {
                            MyResponse result = MyResponse.parse
                                    (context, Constant.URL, Constant.Acc_system,
                                            "", response);

                            // Data of "[]" means no years: the list stays cleared, no message is
                            // shown, and clickItem will then ask the user to choose a year.
                            if (!result.getData().toString().equals("[]")) {
                                if (result.getMeta().getErrorCode() > 0) {
                                    Util.showToastMsg(context, spAccYear
                                            , "" + result.getMeta().getMessage(), R.color.bgSnkBar);


                                } else {
                                    // accYearModels is replaced by the parsed list, and a new
                                    // adapter is built over it. By default ArrayAdapter shows each
                                    // item's toString() text.
                                    accYearModels = (ArrayList<AccYearModel>) result.getData();
                                    ArrayAdapter accYearAdapter = new ArrayAdapter(
                                            context, R.layout.spinertxt_toolbar, accYearModels);
                                    accYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spAccYear.setAdapter(accYearAdapter);


                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d("gallery", "onErrorResponse: " + e);
                            Util.showToastMsg(context, spAccYear
                                    , "" + context.getResources()
                                            .getString(R.string.json_error), R.color.bgSnkBar);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spLoading.hide();
                Refresh.setRefreshing(false);
                spAccYear.setVisibility(View.VISIBLE);
                Util.showToastMsg(context, spAccYear,
                        "" + context.getResources()
                                .getString(R.string.connection_error), R.color.bgSnkBar);
                Log.d("gallery", "onErrorResponse: " + error);
            }
        });

        // The request is queued asynchronously, so onCreate goes on to setData before any response
        // arrives.
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);


    }


    /**
     * Appends four fixed entries without any network call, so the loader is hidden at once. The
     * list is never cleared first, so a second call would duplicate the entries; only onCreate
     * calls it.
     */
    private void setData() {
        loading.hide();
        categoryModel.add(new CategoryManagementModel(Constant.ID_Ready, context.getString(R.string.Delivery), R.drawable.ready));//اماده ارسال
        categoryModel.add(new CategoryManagementModel(Constant.ID_Production, context.getString(R.string.Production), R.drawable.production));
        categoryModel.add(new CategoryManagementModel(Constant.ID_Report, context.getString(R.string.Report), R.drawable.report));
        categoryModel.add(new CategoryManagementModel(Constant.ID_Shipping, context.getString(R.string.Shipping), R.drawable.shipping));//ارسال شده

        CategoryManagementAdapter rvAdapter = new CategoryManagementAdapter(categoryModel, context, this);
        rvRecycler.setAdapter(rvAdapter);




    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {


        }

    }


    /**
     * super finishes the activity first, and then the exit transition is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Util.ExitAnimation(context);

    }

    /**
     * Does nothing but warn until at least one year has loaded. Ready and Production both open
     * ProcessingPrActivity and differ only in the order state they pass. Report opens
     * ReportPrActivity for all states. The Shipping id has no case, so tapping it does nothing.
     */
    @Override
    public void clickItem(int id) {

        if (accYearModels.size() > 0) {
            switch (id) {
                case Constant.ID_Ready:
                    Intents.startActivityBundleAccYearList(
                            context,
                            ProcessingPrActivity.class, false,
                            Constant.OrderStateReady,
                            accYearCode + "",
                            accYearModels
                    );

                    break;
                case Constant.ID_Production:
                    Intents.startActivityBundleAccYearList(
                            context,
                            ProcessingPrActivity.class, false,
                            Constant.OrderStateProduction,
                            accYearCode + "",
                            accYearModels
                    );
                    break;
                case Constant.ID_Report:
                    Intents.startActivityBundleAccYearList(
                            context,
                            ReportPrActivity.class,
                            false,
                            Constant.OrderStateAll,
                            accYearCode + "",
                            accYearModels
                    );
                    break;
            }
        } else {
            Util.showToastMsg(context, rvRecycler
                    , "" + context.getResources()
                            .getString(R.string.selectAccYear), R.color.bgSnkBar);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_managment);
        context = this;

        Init();
        getAccYearList();
        setData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * value picks the panel state: 0 is an empty report, 1 is no internet, 2 shows the data and
     * hides the panel, and 3 is a connection error with the retry button shown. States 0, 1 and 3
     * hide the data area, and other values change nothing.
     */
    private void EmptyView(int value) {
        View emptyView = findViewById(R.id.empty_view);
        TextView emptyText1 = findViewById(R.id.empty_view_title1);
        TextView emptyText2 = findViewById(R.id.empty_view_title2);
        ImageView imageView = findViewById(R.id.empty_view_image);
        Button emptyButton = findViewById(R.id.empty_view_btn);

        emptyButton.setText(context.getResources().getString(R.string.tryAgain));

        if (value == 0) {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.empty_report);
            emptyText1.setText(context.getResources().getString(R.string.reportEmpty));
        } else if (value == 1) {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.net);
            emptyText1.setText(context.getResources().getString(R.string.nointernet));
        } else if (value == 2) {
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (value == 3) {
            emptyView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.VISIBLE);

            dataView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.no_data);
            emptyText1.setText(context.getResources().getString(R.string.connection_error));
        }
    }

}
