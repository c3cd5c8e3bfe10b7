/*
 * Downloads a file from a URL into the app's cache directory as update.apk, then hands it to the
 * system installer. The download runs on a worker thread while a modal horizontal progress dialog
 * shows the percentage. The worker never touches views: it posts progress, finish or error
 * messages to a main-looper Handler. The Handler updates or dismisses the dialog and, on success,
 * calls install. openDownLoad must run before any message arrives, because the handler uses the
 * dialog that openDownLoad creates.
 */
package com.zennevan.courier.util.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.zennevan.courier.common.Contast;
import com.zennevan.courier.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk（后台线程，进度框显示进度），下载完交给系统安装。
 */
public class DownloadAlertDialog {

	/**
	 * The handler chooses its action by msg.what: one of these two codes, or
	 * Contast.DOWNLOAD_ERROR.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context context;
	private ProgressDialog progressDialog;
	private File apkFile;

	/**
	 * Bound to the main looper, so the dialog and the toast are always touched on the UI thread,
	 * whichever thread sends the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				progressDialog.dismiss();
				install();
				break;
			case Contast.DOWNLOAD_ERROR:
				progressDialog.dismiss();
				ToastUtil.makeToastGravity(context, "下载失败，请稍后重试");
				break;
			}
		}
	};

	public DownloadAlertDialog(Context context) {
		this.context = context;
		// A fixed name, so each download overwrites the previous one; install() reads this same
		// file through the FileProvider.
		apkFile = new File(context.getCacheDir(), "update.apk");
	}

	public void openDownLoad(final String url) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载新版本");
		// Progress arrives as a percentage, so the maximum is 100.
		progressDialog.setMax(100);
		// Not cancellable: the dialog closes only when the finish or error message comes.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Is -1 when the server sends no length; then no progress is posted and the
					// bar stays at 0 until the finish message.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int len;
					long done = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						if (total > 0) {
							// done is a long, so done * 100 cannot overflow for large files; for
							// example, 4 MB done of 8 MB gives 50.
							handler.obtainMessage(DOWNLOAD_PROGRESS, (int) (done * 100 / total), 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Sent only after the output stream is closed, so install() always sees the
					// complete file.
					handler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure ends here, whether from the URL, the network or the disk: the
					// dialog is dismissed and a toast is shown.
					handler.sendEmptyMessage(Contast.DOWNLOAD_ERROR);
				}
			}
		}.start();
	}

	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".fileprovider"; getUriForFile throws unless a
		// provider with that authority covers the cache directory.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK because the context need not be an activity; the read grant lets the installer
		// open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
