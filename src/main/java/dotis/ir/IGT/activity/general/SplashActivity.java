package dotis.ir.IGT.activity.general;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.MainActivity;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.utils.Intents;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The launcher and the restart screen after a crash: shows the logo for a moment, then opens the
 * login screen when nobody is signed in, otherwise the home screen, and finishes itself.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_DELAY = 1000;
    private SplashActivity context;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    openNext();
                }
            }
        }, SPLASH_DELAY);
    }

    /**
     * checkLogin() is true when nobody is signed in. anim=true finishes this screen.
     */
    private void openNext() {
        if (new Login_Session(context).checkLogin()) {
            Intents.startActivity(context, LoginActivity.class, true);
        } else {
            Intents.startActivity(context, MainActivity.class, true);
        }
    }
}
