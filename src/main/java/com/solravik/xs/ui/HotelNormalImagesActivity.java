/*
 * Shows the images of one hotel as a full-screen gallery you swipe through, starting at a chosen
 * image. init reads the extras, parses the image list into jsonImageData, and hooks the gallery's
 * selection listener to the title and counter views. It then attaches an adapter that reads the
 * same array, so the counter and the pages always agree on the item count. Each page loads its
 * picture in the background through one shared LoadImageSd.
 */
package com.solravik.xs.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravik.xs.R;
import com.solravik.xs.util.ImageGallery;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片大图浏览：extras imgdata（图片JSON数组）、Hotelname、position
 */
public class HotelNormalImagesActivity extends BaseActivity {
	private String TAG = "HotelNormalImagesActivity->";
	/**
	 * Starts as an empty array, so if the "imgdata" extra fails to parse, the adapter reports zero
	 * items instead of failing.
	 */
	private JSONArray jsonImageData = new JSONArray();
	private String hotelName = "";
	private TextView tvTitle;
	private TextView tvPosition;
	LoadImageSd loadImageSd = new LoadImageSd();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_normal_images);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		init();
	}

	private void init() {
		Bundle extras = getIntent().getExtras();
		hotelName = extras.getString("Hotelname");
		try {
			jsonImageData = new JSONArray(extras.getString("imgdata"));
		} catch (JSONException e) {
			Utility.log(TAG, e.toString());
		}
		tvTitle = (TextView) findViewById(R.id.image_title);
		tvPosition = (TextView) findViewById(R.id.image_position);
		ImageGallery gallery = (ImageGallery) findViewById(R.id.hotel_normal_images);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// The title is the hotel name plus the selected image's HotelImgTitle, looked up
				// by the same position the adapter uses.
				tvTitle.setText(hotelName + " " + jsonImageData.optJSONObject(position).optString("HotelImgTitle"));
				// Positions are zero-based, so the second of 5 images (position 1) shows "2/5".
				tvPosition.setText((position + 1) + "/" + jsonImageData.length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The adapter must be in place before setSelection, because the gallery can only select an
		// index that the adapter provides.
		gallery.setAdapter(new ImagesAdapter());
		gallery.setSelection(extras.getInt("position"));
	}

	class ImagesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jsonImageData.length();
		}

		@Override
		public Object getItem(int position) {
			// Pages read jsonImageData directly by position, so no item object is handed out.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HotelNormalImagesActivity.this).inflate(R.layout.normal_image_item, null);
			}
			String imgUrl = jsonImageData.optJSONObject(position).optString("HotelImgUrl");
			// An image entry without a HotelImgUrl gets no load request.
			if (!imgUrl.equals("")) {
				loadImageSd.showSdImg((ImageView) convertView.findViewById(R.id.normal_image), imgUrl);
			}
			return convertView;
		}
	}
}
