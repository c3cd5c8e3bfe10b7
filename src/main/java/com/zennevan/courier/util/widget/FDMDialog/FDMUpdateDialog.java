/*
 * Lets the courier correct an order's weight, showing the sender, receiver, goods type and payment
 * type read-only alongside a weight wheel. ref() loads the wheel with the values 1 to the app's
 * max kg and the text fields from the item. Plus and minus step the wheel, and confirm sends the
 * chosen weight with the order id to TobedistributionFragment. A wheel index is always the weight
 * minus one.
 */
package com.zennevan.courier.util.widget.FDMDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.fragment.FDM.List.TobedistributionFragment;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.widget.wheel.WheelView;
import com.zennevan.courier.util.widget.wheel.adapters.NumericWheelAdapter;

public class FDMUpdateDialog extends FDMFrameLayout implements View.OnClickListener {

	private TextView send_rember;// 发货人
	private TextView send_phone;
	private TextView send_adadress;
	private TextView reci_rember;// 收货人
	private TextView reci_phone;
	private TextView reci_adadress;

	private TextView order_type_dialog;// 商品种类
	private TextView order_type_zhifu;// 支付方式
	private TextView order_money;

	private ImageView img_minus;// 加减号
	private ImageView img_plus;
	private WheelView weight_wheel;

	private Button update_cancle;
	private Button update_sure;

	public FDMUpdateDialog(Context context) {
		super(context);
		init(context);
	}

	public FDMUpdateDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_fdm_list_update_list, null);
		send_rember = (TextView) contentView.findViewById(R.id.send_rember);
		send_phone = (TextView) contentView.findViewById(R.id.send_phone);
		send_adadress = (TextView) contentView.findViewById(R.id.send_adadress);

		reci_rember = (TextView) contentView.findViewById(R.id.reci_rember);
		reci_phone = (TextView) contentView.findViewById(R.id.reci_phone);
		reci_adadress = (TextView) contentView.findViewById(R.id.reci_adadress);

		order_type_dialog = (TextView) contentView.findViewById(R.id.order_type_dialog);
		order_type_zhifu = (TextView) contentView.findViewById(R.id.order_type_zhifu);
		order_money = (TextView) contentView.findViewById(R.id.order_money);

		update_cancle = (Button) contentView.findViewById(R.id.update_cancle);
		update_sure = (Button) contentView.findViewById(R.id.update_sure);

		img_plus = (ImageView) contentView.findViewById(R.id.img_plus);
		img_minus = (ImageView) contentView.findViewById(R.id.img_minus);
		weight_wheel = (WheelView) contentView.findViewById(R.id.weight_wheel);
		
		img_plus.setOnClickListener(this);
		img_minus.setOnClickListener(this);
		update_cancle.setOnClickListener(this);
		update_sure.setOnClickListener(this);
		// The wheel is cyclic, so scrolling it by hand wraps past the ends; only the plus and
		// minus buttons stop at the limits.
		weight_wheel.setIsShow(false);
		weight_wheel.setCyclic(true);
		
		this.addView(contentView);
	}

	@Override
	public void ref() {
		if(this.item == null){
			return;
		}
		// The adapter starts at 1, so index 0 means 1 kg and the last index means the max kg.
		NumericWheelAdapter weight_adapter = new NumericWheelAdapter(context, 1,
				XJSApp.getInstance().getMax_kg());
		weight_adapter.setTextSize(16);
		weight_adapter.setTextColor(0xff238fd2);
		weight_wheel.setViewAdapter(weight_adapter);
		
		verification(send_rember, this.item.getSend_name());
		verification(send_phone, this.item.getSend_phone());
		verification(send_adadress, this.item.getSender_addr());
		verification(reci_rember, this.item.getReci_name());
		verification(reci_phone, this.item.getReci_phone());
		verification(reci_adadress, this.item.getReceiver_addr());
		verification(order_type_dialog, this.item.getItems_type_title());
		verification(order_type_zhifu, this.item.getPay_type_title());
		
		// The weight string "5" puts the wheel at index 4. A non-numeric weight makes parseInt
		// throw, which sets index 0 (1 kg). An empty weight leaves the wheel where it was.
		try{
			if(!StringUtil.isEmpty(this.item.getWeight())){
				weight_wheel.setCurrentItem(Integer.parseInt(this.item.getWeight()) - 1);
			}
		}catch (Exception e) {
			weight_wheel.setCurrentItem(0);
		}
	}
	
	/**
	 * Writes the value into the view, turning null or empty values into blank text, and does
	 * nothing for a null view.
	 */
	public void verification(TextView tv, String val){
		if(tv != null){
			tv.setText(StringUtil.isEmpty(val)?"":val);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == img_plus){
			// new_val is the shown weight. With a max of 50 and the wheel at 49 kg (index 48), it
			// moves to index 49 (50 kg). At 50 kg the value 50 is not below the max, so it stays.
			int new_val = weight_wheel.getCurrentItem() + 1;
			if(new_val < XJSApp.getInstance().getMax_kg()){
				weight_wheel.setCurrentItem(new_val);
			}
		}else if(v == img_minus){
			// new_val is again the shown weight, and new_val - 2 is one index lower. At 1 kg
			// (index 0) the check fails and the wheel stays.
			int new_val = weight_wheel.getCurrentItem() + 1;
			if(new_val > 1){
				weight_wheel.setCurrentItem(new_val - 2);
			}
		}else if(v == update_cancle){
			if(dismiss != null){
				dismiss.fdismiss();
			}
		}else if(v == update_sure){
			((TobedistributionFragment) baseFragment).updateWeight(position, weight_wheel.getCurrentItem() + 1, item.getOrder_id());
		}
	}

}
