// Stand-in for the OneSignal SDK 4.x OSInAppMessageLifecycleHandler. The stand-in shows no in-app
// messages, so these are kept but never called.
package com.onesignal;

public interface OSInAppMessageLifecycleHandler {
    void onWillDisplayInAppMessage(OSInAppMessage message);

    void onDidDisplayInAppMessage(OSInAppMessage message);

    void onWillDismissInAppMessage(OSInAppMessage message);

    void onDidDismissInAppMessage(OSInAppMessage message);
}
