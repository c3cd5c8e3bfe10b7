/*
 * Shows the bound order's phone entries as a list inside the dialog body, and tapping a row closes
 * the dialog and places a call to that number. The host sets the item through setParams and then
 * calls ref(), which builds a ListView backed by PhoneAdapter from the item's phone list. An empty
 * list shows a toast instead of a list.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.FdmPhoneList;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.List;

public class FDMDialogPhone extends FDMFrameLayout {

	/**
	 * Hides the base class's context field; both are set from the same constructor argument.
	 */
	private Context context;
	private ListView phoneListView;
	
	public FDMDialogPhone(Context context) {
		super(context);
		this.context = context;
	}

	public FDMDialogPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void ref() {
		super.ref();
		// Nothing is built when there is no item or no phone list, so the body stays empty.
		if(this.item == null || this.item.getPhoneLists() == null){
			return;
		}
		final List<FdmPhoneList> phones = this.item.getPhoneLists();
		// An empty list gives a toast and adds no view at all.
		if(phones.size() == 0){
			ToastUtil.makeToastGravity(XJSApp.getInstance()
					.getApplicationContext(), "没有电话列表");
		}else{
			View contentView = LayoutInflater.from(this.context).inflate(
					R.layout.dialog_fdm_list_phone_list, null);
			phoneListView=(ListView) contentView.findViewById(R.id.dialog_fdm_phone_list);
			PhoneAdapter phoneAdapter  = new PhoneAdapter(context, R.layout.dialog_fdm_list_phone_item);
			for (int i = 0; i < phones.size(); i++) {
				phoneAdapter.add(phones.get(i));
			}
			phoneListView.setAdapter(phoneAdapter );
			// Each call to ref() inflates and adds a new list view, so it is meant to run once per
			// body.
			this.addView(contentView);
		}
	}
	/**
	 * Adapter whose rows show one phone entry's title and number and start a call when tapped.
	 */
	class PhoneAdapter   extends ArrayAdapter<FdmPhoneList> {  
        private int mResourceId;  
        private final LayoutInflater inflater;  
        // 构造方法  
        public PhoneAdapter(Context context, int textViewResourceId) {  
            super(context, textViewResourceId);  
            inflater  = LayoutInflater.from(context);  
            mResourceId = textViewResourceId;  
        }  
        public View getView(int position, View convertView, ViewGroup parent) {  
            final FdmPhoneList phones = getItem(position);  
            // A fresh row is inflated for every position.
            View view = inflater.inflate(mResourceId, null);  
            TextView from_name = (TextView) view.findViewById(R.id.fdm_list_name);  
            TextView from_phone = (TextView) view.findViewById(R.id.fdm_list_phone); 
            // An empty title or number leaves whatever text the row layout already has.
            if(!StringUtil.isEmpty(phones.getTitle())){
            	from_name.setText(phones.getTitle());
            }
            if(!StringUtil.isEmpty(phones.getValue())){
            	from_phone.setText(phones.getValue());
            }
            
            view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the host dialog first, then starts a direct call (ACTION_CALL) with a
					// tel: URI built from the raw entry value.
					dismiss.fdismiss();
					Intent intent =new Intent("android.intent.action.CALL",  
                            Uri.parse("tel:" + phones.getValue()));  
					context.startActivity(intent);
				}
			});
            return view;  
        }  
    }  
}
