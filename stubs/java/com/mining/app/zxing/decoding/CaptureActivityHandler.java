// Stand-in for the scanner helper's CaptureActivityHandler (com.mining.app.zxing.decoding): decodes preview frames
// with zxing core on a worker thread, hands a hit to the activity's handleDecode on the main thread, and then
// decodes no more until it gets R.id.restart_preview.
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;
import com.zennevan.courier.R;
import com.zennevan.courier.activities.MipcaActivityCapture;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3;

	private final MipcaActivityCapture activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private boolean scanning, quit;

	/** decodeFormats null: zxing's default formats (QR codes among them). */
	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		if (quit) {
			return;
		}
		if (msg.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (msg.what == DECODE_SUCCEEDED && scanning) {
			scanning = false;
			Object[] hit = (Object[]) msg.obj;
			activity.handleDecode((Result) hit[0], (Bitmap) hit[1]);
		} else if (msg.what == DECODE_FAILED && scanning) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	private void restartPreviewAndDecode() {
		scanning = true;
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	/** On the decode thread: the frame's luminance (NV21's first plane) through zxing's readers. */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = null;
		try {
			source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException | IllegalArgumentException e) { // nothing found, or not a frame of that size
		} finally {
			reader.reset();
		}
		if (result == null) {
			obtainMessage(DECODE_FAILED).sendToTarget();
			return;
		}
		Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		obtainMessage(DECODE_SUCCEEDED, new Object[] { result, barcode }).sendToTarget();
	}

	/** Stops the preview and the decode thread; no message of this handler is handled after. */
	public void quitSynchronously() {
		quit = true;
		scanning = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeCallbacksAndMessages(null);
	}
}
