// Stand-in for the OneSignal SDK 4.x OSInAppMessage. The stand-in shows no in-app messages, so it
// never makes one.
package com.onesignal;

public class OSInAppMessage {
}
