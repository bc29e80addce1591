// Stand-in for the OneSignal SDK 4.x OSNotificationOpenedResult. The stand-in does not report
// taps on its notifications, so it never makes one.
package com.onesignal;

public class OSNotificationOpenedResult {
}
