/*
 * Base for screens with a banner carousel. getBanner fetches banner data, builds one ImageView per
 * banner and saves image-path/link pairs; getLocalBanner rebuilds the same views from those saved
 * pairs and cached image files, and falls back to getBanner on any error. Both end in initBanner,
 * which binds imageViews and adList to the ViewPager and adds one indicator dot per page. While
 * the activity is started, a scheduled task advances currentItem every three seconds and hands off
 * to setCurrent on the main thread through the handler.
 */
package com.example.xiwangbao.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.xiwangbao.bean.Banner;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.consts.SharedPreferencesConstants;
import com.example.xiwangbao.controls.MyBannerPageChangeListener;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.FileTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.SaveDataTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MyBannerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseMainActivity extends BaseActivity {
	public List<ImageView> imageViews;
	public int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	List<Banner> adList;
	private FileTool cacheFile;// 缓存目录
	SaveDataTool savefile;

	/**
	 * Runs on the main thread, so setCurrent, an empty hook here, can touch views even though
	 * ScrollTask runs on the executor thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("currentItem=" + currentItem);
			setCurrent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLeftButtonVisibility(false);
		cacheFile = new FileTool(this);
		imageViews = new ArrayList<ImageView>();
		savefile = new SaveDataTool(this);
		adList = new ArrayList<Banner>();
	}

	/**
	 * 从网络获取轮播广告并缓存图片路径
	 */
	public void getBanner(final ViewPager viewPager,
			final LinearLayout LinearLayout_pager) {
		new LoadThread(InterfaceAddress.BANNER, BaseMainActivity.this, false) {
			protected void refreshUI(String... result) {
				try {
					List<String> pathString = new ArrayList<String>();
					Banner advert = JsonDataToBeanTool.getJsonDataToBean(
							result[0], Banner.class);

					if (Constants.RESULT_SUCCESS.equals(advert.getCode())) {
						int h = 0;
						// Old pages and indicator dots are removed first, so a repeated fetch does
						// not add a second set.
						imageViews.clear();
						LinearLayout_pager.removeAllViews();
						adList = advert.getResult();
						if (adList != null && adList.size() > 0) {
							for (int i = 0; i < adList.size(); i++) {
								ImageView imageView = new ImageView(
										BaseMainActivity.this);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								// The screen width is sent as the resolution, so the server can
								// size the image to the device.
								String path = InterfaceAddress.IMAGE_URL
										+ advert.getResult().get(i)
												.getImageUrl()
										+ "&resolution="
										+ ScreenWidth;
								// Each banner adds two entries, image path then link URL;
								// getLocalBanner reads them back in this same order.
								pathString.add(path);
								pathString.add(advert.getResult().get(i)
										.getUrl());
								h = showImageAsyn(imageView, path,
										R.drawable.banner, true);
								// Every banner overwrites the stored height and resizes the pager,
								// so the last banner's height is the one that is kept.
								edit.putInt(SharedPreferencesConstants.BANNER_HIGHT, h);
								edit.commit();
								viewPager.setLayoutParams(new FrameLayout.LayoutParams(
										ScreenWidth, h));
								imageViews.add(imageView);
							}

						} else {
							// With no banners, one placeholder page with an empty URL is shown,
							// and no dots are added because the size is 1.
							ImageView imageView = new ImageView(
									BaseMainActivity.this);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							h = showImageAsyn(imageView, "", R.drawable.banner,
									true);
							viewPager.setLayoutParams(new FrameLayout.LayoutParams(
									ScreenWidth, h));
							imageViews.add(imageView);
						}
						initBanner(imageViews.size(), viewPager,
								LinearLayout_pager);
						savefile.saveFile(Constants.BANNER_SAVE_DATA,
								pathString);
					} else {
						Tools.initToast(BaseMainActivity.this,
								advert.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
	}

	/**
	 * 前提获取文件缓存路径，路径必须先前被保存
	 * 轮播广告
	 */
	public void getLocalBanner(final ViewPager viewPager,
			final LinearLayout LinearLayout_pager) {

		List<String> pathString = new ArrayList<String>();
		try {
			pathString = savefile.getFile(Constants.BANNER_SAVE_DATA);
			// An empty saved list does nothing: no pages are built and no network fetch is made.
			if (pathString.size() > 0) {
				imageViews.clear();
				adList.clear();
				int i = 0;
				do {
					// The cache file is named after the saved image path's hashCode, so the path
					// saved must be the same string the image was cached under.
					File file = new File(cacheFile.cacheDir,
							String.valueOf(pathString.get(i).hashCode())
									+ ".jpg");
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					FileInputStream fis = new FileInputStream(file.getPath());
					BufferedInputStream bis = new BufferedInputStream(fis);
					Bitmap bm = BitmapFactory.decodeStream(bis);
					bis.close();
					imageView.setImageBitmap(bm);
					// Height saved by getBanner, or 0 if none was ever stored.
					int h = sharedPreferences.getInt(SharedPreferencesConstants.BANNER_HIGHT, 0);
					viewPager.setLayoutParams(new FrameLayout.LayoutParams(ScreenWidth, h));
					imageViews.add(imageView);
					// Steps from the image path to its paired link URL; the second increment below
					// moves on to the next pair.
					i++;
					Banner b = new Banner();
					b.setUrl(pathString.get(i));
					adList.add(b);
					i++;
				} while (i < pathString.size());
				initBanner(imageViews.size(), viewPager, LinearLayout_pager);
			}
		} catch (Exception e) {
			// A missing or unreadable cache file ends up here, and the banners are fetched from
			// the network instead.
			e.printStackTrace();
			this.getBanner(viewPager, LinearLayout_pager);
		}
	}

	public void initBanner(int size, ViewPager viewPager,
			LinearLayout LinearLayout_pager) {
		viewPager.setAdapter(new MyBannerAdapter(BaseMainActivity.this,
				imageViews, adList));
		// The listener receives the current value of currentItem at this moment, not a live link
		// to the field.
		viewPager.setOnPageChangeListener(new MyBannerPageChangeListener(
				currentItem, LinearLayout_pager));
		// Dots appear only when there is more than one page. Each is 8×8 pixels with a 15-pixel
		// right margin and takes its index as id; the first starts lit.
		if (size > 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8,
					8);
			params.setMargins(0, 0, 15, 0);
			for (int i = 0; i < size; i++) {
				ImageView galleryPosition = new ImageView(this);
				galleryPosition.setId(i);
				if (i == 0) {
					galleryPosition
							.setBackgroundResource(R.drawable.pager_bright);
				} else {
					galleryPosition.setBackgroundResource(R.drawable.pager);
				}
				galleryPosition.setLayoutParams(params);
				LinearLayout_pager.addView(galleryPosition);
			}

		}
	}

	public void setCurrent() {

	}

	@Override
	protected void onStart() {
		// A new executor is made on each start, because onStop shuts the previous one down. The
		// first tick runs after one second, then every three.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (this) {
				// Wraps around: with 3 images, 0→1→2→0. Ticks before any banner has loaded do
				// nothing.
				if (imageViews.isEmpty()) {
					return;
				}
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage(0).sendToTarget();
			}
		}

	}

}
