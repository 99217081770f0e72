/*
 * Pages a ViewPager through a ready-made list of ImageViews, one page per view. Pages that have a
 * matching Banner open BannerDetailActivity, passing that banner's URL under Constants.INTENT_KEY.
 */
package com.example.xiwangbao.ui.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.xiwangbao.bean.Banner;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.ui.activity.BannerDetailActivity;
import com.example.xiwangbao.ui.activity.BaseMainActivity;

import java.util.List;

/**
 * 首页轮播广告，点击图片打开广告链接
 */
public class MyBannerAdapter extends PagerAdapter {
	BaseMainActivity context;
	/**
	 * These are the pages shown, and getCount uses its size. It may hold more views than adList
	 * has banners; the extra views get no click handler.
	 */
	List<ImageView> imageViews;
	List<Banner> adList;

	public MyBannerAdapter(BaseMainActivity _context, List<ImageView> _imageViews, List<Banner> _adList) {
		context = _context;
		imageViews = _imageViews;
		adList = _adList;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The caller's view is reused rather than inflated, so it is added to the container here
		// and removed again in destroyItem.
		ImageView imageView = imageViews.get(position);
		// 没有广告时只有一张占位图，不可点击
		if (position < adList.size()) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BannerDetailActivity.class);
					// position is captured when the page is built, but adList is read only at tap
					// time, so the list must still hold that index then.
					intent.putExtra(Constants.INTENT_KEY, adList.get(position).getUrl());
					context.startActivity(intent);
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
