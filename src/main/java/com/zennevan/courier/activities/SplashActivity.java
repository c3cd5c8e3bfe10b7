/*
 * Splash screen that moves the user on after a delay, unless another app package is installed.
 * Each onResume checks for that package. If it is present, a non-cancelable prompt appears, and
 * its confirm button opens the system uninstall screen. If it is absent, Splashhandler is posted
 * to run after 2000 ms. Splashhandler sends first-time users to the guide screen and sends
 * returning users through goHome, which picks the login or main screen from the stored session
 * values.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.ShowDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

public class SplashActivity extends BaseActivity implements ShowDialog.IShowDialog {

	private Handler mHandler;
	private ShowDialog showDialog;
	/**
	 * Package checked on each resume and handed to the system uninstaller on confirm.
	 */
	private String packageName = "com.zennevan.courier_city";

	/**
	 * 判断是否登录
	 */
	private void goHome() {

		String session_expire_time = SharedValueUtil.getSharedString(
				getApplicationContext(), "session_expire_time");
		String courier_id = SharedValueUtil.getSharedString(
				getApplicationContext(), "courier_id");
		String session = SharedValueUtil.getSharedString(
				getApplicationContext(), "courier_session");
		Intent intent = null;
		// Any of the three stored values being empty forces login; with all three present,
		// DateUtill.diff on the expiry time chooses between the main screen and login.
		if (StringUtil.isEmpty(session) || StringUtil.isEmpty(courier_id)
				|| StringUtil.isEmpty(session_expire_time)) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			if (DateUtill.diff(session_expire_time)) {
				intent = new Intent(this, MainActivity.class);
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
		}
		startActivity(intent);
		// Finishing removes the splash, so going back from the next screen doesn't return here.
		finish();
	}


	@Override
	protected void initUI(View root) {
		
	}


	@Override
	protected void initData() {
		
	}


	@Override
	protected int getLayout() {
		return R.layout.activity_splash;
	}
	
	@Override
	public void onConfirm() {

		// 普通方法完成卸载

		// 运行系统卸载Apk程序
		
		try {

			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			// The new-task flag is set for the uninstall screen; if starting it throws, a toast
			// asks the user to uninstall by hand.
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(uninstallIntent);

		} catch (Exception e) {

			ToastUtil.makeToastGravity(getApplicationContext(),
					"请手动卸载老版鲜急送配送员APP");

		}

	}

	@Override
	public void onCancle() {
		//暂时不做处理
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//判断老版本app是否安装
		if(AndroidUtil.isAvilible(getApplicationContext(), packageName)){
			
			if (showDialog == null) {

				showDialog = new ShowDialog(this);
			}

			// The dialog is built once and reused, and this check stops repeated resumes from
			// showing it again while it is open; after an uninstall, the next resume finds the
			// package gone and takes the delayed branch.
			if (!showDialog.isShowing()) {

				showDialog.setIShowDialog(this);
				showDialog.show("提醒", "确定", "",
						"使用最新版鲜急送配送员App，需要您卸载手机上安装的其他版鲜急送配送员App");
				showDialog.setCancle(false);
			}
			
		}else{
			
			//实例化一个 handler
			mHandler = new Handler();
			// Each resume without the old package posts a fresh 2000 ms delay before routing on;
			// onPause removes it, so only the showing splash routes on, and only once.
			mHandler.postDelayed(new Splashhandler(), 2000);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 
	 * @ClassName: Splashhandler 
	 * @Description: 打开app引导验证是否首次登录
	 */
	class Splashhandler implements Runnable {

		@Override
		public void run() {

			//判断是否为首次登陆
			String val = SharedValueUtil.getSharedString(SplashActivity.this.getApplicationContext(), "HadUsed");
			// A non-empty HadUsed value marks a returning user; an empty one sends the user to the
			// guide screen instead.
			if(!StringUtil.isEmpty(val)){
				//验证是否登陆
				goHome();
			}else{
				//加载引导页面
				Intent intent = new Intent(SplashActivity.this,GuideActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
			
		}
	}

}
