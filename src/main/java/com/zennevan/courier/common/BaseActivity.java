/*
 * Base for the app's screens. onCreate measures the screen and shows the shared activity_base
 * shell. It then inflates the subclass layout from getLayout, runs initUI and then initData on it,
 * and only then adds it to ly_content. Every instance registers with ActivityManager and with a
 * connectivity receiver, which resumes push, refreshes the push registration id and reports the
 * network state to whichever activity XJSApp lists as current. The update check runs once per
 * process: lookUpdateApk asks HttpForServer, and the reply arrives through baseHndler as
 * FLAG_UPDATEAPP, which opens the confirm dialog that starts the download.
 */
package com.zennevan.courier.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.XJSMessageDetail;
import com.zennevan.courier.pojo.UpdateApp;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.test.ActivityPushTest;
import com.zennevan.courier.util.ActivityManager;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.download.DownloadAlertDialog;

public abstract class BaseActivity extends FragmentActivity {
	protected abstract void initData();
	protected abstract void initUI(View view);
	protected abstract int getLayout();

	private String download_url;
	public LoadingDialog loadingDialog;
	
	public int screenWidth, screenHeight;
	private View contentView;
	private ConfirmDialog dialog;
	private DownloadAlertDialog download_dialog;
	private LinearLayout ly_content;
	private NetworkChangeReceiver networkChangeReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		screenHeight = display.heightPixels;
		screenWidth = display.widthPixels;
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		
		ly_content = (LinearLayout) findViewById(R.id.ly_content);
		loadingDialog = new LoadingDialog();
		// Needs ly_content, looked up just above; if it were null, the subclass view would be
		// built but never shown.
		setContentLayout(getLayout());
		ActivityManager.getAppManager().addActivity(this);
		
		Button btn_test = (Button) findViewById(R.id.btn_test);
		btn_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this,ActivityPushTest.class);
				startActivity(intent);
			}
		});
		
		networkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each activity registers its own receiver, which onDestroy unregisters.
		registerReceiver(networkChangeReceiver, intentFilter);
	}
	public void setContentLayout(int resId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(resId, null);
		initUI(contentView);
		initData();
		if(ly_content!=null){
			ly_content.addView(contentView);
		}
	}
	@Override
	protected void onResume() {
		// Marks this as the current activity, which the network receiver uses to route its prompt.
		XJSApp.getInstance().setCurrentActivity(this);
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void finish() {
		ActivityManager.getAppManager().removeActivity(this);
		super.finish();
	}
	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread.
	 * Only FLAG_UPDATEAPP is handled, and its obj must be an UpdateApp.
	 */
	protected Handler baseHndler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.FLAG_UPDATEAPP:
				UpdateApp app = (UpdateApp) msg.obj;
				downLoadApk(app);
				break;
			}
			
		}
	};
	
	/**
	 * Static, so it is shared by all activities: once any of them has run lookUpdateApk, later
	 * calls do nothing.
	 */
	public static boolean isUpdateApp = false;
	
	public void downLoadApk(UpdateApp app ){
		if (app != null ) {
			
			// The dialog and its listener are built once per activity. The listener reads
			// download_url when clicked, so it always uses the url from the latest downLoadApk
			// call.
			if(dialog == null){
				dialog = new ConfirmDialog(this, null, "确定", "取消");
				dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					
					@Override
					public void doConfirm() {
						Contast.IsDownLoad = false;
						
						Contast.isHasUpdate = false;
						
						if(dialog!=null){
							dialog.cancel();
							
							if(download_dialog == null){
								download_dialog = new DownloadAlertDialog(BaseActivity.this);
							}
							if(! StringUtil.isEmpty(download_url)){
								download_dialog.openDownLoad(download_url);
							}
						}
					}
					
					@Override
					public void doCancel() {
						// Confirm clears both update flags, while cancel clears only IsDownLoad
						// and leaves isHasUpdate true.
						Contast.IsDownLoad = false;
						
						if(dialog!=null){
							dialog.cancel();
						}
						
					}
				});
			}
			dialog.setDesc(app.getDescription());
			download_url = app.getFile();
			// is_reload "1" calls setIsReLoad(false) and "2" calls setIsReLoad(true); any other
			// value keeps whatever the reused dialog had before.
			if("1".equals(app.getIs_reload()))
				dialog.setIsReLoad(false);
			else {
				if("2".equals(app.getIs_reload()))
					dialog.setIsReLoad(true);
			}
			dialog.setTextVisiable();
			dialog.show();
			Contast.isHasUpdate = true;
			Contast.IsDownLoad = true;
		}
	}
	
	
	/**
	 * 检测是否有新版本，只检测一次
	 */
	public void lookUpdateApk(boolean isUpdate){
		if (!isUpdateApp) {
			// The flag flips before the request is sent, so a failed request is not retried in
			// this process.
			isUpdateApp = !isUpdateApp;
			int vCode = AndroidUtil.getVersionCode(this);
			String vName = AndroidUtil.getVersionName(this);
			HttpForServer.getInstance().UpdateApp(isUpdate,this,vCode,vName,loadingDialog, baseHndler);
		}
	}
	
	public void showNewsDialog(final JPushReciver recevier){
		// A new dialog is built on each call; confirming opens XJSMessageDetail with the push data
		// under the extra "recevier".
		final com.zennevan.courier.util.ConfirmDialog dialogExit = new com.zennevan.courier.util.ConfirmDialog(this, null, "去查看", "以后再看");
		dialogExit.setIsReLoad(true);
		dialogExit.setDesc(recevier.getTitle());
		dialogExit.setClicklistener(new com.zennevan.courier.util.ConfirmDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				dialogExit.cancel();
				Intent intent = new Intent(BaseActivity.this, XJSMessageDetail.class);
				intent.putExtra("recevier", recevier);
				startActivity(intent);
			}

			@Override
			public void doCancel() {
				dialogExit.cancel();
			}
		});
		dialogExit.show();
	}
	class NetworkChangeReceiver extends BroadcastReceiver {
		private ConnectivityManager connectivityManager;
		private NetworkInfo netInfo;

		@Override
		public void onReceive(Context context, Intent intent) {
			
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				if(JPushInterface.isPushStopped(context)){
					JPushInterface.resumePush(context);
				}
				
				String regId = JPushInterface.getRegistrationID(context);
				if(!StringUtil.isEmpty(regId)){
					XJSApp.getInstance().setRegId(regId);
				}
				String session = XJSApp.getInstance().getCourierSession();
				// The push token is uploaded only with a non-empty registration id and a non-empty
				// courier session that has not expired.
				if (!StringUtil.isEmpty(regId) && !StringUtil.isEmpty(session) && !XJSApp.getInstance().getIsExpire_time() ) {
					HttpForServer.getInstance().upLoadPushToken(context);
				}
				// The prompt goes to the activity XJSApp marks as current, not necessarily this
				// one.
				XJSApp.getInstance().getCurrentActivity().changeNetPrompt(Contast.STATUS_NET_CONNECT);
				
			} else {
				XJSApp.getInstance().getCurrentActivity().changeNetPrompt(Contast.STATUS_NET_DISCONNECT);

			}
		}

	}
	/**
	 * Does nothing unless overridden; subclasses receive STATUS_NET_CONNECT or
	 * STATUS_NET_DISCONNECT here.
	 */
	protected void changeNetPrompt(int netStatus){
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures while unregistering are printed and do not stop destruction.
		try {
			if(networkChangeReceiver!=null)
				unregisterReceiver(networkChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
