/*
 * Hosts a placeholder screen that keeps the app's data in step with the server on a timer.
 * onCreate sets a translucent status bar and builds the SyncController and Util. It then starts a
 * Handler loop that calls the sync with "all" when the network is available and re-posts itself
 * every 30 seconds. The handler and its runnable are kept in fields so that onDestroy can cancel
 * the loop. Leaving the app takes two back presses within two seconds.
 */
package dotis.ir.IGT.activity.general;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import dotis.ir.IGT.R;
import dotis.ir.IGT.sync.SyncController;
import dotis.ir.IGT.utils.NetworkStateReceiver;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TestAct extends AppCompatActivity implements View.OnClickListener {

    private String TAG = TestAct.class.getSimpleName();

    private boolean doubleBackToExitPressedOnce = false;
    private Util util;
    private SyncController syncController;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * The one runnable that re-posts itself. onDestroy removes it by this reference, so it must be
     * the same instance that was posted.
     */
    private Runnable runnableCode;
    private Handler handler;

    /**
     * Util is created only once. The view and click setup that follow are empty hooks.
     */
    private void Init() {
        if (util == null) {
            util = new Util(this);
        }
        InitViews();
        InitOnClick();
    }

    private void InitOnClick() {
    }

    private void InitViews() {
    }

    // Runs a sync every 30 seconds while the network is available
    private void startBackGroundSync(Activity activity) {

        handler = new Handler();
        // This uses post, not postDelayed, so the first sync check runs as soon as the main thread
        // is free after onCreate, not 30 seconds later.
        handler.post(runnableCode = new Runnable() {
            @Override
            public void run() {
                if (Util.isNetworkAvailable(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncController.sync(Constant.URL, Constant.Acc_system, Constant.URLImage, Constant.URLImgProduct, "all");
                        }
                    });
                }
                // The runnable re-posts whether or not the network was up, so an offline tick just
                // waits for the next one.
                handler.postDelayed(runnableCode, 30000);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            Util.exitApplication(this);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return;
        }

        // A first press only sets the flag and shows a hint. A second press while the flag is set
        // exits the application.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.double_backpress), Toast.LENGTH_SHORT).show();

        // The flag is cleared after 2000 ms, so a press after that counts as a first press again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The controller must exist before startBackGroundSync, because the first run of the loop
        // calls syncController.sync.
        if (syncController == null) {
            syncController = new SyncController(this);
        }

        Init();
        startBackGroundSync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sync loop, so it neither keeps this activity nor runs on after it.
        handler.removeCallbacks(runnableCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
