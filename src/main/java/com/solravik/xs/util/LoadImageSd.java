/*
 * Connects AsyncLoader to an ImageView. A null or empty URL is ignored. A bitmap already in memory
 * is set at once; otherwise the callback sets it once loading finishes.
 */
package com.solravik.xs.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把网络图片显示到 ImageView（经 SD 缓存）
 */
public class LoadImageSd {

	private AsyncLoader asyncLoader = new AsyncLoader();

	public void showSdImg(final ImageView imageView, String url) {
		if (url == null || url.equals("")) {
			return;
		}
		// Each instance has its own AsyncLoader, but the image map is static, so all instances
		// share one memory cache.
		Bitmap bitmap = asyncLoader.loadBitmap(imageView.getContext(), url, new AsyncLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				imageView.setImageBitmap(bitmap);
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
