/*
 * Reads incoming SMS from the broadcast's pdus array and forwards the first message whose text
 * contains the R.string.xjs marker to the handler of one of three user screens. The text arrives
 * as a Message with FLAG_RECEIEVE_MESSAGE_SUCCESS. Without pdus, body and address extras are used
 * instead, and the body is forwarded without the marker check.
 */
package com.zennevan.courier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.user.PasswordConfirmActivity;
import com.zennevan.courier.activities.user.PhoneConfirmActivity;
import com.zennevan.courier.activities.user.register.PasswordSettingActivity;
import com.zennevan.courier.common.Contast;

/*
 * 读取短信内容并发送给注册、密码确认、手机号确认页面
 * */

public class SMSReceiveAndRead extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Each pdus entry is one byte[] PDU.
		Object[] object = (Object[]) bundle.get("pdus");

		if (object != null) {
			SmsMessage[] sms = new SmsMessage[object.length];
			for (int i = 0; i < object.length; i++) {
				sms[i] = SmsMessage.createFromPdu((byte[]) object[i]);
				// 获取信息
				String message = sms[i].getDisplayMessageBody();
				if (isFromXJS(context, message)) {
					sendMessage(context, message);
					// Returning on the first match means later PDUs in the same broadcast are not
					// read.
					return;
				}
			}
		} else {
			String body = bundle.getString("body");
			String address = bundle.getString("address");
			// Both extras must be present; the address itself is not checked.
			if (address != null && body != null) {
				sendMessage(context, body);
			}
		}

	}

	private void sendMessage(Context context, String message) {
		Message msg = new Message();
		msg.obj = message;
		msg.what = Contast.FLAG_RECEIEVE_MESSAGE_SUCCESS;
		// The text goes to the screen that registered this receiver; each handler takes what 1013.
		if (context instanceof PasswordConfirmActivity) {
			((PasswordConfirmActivity) context).handler.sendMessage(msg);
		} else if (context instanceof PasswordSettingActivity) {
			((PasswordSettingActivity) context).handler.sendMessage(msg);
		} else if (context instanceof PhoneConfirmActivity) {
			((PhoneConfirmActivity) context).handler.sendMessage(msg);
		}
	}

	// 判断是否过滤
	private boolean isFormOriginatingNumber(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		// A null or empty number is rejected; otherwise only an exact match with the fixed sender
		// number counts.
		return number.equals("1069000000000");
	}

	private boolean isFromXJS(Context context, String message) {
		// A plain substring test, so the marker may appear anywhere in the body.
		return message.contains(context.getString(R.string.xjs));
	}
}
