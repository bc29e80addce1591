/*
 * Robolectric tests that drive the real account screens against the in-process stub server from
 * AppTestBase. Each flow builds a screen, types into it, clicks, waits with waitFor until the
 * screen finishes, and takes the Intent it started to build the next screen. The SMS code the
 * server generated is read back with server.smsCode. Results are checked through Intent extras,
 * field errors, the snackbar text and the Login_Session user details.
 */
package dotis.ir.IGT;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import dotis.ir.IGT.activity.MainActivity;
import dotis.ir.IGT.activity.general.LoginActivity;
import dotis.ir.IGT.activity.general.LoginConfirmActivity;
import dotis.ir.IGT.activity.general.SignUpActivity;
import dotis.ir.IGT.helper.Login_Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher, log in, sign up and the SMS code confirmation. */
public class AccountTest extends AppTestBase {
    /**
     * Added to the time-based suffix, so two calls in one run get different numbers.
     */
    private static int phones;

    @Test
    public void launcherOpensLoginWhenSignedOutAndHomeWhenSignedIn() throws Exception {
        // The first launch runs signed out; after signIn, the same launch has to reach the home
        // screen.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        signIn();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void knownPhoneLogsInThroughTheTypedCode() throws Exception {
        // PHONE is the seed customer, so login goes straight to confirmation rather than sign up.
        Intent next = loginWith(PHONE);
        assertEquals(LoginConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("key"));
        // whichPage is 0 after login; after sign up it is 1, as checked below.
        assertEquals(0, next.getIntExtra("whichPage", -1));
        assertTrue(next.getIntExtra("id", 0) > 0);
        confirmWith(next, server.smsCode(PHONE));
        assertEquals(PHONE, new Login_Session(RuntimeEnvironment.getApplication()).getUserDetails().get("UName"));
    }

    @Test
    public void unknownPhoneSignsUpThenConfirms() throws Exception {
        // The suffix stays within 1000000..9999999, which gives an 11-digit number. For example,
        // nanoTime/1000 of 123456789012 with phones at 0 gives 123456789012 % 9000000 = 3789012,
        // plus 1000000, so the phone is "09354789012".
        String phone = "0935" + (1000000 + (System.nanoTime() / 1000 + phones++) % 9000000);
        Intent toSignUp = loginWith(phone);
        assertEquals(SignUpActivity.class.getName(), toSignUp.getComponent().getClassName());
        assertEquals(phone, toSignUp.getStringExtra("key"));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_name)).setText("Ali Reza");
        ((EditText) signUp.findViewById(R.id.edt_lastname)).setText("Karimi");
        signUp.findViewById(R.id.btn_signup).performClick();
        // started() is read only after the screen finishes, so the Intent it started is already
        // recorded.
        waitFor(signUp::isFinishing);
        Intent toConfirm = started(signUp);
        assertEquals(LoginConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
        assertEquals(1, toConfirm.getIntExtra("whichPage", -1));

        confirmWith(toConfirm, server.smsCode(phone));
        HashMap<String, String> user = new Login_Session(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("Ali Reza", user.get("FName"));
        assertEquals("Karimi", user.get("LName"));
        assertEquals(phone, user.get("CellPhone"));
        assertTrue(Integer.parseInt(user.get("UId")) > 2);
    }

    @Test
    public void emptyPhoneOrFirstNameIsRefusedWithoutARequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("key", "09359999999"))
                .setup().get();
        signUp.findViewById(R.id.btn_signup).performClick();
        // When nothing should happen there is no event to wait for, so the looper runs for about
        // 700 ms of real time to let any request that was made wrongly show up.
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNotNull(((EditText) login.findViewById(R.id.edt_mobile)).getError());
        assertNotNull(((EditText) signUp.findViewById(R.id.edt_name)).getError());
        assertFalse(login.isFinishing() || signUp.isFinishing());
        assertNull(started(login));
        assertNull(started(signUp));
        // No code is stored for this phone, which shows that sign up never reached the server.
        assertNull(server.smsCode("09359999999"));
    }

    @Test
    public void codeFromAnIncomingSmsLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the confirmation screen is set up, so the screen runs with the SMS
        // permission in place.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Intent next = loginWith(PHONE);
        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, next).setup().get();
        // The code sits inside other text, so the screen has to find it in the message.
        String body = "SMS to " + PHONE + ": your confirmation code is " + server.smsCode(PHONE);
        // pdus and format are the extras an SMS_RECEIVED broadcast carries; the one PDU holds the
        // whole body.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu(body)}).putExtra("format", "3gpp"));
        waitFor(confirm::isFinishing);
        assertEquals(MainActivity.class.getName(), started(confirm).getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedAndResendAfterTheCountdownSendsANewOne() throws Exception {
        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, loginWith(PHONE))
                .setup().get();
        EditText code = confirm.findViewById(R.id.edt_confirmCode);
        String first = server.smsCode(PHONE);
        // Whatever the real code is, the typed code differs from it.
        code.setText(first.equals("11111") ? "22222" : "11111");
        waitFor(() -> snackbar(confirm) != null);
        assertEquals("The code is wrong.", snackbar(confirm));
        assertFalse(confirm.isFinishing());

        TextView resend = confirm.findViewById(R.id.txt_reSend);
        assertFalse(resend.isEnabled());
        // Moves the looper clock 60 seconds on, so the resend countdown ends without a real wait.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Disabling again shows that the resend went through and a new countdown began; only then
        // is the new code read from the server.
        waitFor(() -> !resend.isEnabled());
        code.setText(server.smsCode(PHONE));
        waitFor(confirm::isFinishing);
        assertEquals(MainActivity.class.getName(), started(confirm).getComponent().getClassName());
    }

    /** Starts the manifest's launcher as the system does and returns the screen it goes on to. */
    @SuppressWarnings("unchecked")
    private static Intent launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
        waitFor(splash::isFinishing);
        return started(splash);
    }

    /** Types the phone into the login screen (opened as the launcher opens it) and returns where it goes. */
    private static Intent loginWith(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return started(login);
    }

    private static void confirmWith(Intent toConfirm, String code) throws Exception {
        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, toConfirm).setup().get();
        ((EditText) confirm.findViewById(R.id.edt_confirmCode)).setText(code);
        waitFor(confirm::isFinishing);
        assertEquals(MainActivity.class.getName(), started(confirm).getComponent().getClassName());
        assertFalse(new Login_Session(confirm).checkLogin());
    }

    /** The text of the snackbar shown on the screen, or null. */
    private static String snackbar(Activity activity) {
        // The snackbar text is found by Material's id anywhere under the decor view.
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, sender 1234, 7-bit alphabet) carrying the body. */
    private static byte[] deliverPdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        for (int b : new int[]{0x00, 0x04, 0x04, 0x81, 0x21, 0x43, 0x00, 0x00, 0x52, 0x10, 0x10, 0, 0, 0, 0}) {
            pdu.write(b);
        }
        // The length byte is the character count, because each character is packed as one 7-bit
        // unit.
        pdu.write(body.length());
        // acc collects packed bits and bits counts how many are still pending.
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            // Each character's 7 bits go above the pending ones, and every full byte is written
            // low bits first. For example, two characters make 14 bits, so one byte is written and
            // 6 bits stay pending.
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                pdu.write(acc & 0xff);
            }
        }
        // Leftover bits go out in a last byte, so two characters make two bytes; eight characters
        // fill exactly seven bytes and leave none.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        return pdu.toByteArray();
    }
}
