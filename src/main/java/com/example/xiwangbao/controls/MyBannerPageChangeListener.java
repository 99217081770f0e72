/*
 * Updates a row of indicator dots each time the banner ViewPager selects a page. The dot whose
 * view id equals the selected position gets the bright drawable, and every other child gets the
 * normal drawable.
 */
package com.example.xiwangbao.controls;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.xiwangbao.ui.activity.R;

/**
 *@Description：首页banner页事件监听
 **/
public class  MyBannerPageChangeListener implements ViewPager.OnPageChangeListener {
	int currentItem;
	LinearLayout linear;

	public MyBannerPageChangeListener(int currentItem, LinearLayout linear) {
		this.currentItem = currentItem;
		this.linear = linear;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentItem = position;
		bannerPositionColor(currentItem);
	}

	/**
	 * Every child of linear is cast to ImageView, so the container must hold only ImageViews.
	 * Their ids must equal page positions, otherwise no dot matches and all of them stay normal.
	 */
	public void bannerPositionColor(int index) {
        int count = linear.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) linear.getChildAt(i);
            if (index == linear.getChildAt(i).getId()) {
                    imageView.setBackgroundResource(R.drawable.pager_bright);//选中状态的点
                 } else {
                    imageView.setBackgroundResource(R.drawable.pager);//正常状态的点
                 }
         }
        linear.invalidate();
	}
}
