/*
 * Lists the orders in one state for a chosen accounting year and opens a row's detail screen when
 * it is tapped. Init reads the caller's bundle and binds the views. It then either fills the year
 * spinner from the list passed in, or fetches the years with getAccYearList. When the spinner
 * reports a year, accYearId is set and setData runs; setData requests the order list and sends the
 * reply to EmptyView and a new ProcessingPrAdapter. Every order request uses accYearId, whichPage
 * and userId, and processingPrModels is the list that both the adapter and Onclick index into.
 */
package dotis.ir.IGT.activity.management;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.adapter.management.ProcessingPrAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.management.AccYearModel;
import dotis.ir.IGT.model.management.OrderSubList;
import dotis.ir.IGT.model.management.ProcessingPrModel;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles two kinds of click: View.OnClickListener takes the back button and the empty view's
 * try-again button, and ProcessingPrAdapter.OnClick takes taps on list rows.
 */
public class ProcessingPrActivity extends AppCompatActivity implements
        View.OnClickListener, ProcessingPrAdapter.OnClick {
    private ProcessingPrActivity context;
    private ImageView toolbar_back;
    private String TAG = ProcessingPrActivity.class.getSimpleName();
    private Login_Session session;
    private Util util;
    private Parcelable listState;
    private RecyclerView list;
    private AVLoadingIndicatorView loading, spLoading;
    private RelativeLayout viewgroup;
    private LinearLayout dataView;
    private ProcessingPrAdapter adapter;
    /**
     * whichPage is the order state from the caller; it picks the toolbar title and is sent as
     * _state. accYearId stays 0 until the spinner reports a year, and setData makes no request
     * while it is 0.
     */
    private int whichPage, accYearId;
    /**
     * Holds the rows of the last load. setData clears it before each request and replaces it with
     * the parsed reply, and the adapter is built on that same list.
     */
    private ArrayList<ProcessingPrModel> processingPrModels;
    private ArrayList<OrderSubList> orderSubLists;
    private ArrayList<AccYearModel> accYearModels;
    private Spinner spAccYear;
    /**
     * Year key from the caller's bundle, used only to preselect the spinner when the bundle also
     * carries the year list.
     */
    private String accYearIdBundle;
    /**
     * Stays null unless InitViews finds a user in the session; it is joined into the order URL as
     * is, so an unset value appears as the text null.
     */
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pr_processing);
        // Must be set before Init, because Login_Session, the adapters and every resource lookup
        // are given this field.
        context = ProcessingPrActivity.this;

        Init();
    }

    @Override
    public void Onclick(View view, int position) {
        // Forwards the selected year as "id", the row's SFact value as "key" and its description
        // as "factorName". Position indexes processingPrModels, the same list the current adapter
        // was built on, so rows and models line up.
        Intent it = new Intent(context, DetailPrActivity.class);
        it.putExtra("id", accYearId);
        it.putExtra("key", processingPrModels.get(position).getSFact());
        it.putExtra("factorName", processingPrModels.get(position).getDesc());
        startActivity(it);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Util.ExitAnimation(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Try-again repeats the load for the current year; if no year is set yet, it only
            // shows the select-year message.
            case R.id.empty_view_btn:
                setData();
                break;
        }
    }

    private void Init() {
        if (util == null) {
            util = new Util(this);
        }
        if (session == null) {
            session = new Login_Session(context);
        }
        if (processingPrModels == null) {
            processingPrModels = new ArrayList<>();
        }
        if (orderSubLists == null) {
            orderSubLists = new ArrayList<>();
        }
        if (accYearModels == null) {
            accYearModels = new ArrayList<>();
        }
        // The caller's values come in a nested bundle under "extra", not as top-level extras. It
        // carries the state as "id", the year key as "key" and the year list as "list", and that
        // list replaces the empty one created above.
        Bundle extra = getIntent().getBundleExtra("extra");

        if (extra != null) {
            whichPage = extra.getInt("id");
            accYearIdBundle = extra.getString("key");
            accYearModels = (ArrayList<AccYearModel>) extra.getSerializable("list");
        }
        InitViews();
        InitOnClick();
        // the year list request needs the views, so it runs after they are bound
        if (extra == null)
            getAccYearList();
    }

    private void InitOnClick() {
        toolbar_back.setOnClickListener(this);
        findViewById(R.id.empty_view_btn).setOnClickListener(this);
        spAccYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes accYearModels, the list the spinner's current adapter wraps, so
                // the two are always replaced together. Android also reports a selection after an
                // adapter is set, and that report is what starts the first setData call.
                accYearId = accYearModels.get(position).getAccYearId();
                String code = accYearModels.get(position).getCode();
                Log.d(TAG, "onItemSelected: " + code + "== id : " + accYearId);
                setData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first year when the spinner reports that nothing is selected.
                accYearId = accYearModels.get(0).getAccYearId();
                String code = accYearModels.get(0).getCode();
                Log.d(TAG, "onItemNotSelected: " + code + "== id : " + accYearId);
                setData();
            }
        });
    }

    private void InitViews() {
        viewgroup = findViewById(R.id.viewgroup);
        util.setTextSize(context, viewgroup);
        toolbar_back = findViewById(R.id.img_back);

        TextView title = findViewById(R.id.txt_title);
        // Production and ready states have a title. Any other value leaves the layout's title as
        // it is.
        if (whichPage==Constant.OrderStateProduction)
            title.setText(context.getResources().getString(R.string.Production));
        else if (whichPage==Constant.OrderStateReady)
            title.setText(context.getResources().getString(R.string.Delivery));
        spAccYear = findViewById(R.id.spinner_nav);
        spLoading = findViewById(R.id.spLoading);
        loading = findViewById(R.id.Loading);
        dataView = findViewById(R.id.dataView);
        list = findViewById(R.id.recyclerview_processing);
        list.setLayoutManager(new LinearLayoutManager(context));

        //set User id from session
        if (!session.checkLogin()) {
            if (session.getUserData().size() > 0) {
                userId = session.getUserData().get(0).getUserId();
            }
        }

        // Only the bundle path fills accYearModels this early. Without a bundle the list is still
        // empty here, and getAccYearList fills the spinner later. The spinner's loader is hidden
        // and the spinner shown only in this branch.
        if (accYearModels.size() > 0) {
            ArrayAdapter<AccYearModel> accYearAdapter=
                    new ArrayAdapter<>(context, R.layout.spinertxt_toolbar, accYearModels);
            accYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAccYear.setAdapter(accYearAdapter);
            // Hands the spinner and the year key from the bundle to Util.selectSpinnerValue to
            // choose the starting item.
            Util.selectSpinnerValue(spAccYear, accYearIdBundle);
            spLoading.hide();
            spAccYear.setVisibility(View.VISIBLE);
        }
    }

    private void getAccYearList() {
        // The spinner stays hidden behind its own loader until a reply or an error arrives; both
        // callbacks show it again.
        spLoading.show();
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
                        try {
                            //create object of myResponse class
                            MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                                    Constant.Acc_system, "", response);
                            // An empty data list is skipped. The spinner is shown but gets no
                            // adapter, so no selection is reported and nothing calls setData.
                            if (!myResponse.getData().toString().equals("[]")) {
                                //data is not null
                                //error code > 0 -- error from server
                                if (myResponse.getMeta().getErrorCode() <= 0) {
                                    // accYearModels is replaced before the adapter is built, so
                                    // the spinner's positions and the listener's lookups refer to
                                    // the same list.
                                    accYearModels = (ArrayList<AccYearModel>) myResponse.getData();
                                    ArrayAdapter<AccYearModel> accYearAdapter=
                                            new ArrayAdapter<>(context, R.layout.spinertxt_toolbar, accYearModels);
                                    accYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spAccYear.setAdapter(accYearAdapter);

                                } else {
                                    //Error from server
                                    Util.showToastMsg(context, spAccYear, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);

                                }



                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("gallery", "onErrorResponse: " + e);
                            // Hides the order-list loader too; the spinner's own loader was
                            // already hidden at the top of onResponse.
                            loading.hide();
                            Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.json_error),
                                    R.color.bgSnkBar);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spLoading.hide();
                loading.hide();
                spAccYear.setVisibility(View.VISIBLE);
                Log.d("gallery", "onErrorResponse: " + error);
                Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.connection_error),
                        R.color.bgSnkBar);

            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    private void setData() {
        // 0 means no year has been chosen yet, so the else branch asks for one instead of sending
        // a request.
        if (accYearId != 0) {
            // A reply for a year that is no longer selected is dropped.
            final int requestYear = accYearId;
            // The list is hidden and the model list cleared while the request runs; every reply
            // that is not dropped makes the list visible again.
            list.setVisibility(View.GONE);
            processingPrModels.clear();
            loading.show();
            // The state goes in as _state, with empty date bounds and a product id of 0. For
            // example, year 12 in state 3 gives
            // _accYearId=12&_state=3&_fdate=&_tdate=&_productId=0 after the user id.
            String url = Constant.URL + "igtapi/OrderList?" +
                    "_userId=" + userId + "&_accYearId=" + accYearId +
                    "&_state=" + whichPage + "&_fdate=&_tdate=&_productId=0";
            Log.d(TAG, "getList: " + url);

            MyVolleyRequest stringRequest = new MyVolleyRequest(context, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Example: a request is made for year 4 and the user then picks year
                            // 7. When the year-4 reply arrives, 4 != 7, so it returns here and the
                            // loader is left to the newer request.
                            if (requestYear != accYearId)
                                return;
                            list.setVisibility(View.VISIBLE);
                            Log.d("getList", "response " + response);
                            loading.hide();
                            try {
                                //create object of myResponse class
                                MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                                        Constant.Acc_system, "", response);
                                // "[]" means the server sent no orders, shown as the empty-report
                                // state 0.
                                if (myResponse.getData().toString().equals("[]")) {
                                    EmptyView(0);
                                } else {
                                    //data is not null
                                    //error code > 0 -- error from server
                                    if (myResponse.getMeta().getErrorCode() <= 0) {
                                        // State 2 shows the data view. A new adapter is built on
                                        // the parsed list for each reply rather than updating the
                                        // old one.
                                        EmptyView(2);
                                        processingPrModels = (ArrayList<ProcessingPrModel>) myResponse.getData();
                                        adapter = new ProcessingPrAdapter(processingPrModels, context, context);
                                        list.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //Error from server
                                        EmptyView(0);
                                        // A server error reuses the empty-report state and shows
                                        // the server's own message over the list.
                                        Util.showToastMsg(context, list, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("gallery", "onErrorResponse: " + e);
                                // A reply that cannot be parsed gets state 3, the only state that
                                // also forces the try-again button visible.
                                EmptyView(3);
                                Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.json_error),
                                        R.color.bgSnkBar);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same stale-reply check as the success path, so an error for a year that is
                    // no longer selected changes nothing on screen.
                    if (requestYear != accYearId)
                        return;
                    loading.hide();
                    // State 1 shows the no-connection view with its try-again button.
                    EmptyView(1);
                    Log.d("gallery", "onErrorResponse: " + error);
                    Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.connection_error),
                            R.color.bgSnkBar);
                    list.setVisibility(View.VISIBLE);

                }
            });
            MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            // With no year chosen, the list is made visible again and the user is asked to pick
            // one.
            Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.selectAccYear),
                    R.color.bgSnkBar);
            list.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /**
     * Switches between the data view and the shared empty view. Type 0 shows the empty-report
     * text, 1 the no-connection text, 2 the data, and 3 the connection-error text with the button
     * forced visible. Any other value leaves the empty view visible and the data view untouched,
     * because the empty view is shown before the switch.
     */
    private void EmptyView(int type) {
        View emptyView;
        TextView connectionTextTitle, connectionBtnTitle;
        Button connection;
        ImageView ConnectionImg;
        emptyView = findViewById(R.id.empty_view);
        connectionTextTitle = findViewById(R.id.empty_view_title1);
        connectionBtnTitle = findViewById(R.id.empty_view_title2);
        ConnectionImg = findViewById(R.id.empty_view_image);
        connection = findViewById(R.id.empty_view_btn);
        // Resets the button text on every call, whichever state is chosen.
        connection.setText(context.getResources().getString(R.string.tryAgain));
        emptyView.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                emptyView.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                ConnectionImg.setImageResource(R.drawable.empty_report);
                connectionTextTitle.setText(context.getResources().getString(R.string.processingEmpty));

                break;
            case 1:
                emptyView.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                ConnectionImg.setImageResource(R.drawable.net);
                connectionTextTitle.setText(context.getResources().getString(R.string.nointernet));

                break;
            case 2:
                dataView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                break;
            case 3:
                emptyView.setVisibility(View.VISIBLE);
                connection.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                ConnectionImg.setImageResource(R.drawable.no_data);
                connectionTextTitle.setText(context.getResources().getString(R.string.connection_error));

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
