/*
 * Shows a large QR code for one order. initData sizes the code from the screen width and hands the
 * prefixed order id to an AsyncTask. The task encodes it off the main thread and sets the bitmap
 * on img_qr when it is done. With no "order_id" extra nothing is generated and the image stays
 * empty.
 */
package com.zennevan.courier.activities.FDM;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;

import java.util.Hashtable;

/**
 * 订单二维码大图：在订单详情点二维码打开，带 "order_id"。和详情页一样编码 "fdm_" + order_id，交接时给对方扫。
 */
public class FDMOrderInfo2Activity extends BaseActivity {

	private TextView tv_top_back;
	private ImageView img_qr;
	/**
	 * Pixel size of the generated code. Both are set in initData before the task starts, because
	 * createQRImage uses them for the matrix, the pixel buffer and the bitmap.
	 */
	private int QR_WIDTH, QR_HEIGHT;

	@Override
	protected void initUI(View view) {
		tv_top_back = (TextView) view.findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_qr = (ImageView) view.findViewById(R.id.img_qr);
	}

	@Override
	protected void initData() {
		// 大图：屏幕宽的五分之四
		QR_WIDTH = screenWidth * 4 / 5;
		// The code is square: for example, a 1080 px wide screen gives 1080 * 4 / 5 = 864 px per
		// side.
		QR_HEIGHT = screenWidth * 4 / 5;
		String order_id = getIntent().getStringExtra("order_id");
		if (order_id != null) {
			new QRImageTask().execute("fdm_" + order_id);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_fdm_order_info2;
	}

	/**
	 * 生成二维码图片（同 FdmOrderInfoActivity.createQRImage）
	 */
	public Bitmap createQRImage(String content) {
		try {
			Bitmap bitmap = null;
			// Null or empty content skips encoding and returns null, which onPostExecute ignores.
			if (content != null && !"".equals(content)) {
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						// Fills the buffer row by row: module (x, y) goes to index y * QR_WIDTH +
						// x, opaque black when set and opaque white otherwise. For example, at 864
						// px width, (3, 2) lands at 2 * 864 + 3 = 1731.
						pixels[y * QR_WIDTH + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
					}
				}
				bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	class QRImageTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on a worker thread and encodes only the first parameter.
			return createQRImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				img_qr.setImageBitmap(result);
			}
		}
	}
}
