/*
 * Holds one ConfirmDialog for an Activity and routes its two buttons to an IShowDialog listener.
 * show does nothing until both listener and activity are set; it then builds the dialog once and
 * refreshes its content and layout on every call.
 */
package com.zennevan.courier.util;

import android.app.Activity;

public class ShowDialog {
	private IShowDialog sd;
	public interface IShowDialog {
		void onConfirm();
		void onCancle();
		
	}
	public void setIShowDialog(IShowDialog listener){
		this.sd=listener;
	}
	private Activity activity;
	public ShowDialog(Activity activity){
		this.activity = activity;
	}
	private ConfirmDialog dialog;
	/**
	 * Has an effect only after the first successful show, since the dialog does not exist before
	 * that.
	 */
	public void setCancle(boolean is){
		if(dialog !=null){
			dialog.setCancelable(is);
		}
	}
	public boolean  isShowing(){
		if (dialog==null) {
			return false;
		}else{
			return dialog.isShowing();
		}
		
	}
	public void show(String title,String confirmButtonText,String cacelButtonText,String content){
		if (sd==null) {
			return;
		}
		if(activity==null){
			return;
		}
		// Created once. The title and button texts from the first call stay, and later calls only
		// change the content and button layout.
		if(dialog == null){
			dialog = new ConfirmDialog(activity, title, confirmButtonText,cacelButtonText);
			dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

				@Override
				public void doConfirm() {
					if (dialog!=null) {
						// Dismissing before the callback means onConfirm can show the dialog again
						// without it being dismissed afterwards.
						dialog.dismiss();
						sd.onConfirm();
					}
					
				}

				@Override
				public void doCancel() {
					if (dialog!=null) {
						dialog.dismiss();
					}
					sd.onCancle();
				}
			});
		}
		dialog.setDesc(content);
		dialog.setContent(content);
		//判断该弹窗类型,如果cacelButtonText 为空则为只有确定按钮的dialog
		dialog.setIsReLoad(!StringUtil.isEmpty(cacelButtonText));
		dialog.setTextVisiable();
		dialog.show();
	}
	
	 
	
}
