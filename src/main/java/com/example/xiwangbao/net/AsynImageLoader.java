/*
 * Loads images over HTTP on an AsyncTask and keeps decoded bitmaps as soft references in a static
 * map keyed by URL, which all instances share and whose bitmaps the garbage collector may reclaim.
 * loadImageAsyn answers from that map or starts a download whose result goes to an ImageCallback,
 * such as the one getImageCallback builds for an ImageView. Banner loaders also write each
 * download to FileTool.cacheDir and record today's date in shared preferences.
 */
package com.example.xiwangbao.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.SharedPreferencesConstants;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.FileTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片。首页banner图另存到FileTool.cacheDir，文件名为url的hashCode加".jpg"，
 * 并记下当天日期，当天再进首页时从缓存读取
 */
public class AsynImageLoader {
	/** 已加载的图片，键为url */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Activity activity;
	/** true首页banner图 */
	private boolean isBanner;

	public AsynImageLoader(Activity activity, boolean isBanner) {
		this.activity = activity;
		this.isBanner = isBanner;
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		/** bitmap为null表示加载失败 */
		public void imageLoaded(Bitmap bitmap, String url);
	}

	/**
	 * 已加载过的返回图片，否则返回null并在后台加载，完成后交给callback
	 */
	public Bitmap loadImageAsyn(final String url, final ImageCallback callback) {
		SoftReference<Bitmap> reference = imageCache.get(url);
		if (reference != null && reference.get() != null) {
			// A memory hit also refreshes the banner date, so the stored date follows the last
			// time a banner was served, not only the last download.
			if (isBanner) {
				saveBannerTime();
			}
			return reference.get();
		}
		// doInBackground runs off the UI thread and onPostExecute runs on it; two misses for one
		// URL before either finishes start two downloads.
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return loadImage(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Failed loads are not cached, so the next call retries; the callback still runs,
				// with null.
				if (bitmap != null) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				callback.imageLoaded(bitmap, url);
			}
		}.execute(url);
		return null;
	}

	/**
	 * 图片加载完成后显示到imageView；imageView的tag已换成别的url时不显示，失败时显示resId
	 */
	public ImageCallback getImageCallback(final ImageView imageView, final int resId) {
		return new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String url) {
				// The view's tag must hold the URL before loading; if the view has since been
				// given another URL, the stale result is dropped.
				if (!url.equals(imageView.getTag())) {
					return;
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(resId);
				}
			}
		};
	}

	/**
	 * GET请求下载图片，banner图同时存入缓存目录
	 */
	private Bitmap loadImage(String url) {
		HttpURLConnection conn = null;
		try {
			// Any failure, including writing the banner file, is caught below and yields null.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(Constants.GET);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (isBanner && bitmap != null) {
				// The name is the URL's hashCode plus .jpg and may be negative, e.g. -123.jpg;
				// FileTool must have been constructed so cacheDir is set.
				FileOutputStream fos = new FileOutputStream(new File(FileTool.cacheDir,
						url.hashCode() + ".jpg"));
				fos.write(data);
				fos.close();
				saveBannerTime();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 记下banner图缓存的日期
	 */
	private void saveBannerTime() {
		activity.getSharedPreferences(Constants.PLATFORM, Context.MODE_PRIVATE).edit()
				.putString(SharedPreferencesConstants.BANNER_TIME, DateTool.getCurrentDate()).commit();
	}
}
