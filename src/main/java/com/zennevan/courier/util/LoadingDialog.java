/*
 * Shows a non-cancellable modal dialog with a looping four-frame image animation and an optional
 * message. showDialog builds the dialog on first use and reuses it after that, starting the
 * animation each time. dismiss stops the animation and hides the dialog but keeps both, so the
 * next showDialog brings back the same instance. isShowing reports false before the first show.
 */
package com.zennevan.courier.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;

public class LoadingDialog {
	private Dialog loadingDialog;
	private AnimationDrawable anim;
	private String msg = "";
	private LoadingDialog loading;
	public LoadingDialog(){

	}

	public LoadingDialog(String str){
		this.msg = str;
	}
    /**
     * Calling this directly replaces the stored dialog and animation, so a dialog built earlier is
     * no longer reached by dismiss.
     */
    public  Dialog createLoadingDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		tipTextView.setText(msg);
		// An empty message hides the text view so only the animation shows.
		if(!StringUtil.isEmpty(msg)){
			tipTextView.setVisibility(View.VISIBLE);
		}else {
			tipTextView.setVisibility(View.GONE);
		}
		// 加载动画
		anim = new AnimationDrawable();
		// Four frames of 150 ms make one 600 ms cycle, which repeats because the drawable is not
		// set one-shot.
		anim.addFrame(context.getResources().getDrawable(R.drawable.ic_jdt1), 150);
		anim.addFrame(context.getResources().getDrawable(R.drawable.ic_jdt2), 150);
		anim.addFrame(context.getResources().getDrawable(R.drawable.ic_jdt3), 150);
		anim.addFrame(context.getResources().getDrawable(R.drawable.ic_jdt4), 150);
		spaceshipImage.setBackgroundDrawable(anim);
		// 创建自定义样式dialog
		loadingDialog = new Dialog(context, R.style.dialog);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
	public boolean isShowing(){

		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		}
		return false;
	}

	public void dismiss(){
		if (anim != null) {
			anim.stop();
		}
		if (loadingDialog != null) {

			loadingDialog.dismiss();

		}
	}


	public void  showDialog(Context context){
		// The Context from the first call stays inside the reused dialog; contexts passed later
		// are ignored.
		if(loadingDialog == null){
			loadingDialog = createLoadingDialog(context);
		}
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		if (anim != null && !anim.isRunning()) {
			anim.start();
		}
	}
}
