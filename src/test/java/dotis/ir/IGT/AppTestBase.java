package dotis.ir.IGT;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import dotis.ir.IGT.activity.general.LoginConfirmActivity;
import dotis.ir.IGT.view.Constant;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared setup of the job tests: the server stand-in runs in-process, the app's server URLs point at
 * it (as the igt.server setting does for a run), and signIn() logs the seed customer in through the
 * app's own code-confirmation screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "09120000002";
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            System.setProperty("stub.quiet", "true");
            server = StubServer.start(0);
        }
    }

    @Before
    public void pointAtServer() {
        pointAt(server.baseUrl());
    }

    /** The setting a run or test gives: the app's four server URLs on this machine. */
    public static void pointAt(String base) {
        Constant.URL = base + "/api/";
        Constant.URLImage = base + "/Content/Images/";
        Constant.URLDownload = base;
        Constant.URLDownloadFile = base + "/api/chatapi/Download?";
    }

    /**
     * Runs the main looper, its clock kept roughly with real time, until the condition holds
     * (server replies arrive on other threads, delayed posts come due as the clock moves).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The activity that the given one started last, or null. */
    public static Intent started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the seed customer in: LoginWithCellPhone's session id, then the SMS code typed in. */
    public static Activity signIn() throws Exception {
        String reply = new String(new java.net.URL(Constant.URL + "UserApi/LoginWithCellPhone?cellPhone="
                + PHONE + "&player_id=t").openStream().readAllBytes(), "UTF-8");
        int id = new org.json.JSONObject(reply).getJSONObject("Data").getJSONObject("result").getInt("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginConfirmActivity.class)
                .putExtra("id", id).putExtra("key", PHONE).putExtra("whichPage", 0);
        Activity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, intent).setup().get();
        ((EditText) confirm.findViewById(R.id.edt_confirmCode)).setText(server.smsCode(PHONE));
        waitFor(() -> confirm.isFinishing());
        return confirm;
    }
}
