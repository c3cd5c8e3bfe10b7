/*
 * Gives the choice between delivering the order yourself and handing it over, for
 * TobedistributionFragment only. Each option calls the fragment's switchDialog with the item, its
 * position and a code (2 for the song option, 1 for the jiaojie option), then dismisses the
 * dialog. With any other fragment, tapping either option does nothing.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.fragment.FDM.List.TobedistributionFragment;

public class SwitchDialog extends FDMFrameLayout implements View.OnClickListener {

	public SwitchDialog(Context context) {
		super(context);
		init(context);
	}

	public SwitchDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_fdm_list_switch_content, null);
		TextView me_song = (TextView) view.findViewById(R.id.me_song);
		TextView me_jiaojie = (TextView) view.findViewById(R.id.me_jijie);
		this.addView(view);
		// The listeners read baseFragment, item and position when tapped, not in init, so
		// setParams has run by the time they are used.
		OnClickListener songListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(baseFragment instanceof TobedistributionFragment){
					((TobedistributionFragment) baseFragment).switchDialog(item, position, 2);
					if(dismiss != null)
						dismiss.fdismiss();
				}
			}
		};
		OnClickListener jiaojieListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(baseFragment instanceof TobedistributionFragment){
					((TobedistributionFragment) baseFragment).switchDialog(item, position, 1);
					if(dismiss != null)
						dismiss.fdismiss();
				}
			}
		};
		me_song.setOnClickListener(songListener);
		me_jiaojie.setOnClickListener(jiaojieListener);
	}

	/**
	 * Clicks are handled by the two listeners set in init, so nothing is handled here.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
