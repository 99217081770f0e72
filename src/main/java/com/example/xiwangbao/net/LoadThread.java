/*
 * Runs one or more HTTP requests off the UI thread and passes the response strings to a subclass
 * through refreshUI. Each public constructor chooses GET or POST and whether to show a loading
 * dialog. The private constructor then stores those choices and starts the AsyncTask right away,
 * so loading begins while the subclass constructor has not yet run. The background step calls
 * RequestServer.getContent for each URL in turn, and result index i belongs to URL i.
 */
package com.example.xiwangbao.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.ui.activity.R;

import java.util.Arrays;
import java.util.List;

/**
 * @Description：开线程抽象类
 **/
public abstract class LoadThread {

	ProgressDialog mdialog;
	private Context mcontext;
	List<Bundle> bundList;
	boolean isHint = false;
	private String method;

	private LoadThread(Context context, String method, List<Bundle> _bundList, boolean isHint, String...urls){
		mcontext = context;
		this.method = method;
		bundList = _bundList;
		this.isHint = isHint;
		toLoad(urls);
	}

	/**
	 * get无参数，参数已经拼装到url中
	 */
	public LoadThread(String url, Context context,boolean isHint) {
		this(context, Constants.GET, null, isHint,url);
	}

	/**
	 * get无参数，参数已经拼装到url中
	 */
	public LoadThread(Context context, String url) {
		this(context, Constants.GET, null,true, url);
	}

	/**
	 * 单个参数的post请求
	 */
	public LoadThread(Context context, String url, Bundle param) {
		// Arrays.asList wraps the single Bundle so that it pairs with the single URL at index 0.
		this(context, Constants.POST, Arrays.asList(param),true, url);
	}

	/**
	 * 多个参数的post请求
	 */
	public LoadThread(Context context, List<Bundle> _bundList, boolean isHint, String...urls) {
		this(context, Constants.POST, _bundList, isHint,urls);
	}

	protected void toLoad(String...urls) {
		new AsyncTask<String, Integer, String[]>() {
			@Override
			protected String[] doInBackground(String... urls) {
				String[] result = null;
					try {
						if (urls != null && urls.length != 0) {
							result = new String[urls.length];
							for (int i = 0; i < urls.length; i++) {
								// With a bundle list, entry i is sent with URL i, so the list
								// needs at least as many entries as there are URLs.
								result[i] = RequestServer.getContent(mcontext, method, bundList == null ? null : bundList.get(i), urls[i]);
								Log.e("result=", result[i]);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPreExecute() {
				if (isHint) {
					mdialog = ProgressDialog.show(mcontext, mcontext.getResources().getString(R.string.dialog_title), mcontext.getResources().getString(
							R.string.dialog_load_content));
					mdialog.setCancelable(true);
					mdialog.setCanceledOnTouchOutside(false);
					mdialog.setContentView(R.layout.dialog_loadding);
					mdialog.setIndeterminateDrawable(mcontext.getResources().getDrawable(
							R.drawable.progress_dialog_style));
					mdialog.show();
				}
			}

			@Override
			protected void onPostExecute(String result[]) {
				// When a dialog was requested, refreshUI runs only if that dialog is still
				// showing. The dialog is cancelable, so if the user cancels it the results are not
				// delivered.
				if (!isHint || (mdialog != null && mdialog.isShowing())) {
					try {
						refreshUI(result);
						if (isHint && mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(urls);

	}
	protected abstract void refreshUI(String...results);
}
