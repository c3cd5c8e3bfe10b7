/*
 * Runs a clock-in screen that shows a camera preview, takes a photo, sends a sign request with the
 * current coordinates, then uploads the photo linked to the returned clock id. The SurfaceHolder
 * callbacks open the camera, preferring the front one, and initCamera starts the preview. Pressing
 * the sign button takes a picture, and myJpegCallback turns the JPEG into mBitmap and calls sign
 * with the coordinates kept in XJSApp, which mListener refreshes from the location client. Replies
 * reach handler on the main thread: success uploads the photo and closes the screen, while failure
 * restarts the preview and may reveal a GPS-check button. That check reads a GPS fix on
 * GpsCheckThread, converts it through URLUtil.sendGet into jylan/jylon and signs again through
 * mapHandler.
 */
package com.zennevan.courier.activities.user.register;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zennevan.courier.R;
import com.zennevan.courier.activities.LocationDetailActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.db.SqliteDao;
import com.zennevan.courier.pojo.AmPmInfo;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.ImgaeConvertUtils;
import com.zennevan.courier.util.NetUtil;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.URLUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 摄像头拍照
 */
@TargetApi(9)
public class UserSignActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String tag = "zli";
    /**
     * Set in initUI: 1 when GPS is off, 2 when it is on; 0 until the screen is first set up.
     */
    public static int isOpenGPS = 0;//判断gps是是否开启
    /**
     * Set true only on a FLAG_NO_NET reply and cleared on a success or sign-fail reply.
     */
    public static boolean isNetError = false;//是否网络错误
    private SurfaceView mPreviewSV = null;//定义预览视图对象
    private SurfaceHolder mySurfaceHolder = null; //定义操作对象surfaceHolder
    private Camera myCamera = null; //声明相机引用
    private boolean isPreview = false;  //用于记录是否处于预览状态
    /**
     * 0 at start, 1 when the camera can't be opened or the JPEG can't be decoded, 2 once a photo
     * is held in mBitmap.
     */
    public static int isPicture = 0;//拍照状态
    /**
     * Photo from the last capture; re-encoded for upload on sign success and recycled in
     * onDestroy.
     */
    private Bitmap mBitmap = null;
    private Camera.AutoFocusCallback myAutoFocusCallback = null;//自动对焦回调

    private LinearLayout ll_content;
    private FrameLayout fr_photo;
    private TextView tv_back;
    private Button btn_sign;

    /**
     * Written by mListener on every fix from the location client.
     */
    public static double slon;//底层上次记录的经纬度
    public static double slan;
    /**
     * Copied once from XJSApp in initUI, before the location client is started.
     */
    public static double ylon;//进入页面时记录的经纬度
    public static double ylan;
    /**
     * Written by updateLocation on a worker thread and read by mapHandler on the main thread after
     * message 1.
     */
    public static double jylon;//经过转换后的gps经纬度
    public static double jylan;
    /**
     * Width-to-height ratio of the preview size chosen in initCamera; it sizes the preview box and
     * is passed to ImgaeConvertUtils.handlerImage. Stays 0 until a camera is set up.
     */
    private float scale = 0f;

    public LocationClient mLocationClient = null;

    /**
     * Set once initCamera starts a preview and cleared in surfaceDestroyed, so surfaceChanged sets
     * the camera up only once per surface.
     */
    private boolean isCameraInit = false;

    /**
     * 打开快门，开始图像捕捉的回调。
     */
    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Log.i(tag, "myShutterCallback:onShutter...");
        }
    };

    /**
     * 取得原始数据的回调
     */
    Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(tag, "myRawCallback:onPictureTaken...");
        }
    };
    /**
     * 取得jpg图像的回调
     */
    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cleared first so a failed decode can't leave an earlier photo to be uploaded.
            mBitmap = null;
            if (data != null) {
                mBitmap = ImgaeConvertUtils.handlerImage(data, scale);
            }
            if (mBitmap != null) {
                isPicture = 2;
                //停止预览
                myCamera.stopPreview();
                // With the preview marked stopped, the sign button and mapHandler take no second
                // picture until a failure reply restarts the camera.
                isPreview = false;
                // These coordinates come from XJSApp as last written by mListener, not from the
                // GPS check; latitude is passed first.
                sign(XJSApp.latitude, XJSApp.longitude);
            } else {
                // No sign request is sent in this case.
                isPicture = 1;
            }
        }
    };
    private TextView lanlon;
    private TextView lanlon2;
    private Button btn_sign_jy;
    private Button btn_sign_dd;
    private LocationManager lm;//位置管理对象
    /**
     * The GPS check worker; kept so a click while it is still running starts nothing.
     */
    GpsCheckThread thread;

    /**
     * Built on the main thread, so results posted by worker threads are handled there.
     */
    Handler mapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//拍照
                if (isPreview && null != myCamera) {
                    myCamera.takePicture(myShutterCallback, null,
                            myJpegCallback);
                }
            } else if (msg.what == 1) {//签到
                // Signs with the converted coordinates from updateLocation instead of XJSApp's.
                sign(jylan, jylon);
            } else if (msg.what == 2) {//定位失败
                ToastUtil.makeToastGravity(UserSignActivity.this, "GPS校验失败,请重新校验");
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contast.COURIER_SIGN_SUCCESS://打卡成功
                    // The reply object is taken as the clock id that the photo upload is linked
                    // to.
                    String clock_id = msg.obj.toString();
                    ToastUtil.makeToastGravity(getApplicationContext(), "打卡成功");
                    // Any stored photo for this courier is dropped before the new one is saved.
                    SqliteDao.getInstance().deleteImgInfo(XJSApp.getInstance().getCourierId());
                    if (mBitmap != null) {
                        // Encodes mBitmap with bitmaptoString at 100, strips every whitespace
                        // character from the text, then passes it through StringUtil.decode.
                        String base64_portrait = StringUtil.decode(ImgaeConvertUtils.bitmaptoString(mBitmap, 100).replaceAll("\\s*|\t|\r|\n", ""));
                        uploadHeadImg(base64_portrait, clock_id);
                        // The copy is stored under the courier id and clock id and removed only
                        // when UPLOAD_HEADIMG_SUCCESS arrives; both messages run on the main
                        // thread, so that removal can't come before this insert.
                        SqliteDao.getInstance().insertImgInfo(XJSApp.getInstance().getCourierId(), base64_portrait, clock_id);
                    }
                    isNetError = false;
                    // The screen closes without waiting for the upload result.
                    finish();
                    break;
                case Contast.UPLOAD_HEADIMG_SUCCESS:
                    SqliteDao.getInstance().deleteImgInfo(XJSApp.getInstance().getCourierId());
                    break;
                case Contast.COURIER_SIGN_FAIL:
                    // Only these three reply codes reveal the GPS check and location buttons; any
                    // other failure just restarts the camera.
                    if (msg.obj.equals("51031") || msg.obj.equals("51032") || msg.obj.equals("51034")) {
                        btn_sign_jy.setVisibility(View.VISIBLE);
                        btn_sign_dd.setVisibility(View.VISIBLE);
                    }
                    isNetError = false;
                    fr_photo.setVisibility(View.VISIBLE);
                    // The preview was stopped when the photo was taken, so it is restarted for
                    // another try.
                    initCamera();
                    break;
                case Contast.FLAG_NO_NET:
                    // Restarts the preview; the photo already taken is not sent again.
                    initCamera();
                    isNetError = true;
                    ToastUtil.makeToastGravity(UserSignActivity.this, "网络问题，打卡失败");
                    break;
                // Fills the two labels from an AmPmInfo; empty values become empty text and a null
                // object changes nothing.
                case 10001:
                    AmPmInfo ampm_info = (AmPmInfo) msg.obj;
                    if (null != ampm_info) {
                        lanlon.setText(StringUtil.isEmpty(ampm_info.getAm()) ? "" : ampm_info.getAm());
                        lanlon2.setText(StringUtil.isEmpty(ampm_info.getPm()) ? "" : ampm_info.getPm());
                    }
                    break;
            }
        }
    };


    @Override
    protected void initUI(View view) {
        lanlon = (TextView) view.findViewById(R.id.lanlon);
        lanlon2 = (TextView) view.findViewById(R.id.lanlon2);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        btn_sign = (Button) view.findViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(this);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        fr_photo = (FrameLayout) view.findViewById(R.id.fr_photo);
        fr_photo.setVisibility(View.VISIBLE);
        mPreviewSV = (SurfaceView) view.findViewById(R.id.previewSV);
        mySurfaceHolder = mPreviewSV.getHolder();
        mySurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // surfaceCreated and surfaceChanged then open and start the camera once the view's surface
        // exists.
        mySurfaceHolder.addCallback(this);
        //自动对焦回调
        myAutoFocusCallback = new Camera.AutoFocusCallback() {

            // Focus results are ignored; the callback is only there because autoFocus takes one.
            @Override
            public void onAutoFocus(boolean success, Camera camera) {

            }
        };

        //判断GPS是否开启确认使用定位
        if (!AndroidUtil.isOPenGPS(getApplicationContext())) {
            isOpenGPS = 1;
            ToastUtil.makeToastGravity(UserSignActivity.this, "需要您打开您手机的GPS，否则会影响您的打卡成功率");
        } else {
            isOpenGPS = 2;
        }


        // Only a hint; signing goes on whether or not Wi-Fi is connected.
        if (!NetUtil.isWifiConnected(getApplicationContext())) {
            ToastUtil.makeToastGravity(UserSignActivity.this, "检查到你wifi没开，打开wifi会提高定位的精确度");
        }

        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);


        btn_sign_jy = (Button) view.findViewById(R.id.btn_sign_jy);
        // Both extra buttons stay hidden until a sign-fail reply with one of the listed codes.
        btn_sign_jy.setVisibility(View.GONE);
        btn_sign_jy.setOnClickListener(this);
        btn_sign_dd = (Button) view.findViewById(R.id.btn_sign_dd);
        btn_sign_dd.setVisibility(View.GONE);
        btn_sign_dd.setOnClickListener(this);

        // Entry coordinates are copied before initLocation can change XJSApp's values.
        ylon = XJSApp.longitude;
        ylan = XJSApp.latitude;

        initLocation();

        // Sends a request with handler as the reply target.
        HttpForServer.getInstance().PunchTheClock(this, handler);

    }

    /**
     * Runs updateLocation for one fixed Location off the main thread; that method calls
     * URLUtil.sendGet and reports back only through mapHandler.
     */
    class GpsCheckThread extends Thread {
        Location location;

        public GpsCheckThread(Location location) {
            this.location = location;
        }

        @Override
        public void run() {
            updateLocation(location);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_back) {
            finish();
        } else if (btn_sign == v) {
            //如果正在预览状态，则直接拍照
            if (isPreview && null != myCamera) {
                // The JPEG arrives later in myJpegCallback, which sends the sign request; without
                // a running preview the click only asks for a new location.
                myCamera.takePicture(myShutterCallback, null,
                        myJpegCallback);
            }
            if (mLocationClient != null) {
                // Asks the client for an extra fix on top of its 10-second cycle; mListener stores
                // it in XJSApp.
                mLocationClient.requestLocation();
            }
        } else if (btn_sign_jy == v) {
            if (lm == null) {
                btn_sign_jy.setTag(100, true);
                btn_sign_jy.setText("GPS校验");
                ToastUtil.makeToastGravity(getApplicationContext(), "校验GPS失败");
            } else {
                if (thread == null) {//避免重复启动校验线程
                    String provider = lm.getBestProvider(getCriteria(), true);//获取最优的位置提供者
                    // No enabled provider (location off): no last fix, so the check reports failure.
                    Location location = provider == null ? null : lm.getLastKnownLocation(provider);
                    // GPS updates at least 1 s and 1 m apart. The first one reaches locationListener.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);//gps定位，最小间隔1秒，最小距离1米
                    // This first run checks the last known fix at once; the GPS update requested
                    // above may later start another check through locationListener.
                    thread = new GpsCheckThread(location);
                    thread.start();
                } else {
                    // A check that is still running makes the click do nothing.
                    if (!thread.isAlive()) {
                        thread = null;
                        // Repeat checks read the GPS provider's last fix directly and request no
                        // new updates.
                        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);//获取gps最后已知位置
                        thread = new GpsCheckThread(location);
                        thread.start();
                    }
                }
            }
        } else if (v == btn_sign_dd) {
            // Opens LocationDetailActivity with an empty bundle.
            Intent i = new Intent(this, LocationDetailActivity.class);
            Bundle bundle = new Bundle();
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_rect_photo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap= null;
        }
        // The location client is stopped and listeners are removed so no location callbacks reach a
        // destroyed activity. If the first attempt throws, removing GPS updates is tried again on
        // its own.
        try {
            if (mLocationClient != null) {
                mLocationClient.unRegisterLocationListener(mListener);
                mLocationClient.stop();
                mLocationClient = null;
            }
            if (lm != null && locationListener != null) {
                lm.removeUpdates(locationListener);
                lm = null;
            }
        } catch (Exception e) {
            try {
                if (lm != null && locationListener != null) {
                    lm.removeUpdates(locationListener);
                }
            } catch (Exception e1) {

            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg0, int arg1,
                               int arg2) {
        Log.i(tag, "SurfaceHolder.Callback:surfaceChanged!");

        // surfaceChanged can fire several times for one surface; the flag keeps the preview from
        // being restarted each time.
        if (!isCameraInit) {
            initCamera();
        }

    }

    /**
     * 开始进行预览.
     */
    @SuppressLint("NewApi")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //初始化摄像头
        try {
            // Uses the camera at AndroidUtil.camera_front when the device has a front camera, and
            // the default camera when myCamera is still null after that.
            if (AndroidUtil.hasFrontFacingCamera()) {
                myCamera = Camera.open(AndroidUtil.camera_front);
            }
            if (null == myCamera) {
                    myCamera = Camera.open();
            }
        } catch (Exception e) {
            // An exception while opening ends the screen, as there is nothing to take a photo
            // with.
            isPicture = 1;
            e.printStackTrace();
            ToastUtil.makeTosastString2(XJSApp.getInstance().getApplicationContext(), "打开摄像头失败，摄像头权限可能被禁用,请到手机权限管理中允许速达通调用摄像头");
            finish();
            return;
        }
        try {
            myCamera.setPreviewDisplay(mySurfaceHolder);
            Log.i(tag, "SurfaceHolder.Callback: surfaceCreated!");
        } catch (IOException e) {
            // Without a preview display the camera is released and left null, so initCamera does
            // nothing and no picture can be taken.
            if (myCamera != null) {
                myCamera.release();
                myCamera = null;
            }
            isPicture = 1;
            e.printStackTrace();
        }
    }

    /**
     * 停止预览，释放Camera
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            Log.i(tag, "SurfaceHolder.Callback：Surface Destroyed");
            if (null != myCamera) {
                // The preview is stopped before release, and both flags are cleared so a new
                // surface sets the camera up again.
                myCamera.setPreviewCallback(null);
                /**调用stopPreview()方法停止预览，isPreview置为false.**/
                myCamera.stopPreview();
                isPreview = false;
                isCameraInit = false;
                /****调用Camera的release()方法释放相机资源****/
                myCamera.release();
                myCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview on the open camera and sizes the preview box to match it. Called on the
     * first surfaceChanged and again after a failed or offline sign attempt; with myCamera null it
     * does nothing.
     */
    public void initCamera() {
        if (isPreview) {
            myCamera.stopPreview();
        }
        try {
            if (myCamera != null) {
                Camera.Parameters myParam = myCamera.getParameters();
                List<Camera.Size> previewSizes = myParam.getSupportedPreviewSizes();
                // Picks the first supported size whose width/height ratio is under 1.4: for sizes
                // 1920x1080 (1.78) then 1280x960 (1.33) it stops at 1.33. If none qualifies, scale
                // ends as the ratio of the last size; an empty list leaves it unchanged.
                for (int i = 0; i < previewSizes.size(); i++) {
                    Camera.Size size = previewSizes.get(i);
                    scale = (float) size.width / (float) size.height;
                    if (scale < 1.4) {
                        break;
                    }
                }
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) ll_content.getLayoutParams();
                // The box is 200 dp wide and scale times as tall; if 200 dp comes to 400 px and
                // scale is 1.33, the height is 533 px.
                l.width = AndroidUtil.dip2px(this, 200);
                l.height = (int) (scale * l.width);
                // A scale of 0 or less gives a fixed height of 400 instead.
                if (scale <= 0) {
                    l.height = 400;
                }
                ll_content.setLayoutParams(l);

                // Rotates the preview image by 90 degrees.
                myCamera.setDisplayOrientation(90);
                myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                myCamera.startPreview();
                myCamera.autoFocus(myAutoFocusCallback); //自动对焦
                // Set only after startPreview returns; an exception leaves both flags false, so a
                // later surfaceChanged tries again.
                isPreview = true;
                isCameraInit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照监听事件类。
     */
    public class PhotoOnClickListener implements View.OnClickListener {
        /**
         * Same capture step as the sign button, without asking for a new location.
         */
        public void onClick(View v) {
            if (isPreview && null != myCamera) {
                myCamera.takePicture(myShutterCallback, null,
                        myJpegCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a notice and sends the sign request; its reply reaches handler as a success, failure
     * or no-network message. Latitude comes before longitude.
     */
    private void sign(double lan, double lon) {
        ToastUtil.makeToastGravity(getApplicationContext(), "正在打卡");
        //上传打卡信息
        HttpForServer.getInstance().courierSign(this, handler, loadingDialog, lan, lon);
    }


    private void uploadHeadImg(String base64_portrait, String sign) {
        // Uploads the encoded photo linked to the clock id; replies go to handler, where
        // UPLOAD_HEADIMG_SUCCESS clears the stored copy.
        HttpForServer.getInstance().uploadHeadImg(this, base64_portrait, sign, handler, null, 2);
    }


    /**
     * 返回查询条件
     */
    private Criteria getCriteria() {
        // Asks for a fine, low-power fix with no speed, bearing, altitude or cost; used only to
        // choose the provider for the first GPS check.
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        // 设置是否要求速度
        criteria.setCostAllowed(false);
        // 设置是否允许运营商收费
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 设置对电源的需求
        return criteria;
    }

    /**
     * Receives the GPS updates requested on the first check click; it is registered only there and
     * removed in onDestroy.
     */
    private LocationListener locationListener = new LocationListener() {
        //位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {

                // Only the first GPS fix after the check is used: the updates are removed, so it
                // leads to one more sign request, not one per fix.
                lm.removeUpdates(this);
                // This worker is not stored in thread, so it doesn't block a later check click.
                new GpsCheckThread(location).start();

        }

        //provider 被用户关闭后调用
        @Override
        public void onProviderDisabled(String provider) {
        }

        //provider 被用户开启后调用
        @Override
        public void onProviderEnabled(String provider) {
        }

        //provider 状态变化时调用
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // A GPS status change only shows a notice; nothing else reacts to it.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    ToastUtil.makeToastGravity(getApplicationContext(), "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    ToastUtil.makeToastGravity(getApplicationContext(), "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    ToastUtil.makeToastGravity(getApplicationContext(), "当前GPS状态为暂停服务状态");
                    break;

            }
        }
    };


    /**
     * Runs on a GpsCheckThread. With a fix it passes longitude then latitude as strings to
     * URLUtil.sendGet, stores the result's lon and lan in jylon and jylan and posts message 1 so
     * mapHandler signs with them. A null fix posts message 2, and a null map posts nothing, so the
     * user sees no result.
     */
    private void updateLocation(final Location location) {
        if (location != null) {
            //位置发生改变后调用此处 LocationListener通过线程发送给主线程
            Map<String, Double> jwMap = URLUtil.sendGet(location.getLongitude() + "", location.getLatitude() + "");
            if (null != jwMap) {
                jylon = jwMap.get("lon");
                jylan = jwMap.get("lan");
                mapHandler.sendEmptyMessage(1);//签到
            }
        } else {
            mapHandler.sendEmptyMessage(2);//定位失败
        }
    }

    /**
     * Called on each fix from the location client, about every 10 s and after requestLocation;
     * writes the app-wide coordinates that sign reads and copies them into slon and slan. A null
     * result keeps the last values.
     */
    protected BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                XJSApp.latitude = location.getLatitude();
                XJSApp.longitude = location.getLongitude();
                slon = XJSApp.longitude;
                slan = XJSApp.latitude;
            }
        }
    };

    /**
     * Started from initUI; the client keeps running until onDestroy unregisters the listener and
     * stops it.
     */
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy );//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // 10000 ms, so mListener gets a fix about every 10 seconds while the client runs.
        int span = 10000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(mListener);//注册监听函数
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
}
