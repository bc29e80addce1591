/*
 * Sets up process-wide services once in onCreate: it records itself for getInstance, installs a
 * default font through ViewPump and Calligraphy, configures OneSignal push and in-app messaging,
 * installs the crash screen of CustomActivityOnCrash with silent background handling and
 * SplashActivity as restart target, and then sends externalUserId to OneSignal. setUserId runs
 * after createFunOneSignal, so the app id is already set when the external id is sent. onTerminate
 * unregisters the SMS receiver only when the field holds one.
 */
package dotis.ir.IGT.utils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.onesignal.OSInAppMessage;
import com.onesignal.OSInAppMessageLifecycleHandler;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import dotis.ir.IGT.R;
import dotis.ir.IGT.activity.general.ForceCloseActivity;
import dotis.ir.IGT.activity.general.SplashActivity;
import dotis.ir.IGT.helper.services.SmsBroadcastReceiver;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIication extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null to any caller that runs before the Application
     * has been created.
     */
    private static AppIication _instance;
    private SmsBroadcastReceiver smsBroadcastReceiver;


    // for User ID ********************************
    String externalUserId = "";
    // for User ID ********************************


    private void createFunOneSignal() {

        // Each callback only writes a verbose OneSignal log line; none changes how the message is
        // shown.
        OSInAppMessageLifecycleHandler lifecycleHandler = new OSInAppMessageLifecycleHandler() {
            @Override
            public void onDidDismissInAppMessage(OSInAppMessage inAppMessage) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "MainApplication onDidDismissInAppMessage");
            }

            @Override
            public void onDidDisplayInAppMessage(OSInAppMessage inAppMessage) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "MainApplication onDidDisplayInAppMessage");
            }

            @Override
            public void onWillDismissInAppMessage(OSInAppMessage inAppMessage) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "MainApplication onWillDismissInAppMessage");
            }

            @Override
            public void onWillDisplayInAppMessage(OSInAppMessage inAppMessage) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "MainApplication onWillDisplayInAppMessage");
            }
        };


        OneSignal.setInAppMessageLifecycleHandler(lifecycleHandler);

        // The first level applies to logcat and the second to on-screen alerts, so OneSignal logs
        // everything to logcat and shows no alert dialogs.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // The app id comes from SharedPreferenceUtil first; only when that returns null is it read
        // from the string resource and cached, so later starts use the cached value.
        String oneSignalAppId = SharedPreferenceUtil.getOneSignalAppId(this);


        // if app id hasn't been cached in SharedPreferences, retrieve it from resources.string
        if (oneSignalAppId == null) {
            oneSignalAppId = this.getString(R.string.onesignal_app_id);
            SharedPreferenceUtil.cacheOneSignalAppId(this, oneSignalAppId);
        }

        OneSignal.setAppId(oneSignalAppId);
        // The opened handler only logs the result; tapping a notification runs no custom action
        // here.
        OneSignal.setNotificationOpenedHandler(result -> OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "OSNotificationOpenedResult result: " + result.toString()));

        // This block allows notifications to be shown when a user is in the app
        OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> {
            OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "NotificationWillShowInForegroundHandler fired! with notification event: " + notificationReceivedEvent.toString());

            // Completing with the received notification tells OneSignal to show it while the app
            // is in the foreground; completing with null would hide it.
            OSNotification notification = notificationReceivedEvent.getNotification();

            //show notification
            notificationReceivedEvent.complete(notification);
        });

        // With false, the device stays subscribed when the user turns off notifications for the
        // app.
        OneSignal.unsubscribeWhenNotificationsAreDisabled(false);

        // In-app messages stay paused until something calls pauseInAppMessages(false), and device
        // location is not shared with OneSignal.
        OneSignal.pauseInAppMessages(true);
        OneSignal.setLocationShared(false);

    }


    public static AppIication getInstance() {
        return _instance;
    }


    //********User ID add onesignal *******************
    private void setUserId() {

        // The completion handler receives one JSON object per channel; push, email and sms are
        // each read in their own try block, so a malformed entry for one channel still lets the
        // others be logged.
        OneSignal.setExternalUserId(externalUserId, new OneSignal.OSExternalUserIdUpdateCompletionHandler() {
            @Override
            public void onSuccess(JSONObject results) {
                try {
                    if (results.has("push") && results.getJSONObject("push").has("success")) {
                        boolean isPushSuccess = results.getJSONObject("push").getBoolean("success");
                        OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id for push status: " + isPushSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (results.has("email") && results.getJSONObject("email").has("success")) {
                        boolean isEmailSuccess = results.getJSONObject("email").getBoolean("success");
                        OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id for email status: " + isEmailSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (results.has("sms") && results.getJSONObject("sms").has("success")) {
                        boolean isSmsSuccess = results.getJSONObject("sms").getBoolean("success");
                        OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id for sms status: " + isSmsSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(OneSignal.ExternalIdError error) {
                OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id done with error: " + error.toString());
            }
        });
    }


    /**
     * Font, push and crash handling are configured here in this order, before any activity starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        // Set before the other setup steps, so code they trigger can already reach the instance
        // through getInstance.
        AppIication._instance = this;

        //configuration for default font for all application
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/sans.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());


        //One signal
        createFunOneSignal();



        //custom error handler
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .enabled(true)
                .showErrorDetails(false)
                .showRestartButton(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(3000)
                .errorDrawable(R.drawable.error)
                .restartActivity(SplashActivity.class)
                .errorActivity(ForceCloseActivity.class)

                .apply();


        //set external userId


        setUserId();


    }

    @Override
    public void onTerminate() {
        // The field is never assigned here, and unregistering null throws.
        if (smsBroadcastReceiver != null) {
            unregisterReceiver(smsBroadcastReceiver);
        }
        super.onTerminate();
    }


}
