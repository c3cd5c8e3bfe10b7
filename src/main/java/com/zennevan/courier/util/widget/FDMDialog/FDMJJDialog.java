/*
 * Handover confirmation body where the courier types a password. On confirm with exactly six
 * characters, the order branch id and password go to the owning fragment's isJiaojie, and
 * TobedistributionFragment also gets the item's tag. Every click on either button ends by
 * dismissing the dialog, including when the password length is wrong.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zennevan.courier.R;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.fragment.FDM.List.DistributionInFragment;
import com.zennevan.courier.fragment.FDM.List.TobedistributionFragment;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.widget.PasswordInputView;

public class FDMJJDialog extends FDMFrameLayout implements View.OnClickListener {

	public FDMJJDialog(Context context) {
		super(context);
		init(context);
	}

	public FDMJJDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private PasswordInputView password_text;
	private Button jiaojie_cancle;
	private Button jiaojie_sure;

	/**
	 * Wires both buttons to this class's onClick, which tells them apart by reference.
	 */
	void init(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_fdm_list_jj_dialog, null);
		password_text = (PasswordInputView) contentView
				.findViewById(R.id.password_text);
		jiaojie_cancle = (Button) contentView.findViewById(R.id.jiaojie_cancle);
		jiaojie_sure = (Button) contentView.findViewById(R.id.jiaojie_sure);
		
		jiaojie_cancle.setOnClickListener(this);
		jiaojie_sure.setOnClickListener(this);
		
		this.addView(contentView);
	}

	@Override
	public void ref() {
		super.ref();
	}

	@Override
	public void onClick(View v) {
		if(v == jiaojie_cancle){
			
		}else if(v == jiaojie_sure){
			if(password_text.getText() != null || 
					!StringUtil.isEmpty(password_text.getText().toString())){
				String pwd = password_text.getText().toString();
				// The length is counted in characters, so "12345" leads to the toast, and the
				// dialog still closes afterwards.
				if(pwd.length() == 6){
					// Only the two known fragment types get the callback; any other fragment gets
					// nothing, but the dialog is still dismissed.
					if(baseFragment instanceof TobedistributionFragment){
						((TobedistributionFragment) baseFragment).isJiaojie(position, item.getOrder_branch_id(), pwd, item.getTag());
					}else if(baseFragment instanceof DistributionInFragment){
						((DistributionInFragment) baseFragment).isJiaojie(position, item.getOrder_branch_id(), pwd);
					}
				}else{
					ToastUtil.makeToastGravity(XJSApp.getInstance()
							.getApplicationContext(), "请输入6位数密码");
				}
			}
		}
		// Runs for every click, which needs setIDialogDismiss to have been called, since dismiss
		// is not checked for null here.
		dismiss.fdismiss();
	}
}
