package dotis.ir.IGT.helper.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an incoming SMS and hands the first 5-digit code in its body to the bound listener.
 * The listener is static, because the receiver is built by the system or by a screen that keeps
 * no reference to it.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{5}(?!\\d)");
    private static SmsListener listener;

    public SmsBroadcastReceiver() {
    }

    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }

    /**
     * Stops passing codes on by clearing the listener.
     */
    public static void disableBroadcastReceiver(Context context) {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // A long SMS arrives in parts, so join the bodies first.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            listener.messageReceived(matcher.group());
        }
    }
}
