/*
 * Shows the detail rows of one order, identified by a year id and a number taken from the
 * launching intent. onCreate sets up fields and views through Init and then calls getDetailList,
 * which sends a Volley request and, on success, hands the parsed rows to DetailPrAdapter in the
 * RecyclerView. EmptyView switches between the list container and a shared empty/error panel,
 * depending on how the request ended. Tapping a row opens ProcessingSubListActivity for that row,
 * and the panel's retry button runs the same request again.
 */
package dotis.ir.IGT.activity.management;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.adapter.management.DetailPrAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.ProfileModel;
import dotis.ir.IGT.model.management.DetailPrModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONException;

public class DetailPrActivity extends AppCompatActivity implements View.OnClickListener, DetailPrAdapter.OnClick{

    private String TAG = DetailPrActivity.class.getSimpleName();
    /**
     * Holds this activity itself. It is assigned in onCreate before Init, because the session, the
     * layout manager and the request all receive it.
     */
    private DetailPrActivity context;
    private int accYearId;
    private AVLoadingIndicatorView Loading;
    private RecyclerView list;
    private Util util;
    private DetailPrAdapter adapter;
    private ImageView toolbar_back, toolbar_profile;
    private String FactorNum;
    /**
     * The same list object is given to the adapter, so adapter positions index straight into it in
     * Onclick.
     */
    private ArrayList<DetailPrModel> detailPrModels;
    private RelativeLayout viewgroup;
    private Parcelable listState;
    private Login_Session session;
    private String factorName;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is read again on every resume, so the toolbar avatar follows the stored user
        // data. The avatar is set only when checkLogin returns false and at least one user record
        // exists.
        session = new Login_Session(context);
        if (!session.checkLogin()) {
            // Guarded because toolbar_profile is assigned only in InitViews.
            if (toolbar_profile != null)
                if (session.getUserData().size() > 0) {
                    Util.setImageAvatar(context, toolbar_profile, session.getUserData().get(0).getImageUrl());

                }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pr_detail);
        context = this;
        Init();
        getDetailList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation runs after the default back handling has already started finishing
        // the activity.
        util.ExitAnimation(context);
    }

    // type: 0 = empty result, 1 = no internet, 2 = show content, 3 = parse error
    private void EmptyView(int type) {
        View view = findViewById(R.id.empty_view);
        TextView title1 = findViewById(R.id.empty_view_title1);
        TextView title2 = findViewById(R.id.empty_view_title2);
        ImageView imageView = findViewById(R.id.empty_view_image);
        Button btn = findViewById(R.id.empty_view_btn);
        btn.setText(context.getResources().getString(R.string.tryAgain));

        // The panel is made visible first and only type 2 hides it again. Any other type value
        // leaves the panel showing with whatever image and text it had before.
        view.setVisibility(View.VISIBLE);

        if (type == 0) {
            view.setVisibility(View.VISIBLE);
            viewgroup.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.empty_report);
            title1.setText(context.getResources().getString(R.string.processingEmpty));

        } else if (type == 1) {
            view.setVisibility(View.VISIBLE);
            viewgroup.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.net);
            title1.setText(context.getResources().getString(R.string.nointernet));

        } else if (type == 2) {
            viewgroup.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);

        } else if (type == 3) {
            view.setVisibility(View.VISIBLE);
            // The retry button's visibility is set only in this branch; its label is set for every
            // type above.
            btn.setVisibility(View.VISIBLE);
            viewgroup.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.no_data);
            title1.setText(context.getResources().getString(R.string.connection_error));

        }

    }

    private void Init() {
        if (util == null)
            util = new Util(DetailPrActivity.this);
        if (detailPrModels == null) {
            detailPrModels = new ArrayList<>();
        }
        if (session == null) {
            session = new Login_Session(context);
        }

        // Without extras, accYearId stays 0 and FactorNum stays null, and both are still used in
        // the title and the request URL.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accYearId = extras.getInt("id");
            FactorNum = extras.getString("key");
            factorName = extras.getString("factorName");
        }

        InitViews();
        InitOnClick();
    }

    private void InitOnClick() {
        toolbar_profile.setOnClickListener(this);
        toolbar_back.setOnClickListener(this);
        findViewById(R.id.empty_view_btn).setOnClickListener(this);

    }


    private void InitViews() {
        viewgroup = findViewById(R.id.viewgroup);
        toolbar_back = findViewById(R.id.img_back);
        toolbar_profile = findViewById(R.id.img_setting);
        TextView txt_title = findViewById(R.id.txt_title);
        // Appending an empty string makes a null number display as the text "null" instead of
        // throwing.
        txt_title.setText(FactorNum + "");
        Loading = findViewById(R.id.loading);
        list = findViewById(R.id.recyclerview_processing);
        list.setLayoutManager(new LinearLayoutManager(context));

        // This is the same avatar rule as in onResume, applied once while the views are created.
        if (!session.checkLogin()) {
            if (session.getUserData().size() > 0) {
                Util.setImageAvatar(context, toolbar_profile, session.getUserData().get(0).getImageUrl());

            }
        }


    }

    @Override
    public void Onclick(View v, int position) {

        Intent intent = new Intent(context, ProcessingSubListActivity.class);
        intent.putExtra("id", accYearId);
        intent.putExtra("key", FactorNum);
        // The position comes from the adapter, which holds this same list, so it picks the tapped
        // row. The label below joins the product name with height and width, for example "Glass
        // 120 * 80".
        intent.putExtra("orderID", detailPrModels.get(position).getOrdr());
        intent.putExtra("factorName", detailPrModels.get(position).getProductName() + " " + detailPrModels.get(position).getHeight() + " * " + detailPrModels.get(position).getWidth());
        startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    private void showDetailPopup(View v, String desc, String number) {
        PopupWindow pw = new PopupWindow(context);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_detail_pr_popup, null);
        pw.setContentView(dialoglayout);


        TextView txt_num = dialoglayout.findViewById(R.id.txt_detail_num);
        TextView txt_desc = dialoglayout.findViewById(R.id.txt_detail_desc);
        txt_num.setText(number + "");
        txt_desc.setText(desc + "");


        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());


        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.grow_out);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // The curve is 1.2 - (1.55x - 1.1)^2. At x = 0 it gives -0.01 and at x = 1 about
                // 0.9975. It peaks at 1.2 near x ≈ 0.71, so the animation overshoots and then
                // settles close to its end value.
                float shifted = ((1.55f) * input) - 1.1f;
                float squared = shifted * shifted;
                return 1.2f - squared;
            }
        };
        fadeIn.setInterpolator(interpolator);

        int[] location = new int[2];
        // If getLocationOnScreen throws, location keeps its default {0, 0} and the popup is placed
        // at the screen's top-left.
        try {
            v.getLocationOnScreen(location);
        } catch (NullPointerException ignored) {

        }
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = location[0] + v.getWidth();
        anchorRect.bottom = location[1] + v.getHeight();

        // The popup's top-left corner is placed on the anchor view's top-left corner in screen
        // coordinates. The right and bottom edges of the rect are computed but only left and top
        // are used.
        pw.showAtLocation(v, Gravity.TOP | Gravity.LEFT, anchorRect.left, anchorRect.top);
        pw.setAnimationStyle(R.anim.grow_in);


        // setAttachedInDecor exists only from API 22, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            pw.setAttachedInDecor(true);
        }
        pw.update();
    }

    private void getDetailList() {

        // The previous rows are cleared before each load, including retries from the empty-view
        // button.
        detailPrModels.clear();
        Loading.show();
        // The year id and the number are passed as query parameters, for example accYearId 5 and
        // number "A12" give "...OrderDtlList?_accYearId=5&_num=A12".
        String url = Constant.URL + "igtapi/OrderDtlList?_accYearId=" + accYearId + "&_num=" + FactorNum;
        Log.d(TAG, "getList: " + url);

        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getList", "response " + response);
                Loading.hide();
                try {
                    MyResponse jsonResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);

                    // An empty JSON array as data means the order has no rows, and the empty state
                    // is shown without checking the error code.
                    if (jsonResponse.getData().toString().equals("[]")) {
                        EmptyView(0);
                    } else {
                        // An error code of zero or below counts as success. A positive code shows
                        // the empty state plus the server's message.
                        if (jsonResponse.getMeta().getErrorCode() <= 0) {
                            //Get data
                            EmptyView(2);
                            // The field is replaced by the parsed list, so Onclick indexes the
                            // list the new adapter displays.
                            detailPrModels = (ArrayList<DetailPrModel>) jsonResponse.getData();
                            adapter = new DetailPrAdapter(detailPrModels, context, context);
                            list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else {
                            EmptyView(0);
                            Util.showToastMsg(context, list, jsonResponse.getMeta().getMessage() + "", R.color.bgSnkBar);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("gallery", "onErrorResponse: " + e);
                    EmptyView(3);
                    Util.showToastMsg(context, list, context.getString(R.string.json_error) + "", R.color.bgSnkBar);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Loading.hide();
                EmptyView(1);
                Log.d("gallery", "onErrorResponse: " + e);
                Util.showToastMsg(context, list, context.getString(R.string.connection_error) + "", R.color.bgSnkBar);
            }
        });

        // The request runs asynchronously on the shared queue. Both listeners above hide the
        // loader before updating the views.
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }


    @Override
    public void onClick(View v) {

        // Clicks are dispatched by view id. The empty-view button calls getDetailList again, which
        // clears the rows and shows the loader before re-sending the same request.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.img_setting:
                Intents.startActivity(context, ProfileActivity.class, false);
                break;

            case R.id.empty_view_btn:
                getDetailList();
                break;
        }

    }
}
