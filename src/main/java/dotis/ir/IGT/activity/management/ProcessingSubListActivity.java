/*
 * Loads and lists the detail lines of one order. Init reads the ids from the intent's top-level
 * extras and binds the views. onCreate then calls setDataNextRow, which builds the OrderSubDtlList
 * URL from those ids and sends it through the shared Volley queue. The parsed reply goes to
 * EmptyView and a new ProcessingSubPrAdapter. Init must run first, because setDataNextRow uses the
 * list, the loader and the ids that Init sets up.
 */
package dotis.ir.IGT.activity.management;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.adapter.management.ProcessingSubPrAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.management.OrderSubList;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Shows the detail lines of one order. It loads in onCreate from the intent extras; the empty
 * view's try-again button is its only reload.
 */
public class ProcessingSubListActivity extends AppCompatActivity implements
        View.OnClickListener, ProcessingSubPrAdapter.OnClick {
    private ProcessingSubListActivity context;
    private ImageView toolbar_back;
    private String TAG = ProcessingSubListActivity.class.getSimpleName();
    private Login_Session session;
    private Util util;
    private Parcelable listState;
    private RecyclerView list;
    private AVLoadingIndicatorView loading;
    private RelativeLayout viewgroup;
    private LinearLayout dataView;
    private ProcessingSubPrAdapter adapter;
    /**
     * Year id from the "id" extra. Unlike the order list screen, this one sends it even when it is
     * 0, since nothing checks it before the request.
     */
    private int accYearId;
    private ArrayList<OrderSubList> orderSubLists;
    /**
     * accFctNm comes from "key" and is sent as _num, orderID comes from "orderID" and is sent as
     * _radifOrder, and factorName from "factorName" becomes the toolbar title. A missing extra
     * stays null and is joined into the text as null.
     */
    private String accFctNm, orderID, factorName, userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_pr_processing);
        context = ProcessingSubListActivity.this;

        Init();
        setDataNextRow();
    }

    @Override
    public void Onclick(View view, int pos) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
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
            case R.id.empty_view_btn:
                // Try-again repeats the same request with the ids read at creation.
                setDataNextRow();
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

        if (orderSubLists == null) {
            orderSubLists = new ArrayList<>();
        }
        // Reads the caller's top-level extras directly, not a nested bundle under "extra".
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            accYearId = extra.getInt("id");
            accFctNm = extra.getString("key");
            orderID = extra.getString("orderID");
            factorName = extra.getString("factorName");
        }

        InitViews();
        InitOnClick();
    }

    private void InitOnClick() {
        toolbar_back.setOnClickListener(this);
        findViewById(R.id.empty_view_btn).setOnClickListener(this);
    }

    private void InitViews() {
        viewgroup = findViewById(R.id.viewgroup);
        util.setTextSize(context, viewgroup);
        toolbar_back = findViewById(R.id.img_back);

        TextView title = findViewById(R.id.txt_title);
        // factorName is shown with a trailing space; a missing extra shows the word null.
        title.setText(factorName+" ");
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

    }

    private void setDataNextRow() {
          // Hides the list and clears the old rows while loading; both reply paths show the list
          // again.
          list.setVisibility(View.GONE);
            orderSubLists.clear();
            loading.show();
            // Example: year 12, key A1 and order 3 give _accYearId=12&_num=A1&_radifOrder=3.
            String url = Constant.URL + "igtapi/OrderSubDtlList?" +
                    "_accYearId=" + accYearId + "&_num=" + accFctNm +
                    "&_radifOrder=" + orderID ;
            Log.d(TAG, "getSubList: " + url);

            MyVolleyRequest stringRequest = new MyVolleyRequest(context, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Every reply updates the screen with no stale-reply check, since the
                            // ids never change after creation.
                            list.setVisibility(View.VISIBLE);
                            Log.d("getList", "response " + response);
                            loading.hide();
                            try {
                                //create object of myResponse class
                                MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                                        Constant.Acc_system, "", response);
                                // "[]" means the order has no detail lines, shown as the
                                // empty-report state 0.
                                if (myResponse.getData().toString().equals("[]")) {
                                    EmptyView(0);
                                } else {
                                    //data is not null
                                    //error code > 0 -- error from server
                                    if (myResponse.getMeta().getErrorCode() <= 0) {
                                        EmptyView(2);
                                        // The parsed list replaces orderSubLists, and a new
                                        // adapter is built on it for each reply.
                                        orderSubLists = (ArrayList<OrderSubList>) myResponse.getData();
                                        adapter = new ProcessingSubPrAdapter(orderSubLists, context, context);
                                        list.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //Error from server
                                        EmptyView(0);
                                        // A server error reuses the empty-report state and shows
                                        // the server's message over the list.
                                        Util.showToastMsg(context, list, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("gallery", "onErrorResponse: " + e);
                                // An unparsable reply gets state 3, the only state that forces the
                                // try-again button visible.
                                EmptyView(3);
                                Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.json_error),
                                        R.color.bgSnkBar);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.hide();
                    // State 1 shows the no-connection view, whose try-again button calls
                    // setDataNextRow again.
                    EmptyView(1);
                    Log.d("gallery", "onErrorResponse: " + error);
                    Util.showToastMsg(context, viewgroup, "" + context.getResources().getString(R.string.connection_error),
                            R.color.bgSnkBar);
                    list.setVisibility(View.VISIBLE);

                }
            });
            MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /**
     * Type 0 shows the empty-report text, 1 the no-connection text, 2 the data view, and 3 the
     * connection-error text with the button forced visible. The empty view is shown before the
     * switch, so any other value leaves it visible and the data view as it was.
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
