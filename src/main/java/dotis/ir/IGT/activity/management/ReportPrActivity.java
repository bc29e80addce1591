/*
 * Builds a report screen that lists a user's orders within a chosen date range, filtered by
 * accounting year and product. onCreate calls Init, which takes a year key and year list from the
 * "extra" bundle or, without the bundle, fetches the year list from the server. A year selection
 * loads that year's products and clears the old results. A successful product load then runs the
 * order search, which reads userId, accYearId, productId and the two date labels. Results fill the
 * RecyclerView through ProcessingPrAdapter, and tapping a row opens DetailPrActivity for that
 * order.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.wang.avi.AVLoadingIndicatorView;

import dotis.ir.IGT.R;
import dotis.ir.IGT.adapter.management.ProcessingPrAdapter;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.management.AccYearModel;
import dotis.ir.IGT.model.management.ProcessingPrModel;
import dotis.ir.IGT.model.management.spTypeModel;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for its own views, as the row-click callback for ProcessingPrAdapter,
 * and as the result listener for both Persian date pickers. Which date label a picked date goes to
 * is decided by the dateTo flag.
 */
public class ReportPrActivity extends AppCompatActivity implements View.OnClickListener , ProcessingPrAdapter.OnClick, DatePickerDialog.OnDateSetListener {
    /**
     * accYearIdBundle must parse as an integer, because InitViews passes it to Integer.parseInt to
     * open the From picker. It is also matched against spinner items to preselect the year.
     */
    private String accYearIdBundle, userId;

    private ImageView toolbar_back;
    private TextView txt_From, txt_To;
    private Button btn_search;
    private Spinner sp_SelectProduct, spAccYear;
    private AVLoadingIndicatorView spTypeLoading, spLoading, searchLoading;
    /**
     * Holds the rows shown in the list. Searches and clearResult empty it in place, and a
     * successful search replaces it with the response list. Onclick indexes into this list.
     */
    private ArrayList<ProcessingPrModel> ProcessingModel ;
    private Util util;
    /**
     * Assigned in onCreate before Init runs, since nearly every method here uses it for resources,
     * adapters and requests.
     */
    private ReportPrActivity context;
    private String TAG= ReportPrActivity.class.getSimpleName();
    private Login_Session session;
    private List<spTypeModel> spProductModel;
    private ArrayList<AccYearModel> accYearModels;
    // true when the "to" date picker is open, false for the "from" picker
    private boolean dateTo;
    private PersianCalendar persianCalendar;
    private DatePickerDialog datePickerDialogFrom, datePickerDialogTo;
    private RelativeLayout dataView;
    private RecyclerView list;
    private ProcessingPrAdapter adapter;
    private Parcelable listState;
    /**
     * Both start at 0 and keep that value until a spinner reports a selection. That 0 is what gets
     * sent if a search runs earlier.
     */
    private int accYearId, productId;

    /**
     * Switches between the result list and the placeholder using a code: 0 is an empty report, 1
     * is no internet, 2 shows the data, and 3 is a connection error that shows the retry button.
     * Any other code only makes the placeholder visible.
     */
    private void EmptyView(int i) {
        View emptyView;
        TextView emptyTitle1, emptyTitle2;
        ImageView emptyImage;
        Button emptyBtn;
        emptyView = findViewById(R.id.empty_view);
        emptyTitle1 = findViewById(R.id.empty_view_title1);
        emptyTitle2 = findViewById(R.id.empty_view_title2);
        emptyImage = findViewById(R.id.empty_view_image);
        emptyBtn = findViewById(R.id.empty_view_btn);
        emptyBtn.setText(context.getResources().getString(R.string.tryAgain));
        // The placeholder is made visible for every code, and case 2 hides it again. The retry
        // button is made visible only in case 3; the other cases leave its visibility as it was.
        emptyView.setVisibility(View.VISIBLE);
        switch (i){
            case 0:
                emptyView.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.empty_report);
                emptyTitle1.setText(context.getResources().getString(R.string.reportEmpty));
                break;

            case 1:
                emptyView.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.net);
                emptyTitle1.setText(context.getResources().getString(R.string.nointernet));
                break;

            case 2:
                dataView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                break;

