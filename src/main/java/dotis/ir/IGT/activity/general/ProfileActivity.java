/*
 * Shows, edits and saves the signed-in user's profile, changes the avatar, and signs out. On
 * create it shows the profile already stored in Login_Session, then fetches GetProfile and fills
 * the fields again from the first returned item. Save checks the first name and sends five fields
 * as query parameters to EditProfile; only on success is the stored ProfileModel updated and
 * written back. Picking an image goes through onActivityResult to uploadAvatar, which runs on a
 * raw thread, then to onAvatarUploaded on the UI thread, which stores the full avatar URL in the
 * session. The progress dialog is shown around save and upload.
 */
package dotis.ir.IGT.activity.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.model.ProfileModel;
import dotis.ir.IGT.utils.Intents;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and edits the signed-in user's profile, uploads a new avatar and signs out. Saved names
 * and the avatar also go into Login_Session, which the other screens read. Opened from the chat
 * with "key"="Chat", back reopens the chat, which was closed on the way here.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, CustomDlgSimple.CLickerInterFace {
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Used both in the Content-Type header and in every part delimiter of the upload body, so all
     * of them must use the same value.
     */
    private static final String BOUNDARY = "*****";
    private String TAG = ProfileActivity.class.getSimpleName();
    private ProfileActivity context;
    private Login_Session session;
    private Util utils;
    private CustomDlgSimple dialog;
    /**
     * userId is set only when session.checkLogin() returns false. key is the "key" extra, compared
     * with "Chat" on back.
     */
    private String userId, key;
    private ImageView img_back, img_avatar;
    private TextView txt_change_avatar, txt_mobile;
    private EditText edt_first_name, edt_last_name, edt_email, edt_tel, edt_address;
    private Button btn_save, btn_sign_out;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        Init();
        getProfile();
    }

    private void Init() {
        if (session == null)
            session = new Login_Session(context);
        if (utils == null)
            utils = new Util(context);
        if (dialog == null)
            dialog = new CustomDlgSimple(context, this);
        // Otherwise userId stays null and is used as it is in the requests below.
        if (!session.checkLogin()) {
            userId = session.getUserDetails().get("UId");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            key = extras.getString("key");
        }
        InitViews();
        InitOnClick();
    }

    private void InitViews() {
        img_back = findViewById(R.id.img_back);
        img_avatar = findViewById(R.id.img_avatar);
        txt_change_avatar = findViewById(R.id.txt_change_avatar);
        txt_mobile = findViewById(R.id.txt_mobile);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_email = findViewById(R.id.edt_email);
        edt_tel = findViewById(R.id.edt_tel);
        edt_address = findViewById(R.id.edt_address);
        btn_save = findViewById(R.id.btn_save);
        btn_sign_out = findViewById(R.id.btn_sign_out);
        // The stored profile is shown at once; the server copy replaces it when it arrives.
        if (session.getUserData().size() > 0) {
            showProfile(session.getUserData().get(0));
        }
    }

    private void InitOnClick() {
        img_back.setOnClickListener(this);
        img_avatar.setOnClickListener(this);
        txt_change_avatar.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_sign_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The avatar image and the "change" text both open the picker.
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_avatar:
            case R.id.txt_change_avatar:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.btn_save:
                if (validate())
                    saveProfile();
                break;
            case R.id.btn_sign_out:
                signOut();
                break;
        }
    }

    /**
     * Overwrites every field, including anything the user has already typed, so a late server
     * reply replaces edits in progress.
     */
    private void showProfile(ProfileModel profile) {
        txt_mobile.setText(profile.getCellPhone());
        edt_first_name.setText(profile.getName());
        edt_last_name.setText(profile.getFamily());
        edt_email.setText(profile.getEmail());
        edt_tel.setText(profile.getUtel());
        edt_address.setText(profile.getAddrsse());
        Util.setImageAvatar(context, img_avatar, profile.getImageUrl());
    }

    private boolean validate() {
        // Only the first name is required; the other fields may be empty.
        if (edt_first_name.getText().toString().trim().isEmpty()) {
            edt_first_name.setError(context.getString(R.string.error_field_required));
            return false;
        }
        edt_first_name.setError(null);
        return true;
    }

    private void getProfile() {
        // The user id is the only parameter.
        String url = Constant.URL + Constant.GetProfile + "?_userId=" + userId;
        Log.d(TAG, "getProfile: " + url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                    // On an error code the server's message shows, and the fields keep the stored
                    // values.
                    if (myResponse.getMeta().getErrorCode() > 0) {
                        Util.showToastMsg(context, btn_save, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                    } else {
                        // Only the first item is used; an empty list leaves the fields unchanged.
                        ArrayList<ProfileModel> list = (ArrayList<ProfileModel>) myResponse.getData();
                        if (list.size() > 0)
                            showProfile(list.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToastMsg(context, btn_save, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                Util.showToastMsg(context, btn_save, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    /**
     * The values are captured as finals, so the callback stores exactly what was sent, not later
     * edits.
     */
    private void saveProfile() {
        utils.hideKeyboard(context);
        dialog.onCreateDialog();
        final String firstName = edt_first_name.getText().toString().trim();
        final String lastName = edt_last_name.getText().toString().trim();
        final String email = edt_email.getText().toString().trim();
        final String tel = edt_tel.getText().toString().trim();
        final String address = edt_address.getText().toString().trim();
        // Each value is URL-encoded with the platform default charset. For example, the first name
        // "Mary Ann" is sent as FirstName=Mary+Ann.
        String url = Constant.URL + Constant.EditProfile
                + "?_userId=" + userId
                + "&FirstName=" + URLEncoder.encode(firstName)
                + "&LastName=" + URLEncoder.encode(lastName)
                + "&Email=" + URLEncoder.encode(email)
                + "&Tel=" + URLEncoder.encode(tel)
                + "&Addrss=" + URLEncoder.encode(address);
        Log.d(TAG, "saveProfile: " + url);
        MyVolleyRequest stringRequest = new MyVolleyRequest(context, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.hide();
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                    // An error code of 0 or less counts as success. The session is updated only
                    // then, but the server's message shows in both cases.
                    if (myResponse.getMeta().getErrorCode() <= 0) {
                        // Login_Session has no per-field setters, so the stored profile is
                        // written back whole with the new values.
                        ArrayList<ProfileModel> profile = session.getUserData();
                        // With no stored profile, nothing is written to the session.
                        if (profile.size() > 0) {
                            ProfileModel model = profile.get(0);
                            model.setName(firstName);
                            model.setFamily(lastName);
                            // The full name is rebuilt as first + " " + last. For example, "Sara"
                            // with an empty last name gives "Sara " with a trailing space.
                            model.setFullName(firstName + " " + lastName);
                            model.setEmail(email);
                            model.setUtel(tel);
                            model.setAddrsse(address);
                            // Writes the edited list back whole, so other screens that read
                            // Login_Session see the new values.
                            session.createUserLoginSession(profile);
                        }
                    }
                    // Shown in both branches, with whatever message the server sent.
                    Util.showToastMsg(context, btn_save, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToastMsg(context, btn_save, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                dialog.hide();
                Util.showToastMsg(context, btn_save, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadAvatar(data.getData());
        }
    }

    /**
     * Posts the picked image as multipart/form-data (a "_userId" text part, then the file part)
     * on a background thread, the way chat/helper/UploadFile does, and handles the reply on the
     * UI thread.
     */
    private void uploadAvatar(final Uri uri) {
        dialog.onCreateDialog();
        // HttpURLConnection blocks, and Android throws NetworkOnMainThreadException for network
        // calls on the main thread, so the upload runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constant.URL + Constant.UploadAvatar).openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    // Chunked mode streams the body without buffering it whole or needing its
                    // length in advance, since the picked file's size is not known.
                    connection.setChunkedStreamingMode(64 * 1024);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // The first part is the "_userId" text field. Each part starts with "--" +
                    // BOUNDARY and its headers end with a blank line.
                    out.writeBytes("--" + BOUNDARY + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"_userId\"\r\n");
                    out.writeBytes("Content-Type: text/plain\r\n\r\n");
                    out.writeBytes(userId + "\r\n");
                    out.writeBytes("--" + BOUNDARY + "\r\n");
                    // The file name and type are fixed as avatar.jpg and image/jpeg, whatever
                    // format was picked.
                    out.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"avatar.jpg\"\r\n");
                    out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                    InputStream in = getContentResolver().openInputStream(uri);
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    // read returns -1 at end of stream. It never returns 0 here because the buffer
                    // is not empty, so "> 0" ends the loop exactly at the end.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    // The CRLF ends the file data, and the trailing "--" marks the last delimiter
                    // of the body.
                    out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                    out.flush();
                    out.close();

                    // For an HTTP error status getInputStream throws, which the catch turns into a
                    // null response.
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    while ((read = is.read(buffer)) > 0) {
                        body.write(buffer, 0, read);
                    }
                    is.close();
                    // The reply is decoded as UTF-8.
                    response = body.toString("UTF-8");
                } catch (Exception e) {
                    // Any exception leaves response null, which onAvatarUploaded reports as a
                    // connection error.
                    e.printStackTrace();
                }
                // A final copy, because the inner runnable can only capture final or effectively
                // final locals.
                final String result = response;
                // The dialog and views may only be touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAvatarUploaded(result);
                    }
                });
            }
        }).start();
    }

    /**
     * A null response means the upload failed. The reply carries the new path relative to
     * URLImage in CustImg.
     */
    private void onAvatarUploaded(String response) {
        dialog.hide();
        Log.d(TAG, "onAvatarUploaded: " + response);
        if (response == null) {
            Util.showToastMsg(context, btn_save, "" + context.getResources().getString(R.string.connection_error), R.color.bgSnkBar);
            return;
        }
        try {
            MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
            if (myResponse.getMeta().getErrorCode() > 0) {
                Util.showToastMsg(context, btn_save, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
                return;
            }
            JSONObject data = (JSONObject) myResponse.getData();
            // The value is read as a string and compared with "true". org.json's getString turns a
            // JSON boolean true into "true", so both forms pass.
            if (data.getString("done").equals("true")) {
                // For example, a CustImg of "avatars/5.jpg" becomes Constant.URLImage followed by
                // "avatars/5.jpg".
                String imageUrl = Constant.URLImage + data.getString("CustImg");
                // The session keeps the full URL, not the relative path.
                session.setUserImage(imageUrl);
                Util.setImageAvatar(context, img_avatar, imageUrl);
            } else {
                Util.showToastMsg(context, btn_save, "" + myResponse.getMeta().getMessage(), R.color.bgSnkBar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Util.showToastMsg(context, btn_save, "" + context.getResources().getString(R.string.json_error), R.color.bgSnkBar);
        }
    }

    /**
     * Clears the session and starts the login screen in a fresh task, so back cannot return to
     * the signed-in screens.
     */
    private void signOut() {
        // The session is cleared before the login screen starts.
        session.logoutUser();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the old task before
        // LoginActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        // Finishes this activity as well, after the new task has been requested.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. The branch below then only chooses what follows.
        super.onBackPressed();
        if ("Chat".equals(key)) {
            // The chat closed itself when it opened this screen.
            Intents.startActivity(context, ChatActivity.class, true);
        } else {
            // Any key other than "Chat", including null, just plays the exit animation.
            Util.ExitAnimation(context);
        }
    }

    /**
     * The three dialog callbacks are required by CustomDlgSimple.CLickerInterFace and do nothing
     * here.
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
}
