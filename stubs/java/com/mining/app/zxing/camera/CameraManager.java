// Stand-in for the scanner helper's CameraManager (com.mining.app.zxing.camera): the back camera through
// android.hardware.Camera, its preview on the activity's surface, and one preview frame at a time on request.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;
	private Camera camera;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	/** The frame asked for goes to previewHandler once: (previewMessage, width, height, the NV21 bytes). */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null && data != null) {
				previewHandler = null;
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	/** Makes the one manager (the camera needs no context). */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有后置摄像头");
			}
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				closeDriver();
				throw e;
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	/** The next preview frame goes to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewMessage = what;
			previewHandler = handler;
		}
	}
}
