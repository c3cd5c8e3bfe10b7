/*
 * First step of a phone-number change: it shows the stored number, loads an image captcha on start
 * and whenever the image is tapped, and sends the typed captcha with the number and captcha key so
 * the server texts a code to the old number. Replies arrive on `handler`, which closes the loading
 * dialog and then shows the image, toasts an error, or opens `PhoneConfirmActivity` with the
 * reply's bundle.
 */
package com.zennevan.courier.activities.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.ImageInfo;
import com.zennevan.courier.util.ImgaeConvertUtils;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.ToastUtil;

public class PhoneResetActivity extends BaseActivity implements View.OnClickListener{
    // 骑手手机号码
    private String phone_num;
    // 图片验证码
    private String auth_code;
    // 验证码key
    private String captcha_key;

    private TextView tv_back;
    private TextView btn_next;
    private EditText et_phone;
    private EditText et_auth_code;
    private ImageView img_auth_code;

    /**
     * Uses `loadingDialog` without a null check; every request path calls `loading()` first, which
     * creates it.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch(msg.what){
                case Contast.FLAG_GET_IMAGE_SUCCESS:
                    // 获取图片验证码成功
                    ImageInfo imgInfo = (ImageInfo) msg.obj;
                    if (imgInfo != null) {
                        String captcha_base64 = imgInfo.getCaptcha_base64();
                        // Replaced with each new image, so the next submit pairs the typed text
                        // with the image on screen.
                        captcha_key = imgInfo.getCaptcha_key();

                        if(!TextUtils.isEmpty(captcha_base64)){
                            Bitmap bitmap=ImgaeConvertUtils.stringtoBitmap(captcha_base64);
                            img_auth_code.setImageBitmap(bitmap);
                        }
                    }
                    break;
                case Contast.FLAG_ERROR:
                    ToastUtil.makeToastGravity(PhoneResetActivity.this,msg.obj.toString());
                    break;
                case Contast.FLAG_AUTH_CODE_SUCCESS:
                    // The empty bundle keeps `putExtras` from getting null; `PhoneConfirmActivity`
                    // reads `phone_number` and `captcha_key` from it. This screen is not finished,
                    // so back returns here.
                    Bundle bundle=new Bundle();
                    if(msg.getData()!=null){
                        bundle=msg.getData();
                    }
                    Intent intent=new Intent(PhoneResetActivity.this, PhoneConfirmActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };
    @Override
    protected void initUI(View view) {
        tv_back=(TextView) view.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);

        img_auth_code=(ImageView) view.findViewById(R.id.img_auth_code);
        img_auth_code.setOnClickListener(this);

        btn_next=(TextView) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        et_phone=(EditText) view.findViewById(R.id.et_num);
        et_auth_code=(EditText) view.findViewById(R.id.et_auth_code);
    }

    @Override
    protected void initData() {
        /**
         * 获取骑手手机号码
         */
        phone_num= XJSApp.getInstance().getPhone();
        et_phone.setText("原手机号码："+phone_num);
        //获取图形验证码
        getCaptchaImage();
    }
    /**
     * 加载动画
     */
    public void loading(){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog();
        }
        loadingDialog.showDialog(this);
    }

    /**
     * 获取图形验证码
     */
    private void getCaptchaImage(){
        loading();
        HttpForServer.getInstance().getcaptchaImage(PhoneResetActivity.this,0,0,loadingDialog,handler);
    }

    /**
     * 验证图形验证码(获取骑手原手机验证码)
     * @param phone_number
     * @param captcha_key
     * @param captcha_content
     */
    private void authCaptcha(String phone_number, String captcha_key, String captcha_content,Handler handler){
        loading();
        HttpForServer.getInstance().authCaptcha(this,phone_number,captcha_key,captcha_content,loadingDialog,handler);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_phone_reset;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.img_auth_code:
                loading();
                getCaptchaImage();
                break;
            case R.id.btn_next:
                // `checkInput` also copies the typed captcha into `auth_code`, so it must run
                // before `authCaptcha` uses that value.
                if (!checkInput()) {
                    ToastUtil.makeToastGravity(PhoneResetActivity.this,getString(R.string.reset_input));
                    break;
                }
                authCaptcha(phone_num, captcha_key, auth_code,handler);
                break;
        }
    }
    /**
     * 验证控制
     * @return
     */
    private boolean checkInput() {
        auth_code = et_auth_code.getText().toString();
        return !TextUtils.isEmpty(auth_code);
    }

}
