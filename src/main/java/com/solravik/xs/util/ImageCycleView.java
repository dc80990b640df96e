/*
 * A banner that inflates ad_cycle_view, puts one image per URL into a ViewFlipper, loads each
 * through LoadImageSd, and starts flipping automatically. Tapping an image reports its index in
 * the list to the caller's listener.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.solravik.xs.R;

import java.util.ArrayList;

/**
 * 广告图片自动轮播控件
 */
public class ImageCycleView extends FrameLayout {

	private ViewFlipper mAdvPager;
	private LoadImageSd loadImageSd = new LoadImageSd();

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewFlipper) findViewById(R.id.adv_pager);
	}

	/**
	 * 装填图片数据并开始轮播
	 * @param imageUrlList 图片地址
	 * @param imageCycleViewListener 点击监听
	 */
	public void setImageResources(ArrayList<String> imageUrlList, final ImageCycleViewListener imageCycleViewListener) {
		// Clears the old pages first, so calling this again replaces the images instead of adding
		// to them.
		mAdvPager.removeAllViews();
		for (int i = 0; i < imageUrlList.size(); i++) {
			// A per-iteration copy that the click listener captures. The third image reports 2.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImageSd.showSdImg(imageView, imageUrlList.get(i));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageCycleViewListener.onImageClick(position, v);
				}
			});
			mAdvPager.addView(imageView);
		}
		// Flipping starts even with one image or none; the ViewFlipper just has nothing to move
		// to.
		mAdvPager.startFlipping();
	}

	/**
	 * 轮播图片点击监听
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}
