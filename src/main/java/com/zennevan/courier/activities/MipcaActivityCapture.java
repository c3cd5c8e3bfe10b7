/*
 * Scans a barcode through the camera preview and turns the decoded text into order requests to the
 * server. The "tag" intent extra picks the mode. With tag 1 the top bar is hidden, and the code
 * minus its first four characters goes to a transfer request; success returns RESULT_OK and closes
 * the screen. Any other tag needs a stored platform: the scanned or typed code is looked up, the
 * order is shown in a confirm dialog, and confirming adds and then assigns it. The camera opens
 * only once a preview surface exists, from surfaceCreated or from onResume. Server replies arrive
 * on mhandler by message code, and most of them restart the preview after one second through the
 * decode handler.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.zennevan.courier.R;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.Platform;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.ToastUtil;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends FragmentActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Decode handler built in initCamera and set to null in onPause; every restart_preview message
	 * checks it for null first.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to
	 * open the camera now or wait for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet = "utf-8";
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private RelativeLayout rl_top;
	/**
	 * Screen mode from the intent: 1 is transfer mode, anything else (default 0) is platform-order
	 * mode.
	 */
	private int tag;
	private Button btn_submit;
	private EditText tv_platform;
	/**
	 * Dialog for a looked-up order; mhandler checks whether it is showing so a second reply does
	 * not stack another dialog.
	 */
	private ConfirmDialog confirmDialog;

	// 二维码扫描选择平台相关
	private TextView tv_select_platform;
	private RelativeLayout rl_select_platform;
	private ImageView img_select_platform;
	/**
	 * Starts empty; handleDecode skips the lookup while it stays empty.
	 */
	private String currentPlatformID = "";
	private String currentPlatformName;
	private int flag=0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Must run before initCamera, which uses CameraManager.get() to open the driver.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		TextView tv_top_back = (TextView) findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(this);
		rl_select_platform = (RelativeLayout) findViewById(R.id.rl_select_platform);
		rl_select_platform.setOnClickListener(this);
		tv_platform = (EditText) findViewById(R.id.tv_platform);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// Manual entry: sends the typed code with the current platform, the same lookup a scan
		// triggers.
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getOrderInfo(currentPlatformID, tv_platform.getText().toString());
			}
		});
		rl_top=(RelativeLayout) findViewById(R.id.rl_top);
		tag = getIntent().getIntExtra("tag", 0);
		flag=getIntent().getIntExtra("flag",0);
		// In mode 1 the whole platform block is skipped, so the platform views and fields stay
		// unset.
		if (tag==1) {
			rl_top.setVisibility(View.GONE);
		}else {
			rl_top.setVisibility(View.VISIBLE);
		tv_select_platform = (TextView) findViewById(R.id.tv_select_platform);
		// Restores the platform that onActivityResult saved last time.
		currentPlatformID = SharedValueUtil.getSharedString(this,
				"currentPlatformID");
		currentPlatformName = SharedValueUtil.getSharedString(this,
				"currentPlatformName");
		// If either value is missing, a dialog that cannot be cancelled sends the user to the
		// platform picker; its result comes back in onActivityResult with request code 1.
		if (TextUtils.isEmpty(currentPlatformID)
				|| TextUtils.isEmpty(currentPlatformName)) {
			final ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示",
					"确定", "");
			confirmDialog.setIsReLoad(false);
			confirmDialog.setDesc("请先选择平台");
			confirmDialog
					.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
							startActivityForResult(new Intent(
									MipcaActivityCapture.this,
									PlatformSelectActivity.class), 1);
						}

						@Override
						public void doCancel() {
						}
					});
			confirmDialog.show();
			confirmDialog.setCancelable(false);
		} else {
			tv_select_platform.setText(currentPlatformName);
			// One platform name gets the code field pre-filled with fixed text, and every other
			// platform gets it cleared. The same rule repeats after a successful add and after a
			// new pick.
			if (currentPlatformName.equals("一米鲜")) {
				tv_platform.setText("YMX000");
			}else {
				tv_platform.setText("");
			}
		}
		img_select_platform = (ImageView) findViewById(R.id.img_select_platform);
		img_select_platform.setOnClickListener(this);
		}
		// Stays false until surfaceCreated, so the first onResume installs the callback rather
		// than opening the camera.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			finish();
			break;
		case R.id.rl_select_platform:
		// The row and the icon both open the picker with request code 1.
		case R.id.img_select_platform:
			startActivityForResult(new Intent(this, PlatformSelectActivity.class),
					1);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tag!=1) {
			// Puts the cursor after any pre-filled text.
			tv_platform.setSelection(tv_platform.getText().toString().length());
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Older Android versions need this for camera preview; later versions set the type
			// automatically.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Reset on every resume; it is passed to CaptureActivityHandler when initCamera builds
		// one.
		decodeFormats = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent and vibrate modes suppress it, but
		// vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The decode handler is stopped before the camera driver is closed. Clearing it lets
			// initCamera build a new one on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 扫描完成后解析
	 *
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Each decode resets the inactivity timer and gives beep and vibration feedback before the
		// text is checked.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		// In mode 1 the order number follows a four-character prefix, so a shorter code is no order.
		if (resultString.equals("") || tag == 1 && resultString.length() < 4) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			Log.e("========", "======>>" + tag);
			if (tag == 1) {
				// Mode 1 drops the first four characters before sending.
				resultString = resultString.substring(4);
				Log.e("========", "======>>" + resultString);
				// Example: "AB12345678" is sent as "12345678".
				getFDMOrderInfo(resultString);
			} else {					
				// Without a platform ID the scan is dropped; nothing here restarts the preview.
				if (!TextUtils.isEmpty(currentPlatformID)) {
					getOrderInfo(currentPlatformID, resultString);
				}
			}
		}
	}

	private void getFDMOrderInfo(String order_id) {
		// The reply comes back on mhandler as FDM_TRANSFERORDER_SUCCESS.
		HttpForServer.getInstance().transferOrder(this, order_id, mhandler);

	}

	/** 获取订单详情 */
	public void getOrderInfo(String platform_id, String platform_sn) {
		// 获取订单详情
		HttpForServer.getInstance().getPlatformOrder(this, platform_id,
				platform_sn, mhandler, new LoadingDialog());

	}

	/** 领取一个订单 */
	private void getOrder(String order_id) {
		// The handler is null, so no reply comes back to this screen; the 5 is passed through
		// unchanged.
		HttpForServer.getInstance().orderAssignSuccess(getApplicationContext(),
				order_id, null, 5);
	}

	/** 确认接单 */
	private void confirmOrder(String platform_id, String platform_sn) {
		// On success mhandler gets ADD_PLATFORM_ORDER_SUCCESS with the new order ID in msg.obj.
		HttpForServer.getInstance().addPlatformOrder(this, platform_id,
				platform_sn, mhandler, new LoadingDialog());

	}

	/**
	 * 初始化相机
	 *
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening fails, the user gets a permission hint and the screen finishes before any
			// decode handler is created.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException | RuntimeException e) {
			ToastUtil
					.makeTosastString2(
							XJSApp.getInstance().getApplicationContext(),
							"打开摄像头失败，摄像头权限可能被禁用,请到手机权限管理中允许鲜急送调用摄像头");
			finish();
			return;
		}
		// Only one decode handler exists per resume cycle.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated again.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built once, reused and released in onDestroy. If loading fails it is left
		// null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Volume keys then adjust the music stream, the same stream the player uses.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// Closed right after setDataSource; the player keeps its own reference to the
				// data.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Receives server replies by message code; the four restart cases all wait 1000 ms before
	 * resuming the preview.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.GET_PLATFORM_ORDER_SUCCESS: // 平台订单明细
				final OrderInfo orderInfo = (OrderInfo) msg.obj;
				if (orderInfo != null) {
					boolean isConfirm;
					// isConfirm is true when the order has no status title or carries a message. It is
					// passed to setIsConfirm.
					if (TextUtils.isEmpty(orderInfo.getOrder_status_title())
							|| !TextUtils.isEmpty(orderInfo.getShow_message())) {
						isConfirm = true;
					} else {
						isConfirm = false;
					}
					// A new dialog is built only when none is showing; a reply that arrives while
					// one is open is ignored.
					if (confirmDialog == null || !confirmDialog.isShowing()) {
						confirmDialog = new ConfirmDialog(
								MipcaActivityCapture.this, "平台:"
										+ tv_select_platform.getText(),
								getResources().getString(R.string.confirm_order), getResources().getString(R.string.cancel));
						confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
							
							@Override
							public void doConfirm() {
								// Confirm leaves the dialog open; it is dismissed when
								// ADD_PLATFORM_ORDER_SUCCESS arrives.
								confirmOrder(currentPlatformID, orderInfo.getPlatform_sn());
							}
							
							@Override
							public void doCancel() {
								// Cancelling resumes scanning one second later.
								confirmDialog.dismiss();
								if (handler != null) {
									handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
								}
							}
						});
						confirmDialog.setIsReLoad(true);
						confirmDialog.setIsConfirm(isConfirm);
						confirmDialog.show();
						confirmDialog.setContent(orderInfo.getPlatform_sn(),
								orderInfo.getReceive_name(),
								orderInfo.getReceive_phone(),
								orderInfo.getActual_amount(),
								orderInfo.getAddress(),
								orderInfo.getOrder_status_title(),
								orderInfo.getShow_message());
					}
				}
				break;
			case Contast.ADD_PLATFORM_ORDER_SUCCESS:
				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				// msg.obj carries the order ID, which is then assigned through getOrder.
				final String order_id = msg.obj.toString();
				getOrder(order_id);
				ToastUtil.makeToastGravity(MipcaActivityCapture.this, "接单成功");
				// Resets the code field by the same platform rule as onCreate, ready for the next
				// order.
				if (currentPlatformName.equals("一米鲜")){
					tv_platform.setText("YMX000");
					tv_platform.setSelection(tv_platform.getText().toString().length());
				}else {
					tv_platform.setText("");
				}
				if (handler != null) {
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
				}
				break;
			// A failed lookup only resumes scanning.
			case Contast.GET_PLATFORM_ORDER_FAIL:
				if (handler != null) {
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
				}
				break;
			case Contast.FDM_TRANSFERORDER_SUCCESS:
				ToastUtil.makeToastGravity(XJSApp.getInstance().getApplicationContext(), "扫描成功");
				// The caller gets RESULT_OK with "mip" set to 123.
				Intent intent = new Intent();  
				intent.putExtra("mip", 123); 
				setResult(RESULT_OK, intent); 
				finish();
				break;
			// This is the last case, so the missing break changes nothing.
			case Contast.FLAG_NO_NET:
				if (handler != null) {
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a "platform" extra changes the selection. The pick is saved to
		// shared values so the next onCreate restores it.
		if (resultCode == RESULT_OK) {
			Object object = data.getSerializableExtra("platform");
			if (object != null) {
				Platform platform = (Platform) object;
					currentPlatformName = platform.getPlatform_name();
					tv_select_platform.setText(currentPlatformName);
					currentPlatformID = platform.getPlatform_id();
					SharedValueUtil.saveSharedString(this, "currentPlatformID",
							currentPlatformID);
					SharedValueUtil.saveSharedString(this, "currentPlatformName",
							currentPlatformName);
					if (platform.getPlatform_name().equals("一米鲜")){
						tv_platform.setText("YMX000");
					}else {
						tv_platform.setText("");
					}
			}
		}
	}
}
