package com.lanbebex.carzonrent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an incoming SMS and, when it carries an OTP, hands the sender, the OTP and the mobile
 * number the message names (empty when it names none) to {@link #onSmsReceive}.
 */
public abstract class SmsReceiver extends BroadcastReceiver {

    // a run of 4 to 8 digits standing alone
    private static final Pattern OTP = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");
    // a 10 digit mobile number, with or without the country code
    private static final Pattern MOBILE_NUMBER = Pattern.compile("(?<!\\d)(?:\\+?91[- ]?)?(\\d{10})(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        String sender = null;
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (sender == null) {
                sender = message.getDisplayOriginatingAddress();
            }
            if (message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String text = body.toString();
        String mobileNumber = "";
        Matcher mobileMatcher = MOBILE_NUMBER.matcher(text);
        if (mobileMatcher.find()) {
            mobileNumber = mobileMatcher.group(1);
        }
        // the OTP is looked for in the text without the mobile number
        String rest = mobileNumber.isEmpty() ? text : text.replace(mobileMatcher.group(), " ");
        Matcher otpMatcher = OTP.matcher(rest);
        if (!otpMatcher.find()) {
            LanbeBexLogger.getInstance().getLog().info("SmsReceiver::SMS from " + sender + " has no OTP");
            return;
        }
        LanbeBexLogger.getInstance().getLog().info("SmsReceiver::OTP received from " + sender);
        onSmsReceive(sender, otpMatcher.group(1), mobileNumber);
    }

    protected abstract void onSmsReceive(String sender, String message, String mobileNumber);
}
