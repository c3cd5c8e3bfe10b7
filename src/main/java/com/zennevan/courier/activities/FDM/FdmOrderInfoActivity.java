/*
 * Shows one order's details, chosen by the "order_id" intent extra. On start it asks the server
 * for the order and, at the same time, draws a QR code of the order id on a background task.
 * Server replies come back through the handler, which fills the text views and the schedule list,
 * or shows a toast for password results and errors. The call, password and QR tap listeners are
 * attached only once order data arrives. Tapping the QR code opens FDMOrderInfo2Activity with the
 * same id.
 */
package com.zennevan.courier.activities.FDM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FdmInfoAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.FDM.FDMHttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.FdmInfo;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.widget.ListViewForScrollView;

import java.util.Hashtable;

public class FdmOrderInfoActivity extends BaseActivity implements View.OnClickListener
{
	private TextView fdm_info_back;
	private TextView crate_time,fdm_order_type, fdm_order_yu_time,fdm_order_distance, fdm_order_fu_type;;
	private TextView fdm_order_send, fdm_order_send_phone, fdm_order_send_addr;
	private TextView fdm_order_reci, fdm_order_type_reci_phone, fdm_order_reci_addr;
	private TextView fdm_order_bj,fdm_order_price,fdm_order_id,is_jiaojie;
	private ImageView fdm_order_erweima;
	/**
	 * These defaults of 200 are replaced in initUI with a third of the screen width before the QR
	 * task starts.
	 */
	private int QR_WIDTH = 200, QR_HEIGHT = 200;
	private String order_id;

