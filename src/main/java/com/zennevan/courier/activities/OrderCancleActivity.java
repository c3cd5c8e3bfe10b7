/*
 * Rejects or cancels the order passed as the "info" extra. Reject reasons come from rejectType and
 * fill CancleAdapter's list. Submitting sends the selected index, plus any typed reason, through
 * rejectReason and disables the button. Replies arrive on handler: the reason list, code 1001
 * re-enables the button, and code 1002 updates the cache, sets result 1234 and finishes.
 */
package com.zennevan.courier.activities;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.CancleAdapter;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.CancleInfo;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.List;

public class OrderCancleActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_top_back;
	private ListView listview;
	private CancleAdapter adapter;
    /**
     * Set from the intent in initData; if it is missing, sumit does nothing.
     */
    private OrderInfo _info;
    private TextView cancle_btn;
    private EditText cancle_reason;
	private void showReject(List<CancleInfo> list) {
		// A null list leaves the adapter's current contents in place.
		if (list != null) {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected int getLayout() {
		return R.layout.activity_cancle;
	}
	@Override
	protected void initUI(View view) {
		tv_top_back=(TextView) view.findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(this);
		cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
		cancle_btn.setOnClickListener(this);
		listview = (ListView) view.findViewById(R.id.listview);
		cancle_reason = (EditText) view.findViewById(R.id.cancle_reason);
	}

	@Override
	protected void initData() {
		if (getIntent()!=null) {
			this._info=(OrderInfo) getIntent().getSerializableExtra("info");
		}
		adapter = new CancleAdapter(OrderCancleActivity.this);
		listview.setAdapter(adapter);
		// The reason list arrives on handler as Contast.FLAG_SUCCESS.
		HttpForServer.getInstance().rejectType(this, handler, loadingDialog);

	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Re-enables the button that sumit disabled, so the user can try again.
				cancle_btn.setEnabled(true);
				break;
			case Contast.FLAG_SUCCESS:
				/**请求列表回来*/
				final List<CancleInfo> list=(List<CancleInfo>)msg.obj;
				showReject(list);
				break;
			case 1002:
				// Updates the shared cache for this order ID before result code 1234 tells the
				// caller the order changed.
				XJSCache.getXJSCache().other2com(_info.getOrder_id());
				ToastUtil.makeToastGravity(getApplicationContext(), "操作已成功");
				setResult(1234);
				finish();
				break;
	          
		}
		}
	};
	@Override
	public void onClick(View v) {
		// Compares view identity, not IDs, to tell the two clickable views apart.
		if(v==tv_top_back){
			finish();
		}else if(cancle_btn==v){
			sumit();
		}
	}
	
	private void sumit(){
		if(this._info!=null&&_info.getOrder_id()!=null){
			Editable reason = cancle_reason.getText();
			// With no typed text, a selection is required: index -1 shows a toast. With a
			// selection, the index is sent with null text. Typed text is always sent together with
			// the index, even when the index is -1.
			if(reason==null||StringUtil.isEmpty(reason.toString())){
				if(adapter.getWhich()==-1){				
					ToastUtil.makeToastGravity(getBaseContext(), "请选择或添加拒收理由");
				}else{					
					// Disabled to block repeat submits until code 1001 re-enables it or code 1002
					// finishes the screen.
					cancle_btn.setEnabled(false);
					HttpForServer.getInstance().rejectReason(this, handler, loadingDialog, _info.getOrder_id(), adapter.getWhich(), null);
				}
			}else{
				cancle_btn.setEnabled(false);
				HttpForServer.getInstance().rejectReason(this, handler, loadingDialog, _info.getOrder_id(), adapter.getWhich(), reason.toString());
			}
		}
	}

}
