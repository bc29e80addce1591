/*
 * Shows the crash screen used with CustomActivityOnCrash. The library's config is read from the
 * launching intent, and the single button either restarts or closes the application.
 */
package dotis.ir.IGT.activity.general;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import dotis.ir.IGT.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ForceCloseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped so that ViewPump's inflation interceptors also apply to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       setContentView(R.layout.activity_force_close);

        Button restartButton = (Button) findViewById(R.id.force_close_back);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Restart is offered only when the config both enables the restart button and names a
        // restart activity. Otherwise the same button closes the application using that config.
        restartButton.setOnClickListener(config.isShowRestartButton() && config.getRestartActivityClass() != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.restartApplication(ForceCloseActivity.this,config);
            }
        }: new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.closeApplication(ForceCloseActivity.this,config);
            }
        });
    }
}
