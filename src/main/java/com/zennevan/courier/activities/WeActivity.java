/*
 * About screen that shows the app version and, depending on two fixed string comparisons, an
 * environment label; the back text finishes the activity.
 */
package com.zennevan.courier.activities;

import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.util.AndroidUtil;

/**
 * 
 * @ClassName: WeActivity 
 * @Description: 关于  页面
 */
public class WeActivity extends BaseActivity{

	private TextView tv_back;
	
	/* (non-Javadoc)
	 * @see com.zennevan.courier.common.BaseActivity#initUI(android.view.View)
	 */
	@Override
	protected void initUI(View root) {
		tv_back = (TextView) root.findViewById(R.id.tv_back);
		
		 TextView vcode = (TextView) root.findViewById(R.id.vcode);
		 // The version name gets a V prefix, so 1.2.0 shows as V1.2.0.
		 vcode.setText("V"+AndroidUtil.getVersionName(WeActivity.this));
		 
		 // 按接口地址显示当前环境标识
		 TextView vcode_model = (TextView) root.findViewById(R.id.vcode_model);
		 // Each branch compares two fixed strings; the label takes the text of the first branch
		 // whose strings are equal and is hidden when neither pair matches.
		 if ("http://192.168.1.3/rest".equals("http://api.courier.example/rest")) {
			 vcode_model.setText("本地环境");
		}else if("http://testapi.courier.example/rest".equals("http://api.courier.example/rest")){
			vcode_model.setText("测试环境");
		}else {
			vcode_model.setVisibility(View.GONE);
		}
		 
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeActivity.this.finish();
				
			}
		});
		
	}

	

	/* (non-Javadoc)
	 * @see com.zennevan.courier.common.BaseActivity#initData()
	 */
	@Override
	protected void initData() {

		
	}

	/* (non-Javadoc)
	 * @see com.zennevan.courier.common.BaseActivity#getLayout()
	 */
	@Override
	protected int getLayout() {
		return R.layout.activity_we;
	}

}
