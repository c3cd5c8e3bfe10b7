/*
 * Dialog that picks a body view by type code and hosts it at 80% of the screen width. Codes 1 to 5
 * map to phone list, weight update, cash collection, handover password and the send-or-handover
 * choice, and only 1 and 5 close on an outside touch. It also serves as each body's dismiss hook,
 * so the body can close the dialog through fdismiss after passing its result to the fragment.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.inter.IDialogDismiss;
import com.zennevan.courier.pojo.FdmItem;

public class FdmListInDialog extends Dialog implements IDialogDismiss {

	private Context context;
	private LinearLayout parent_view;
	private int type;
	private int position;
	private FdmItem item;
	private BaseFragment baseFragment;

	public FdmListInDialog(Context context, int type, FdmItem item, int position, BaseFragment baseFragment) {
		super(context,R.style.dialog);
		this.context = context;
		this.type = type;
		this.item = item;
		this.position = position;
		// Outside touches are ignored by default; onCreate turns them back on for types 1 and 5.
		setCanceledOnTouchOutside(false);
		this.baseFragment = baseFragment;
	}

	/**
	 * The theme argument is not used; this constructor also applies R.style.dialog.
	 */
	public FdmListInDialog(Context context, int theme, int type, FdmItem item, int position, BaseFragment baseFragment) {
		super(context, R.style.dialog);
		this.context = context;
		this.type = type;
		this.item = item;
		this.position = position;
		setCanceledOnTouchOutside(false);
		this.baseFragment = baseFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_fdm_list, null);
		
		parent_view = (LinearLayout) view.findViewById(R.id.parent_view);

		FDMFrameLayout body = null;
		if (type == 1) {
			setCanceledOnTouchOutside(true);
			// Each body is inflated from its own layout and cast to the matching class, so the
			// layout's root element has to be that class.
			body = (FDMDialogPhone) inflater.inflate(R.layout.dialog_fdm_list_phone, null);
		} else if (type == 2) {
			body = (FDMUpdateDialog) inflater.inflate(R.layout.dialog_fdm_list_update, null);
		} else if (type == 3) {
			body = (FDMSongDialog) inflater.inflate(R.layout.dialog_fdm_list_song, null);
		} else if (type == 4) {
			body = (FDMJJDialog) inflater.inflate(R.layout.dialog_fdm_list_jj, null);
		}else if(type == 5){
			setCanceledOnTouchOutside(true);
			body = (SwitchDialog) inflater.inflate(R.layout.dialog_fdm_list_switch, null); 
		}
		// The setters must run before ref(), because ref() reads the item and position that
		// setParams stores.
		if(body != null){
			body.setBaseFragment(baseFragment);
			body.setIDialogDismiss(this);
			body.setParams(type, item, position);
			body.ref();
		}
		
		 parent_view.addView(body);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// A 1080-pixel-wide screen gives a dialog width of 864 pixels.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(lp);
		setContentView(view);
		
		
		
	}



	/**
	 * Called by the body views to close this dialog.
	 */
	@Override
	public void fdismiss() {
		dismiss();
	}

}
