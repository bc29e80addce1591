/*
 * Confirms a login or sign-up with the code sent by SMS. init reads the account id and mobile
 * number from the intent extras, and verifyCode sends the typed code to UserApi/ConfirmCode. On
 * success verifyCode clears the old session, saves a new ProfileModel through Login_Session and
 * opens MainActivity. An SMS receiver registered in onCreate is bound to a listener once
 * RECEIVE_SMS is granted, and it writes the incoming text into the code field, which starts
 * verification at five characters. A countdown keeps the resend link disabled, and once enabled
 * the link asks the server again through LoginWithCellPhone (whichPage 0) or by repeating the
 * stored PreSignUp url.
 */
package dotis.ir.IGT.activity.general;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.MainActivity;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.helper.services.SmsBroadcastReceiver;
import dotis.ir.IGT.helper.services.SmsListener;
import dotis.ir.IGT.model.ProfileModel;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own CustomDlgSimple.CLickerInterFace; init passes this instance to the dialog it
 * creates.
 */
public class LoginConfirmActivity extends AppCompatActivity
        implements CustomDlgSimple.CLickerInterFace {
    /**
     * Request code passed to requestPermissions in checkPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private String TAG = LoginConfirmActivity.class.getSimpleName();
    private LoginConfirmActivity context;
    private CustomDlgSimple dialog;
    private TextView sms_cnt;
    private Util utils;
    /**
     * Profile list handed to Login_Session.createUserLoginSession; verifyCode appends one entry
     * for each successful confirmation.
     */
    private ArrayList<ProfileModel> profileModel;
    private Login_Session session;
    private EditText edtCode;
    private String Mobile;
    /**
     * Account id sent with ConfirmCode; it comes from the "id" extra, and SendSms replaces it with
     * the id from the LoginWithCellPhone reply.
     */
    private int id;
    /**
     * Selects the resend route: 0 calls SendSms and any other value calls SendSmsFromSignUp, where
     * url stays null unless the value was 1, so nothing is sent.
     */
    private int whichPage;
    /**
     * PreSignUp request that init builds only when whichPage is 1; otherwise it stays null.
     */
    private String url;
    private String[] permissions;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
     */
    private SmsBroadcastReceiver smsBroadcastReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its interceptors apply to views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_confirm_login);
        // Registers for SMS_RECEIVED before the permission check, so the receiver exists while the
        // request is pending; the system delivers these broadcasts only once RECEIVE_SMS is held.
        registerReceiver(smsBroadcastReceiver = new SmsBroadcastReceiver(), new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        // init must run after setContentView because it looks up views from
        // activity_confirm_login.
        init();

        // If the permission is already held, the listener is bound at once; otherwise it is bound
        // in onRequestPermissionsResult only if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            checkPermissions();
        } else {
            SmsBroadcastReceiver.bindListener(new SmsListener() {
                @Override
                public void messageReceived(String messageText) {
                    Log.d(TAG, "messageReceived: checkPermison");
                    // Setting the text fires the TextWatcher from init, so a five-character value
                    // starts verifyCode without a tap.
                    edtCode.setText("" + messageText);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsBroadcastReceiver);
        // Runs after unregisterReceiver and uses the context field that init set.
        SmsBroadcastReceiver.disableBroadcastReceiver(context);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes this screen, starts LoginActivity and passes Mobile
        // back to it.
        Intents.startActivityBundle(context, LoginActivity.class, true, 0, Mobile);
    }

    /**
     * All three dialog callbacks are empty, so the dialog's buttons trigger nothing on this
     * screen.
     */
    @Override
    public void SimpleDLClick_confirm() {

    }

    @Override
    public void SimpleDLClick_cancel() {

    }

    @Override
    public void SimpleDLClick_Sign_out() {

    }

    /**
     * Creates each helper only if it is still null, reads the extras, wires the views and
     * listeners, and starts the first resend countdown.
     */
    private void init() {
        // checkPermissions asks for exactly these; here that is only RECEIVE_SMS.
        permissions = new String[]{Manifest.permission.RECEIVE_SMS};
        context = this;
        if (profileModel == null)
            profileModel = new ArrayList<>();
        if (utils == null)
            utils = new Util(context);
        if (dialog == null)
            dialog = new CustomDlgSimple(context, LoginConfirmActivity.this);
        if (session == null)
            session = new Login_Session(context);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 for a missing key, so a missing id or whichPage reads as 0, which
            // selects the login resend route.
            id = extras.getInt("id");
            Mobile = extras.getString("key");
            whichPage = extras.getInt("whichPage");
            // For sign-up, the PreSignUp request is rebuilt so the resend link can repeat it.
            // SignUpActivity passes name, family and invite code already URL-encoded, so they are
            // appended unchanged.
            if (whichPage == 1) {
                String name = extras.getString("name");
                String family = extras.getString("family");
                String player_id = extras.getString("player_Id");
                String invite = extras.getString("introduceCode");
                url = Constant.URL + "UserApi/PreSignUp" +
                        "?_cellPhone=" + Mobile
                        + "&_pass="
                        + "&_firstName=" + name
                        + "&_lastName=" + family
                        + "&player_Id=" + player_id
                        + "&_introduceCode=" + invite;
            }
        }


        sms_cnt = (TextView) findViewById(R.id.txt_reSend);
        TextView txtMobile = (TextView) findViewById(R.id.txt_mobile);
        edtCode = (EditText) findViewById(R.id.edt_confirmCode);
        Button btnCheck = (Button) findViewById(R.id.btn_checkCode);

        // Shows the number the code was sent to.
        txtMobile.setText(Mobile);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });

        edtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The Go or Done keyboard action, or an Enter key-down, submits the code;
                // returning true marks the action as handled.
                if ((actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    verifyCode();
                    return true;
                }
                return false;
            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Submits automatically when the field holds exactly five characters, for example
                // on typing the fifth digit of 12345. Any later change that leaves the length at
                // five submits again.
                if (charSequence.length() == 5) {
                    verifyCode();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The first countdown lasts 60 seconds; a successful resend starts a 50-second one.
        StartSmsCnt(60000);

        sms_cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 requests a new login code; any other value repeats the sign-up request.
                if (whichPage == 0) {
                    SendSms();
                } else {
                    SendSmsFromSignUp();
                }
            }
        });

    }

    /**
     * Builds the ConfirmCode request from id, the typed code and the player id stored for Mobile.
     * An empty or whitespace-only field only shows the check_inputs message and sends nothing.
     */
    void verifyCode() {
        if (edtCode.getText().toString().trim().equals("")) {
            Util.showToastMsg(
                    context, edtCode,
                    "" + context.getResources().getString(R.string.check_inputs),
                    R.color.bgSnkBar);
        } else {
            // The progress dialog stays up until one of the two listeners calls hide.
            dialog.onCreateDialog();
            // Only the code is URL-encoded; id and the player id are appended as they are.
            String url = Constant.URL + "UserApi/ConfirmCode"
                    + "?id=" + id
                    + "&code=" + URLEncoder.encode(edtCode.getText().toString())
                    + "&player_Id=" + SharedPreferenceUtil.getGoogleAddId(context, Mobile);
            Log.d("CheckLogin", "url " + url);

            MyVolleyRequest stringRequest = new MyVolleyRequest(context, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.hide();
                            Log.d("CheckLogin", "response "+response);
                            try {
                                MyResponse myResponse = MyResponse.parse(context,
                                        Constant.URL, Constant.Acc_system, "", response);
                                // A positive error code in the meta block means the server
                                // rejected the request; its message appears both as the field's
                                // error and as a message.
                                if (myResponse.getMeta().getErrorCode() > 0) {
                                    edtCode.setError(myResponse.getMeta().getMessage());
                                    Util.showToastMsg(context, edtCode, "" +
                                            myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                                } else {
                                    JSONObject data = (JSONObject) myResponse.getData();
                                    // done is compared as a string, so only the text "true"
                                    // counts; any other value shows the reply's msg.
                                    if (data.getString("done").equals("true")) {
                                        // Clears the previous session before the new profile is
                                        // built and saved.
                                        session.logoutUser();
                                        // Values the reply doesn't carry are filled with empty
                                        // strings, and the image path gets Constant.URLImage as
                                        // prefix. If a key is missing, a JSONException goes to the
                                        // catch, so no new session is created and MainActivity
                                        // doesn't open.
                                        profileModel.add(new ProfileModel(
                                                data.getString("userId"),
                                                data.getString("custId"),
                                                Mobile,
                                                data.getString("FName"),
                                                data.getString("LName"),
                                                data.getString("name"),
                                                "",
                                                data.getString("Addrss"),
                                                Constant.URLImage + data.getString("CustImg"),
                                                data.getString("cellphone"),
                                                "",
                                                data.getString("Credit"),//Credit
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                data.getString("AdmissionRequest"),//AdmissionRequest
                                                String.valueOf(79),
                                                data.getString("WebSite"),//WebSite
                                                data.getString("State"),
                                                data.getString("City")
                                        ));
                                        if (profileModel.size() > 0) {
                                            session.createUserLoginSession(profileModel);
                                        }
                                        Intents.startActivity(LoginConfirmActivity.this,
                                                MainActivity.class, true);
                                    } else {
                                        Util.showToastMsg(context, edtCode, "" +
                                                data.getString("msg"), R.color.bgSnkBar);
                                    }
                                }
                            } catch (JSONException e) {
                                // Handles malformed replies and missing keys; the dialog was
                                // already hidden at the top of onResponse.
                                e.printStackTrace();
                                Log.d("payment", "onErrorResponse: " + e);
                                Util.showToastMsg(
                                        context, edtCode,
                                        "" + context.getResources().getString(R.string.json_error),
                                        R.color.bgSnkBar);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures hide the dialog and show connection_error; the
                    // typed code stays in the field for another try.
                    Log.d("payment", "onErrorResponse: " + error);
                    dialog.hide();
                    Util.showToastMsg(
                            context, edtCode,
                            "" + context.getResources().getString(R.string.connection_error),
                            R.color.bgSnkBar);

                }
            });
            // Nothing is sent until the request is added to the shared queue.
            MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }

    /**
     * The argument is the total duration in milliseconds, with a tick every second. While running,
     * the link is disabled and shows whole seconds left: with 42500 ms remaining it reads the
     * smsCounter text followed by " : 42". onFinish enables it and restores the plain label.
     */
    private void StartSmsCnt(final int countDownInterval) {
        new CountDownTimer(countDownInterval, 1000) {

            public void onTick(long millisUntilFinished) {
                sms_cnt.setEnabled(false);
                sms_cnt.setText(getResources().getString(R.string.smsCounter) + " : "
                        + (millisUntilFinished) / 1000);
            }

            public void onFinish() {
                sms_cnt.setEnabled(true);
                sms_cnt.setText(getResources().getString(R.string.smsCounter));
            }
        }.start();
    }

    /**
     * Asks LoginWithCellPhone to send a new login code. On success the returned id replaces the
     * current one, so the next verifyCode confirms against it, and a 50-second countdown starts.
     */
    private void SendSms() {
        dialog.onCreateDialog();
        String url = Constant.URL + "UserApi/LoginWithCellPhone?cellPhone=" + Mobile +
                "&player_id=" + SharedPreferenceUtil.getGoogleAddId(context, Mobile);
        Log.d(TAG, "CheckLogin: " + url);

        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.hide();
                Log.d("CheckLogin", "response " + response);
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL,
                            Constant.Acc_system, "", response);
                    JSONObject data = (JSONObject) myResponse.getData();
                    // Reading done and exists throws JSONException if either is missing or not a
                    // boolean, which jumps to the catch before id changes.
                    data.getBoolean("done");
                    data.getBoolean("exists");
                    id = data.getInt("id");
                    StartSmsCnt(50000);
                    Util.showToastMsg(context, edtCode, "" +
                            myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("payment", "onErrorResponse: " + e);
                    Util.showToastMsg(
                            context, edtCode,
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
                        context, edtCode,
                        "" + context.getResources().getString(R.string.connection_error),
                        R.color.bgSnkBar);

            }
        });
        // Gets the queue through the application context, while the other requests here pass the
        // activity.
        MyVolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Repeats the PreSignUp request that init built, and does nothing while url is null. A done
     * reply restarts the countdown at 50 seconds; done and not-done replies both show the meta
     * message.
     */
    private void SendSmsFromSignUp() {
        if (url != null) {
            utils.hideKeyboard(context);
            dialog.onCreateDialog();
            Log.d("CheckSignUP", "url " + url);

            MyVolleyRequest stringRequest = new MyVolleyRequest(context, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.hide();
                            Log.d("CheckSignUP", "response " + response);
                            try {
                                MyResponse myResponse = MyResponse.parse(context,
                                        Constant.URL, Constant.Acc_system, "", response);
                                // A positive error code means the server refused; only its message
                                // is shown and the countdown is not restarted.
                                if (myResponse.getMeta().getErrorCode() > 0) {
                                    Util.showToastMsg(
                                            context, edtCode, "" +
                                                    myResponse.getMeta().getMessage(),
                                            R.color.bgSnkBar);
                                } else {
                                    JSONObject data = (JSONObject) myResponse.getData();
                                    if (data.getString("done").equals("true")) {
                                        StartSmsCnt(50000);
                                        Util.showToastMsg(
                                                context, edtCode,
                                                "" + myResponse.getMeta().getMessage(),
                                                R.color.bgSnkBar);
                                    } else
                                        Util.showToastMsg(
                                                context, edtCode,
                                                "" + myResponse.getMeta().getMessage(),
                                                R.color.bgSnkBar);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("payment", "onErrorResponse: " + e);
                                Util.showToastMsg(
                                        context, edtCode,
                                        ""
                                                + context.getResources().getString(R.string.json_error),
                                        R.color.bgSnkBar);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("payment", "onErrorResponse: " + error);
                    dialog.hide();
                    Util.showToastMsg(
                            context, edtCode,
                            "" + context.getResources().getString(R.string.connection_error),
                            R.color.bgSnkBar);

                }
            });
            MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Collects the entries of permissions that are not yet granted and asks for them in a single
     * request. If all are held, no system dialog appears and no result callback follows.
     */
    private void checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(LoginConfirmActivity.this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only the first result is checked, which matches the single RECEIVE_SMS entry; a
                // cancelled request gives an empty array and binds no listener.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SmsBroadcastReceiver.bindListener(new SmsListener() {
                        @Override
                        public void messageReceived(String messageText) {
                            Log.d(TAG, "messageReceived: onRequestPermissionsResult");
                            edtCode.setText("" + messageText);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the explanation dialog and requests the permission again when OK is pressed.
     */
    public void showRequestPermissionsInfoAlertDialog() {
        showRequestPermissionsInfoAlertDialog(true);
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out. If
     * makeSystemRequestPermissionRequest is false, OK just closes it.
     */
    public void showRequestPermissionsInfoAlertDialog(final boolean makeSystemRequestPermissionRequest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_alert_dialog_title);
        builder.setMessage(R.string.permission_dialog_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Send request for permissions
                if (makeSystemRequestPermissionRequest) {
                    checkPermissions();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
