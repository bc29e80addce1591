/*
 * Opens the crash screen with the config CustomActivityOnCrash holds, taps the restart button, and
 * checks that the screen finishes and starts SplashActivity. A temporary SecurityManager turns the
 * library's exit call into an exception so the JVM survives the click.
 */
package dotis.ir.IGT;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import dotis.ir.IGT.activity.general.ForceCloseActivity;
import dotis.ir.IGT.activity.general.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The crash screen, opened with the config the app gives CustomActivityOnCrash. */
@RunWith(RobolectricTestRunner.class)
public class ForceCloseTest {

    @Test
    public void restartButtonRestartsIntoSplash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceCloseActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        ActivityController<ForceCloseActivity> controller = Robolectric.buildActivity(ForceCloseActivity.class, intent).setup();
        ForceCloseActivity activity = controller.get();
        // The previous manager is saved so the finally block can restore it for the tests that run
        // after this one.
        SecurityManager previous = System.getSecurityManager();
        // The library ends the process after the restart; the test keeps the JVM alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit from ending the JVM; the catch below swallows
                // the exception.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            activity.findViewById(R.id.force_close_back).performClick();
        } catch (SecurityException expected) {
            // the process kill that follows the restart
        } finally {
            System.setSecurityManager(previous);
        }
        // Both checks run after the blocked exit, because the restart intent was recorded before
        // the exit was attempted.
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
