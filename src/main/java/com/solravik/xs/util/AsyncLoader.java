/*
 * Loads network images through two caches: a process-wide map keyed by URL, and files in the app
 * cache's "images" folder named by the URL's md5. loadBitmap returns a bitmap straight away when
 * the map has it. Otherwise it returns null and runs a task in the background. That task reads the
 * file, or downloads the image and saves it, then decodes it, adds it to the map and calls the
 * callback on the main thread.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.solravik.xs.net.HttpManager;

/**
 * 异步加载网络图片：内存缓存 + SD（缓存目录）缓存
 */
public class AsyncLoader {

	private static final String TAG = "AsyncLoader";
	/**
	 * Static, so every AsyncLoader and LoadImageSd shares it. Access is synchronized because
	 * background tasks write to it.
	 */
	private static final Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/** 缓存中有则直接返回，否则在后台加载完后回调 */
	public Bitmap loadBitmap(final Context context, final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					File dir = new File(context.getCacheDir(), "images");
					dir.mkdirs();
					// Hashing gives each URL a fixed, valid file name, so the same URL finds its
					// file again after a restart.
					File file = new File(dir, BaseFunction.md5(imageUrl));
					byte[] data;
					if (file.exists()) {
						data = Files.readAllBytes(file.toPath());
					} else {
						data = download(imageUrl);
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Only bitmaps that decode are cached, so bad data is fetched or read again
					// next time.
					if (bitmap != null) {
						synchronized (imageCache) {
							imageCache.put(imageUrl, bitmap);
						}
					}
					return bitmap;
				} catch (Exception e) {
					Utility.log(TAG, imageUrl + ":" + e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download or decode never calls back, so the view keeps what it showed
				// before.
				if (bitmap != null) {
					callback.imageLoaded(bitmap, imageUrl);
				}
			}
		}.execute();
		// Null tells the caller that the image will arrive later through the callback.
		return null;
	}

	private static byte[] download(String imageUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		// Both timeouts are 10 seconds, so one slow image cannot block its background task
		// forever.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return HttpManager.read(conn);
	}
}
