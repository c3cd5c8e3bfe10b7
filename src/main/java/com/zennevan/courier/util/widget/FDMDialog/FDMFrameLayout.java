/*
 * Base view for every dialog body, holding what the host dialog hands it: the fragment to call
 * back, the dismiss hook, the type code, the order item and its list position. The host fills
 * these through the setters and then calls ref(), which subclasses override to draw from the item.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.inter.IDialogDismiss;
import com.zennevan.courier.pojo.FdmItem;

public class FDMFrameLayout extends FrameLayout {

	protected Context context;
	protected IDialogDismiss dismiss;
	protected BaseFragment baseFragment;
	protected int type;
	protected FdmItem item;
	protected int position;
	
	public void setIDialogDismiss(IDialogDismiss dismiss){
		this.dismiss = dismiss;
	}
	
	public void setParams(int type, FdmItem item, int position){
		this.type = type;
		this.item = item;
		this.position = position;
	}
	
	public FDMFrameLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public FDMFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setBaseFragment(BaseFragment baseFragment){
		this.baseFragment = baseFragment;
	}
	
	/**
	 * Hook that subclasses override; it runs after setParams, so item and position are already
	 * set.
	 */
	public void ref(){
		
	}
}
