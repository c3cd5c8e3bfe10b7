/*
 * Cash-collection body that shows how much cash to take for the order and, on confirm, closes the
 * dialog and tells the owning fragment to go on to its password step for that list position. The
 * amount text is filled in ref() after the host has set the item.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.fragment.FDM.List.DistributionInFragment;
import com.zennevan.courier.fragment.FDM.List.TobedistributionFragment;

public class FDMSongDialog extends FDMFrameLayout implements View.OnClickListener {

	public FDMSongDialog(Context context) {
		super(context);
		init(context);
	}

	public FDMSongDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private TextView xu_xianji;
	private Button xu_shou_sure;

	void init(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_fdm_list_song_dialog, null);
		xu_xianji = (TextView) contentView.findViewById(R.id.xu_xianji);
		xu_shou_sure = (Button) contentView.findViewById(R.id.xu_shou_sure);
		
		xu_shou_sure.setOnClickListener(this);
		
		this.addView(contentView);
	}

	@Override
	public void ref() {
		super.ref();
		// Skips filling the text when the item or its order amount is null, although the text
		// shows the pay price.
		if(this.item == null || this.item.getOrder_amount() == null){
			return;
		}
		// Html.fromHtml colours only the number, so a pay price of 12.5 shows as the cash label
		// followed by an orange "12.5" and the currency unit.
		xu_xianji.setText(Html.fromHtml("需收现金<font color='#f37d2c'>"+this.item.getPay_price()+"</font>元"));
	}

	@Override
	public void onClick(View v) {
		if(v == xu_shou_sure){
			// The dialog is closed before the fragment callback runs.
			dismiss.fdismiss();
			if(this.item != null){
				if(baseFragment instanceof TobedistributionFragment){
					((TobedistributionFragment) baseFragment).pwd(position);
				}else if(baseFragment instanceof DistributionInFragment){
					((DistributionInFragment) baseFragment).pwd(position);
				}
			}
		}
	}
}