            case 3:
                emptyView.setVisibility(View.VISIBLE);
                emptyBtn.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.no_data);
                emptyTitle1.setText(context.getResources().getString(R.string.connection_error));
                break;

        }
    }

    /**
     * The bundle must be read before InitViews, because InitViews parses accYearIdBundle for the
     * From picker and fills the year spinner from accYearModels.
     */
    private void Init(){
        if(util==null){
            util=new Util(this);
        }
        if(ProcessingModel ==null){
            ProcessingModel =new ArrayList<>();
        }
        if(session==null){
            session=new Login_Session(context);
        }
        if(spProductModel==null){
            spProductModel=new ArrayList<>();
        }
        if(accYearModels==null){
            accYearModels=new ArrayList<>();
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra");

        if (bundle!=null){
            accYearIdBundle = bundle.getString("key");
            // When the bundle is present, the list it carries replaces the empty list created
            // above. No request for years is made in that case.
            accYearModels = (ArrayList<AccYearModel>) bundle.getSerializable("list");
        }else{
            // Without the bundle the From date starts in the current Persian year.
            accYearIdBundle = new PersianCalendar().getPersianYear() + "";
        }
        InitViews();
        InitOnClick();
        // the year list request needs the views, so it runs after they are bound
        if (bundle == null)
            getAccYearList();
    }

    /**
     * The retry button on the placeholder shares the search button's case in onClick, so both just
     * rerun the search.
     */
    private void InitOnClick() {
        toolbar_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        findViewById(R.id.empty_view_btn).setOnClickListener(this);
        txt_From.setOnClickListener(this);
        txt_To.setOnClickListener(this);
        spAccYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each year selection stores the year id and starts a product request for that
                // year. It then clears the results at once, before that request has answered.
                accYearId = accYearModels.get(i).getAccYearId();
                String accYearCode = accYearModels.get(i).getCode();
                Log.d(TAG, "onItemSelected: "+accYearCode+"== id : "+accYearId);
                setSpProductData();
                clearResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first year in the list.
                accYearId = accYearModels.get(0).getAccYearId();
                String accYearCode = accYearModels.get(0).getCode();
                Log.d(TAG, "onItemNotSelected: "+accYearCode+"== id : "+accYearId);
                setSpProductData();
                clearResult();
            }
        });

        sp_SelectProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the id of the chosen product, which the next search sends as _productId.
                productId = spProductModel.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first product in the list.
                productId = spProductModel.get(0).getId();
            }
        });
    }

    /**
     * Binds the views and prepares both date pickers. When a year list is already known, it also
     * fills the year spinner.
     */
    private void InitViews() {
        dataView = findViewById(R.id.dataView);
        RelativeLayout layout = findViewById(R.id.viewgroup);
        // Applies the app's text sizing to the whole root layout.
        util.setTextSize(context, layout);
        toolbar_back = findViewById(R.id.img_back);

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText(context.getResources().getString(R.string.Report));

        list = findViewById(R.id.recyclerview_processing);
        list.setLayoutManager(new LinearLayoutManager(context));

        spTypeLoading = findViewById(R.id.spTypeLoading);
        searchLoading = findViewById(R.id.loading);

        txt_From = findViewById(R.id.txt_FromDate);
        txt_To = findViewById(R.id.txt_toDate);
        btn_search = findViewById(R.id.btn_search);
        sp_SelectProduct = findViewById(R.id.sp_type);

        spLoading = findViewById(R.id.spLoading);
        spAccYear = findViewById(R.id.spinner_nav);

        if(persianCalendar==null){
            persianCalendar = new PersianCalendar();
        }

        // Monthnumbers here are zero-based, so this opens the From picker on the first day of the
        // first month of the key's year. The label set below shows the same date, for example key
        // "1400" gives "1400/01/1".
        datePickerDialogFrom =  DatePickerDialog.newInstance(
                this,
                Integer.parseInt(accYearIdBundle),0,1);

        datePickerDialogTo =  DatePickerDialog.newInstance(
                this,
                persianCalendar.getPersianYear(),
                persianCalendar.getPersianMonth(),
                persianCalendar.getPersianDay());
        // Both pickers only offer Persian years 1370 to the current year.
        datePickerDialogTo.setYearRange(1370 , persianCalendar.getPersianYear());
        datePickerDialogFrom.setYearRange(1370 , persianCalendar.getPersianYear());
        txt_From.setText(accYearIdBundle+"/01/1");
        // The month is padded to two digits and the day is not. For example, month index 2 and day
        // 5 give "1402/03/5" for year 1402.
        txt_To.setText(persianCalendar.getPersianYear()
                +"/"+(persianCalendar.getPersianMonth()+1 > 9 ? persianCalendar.getPersianMonth()+1 : "0"+(persianCalendar.getPersianMonth()+1))
                +"/"+persianCalendar.getPersianDay());

        // userId is set only when checkLogin returns false and the session holds user data.
        // Otherwise it stays null, and string concatenation writes it into the search URL as
        // "null".
        if (!session.checkLogin()){
            if (session.getUserData().size()>0){
                userId = session.getUserData().get(0).getUserId();
            }
        }

        // This branch runs only when the bundle supplied a list. A Spinner reports its initial
        // selection to its listener, and that report starts the product load.
        if (accYearModels.size()>0) {
            ArrayAdapter<AccYearModel> accYearAdapter = new ArrayAdapter<>(context, R.layout.spinertxt_toolbar, accYearModels);
            accYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAccYear.setAdapter(accYearAdapter);
            Util.selectSpinnerValue(spAccYear, accYearIdBundle);
            spLoading.hide();
            spAccYear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh adapter over the emptied list and then shows the empty-report placeholder.
     */
    private void clearResult() {
        ProcessingModel.clear();
        adapter = new ProcessingPrAdapter(ProcessingModel , context, context);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        EmptyView(0);
    }

    /**
     * Hides the year spinner behind a loader while the year list loads. Both the success path and
     * the error path show the spinner again.
     */
    private void getAccYearList() {
        spLoading.show();
        spAccYear.setVisibility(View.GONE);
        String url=Constant.URL+"igtapi/AccYearList";
        Log.d(TAG, "getAccYearList: "+ url);
        MyVolleyRequest myVolleyRequest = new MyVolleyRequest(context,
                url, response -> {
            Log.d( "getList", "response " + response);
            spLoading.hide();
            spAccYear.setVisibility(View.VISIBLE);
            try {
                MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system,"",response);
                // An empty "[]" data list leaves the spinner unchanged and shows no message. The
                // server error code is only checked when data is present.
                if(!myResponse.getData().toString().equals("[]")){

                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(context, spAccYear, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                    } else {
                        // The response list replaces accYearModels. The spinner listener indexes
                        // into this list, so it must match the adapter set just below.
                        accYearModels = (ArrayList<AccYearModel>) myResponse.getData();
                        ArrayAdapter<AccYearModel> adapter = new ArrayAdapter<>(context, R.layout.spinertxt_toolbar, accYearModels);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spAccYear.setAdapter(adapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d( "gallery", "onErrorResponse: " + e);
                Util.showToastMsg(context, spAccYear, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
            }
        }, (VolleyError error) -> {
            spLoading.hide();
            spAccYear.setVisibility(View.VISIBLE);
            Log.d( "gallery", "onErrorResponse: " + error);
            Util.showToastMsg(context, spAccYear, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(myVolleyRequest);
    }

    /**
     * Shows the data view with its loader and empties the current list in place, so the old rows
     * disappear before the request is sent.
     */
    private void getSearchResult() {
        EmptyView(2);
        ProcessingModel.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        searchLoading.show();
        // Dates are sent exactly as displayed in txt_From and txt_To, and _state is always
        // OrderStateAll. accYearId and productId stay 0 until a spinner selection sets them.
        String url=Constant.URL+"igtapi/OrderList?" +
                "_userId="+userId+
                "&_accYearId="+accYearId+
                "&_state="+Constant.OrderStateAll+
                "&_fdate="+txt_From.getText().toString()+
                "&_tdate="+txt_To.getText().toString()+
                "&_productId="+productId;
        Log.d(TAG, "getList: "+ url);

        MyVolleyRequest myVolleyRequest = new MyVolleyRequest(context,
                url, response -> {
            Log.d( "getList", "response " + response);
            searchLoading.hide();
            try {
                MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system,"",response);
                // An empty result shows the empty-report placeholder, and so does a server error
                // code. In the error-code case the server's message is shown as well.
                if(myResponse.getData().toString().equals("[]")){
                    EmptyView(0);

                }else{
                    if (myResponse.getMeta().getErrorCode() > 0) {
                        EmptyView(0);

                        Util.showToastMsg(context, list, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);


                    } else {
                        EmptyView(2);
                        // The response list becomes the new backing list and gets a new adapter.
                        // After this, row positions refer to this list.
                        ProcessingModel = (ArrayList<ProcessingPrModel>) myResponse.getData();
                        adapter = new ProcessingPrAdapter(ProcessingModel, context, context);
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d( "gallery", "onErrorResponse: " + e);
                // A parse failure shows code 3, the only placeholder with the retry button.
                EmptyView(3);
                Util.showToastMsg(context, spAccYear, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);

            }
        }, (VolleyError error) -> {
            searchLoading.hide();
            // A network failure shows the no-internet placeholder.
            EmptyView(1);
            Log.d( "gallery", "onErrorResponse: " + error);
            Util.showToastMsg(context, spAccYear, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(myVolleyRequest);
    }

    /**
     * Clears the product list in place and requests the products for the current accYearId.
     */
    private void setSpProductData() {
        spProductModel.clear();
        spTypeLoading.show();
        String url=Constant.URL+"igtapi/ProductList?_accYearId="+accYearId;
        Log.d(TAG, "getList: "+ url);

        MyVolleyRequest myVolleyRequest = new MyVolleyRequest(context,
                url, response -> {
            Log.d( "getList", "response " + response);
            spTypeLoading.hide();
            try {
                MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system,"",response);
                if(!myResponse.getData().toString().equals("[]")){

                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(context, sp_SelectProduct, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                    } else {
                        // The response list becomes the spinner's data. productId is then taken
                        // from this list when the spinner reports a selection.
                        spProductModel = (ArrayList<spTypeModel>) myResponse.getData();
                        ArrayAdapter<spTypeModel> adapter = new ArrayAdapter<>(context, R.layout.spinercolor, spProductModel);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        adapter.notifyDataSetChanged();
                        sp_SelectProduct.setAdapter(adapter);
                        // Every successful product load with data is followed by a search. A year
                        // change therefore refreshes both the product choices and the report.
                        getSearchResult();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d( "gallery", "onErrorResponse: " + e);
                Util.showToastMsg(context, spAccYear, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
            }
        }, (VolleyError error) -> {
            spTypeLoading.hide();
            Log.d( "gallery", "onErrorResponse: " + error);
            Util.showToastMsg(context, spAccYear, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(myVolleyRequest);
    }

    /**
     * Opens the detail screen for a tapped row. It passes accYearId as "id", the row's SFact as
     * "key" and its Desc as "factorName". Position is an index into ProcessingModel, which is the
     * list the current adapter holds.
     */
    @Override
    public void Onclick(View view, int position) {
        Intent intent = new Intent(context, DetailPrActivity.class);
            intent.putExtra("id",accYearId);
            intent.putExtra("key",ProcessingModel.get(position).getSFact());
            intent.putExtra("factorName",ProcessingModel.get(position).getDesc());
            startActivity(intent);

    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to every view this screen
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Plays the exit animation after the back navigation. The toolbar back icon calls finish()
     * directly, without this animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Util.ExitAnimation(context);

    }

    /**
     * dateTo is set right after the dialog is shown. onDateSet only fires after the user picks a
     * date, so the flag is already correct when it is read.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_FromDate:
                datePickerDialogFrom.show(context.getFragmentManager(), "Datepickerdialog");
                dateTo=false;
                break;
            case R.id.txt_toDate:
                datePickerDialogTo.show(context.getFragmentManager(), "Datepickerdialog");
                dateTo=true;
                break;
            case R.id.btn_search:
            case R.id.empty_view_btn:
                getSearchResult();
                break;
        }
    }

    /**
     * context is assigned before Init because Init and the methods it calls read it. EmptyView(0)
     * then starts the screen on the empty-report placeholder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pr_report);
        context = this;
        Init();
        EmptyView(0);
    }

    /**
     * Formats the picked date as year/month/day, padding both month and day to two digits. For
     * example, year 1401, monthOfYear 0 and day 7 give "1401/01/07". The date goes to the To label
     * when dateTo is true and to the From label otherwise.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = year+"/"+((monthOfYear+1)>9 ? (monthOfYear+1)+"" : "0"+(monthOfYear+1))
                +"/"+(dayOfMonth > 9 ? dayOfMonth+"" : "0"+dayOfMonth);
        // only dates up to today are accepted
        if (year == persianCalendar.getPersianYear()){
            // Adding 1 on both sides gives the same result as comparing the zero-based months
            // directly.
            if ((monthOfYear+1) == (persianCalendar.getPersianMonth()+1)){
                if (dayOfMonth <= persianCalendar.getPersianDay()){
                    if (!dateTo) {
                        txt_From.setText(date);

                    }else {
                        txt_To.setText(date);
                    }
                    return;
                }
            }else if ((monthOfYear+1) < (persianCalendar.getPersianMonth()+1)){
                if (!dateTo) {
                    txt_From.setText(date);

                }else {
                    txt_To.setText(date);
                }
                return;
            }
        }else if (year < persianCalendar.getPersianYear()){
            if (!dateTo) {
                txt_From.setText(date);

            }else {
                txt_To.setText(date);
            }
            return;
        }
        // Reached for a later year, a later month of this year, or a later day of this month. Both
        // labels keep their text and only the range message is shown.
        Util.showToastMsg(context, txt_To, context.getResources().getString(R.string.date_range), R.color.bgSnkBar);

    }

    /**
     * This override and the two after it only call super, so the screen does no extra work on
     * resume, destroy or start.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