	private ImageView fdm_info_send_phone_img, fdm_info_send_mima, fdm_info_reci_phone_img, fdm_info_reci_mima;
	private ListViewForScrollView listView;
	private FdmInfoAdapter adapter;


	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views directly.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Codes used here: 2 carries a loaded FdmInfo in obj; 4 and 5 report password sends,
			// with arg1 1 for the sender and 2 for the receiver, matching the types passed to
			// getFdmPwd in onClick.
			if (msg.what == 2)
			{// 获取单个订单请求
				// A null payload is ignored, so any order already shown stays on screen.
				if (msg.obj != null)
				{
					// Kept in the field so onClick can read the phone numbers later.
					fdmInfo = (FdmInfo) msg.obj;
					initDataUI(fdmInfo);
				}
			}
			else if (msg.what == 3)
			{// 不做处理

			}
			else if (msg.what == 4)
			{// 发送密码成功
				if (msg.arg1 == 1)
				{
					ToastUtil.makeTosastString(FdmOrderInfoActivity.this, "寄件密码发送成功");
				}
				else if (msg.arg1 == 2)
				{
					ToastUtil.makeTosastString(FdmOrderInfoActivity.this, "收件密码发送成功");
				}
			}
			else if (msg.what == 5)
			{// 发送密码失败
				if (msg.arg1 == 1)
				{
					ToastUtil.makeTosastString(FdmOrderInfoActivity.this, "寄件密码发送失败");
				}
				else if (msg.arg1 == 2)
				{
					ToastUtil.makeTosastString(FdmOrderInfoActivity.this, "收件密码发送失败");
				}

			}
			else if (msg.what == Contast.FLAG_ERROR_PARSE)
			{ // 数据解析失败
				ToastUtil.makeToastGravity(FdmOrderInfoActivity.this, "数据解析错误");
			}
			else if (msg.what == Contast.FLAG_FAILURE)
			{ // 网络请求失败
				ToastUtil.makeToastGravity(FdmOrderInfoActivity.this, "网络请求错误");
			}
		};
	};

	private FdmInfo fdmInfo;
	private int flag;
	@Override
	protected void initUI(View view)
	{
		fdm_info_back = (TextView) view.findViewById(R.id.fdm_info_back);
		fdm_info_back.setOnClickListener(this);

		crate_time = (TextView)view.findViewById(R.id.crate_time);
		fdm_order_type = (TextView) view.findViewById(R.id.fdm_order_type);
		fdm_order_yu_time = (TextView) view.findViewById(R.id.fdm_order_yu_time);
		fdm_order_distance = (TextView) view.findViewById(R.id.fdm_order_distance);
		fdm_order_fu_type = (TextView) view.findViewById(R.id.fdm_order_fu_type);
		fdm_order_bj = (TextView) view.findViewById(R.id.fdm_order_bj);//备注
		is_jiaojie = (TextView)view.findViewById(R.id.is_jiaojie);
		// 订单二维码
		fdm_order_erweima = (ImageView)view.findViewById(R.id.fdm_order_erweima);
		fdm_order_price = (TextView)view.findViewById(R.id.fdm_order_price);
		fdm_order_id = (TextView)view.findViewById(R.id.fdm_order_id);
		fdm_order_send = (TextView) view.findViewById(R.id.fdm_order_send);
		fdm_order_send_phone = (TextView) view.findViewById(R.id.fdm_order_send_phone);
		fdm_order_send_addr = (TextView) view.findViewById(R.id.fdm_order_send_addr);
		fdm_order_reci = (TextView) view.findViewById(R.id.fdm_order_reci);
		fdm_order_type_reci_phone = (TextView) view.findViewById(R.id.fdm_order_type_reci_phone);
		fdm_order_reci_addr = (TextView) view.findViewById(R.id.fdm_order_reci_addr);

		fdm_info_send_phone_img = (ImageView) view.findViewById(R.id.fdm_info_send_phone_img);
		fdm_info_send_mima = (ImageView) view.findViewById(R.id.fdm_info_send_mima);
		fdm_info_reci_phone_img = (ImageView) view.findViewById(R.id.fdm_info_reci_phone_img);
		fdm_info_reci_mima = (ImageView) view.findViewById(R.id.fdm_info_reci_mima);

		listView = (ListViewForScrollView) view.findViewById(R.id.fdm_info_list);
		adapter = new FdmInfoAdapter(this);
		listView.setAdapter(adapter);
		// The QR code is a square a third of the screen wide; a 1080-pixel-wide screen gives a 360
		// by 360 bitmap. This must be set before QRImageTask starts, because createQRImage reads these
		// fields.
		QR_WIDTH = screenWidth / 3;
		QR_HEIGHT = screenWidth / 3;
		// Without an order_id extra, no request or QR task starts and the screen keeps its layout
		// defaults.
		if (getIntent() != null && getIntent().getStringExtra("order_id") != null)
		{
			order_id = getIntent().getStringExtra("order_id");
			flag = getIntent().getIntExtra("flag", 0);
			// Asynchronous; the result arrives in the handler as what 2.
			FDMHttpForServer.getInstance().getFdmOrderInfo(this, order_id, handler, null);
			// The QR content is the id with a "fdm_" prefix, so id 123 encodes "fdm_123".
			new QRImageTask().execute("fdm_" + order_id);
		}

	}


	// 数据绑定UI
	private void initDataUI(FdmInfo info)
	{
		if (info != null)
		{
			// The relay label is shown only when is_relay is exactly 1; any other value hides it.
			if(info.getIs_relay() ==1){
				is_jiaojie.setVisibility(View.VISIBLE);
			}else{
				is_jiaojie.setVisibility(View.GONE);
			}
			fdm_order_id.setText("订单编号:" + info.getOrder_sn());
			crate_time.setText("下单时间："+info.getCreate_time());
			fdm_order_type.setText("货品类型：" + info.getItems_type_title() + "  " + info.getWeight() + "公斤");
			// An empty appointment time leaves that view untouched rather than clearing it.
			if(!StringUtil.isEmpty(info.getTake_items_time())){
				int length = info.getTake_items_time().length();
				// Longer values lose their last three characters, so a 19-character time shows as
				// 16 characters; values of 17 characters or fewer are shown whole.
				if(length > 17){
					fdm_order_yu_time.setText("预约取件：" + info.getTake_items_time().substring(0,length-3));
				}else{
					fdm_order_yu_time.setText("预约取件：" + info.getTake_items_time());
				}

			}
			fdm_order_distance.setText("全程：" + info.getDistance() + "公里");
			fdm_order_fu_type.setText("支付方式：" + info.getPay_type_title());
			fdm_order_price.setText("订单价格：¥"+info.getOrder_amount());
			// The remark row is hidden entirely when there is no remark, instead of showing an
			// empty label.
			if(!StringUtil.isEmpty(info.getRemark())){
				fdm_order_bj.setVisibility(View.VISIBLE);
				fdm_order_bj.setText("备注：" + info.getRemark());
			}else{
				fdm_order_bj.setVisibility(View.GONE);
			}
			if(info.getIs_relay() ==1){
				is_jiaojie.setVisibility(View.VISIBLE);
			}else{
				is_jiaojie.setVisibility(View.GONE);
			}
			// Listeners are attached only here, so these views do nothing until the order has
			// loaded.
			fdm_info_send_phone_img.setOnClickListener(this);
			fdm_info_reci_phone_img.setOnClickListener(this);
			fdm_info_send_mima.setOnClickListener(this);
			fdm_info_reci_mima.setOnClickListener(this);
			fdm_order_erweima.setOnClickListener(this);
			fdm_order_send.setText("寄件人：" + info.getSender());
			fdm_order_send_phone.setText("电话：" + info.getSender_phone());
			// Street address and house number are joined with no separator between them.
			fdm_order_send_addr.setText("寄件地址：" + info.getSender_addr() + info.getSender_addr_number());
			fdm_order_reci.setText("收件人：" + info.getReceiver());
			fdm_order_type_reci_phone.setText("电话：" + info.getReceiver_phone());
			fdm_order_reci_addr.setText("收件地址：" + info.getReceiver_addr() + info.getReceiver_addr_number());
			// Hands the order's progress entries to the list adapter, which fills the schedule
			// list.
			adapter.setData(info.getOrder_schedule());
		}
	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected int getLayout()
	{
		return R.layout.activity_fdm_orderinfo;
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by identity against the fields set in initUI.
		if (v == fdm_info_back)
		{
			finish();
		}
		else if (fdm_info_send_phone_img == v)
		{// 寄件电话呼叫
			if (fdmInfo != null && !StringUtil.isEmpty(fdmInfo.getSender_phone()))
			{
				// ACTION_CALL dials straight away with no dialer step, which needs the CALL_PHONE
				// permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fdmInfo.getSender_phone()));
				startActivity(callIntent);
			}

		}
		else if (fdm_info_reci_phone_img == v)
		{// 收件电话呼叫
			if (fdmInfo != null && !StringUtil.isEmpty(fdmInfo.getReceiver_phone()))
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fdmInfo.getReceiver_phone()));
				startActivity(callIntent);
			}

		}
		else if (fdm_info_send_mima == v)
		{ // 发送寄件密码
			// The courier comes from the app singleton; if none is set, nothing is sent and no
			// toast appears.
			CourierInfo info = XJSApp.getInstance().getCourierInfo();
			if (info != null)
			{
				// Type 1 requests the sender's password; the handler reports the outcome by arg1.
				FDMHttpForServer.getInstance().getFdmPwd(this, order_id, info.getBranch_id(), 1, handler, null);
			}

		}
		else if (fdm_info_reci_mima == v)
		{ // 发送收件密码
			CourierInfo info = XJSApp.getInstance().getCourierInfo();
			if (info != null)
			{
				// Type 2 requests the receiver's password.
				FDMHttpForServer.getInstance().getFdmPwd(this, order_id, info.getBranch_id(), 2, handler, null);
			}
		}else if(fdm_order_erweima == v){
			// Passes the raw order id on, not the "fdm_" content encoded in the image.
			Intent intent = new Intent(this, FDMOrderInfo2Activity.class);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
		}

	}

	/**
	 * 生成二维码图片
	 *
	 * @param content
	 *            二维码中包含的文本信息
	 * @return Bitmap
	 */
	public Bitmap createQRImage(String content)
	{
		try
		{

			Bitmap bitmap = null;
			// Null or empty content skips encoding and returns null.
			if (content != null && !"".equals(content) && content.length() >= 1)
			{
				// 配置参数
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// 生成二维矩阵,编码时指定大小
				BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
				// 二维矩阵转为一维像素数组,也就是一直横着排了
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++)
				{
					for (int x = 0; x < QR_WIDTH; x++)
					{
						if (matrix.get(x, y))
						{
							// Set modules become opaque black and unset ones opaque white, both
							// with full alpha.
							pixels[y * QR_WIDTH + x] = 0xff000000;
						}
						else
						{
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}
				// ARGB_8888 matches the 32-bit ARGB ints written into the pixel array.
				bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				// 通过像素数组生成bitmap
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			}

			return bitmap;
		}
		catch (WriterException e)
		{
			// An encoding failure falls through to return null, so no image is shown.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs createQRImage off the main thread, reading the activity's QR size fields, then sets the
	 * image on the main thread in onPostExecute.
	 */
	class QRImageTask extends AsyncTask<String, Integer, Bitmap>
	{

		@Override
		protected Bitmap doInBackground(String... params)
		{
			// A call with no argument yields no bitmap.
			if(params == null || params.length <=0){
				return null;
			}
			return createQRImage(params[0]);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			// A null bitmap leaves the image view as the layout left it.
			if(result!=null){
				fdm_order_erweima.setImageBitmap(result);
			}
		}

	}
}
