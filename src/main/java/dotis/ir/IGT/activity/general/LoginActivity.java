/*
 * Takes a phone number and asks the server whether it is known. After a non-empty check, it sends
 * the trimmed number and SharedPreferenceUtil.getGoogleAddId to LoginWithCellPhone over Volley
 * while a progress dialog shows. On a reply with no error code, the "exists" flag picks the next
 * screen, which gets the number in "key", and this activity finishes. An error code, a JSON
 * failure or a network failure keeps the user here with a snackbar. The keyboard's Go and Done
 * keys act like the login button.
 */
package dotis.ir.IGT.activity.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.R;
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

/**
 * Phone number entry. The server says whether the number is known: a known number goes on to
 * the SMS code (LoginConfirmActivity, whichPage 0), a new one to SignUpActivity. "key" may carry
 * the number to prefill when the user comes back from either screen.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, CustomDlgSimple.CLickerInterFace {
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * Holds this activity for use inside anonymous listeners.
     */
    private LoginActivity context;
    private EditText edt_mobile;
    private Button btn_login;
    private Util utils;
    /**
     * Shown while the request runs and hidden at the start of both callbacks.
     */
    private CustomDlgSimple dialog;
    /**
     * Starts as the prefilled "key" extra, then is overwritten with the trimmed input when the
     * request is sent.
     */
    private String Mobile;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        Init();
    }

    private void Init() {
        if (utils == null)
            utils = new Util(context);
        if (dialog == null)
            dialog = new CustomDlgSimple(context, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Mobile = extras.getString("key");
        }
        InitViews();
        InitOnClick();
    }

    private void InitViews() {
        edt_mobile = findViewById(R.id.edt_mobile);
        btn_login = findViewById(R.id.btn_login);
        if (Mobile != null) {
            edt_mobile.setText(Mobile);
        }
    }

    private void InitOnClick() {
        btn_login.setOnClickListener(this);
        // Go and Done go through onClick, so they get the same validation as the button. Returning
        // true consumes those keys; any other action returns false and gets default handling.
        edt_mobile.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(btn_login);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // No request is sent while the field is empty.
                if (validate())
                    CheckLogin();
                break;
        }
    }

    private boolean validate() {
        // Only emptiness is checked: whitespace alone counts as empty, and no number format is
        // enforced.
        if (edt_mobile.getText().toString().trim().isEmpty()) {
            edt_mobile.setError(context.getString(R.string.error_field_required));
            return false;
        }
        // Clears an error left from an earlier attempt.
        edt_mobile.setError(null);
        return true;
    }

    /**
     * LoginWithCellPhone answers {done, exists, id}; id is the confirmation session that
     * LoginConfirmActivity sends back with the code.
     */
    private void CheckLogin() {
        utils.hideKeyboard(context);
        // Trimmed once, so the number sent and the number passed on are the same.
        Mobile = edt_mobile.getText().toString().trim();
        dialog.onCreateDialog();
        String url = Constant.URL + "UserApi/LoginWithCellPhone"
                + "?cellPhone=" + URLEncoder.encode(Mobile)
                + "&player_id=" + SharedPreferenceUtil.getGoogleAddId(context, Mobile);
        Log.d(TAG, "CheckLogin: " + url);

        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the dialog closes on every path through this callback.
                dialog.hide();
                Log.d(TAG, "response " + response);
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(context, edt_mobile, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                        return;
                    }
                    // The cast relies on this endpoint's data being a JSONObject.
                    JSONObject data = (JSONObject) myResponse.getData();
                    Intent intent;
                    // getBoolean throws JSONException when "exists" is missing or not a boolean,
                    // which ends in the JSON error snackbar.
                    if (data.getBoolean("exists")) {
                        intent = new Intent(context, LoginConfirmActivity.class);
                        // getInt throws JSONException if "id" is missing, before any screen is
                        // started.
                        intent.putExtra("id", data.getInt("id"));
                        intent.putExtra("key", Mobile);
                        intent.putExtra("whichPage", 0);
                    } else {
                        intent = new Intent(context, SignUpActivity.class);
                        intent.putExtra("key", Mobile);
                    }
                    context.startActivity(intent);
                    // Runs before finish, so the transition applies to this switch.
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                    // Back from either screen reopens this one with the number, so it is closed.
                    context.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToastMsg(context, edt_mobile,
                            "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                dialog.hide();
                Util.showToastMsg(context, edt_mobile,
                        "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        // Volley delivers both callbacks on the main thread.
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
}
