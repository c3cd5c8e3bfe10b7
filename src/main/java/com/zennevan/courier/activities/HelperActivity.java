/*
 * Static help screen: it shows the activity_helper layout, loads no data and closes when its back
 * label is tapped.
 */
package com.zennevan.courier.activities;

import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;

//帮助
public class HelperActivity extends BaseActivity {

    private TextView tv_top_back_helper;
    
	@Override
	protected void initUI(View view) {
		tv_top_back_helper = (TextView) view.findViewById(R.id.tv_top_back_helper);
		
		tv_top_back_helper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            finish(); 				
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_helper;
	}

}
