/*
 * Collects first name, last name and an optional invite code and sends them with the mobile number
 * to UserApi/PreSignUp. The sign-up button runs validate, which requires only a first name, then
 * CheckSignUP. On a done reply it clears any old session and opens LoginConfirmActivity with
 * whichPage 1, passing the id, mobile, encoded names, player id and invite code so that screen can
 * resend the request. Back navigation returns to LoginActivity with the mobile number.
 */
package dotis.ir.IGT.activity.general;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.R;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.SharedPreferenceUtil;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, CustomDlgSimple.CLickerInterFace {
    private EditText edt_name, edt_LastName,edt_inv_code;
    private Button btn_SignUp;
    private SignUpActivity context;
    /**
     * Mobile number from the "key" extra; it is sent in the request and passed on to the next
     * screens.
     */
    private String Mobile;
    private Util utils;
    private CustomDlgSimple dialog;
    private Login_Session session;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // context must be set before Init, which builds its helpers from it.
        context = this;
        Init();

    }

    /**
     * Creates helpers only if they are still null, reads the mobile number, then finds the views
     * before attaching the click listener that uses them.
     */
    private void Init() {
        if (session == null)
            session = new Login_Session(context);
        if (utils == null)
            utils = new Util(context);
        if (dialog == null)
            dialog = new CustomDlgSimple(context, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Mobile = extras.getString("key");
        }
        InitViews();
        InitClick();
    }

    private void InitClick() {
        btn_SignUp.setOnClickListener(this);
    }

    private void InitViews() {
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_LastName = (EditText) findViewById(R.id.edt_lastname);
        edt_inv_code = (EditText) findViewById(R.id.edt_invite);
        btn_SignUp = (Button) findViewById(R.id.btn_signup);
    }

    /**
     * Hides the keyboard and shows the progress dialog, then sends the form; every reply path and
     * the error path hide the dialog.
     */
    private void CheckSignUP(){
        utils.hideKeyboard(context);
        dialog.onCreateDialog();
        // Names and the invite code are URL-encoded, so "Ali Reza" is sent as "Ali+Reza"; Mobile
        // is appended as received.
        String url = Constant.URL + "UserApi/PreSignUp"+
                "?_cellPhone=" + Mobile
                +"&_pass="
                +"&_firstName=" + URLEncoder.encode(edt_name.getText().toString() )
                +"&_lastName=" + URLEncoder.encode(edt_LastName.getText().toString())
                +"&player_Id=" + SharedPreferenceUtil.getGoogleAddId(context,Mobile)
                +"&_introduceCode=" + URLEncoder.encode(edt_inv_code.getText().toString());
        Log.d("CheckSignUP", "url " + url);

        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.hide();
                Log.d("CheckSignUP", "response "+response);
                try {
                    MyResponse myResponse = MyResponse.parse(context,
                            Constant.URL, Constant.Acc_system, "", response);
                    // A positive error code in the meta block shows the server's message and keeps
                    // the user on the form.
                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(
                                context, edt_LastName,
                                "" + myResponse.getMeta().getMessage(),
                                R.color.bgSnkBar);
                    } else {
                            JSONObject data = (JSONObject) myResponse.getData();
                            // Only the string "true" counts as success; any other value shows the
                            // meta message.
                            if (data.getString("done").equals("true")){
                                // Clears any existing session before moving to code confirmation.
                                session.logoutUser();
                                Intent intent = new Intent(context, LoginConfirmActivity.class);
                                // getInt throws JSONException if id is missing, before anything is
                                // started.
                                intent.putExtra("id", data.getInt("id"));
                                intent.putExtra("key", Mobile);
                                intent.putExtra("whichPage", 1);
                                // Encoded here because LoginConfirmActivity appends these extras
                                // to its resend URL unchanged.
                                intent.putExtra("name", URLEncoder.encode(edt_name.getText().toString() ));
                                intent.putExtra("family", URLEncoder.encode(edt_LastName.getText().toString()));
                                intent.putExtra("player_Id",SharedPreferenceUtil.getGoogleAddId(context,Mobile));
                                intent.putExtra("introduceCode",URLEncoder.encode(edt_inv_code.getText().toString()));
                                context.startActivity(intent);
                                if (context instanceof AppCompatActivity) {
                                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                                }
                                // Finishing removes the form from the back stack; back on the next
                                // screen leads to LoginActivity.
                                context.finish();
                            } else
                                Util.showToastMsg(
                                        context, edt_LastName,
                                        ""+ myResponse.getMeta().getMessage(),
                                        R.color.bgSnkBar);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("payment", "onErrorResponse: " + e);
                    Util.showToastMsg(
                            context, edt_LastName,
                            "" + context.getResources().getString(R.string.json_error),
                            R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("payment", "onErrorResponse: " + error);
                dialog.hide();
                Util.showToastMsg(
                        context, edt_LastName,
                        ""
                                + context.getResources().getString(R.string.connection_error),
                        R.color.bgSnkBar);

            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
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

    @Override
    public void onClick(View v) {
        // Only btn_signup is handled; an invalid form shows error_fields_required and sends
        // nothing.
        switch (v.getId()) {
            case R.id.btn_signup:
                if (!validate()) {
                    Util.showToastMsg(context, edt_LastName,
                            "" + context.getResources().getString(R.string.error_fields_required),
                            R.color.bgSnkBar);
                } else
                    CheckSignUP();
        }
    }

    /**
     * Only the first name is required; last name and invite code may be empty. A valid form clears
     * any earlier error on edt_name.
     */
    private boolean validate() {
        if (edt_name.getText().toString().isEmpty()) {
            edt_name.setError(context.getString(R.string.error_field_required));
            return false;
        }

        edt_name.setError(null);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes this screen, starts LoginActivity with Mobile so
        // that the number is carried back.
        Intents.startActivityBundle(context, LoginActivity.class, true, 0, Mobile);
    }
}
