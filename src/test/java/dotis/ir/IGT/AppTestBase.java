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
 * Shared setup of the tests: the server stand-in runs in-process, the app's server URLs point at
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
    public void pointAtServer() throws Exception {
        pointAt(server.baseUrl());
        // Each test has a fresh app and database, but DBHelper's static connection would still
        // point at the previous test's database (one app process in real use).
        java.lang.reflect.Field db = dotis.ir.IGT.sync.DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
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

    /** Waits until the list has a row showing a TextView that reads text (each row laid out in turn) and returns it. */
    public static android.view.View rowWithText(androidx.recyclerview.widget.RecyclerView list, String text) throws Exception {
        android.view.View[] found = new android.view.View[1];
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && hasText(holder.itemView, text)) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether the view or one inside it is a TextView that reads text. */
    public static boolean hasText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
