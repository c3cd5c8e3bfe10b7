/*
 * Modal dialog with a title, a text body, a confirm button and an optional cancel button, whose
 * body can also switch to a block of labelled order fields. Constructor arguments, and fields set
 * before showing, are read once by init, which onCreate calls to inflate the layout, look up every
 * view and size the window; until then every view field is null. The single-string setContent,
 * hideTitle and setTextVisiable check for null views, but the seven-argument setContent does not,
 * so it needs the dialog to be created first. Both buttons use a listener that forwards to
 * ClickListenerInterface by view id.
 */
package com.zennevan.courier.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;

public class ConfirmDialog extends Dialog{
	private Context context;
    private TextView tvTitle;
    private TextView dTextView;
    private TextView tvCancel;
    private TextView h_line;
    private TextView dialog_line;
    
    private String title;
    private String desc;
    private boolean isReLoad=false;
    private boolean isConfirm=true; 
    private String confirmButtonText;
    private String cacelButtonText;
    /**
     * Receives both button clicks; set it through setClicklistener before either button can be
     * tapped, because the click handler calls it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;
    
    private LinearLayout ll_content;
    private LinearLayout ll_platform_sn;
    private LinearLayout ll_name;
    private LinearLayout ll_phone;
    private LinearLayout ll_amount;
    private LinearLayout ll_address;
    private LinearLayout ll_status;
    private LinearLayout ll_show_message;
    private TextView tv_platform_sn;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_order_amount;
    private TextView tv_order_address;
    private TextView tv_order_status;
    private TextView tv_order_message;
    
    /**
     * doConfirm is called for the confirm view and doCancel for the cancel view.
     */
    public interface  ClickListenerInterface {
        public void doConfirm();
        public void doCancel();
    }
    /**
     * Uses the R.style.dialog theme and stops a touch outside from closing the dialog; the back
     * key is not covered by this call.
     */
    public ConfirmDialog(Context context, String title, String confirmButtonText, String cacelButtonText) {
        super(context, R.style.dialog);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
        
        setCanceledOnTouchOutside(false);
    }
    /**
     * These setters only take effect if called before the first show. After that, use
     * setTextVisiable or setContent. setDesc also updates a dialog already shown.
     */
    public void setIsReLoad(boolean isReLoad){
    	this.isReLoad=isReLoad;
    }
    public void setIsConfirm(boolean isConfirm){
    	this.isConfirm=isConfirm;
    }
    
    /**
     * Stores desc for init and forwards it to setContent, which does nothing before creation
     * because dTextView is still null then.
     */
    public void setDesc(String desc){
    	this.desc=desc;
    	setContent(desc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * An empty title hides both the title and its divider, and an empty desc hides the body.
     * Confirm shows only when isConfirm is true, and cancel with its line only when isReLoad is
     * true; isReLoad defaults to false, so cancel stays hidden unless it was requested.
     */
    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.ui_confirm_dialog, null);
        setContentView(view);
        
        tvTitle = (TextView)view.findViewById(R.id.title);
        dialog_line = (TextView)view.findViewById(R.id.dialog_line);
        if(!StringUtil.isEmpty(title)){
        	tvTitle.setText(title);
        }else{
        	hideTitle(true);
        }
        
        dTextView = (TextView)view.findViewById(R.id.desc);
        if(!StringUtil.isEmpty(desc)){
        	dTextView.setVisibility(View.VISIBLE);
        	dTextView.setText(desc);
        }else{
        	dTextView.setVisibility(View.GONE);
        }
        
        TextView tvConfirm = (TextView)view.findViewById(R.id.confirm);
        tvConfirm.setText(confirmButtonText);
        // Each button gets its own clickListener instance; both dispatch by the clicked view's id.
        tvConfirm.setOnClickListener(new clickListener());
        
        if(isConfirm){
    		tvConfirm.setVisibility(View.VISIBLE);
    	}else{
    		tvConfirm.setVisibility(View.GONE);
    	}
        
        tvCancel = (TextView)view.findViewById(R.id.cancel);
        tvCancel.setText(cacelButtonText);
        tvCancel.setOnClickListener(new clickListener());
        
        h_line=(TextView)view.findViewById(R.id.h_line);
        if(isReLoad){
        	h_line.setVisibility(View.VISIBLE);
        	tvCancel.setVisibility(View.VISIBLE);
        }else{
        	h_line.setVisibility(View.GONE);
        	tvCancel.setVisibility(View.GONE);
        }
        
        // The order block and its rows are only looked up here; the seven-argument setContent
        // shows them.
        ll_content = (LinearLayout)view.findViewById(R.id.ll_content);
        ll_platform_sn = (LinearLayout)view.findViewById(R.id.ll_platform_sn);
        ll_name = (LinearLayout)view.findViewById(R.id.ll_name);
        ll_phone = (LinearLayout)view.findViewById(R.id.ll_phone);
        ll_amount = (LinearLayout)view.findViewById(R.id.ll_amount);
        ll_address = (LinearLayout)view.findViewById(R.id.ll_address);
        ll_status = (LinearLayout)view.findViewById(R.id.ll_status);
        ll_show_message = (LinearLayout)view.findViewById(R.id.ll_show_message);
        
        tv_platform_sn = (TextView)view.findViewById(R.id.tv_platform_sn);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_phone = (TextView)view.findViewById(R.id.tv_phone);
        tv_order_amount = (TextView)view.findViewById(R.id.tv_order_amount);
        tv_order_address = (TextView)view.findViewById(R.id.tv_order_address);
        tv_order_status = (TextView)view.findViewById(R.id.tv_order_status);
        tv_order_message = (TextView)view.findViewById(R.id.tv_order_message);
        
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸  
        // Width is 80% of the screen width, truncated to int: a screen 1080 pixels wide gives 864.
        // The changed attributes only apply once they are set back on the window.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8  
        dialogWindow.setAttributes(lp);
    }
    public void setContent(String content){
    	// Before init this does nothing; after it, empty content hides the body instead of showing
    	// a blank line.
    	if(dTextView!=null){
    		if (!StringUtil.isEmpty(content)) {
                dTextView.setVisibility(View.VISIBLE);
                dTextView.setText(content);
            } else {
                dTextView.setVisibility(View.GONE);
            }
    	}
    }
    
