// Stand-in for the JPush Android client's JPushInterface (cn.jpush.android.api): the push service's state in this
// process and its broadcasts' names. init starts it, makes the registration ID (once per install, kept in
// SharedPreferences) and tells the app's receiver, as the SDK does, of the ID and the connection. Pushes
// themselves arrive as broadcasts of these actions to the app (a run or test sends them).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	/** String */
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** String: the custom message */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** String: a JSON object */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** boolean: connected */
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "jpush";
	private static volatile boolean running;

	public static void init(final Context context) {
		running = true;
		final String regId = registrationId(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, regId));
				send(context, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
			}
		});
	}

	/** The ID once init has made it, else "". */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	public static boolean isPushStopped(Context context) {
		return !running;
	}

	public static void resumePush(Context context) {
		running = true;
	}

	/** Connected: started, with a network. */
	public static boolean getConnectionState(Context context) {
		if (!running) {
			return false;
		}
		// Connected here means only that init ran and a network is up; the JPush SDK reports its
		// own link to the push server.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static synchronized String registrationId(Context context) {
		String regId = getRegistrationID(context);
		if (regId.isEmpty()) {
			// The ID is made here from a random UUID, cut to 19 hex characters, with no server
			// involved, whereas the JPush SDK has its servers assign it.
			regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs(context).edit().putString("registration_id", regId).commit();
		}
		return regId;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** To this app's own receivers only, as the SDK sends. */
	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
	}
}
