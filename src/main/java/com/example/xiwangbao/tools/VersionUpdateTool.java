/*
 * Checks the server for a newer app version, offers the update, downloads the APK to external
 * storage with a progress dialog, and opens the system installer once the file matches this app.
 * checkForUpdate parses the reply, compares versions, and either shows the forced or optional
 * prompt or falls through to goMain; accepting builds a VersionUpdateTool and executes it with the
 * download URL. The task then runs onPreExecute (shows the dialog), doInBackground (streams the
 * file and publishes chunk sizes), onProgressUpdate (sums them) and onPostExecute (checks size and
 * signature, then installs). The activity is held in a static field shared by every instance and
 * by hasAppSignature, and the tag "SplashActivity" decides whether a no-update or failed result
 * moves on to MainActivity or only shows a message.
 */
package com.example.xiwangbao.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.example.xiwangbao.bean.Version;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.ui.activity.AboutActivity;
import com.example.xiwangbao.ui.activity.MainActivity;
import com.example.xiwangbao.ui.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VersionUpdateTool extends AsyncTask<String, Integer, Long> {
	/**
	 * Static, so each constructor call replaces the activity used by all instances and by the
	 * static hasAppSignature.
	 */
	private static Activity ctx;
	private ProgressDialog pDialog;
	/** 调用此类的类名 */
	public String TAG = "";
	/** 进度最大值 */
	private Integer fileSize = 0;
	/** 当前进度 */
	private Integer currentSize = 0;

	/**
	 * The fileSize given here only seeds the dialog maximum in onPreExecute; doInBackground
	 * replaces it with the response length once connected.
	 */
	public VersionUpdateTool(Activity ctx, Integer fileSize, String TAG) {
		VersionUpdateTool.ctx = ctx;
		this.fileSize = fileSize;
		this.TAG = TAG;
	}

	/** 可变长的输入参数，与AsyncTask.exucute()对应 */
	@Override
	protected Long doInBackground(String... params) {

		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			URL myURL = new URL(params[0]);
			HttpURLConnection c = (HttpURLConnection) myURL.openConnection();
			c.setRequestMethod(Constants.GET);
			c.setDoOutput(false);
			c.connect();
			// HttpURLConnection returns -1 when the response has no Content-Length, and that value
			// then becomes the dialog maximum.
			fileSize = c.getContentLength();
			String PATH = Environment.getExternalStorageDirectory()
					+ "/download/";
			File file1 = new File(PATH);
			// The result of mkdirs is ignored; if the folder cannot be made, opening the output
			// stream throws and the catch below ends the download.
			file1.mkdirs();
			// A fixed name, so each download overwrites the last one, and onPostExecute rebuilds
			// this same path to find it.
			file = new File(file1, "xiwangbao_android.apk");
			fos = new FileOutputStream(file);
			is = c.getInputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			// Checking isCancelled stops the copy after the Cancel button, leaving a partial file
			// on disk.
			while ((len = is.read(buffer)) != -1 && !isCancelled()) {
				// Publishes the size of this chunk, not a running total; onProgressUpdate adds
				// them up.
				publishProgress(len);
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors while closing are swallowed so the file length can still be returned.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		// The result is the length on disk: 0 if the file was never created, but a partial length
		// if the stream failed midway, which is left to the signature check in onPostExecute.
		long size = 0;
		if (file != null) {
			size = file.length();
		}
		return size;
	}

	/** 在线程中调用该方法，可以在主UI线程中更新进度条 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		/** 累计当前下载文件大小 */
		currentSize = currentSize + values[0];
		// The maximum is set again on each update because the real length is only known after the
		// background connect; e.g. chunks of 1024, 1024 and 500 bytes give progress 1024, 2048,
		// 2548.
		pDialog.setMax(fileSize);
		pDialog.setProgress(currentSize);
	}

	/** 通常是初始化变量 */
	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		/** 创建对话框，显示下载进度，等待用户选择 */
		pDialog = new ProgressDialog(ctx);
		/** 对话框上的图标 */
		pDialog.setIconAttribute(android.R.attr.alertDialogIcon);
		/** 对话框的标题 */
		pDialog.setTitle(R.string.dialog_progress_tilte);
		/** 进度条的样式 */
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		/** 对话框上进度条的最大值 */
		pDialog.setMax(fileSize);
		/** 设置对话框的按钮 */
		pDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				ctx.getText(R.string.cancel),
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				// Cancel stops the download, so neither the installer nor the not-downloaded
				// dialog follows; it then moves on from the splash screen.
				cancel(true);
				if(TAG.equals("SplashActivity")) {
					VersionUpdateTool.goMain(ctx, TAG);
				}
			}
		}
				);
		pDialog.show();
	}

	/**
	 * 当doInBackground(Params...)方法执行完后，系统自动调用此方法，并将doInBackground方法返回的值传给该方法
	 */

	@Override
	protected void onPostExecute(Long fileSize) {
		// This fileSize parameter shadows the field and holds the byte count returned by
		// doInBackground.
		pDialog.dismiss();
		File apk = new File(Environment.getExternalStorageDirectory()
				+ "/download/xiwangbao_android.apk");
		// An empty download and an APK that fails the package and signature check are treated the
		// same way.
		boolean downloaded = fileSize != 0 && hasAppSignature(apk);
		if (TAG.equals("SplashActivity")) {
			//主界面启动检查更新
			if (!downloaded) {
				// On the splash screen the first listener continues to the main screen, while the
				// second only dismisses the dialog and leaves the splash screen open.
				Tools.alertDialog(
						ctx,
						ctx.getString(R.string.dialog_title),
						ctx.getString(R.string.update),
						ctx.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goMain(ctx, TAG);
							}
						},

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				return;
			}
		} else {
			//关于我们中有更新
			if (!downloaded) {
				Tools.alertDialogCustom(ctx, "文件未下载");
				return;
			}
		}
		// 跳转到安装界面
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * 安装包是否与当前应用同包名、同签名
	 */
	private static boolean hasAppSignature(File apk) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing or unreadable archive yields null or no signatures, so the check fails
			// instead of comparing.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Both the package name and the whole signature array, in order, must match the
			// installed app.
			return ctx.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 检查新版本
	 */
	public static void checkForUpdate(final Activity ctx, final String oldVer, final String tag) {
		new LoadThread(ctx, null, (ctx instanceof AboutActivity),
				new String[] { InterfaceAddress.VERSION_CHECK + "?type=android" }) {

			@Override
			protected void refreshUI(String... result) {
				Version version;
				try {
					version = JsonDataToBeanTool.getJsonDataToBean(result[0], Version.class);
					if (Constants.RESULT_SUCCESS.equals(version.getCode())) {
						/**版本字符串转double*/
						double oldVersion = Double.valueOf(oldVer);
						double newVersion = Double.valueOf(version.getResult().getVersion());
						/**如果新版本>老版本/更新*/
						if (newVersion > oldVersion) {
							// Only "1" forces the update; any other value gives the optional
							// dialog.
							if (version.getResult().getEnforce().equals("1")) {
								// 强更提示
								Tools.updateEnforce(version.getResult().getMessage(), ctx, version.getResult().getUrl(), tag);
							} else {
								// 非强制更新
								Tools.alertDialog(ctx, version.getResult().getMessage(), ctx.getString(R.string.confirm), ctx.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// 更新
												new VersionUpdateTool(ctx, 100, tag).execute(version.getResult().getUrl());
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												VersionUpdateTool.goMain(ctx, tag);
											}
										});
							}
						}else{
							// An equal or older server version is handled like "no update": enter
							// the app from the splash screen, otherwise show the no-update
							// message.
							goMain(ctx, tag);
						}

					}else{
						goMain(ctx, tag);
					}
				} catch (Exception e) {
					// A parse failure is handled like a non-success code.
					e.printStackTrace();
					goMain(ctx, tag);
				}
			}

		};

	}

	/**
	 * 启动页进入主界面，否则提示没有更新
	 */
	public static void goMain(Activity ctx, String tag) {
		// Any tag other than "SplashActivity", including null, only shows the no-update message;
		// the splash path opens MainActivity and finishes itself so Back does not return to it.
		if (!"SplashActivity".equals(tag)) {
			Tools.alertDialogCustom(ctx, ctx.getString(R.string.about_us_no_update));
		} else {
			/** 进入app */
			Intent i = new Intent(ctx, MainActivity.class);
			ctx.startActivity(i);
			ctx.finish();
		}
	}

}