    public void hideTitle(boolean isHide){
    	if(tvTitle!=null){
    		tvTitle.setVisibility(isHide?View.GONE:View.VISIBLE);
    	}
    	if(dialog_line!=null){
    		dialog_line.setVisibility(isHide?View.GONE:View.VISIBLE);
    	}
    }
    /**
     * Re-applies isReLoad to the cancel button and its line after creation; before init both are
     * null and nothing changes.
     */
    public void setTextVisiable(){
    	if(h_line!=null&&tvCancel!=null){
	    	if(isReLoad){
	        	h_line.setVisibility(View.VISIBLE);
	        	tvCancel.setVisibility(View.VISIBLE);
	        }else{
	        	h_line.setVisibility(View.GONE);
	        	tvCancel.setVisibility(View.GONE);
	        }
    	}
    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * The confirm and cancel ids map to the interface methods; any other id is ignored.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	int id=v.getId();
        	switch (id) {
			case R.id.cancel:
				clickListenerInterface.doCancel();
				break;
			case R.id.confirm:
				clickListenerInterface.doConfirm();
				break;
			default:
				break;
			}
        }
    }

	/**
	 * Switches the body to the order block: it hides the text body, shows ll_content, and shows
	 * each row only when its value is non-empty. Text is still set on hidden rows; the first five
	 * get a label prefix, while status and message are shown as given. For example, a null name
	 * hides ll_name, yet tv_name still gets the label followed by "null".
	 */
	public void setContent(String platform_sn,
			String name, String phone,
			String order_amount, String order_address, String order_status,
			String order_message) {
		dTextView.setVisibility(View.GONE);
		ll_content.setVisibility(View.VISIBLE);
		ll_platform_sn.setVisibility(TextUtils.isEmpty(platform_sn)?View.GONE:View.VISIBLE);
		ll_name.setVisibility(TextUtils.isEmpty(name)?View.GONE:View.VISIBLE);
		ll_phone.setVisibility(TextUtils.isEmpty(phone)?View.GONE:View.VISIBLE);
		ll_amount.setVisibility(TextUtils.isEmpty(order_amount)?View.GONE:View.VISIBLE);
		ll_address.setVisibility(TextUtils.isEmpty(order_address)?View.GONE:View.VISIBLE);
		ll_status.setVisibility(TextUtils.isEmpty(order_status)?View.GONE:View.VISIBLE);
		ll_show_message.setVisibility(TextUtils.isEmpty(order_message)?View.GONE:View.VISIBLE);
		tv_platform_sn.setText("平台单号:"+platform_sn);
		tv_name.setText("客户姓名:"+name);
		tv_phone.setText("联系电话:"+phone);
		tv_order_amount.setText("订单金额:"+order_amount);
		tv_order_address.setText("收货地址:"+order_address);
		tv_order_status.setText(order_status);
		tv_order_message.setText(order_message);
	}
}
