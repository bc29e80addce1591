/*
 * Checks the profile and about screens, using a fresh account for each run. signUp registers the
 * phone through the server API and then completes the app's confirmation screen, so the session
 * holds the new UserId. get reads the server's copy of the data, which is compared with what the
 * screen and the session show. The profile test loads the profile, refuses a blank name, saves and
 * signs out; the about test checks the version text and the view intents its links start.
 */
package dotis.ir.IGT;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.HashMap;

import dotis.ir.IGT.activity.general.AboutActivity;
import dotis.ir.IGT.activity.general.LoginActivity;
import dotis.ir.IGT.activity.general.LoginConfirmActivity;
import dotis.ir.IGT.activity.general.ProfileActivity;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.view.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile screen and the about screen. */
public class ProfileAboutTest extends AppTestBase {

    @Test
    public void profileIsShownEditedSavedAndSignedOut() throws Exception {
        // A new number on each run: nanoTime / 1000 % 9000000 plus 1000000 always has seven
        // digits, so a remainder of 4321 gives 09361004321.
        String phone = "0936" + (1000000 + System.nanoTime() / 1000 % 9000000);
        String userId = signUp(phone);
        // The e-mail is set on the server only: the screen can show it from getUserProfile alone.
        get("UserApi/saveProfile?_userId=" + userId + "&Email=first%40example.com");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText email = profile.findViewById(R.id.edt_email);
        EditText firstName = profile.findViewById(R.id.edt_first_name);
        // The e-mail exists only on the server, so it appears only when the screen's profile load
        // is done.
        waitFor(() -> "first@example.com".equals(email.getText().toString()));
        // Sara is the first name signUp registered.
        assertEquals("Sara", firstName.getText().toString());
        assertEquals(phone, ((TextView) profile.findViewById(R.id.txt_mobile)).getText().toString());

        // A blank name gets an error on the field.
        firstName.setText(" ");
        profile.findViewById(R.id.btn_save).performClick();
        assertNotNull(firstName.getError());

        firstName.setText("Sara Jan");
        ((EditText) profile.findViewById(R.id.edt_last_name)).setText("Rahimi");
        email.setText("sara@example.com");
        ((EditText) profile.findViewById(R.id.edt_tel)).setText("0211234567");
        ((EditText) profile.findViewById(R.id.edt_address)).setText("Tehran, Azadi 5");
        profile.findViewById(R.id.btn_save).performClick();
        Login_Session session = new Login_Session(profile);
        // The session's FName changing shows that the save has come back.
        waitFor(() -> "Sara Jan".equals(session.getUserDetails().get("FName")));
        JSONObject saved = get("UserApi/getUserProfile?_userId=" + userId);
        // The server keeps each edited field, the address under Addrss.
        assertEquals("Sara Jan|Rahimi|sara@example.com|0211234567|Tehran, Azadi 5",
                saved.getString("FirstName") + "|" + saved.getString("LastName") + "|" + saved.getString("Email")
                        + "|" + saved.getString("Tel") + "|" + saved.getString("Addrss"));
        HashMap<String, String> user = session.getUserDetails();
        // The session keeps the same values, the address under Addrsse, and still the new UserId.
        assertEquals("Rahimi|sara@example.com|0211234567|Tehran, Azadi 5|" + userId,
                user.get("LName") + "|" + user.get("Email") + "|" + user.get("Tel") + "|" + user.get("Addrsse")
                        + "|" + user.get("UId"));

        profile.findViewById(R.id.btn_sign_out).performClick();
        // After sign-out the test expects checkLogin to give true, the screen to close and the
        // login screen to start.
        assertTrue(session.checkLogin());
        assertTrue(profile.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(profile).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(about.getPackageName(), 0).versionName;
        // The version text ends with the package's versionName.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith(version));

        about.findViewById(R.id.about_website).performClick();
        Intent site = started(about);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(about.getString(R.string.SiteURl), site.getDataString());

        // Without the Instagram app the web address is opened instead.
        about.findViewById(R.id.about_instagram).performClick();
        Intent instagram = started(about);
        assertEquals(about.getString(R.string.url_instagram), instagram.getDataString());
        // No package is set, so any app that handles the web address may open it.
        assertNull(instagram.getPackage());
    }

    /** Signs a new customer up (PreSignUp, then the code on the app's confirmation screen); returns the UserId. */
    private static String signUp(String phone) throws Exception {
        int id = get("UserApi/PreSignUp?_cellPhone=" + phone + "&_firstName=Sara&_lastName=Ahmadi").getInt("id");
        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginConfirmActivity.class)
                        .putExtra("id", id).putExtra("key", phone).putExtra("whichPage", 1)).setup().get();
        ((EditText) confirm.findViewById(R.id.edt_confirmCode)).setText(server.smsCode(phone));
        waitFor(confirm::isFinishing);
        return new Login_Session(confirm).getUserDetails().get("UId");
    }

    private static JSONObject get(String path) throws Exception {
        // Reads the whole reply as UTF-8 text and unwraps Data.result, where each call used here
        // returns its values.
        String reply = new String(new URL(Constant.URL + path).openStream().readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("Data").getJSONObject("result");
    }
}
