/*
 * Lets the user pick a check-in or departure date from a month grid and returns it to the calling
 * Activity. The static openers pass the preselected date, the earliest pickable date and a title
 * in the Intent, as yyyy-MM-dd text, and start this screen for a result. onCreate reads them back
 * and draws the month that holds the preselected date. Tapping a pickable day finishes with that
 * date. The caller then copies it into its own Calendar with GetSelectedDateOnActivityResult.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.xs.R;
import com.solravik.xs.util.DateUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Calendar;

/**
 * 日历选择入住、离店日期；选中的日期写回调用方给的Calendar。
 */
public class CalendarActivity extends BaseActivity {

	private static final String TAG = "CalendarActivity->";
	private static final String SELECTED_DATE = "selectedDate";
	private static final String MIN_DATE = "minDate";
	/**
	 * Ordered from Sunday, matching the grid rows, which begin on Sunday.
	 */
	private static final int[] WEEK = {R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday,
			R.string.Thursday, R.string.Friday, R.string.Saturday};

	private Calendar month;
	private String selected;
	private String minDate;
	private TextView tvMonth;
	private LinearLayout lineDays;

	/**
	 * 选择入住日期（不早于今天），结果回到onActivityResult的111
	 */
	public static void Open(Activity activity, boolean isHotel, Calendar current, int type) {
		// The earliest pickable day is today; current only decides which day is highlighted and
		// which month opens.
		open(activity, current, Calendar.getInstance(), R.string.check_in_date, 111);
	}

	/**
	 * 选择离店日期（晚于minDate当天），结果回到onActivityResult的222
	 */
	public static void OpenFromEndDate(Activity activity, boolean isHotel, Calendar current, int type, long minDate) {
		Calendar min = Calendar.getInstance();
		min.setTimeInMillis(minDate);
		// The minimum is the day after minDate, so departure is at least one night after check-in:
		// a check-in on the 10th makes the 11th the first pickable day.
		min.add(Calendar.DAY_OF_MONTH, 1);
		open(activity, current, min, R.string.departure_date, 222);
	}

	private static void open(Activity activity, Calendar current, Calendar min, int title, int requestCode) {
		Intent intent = new Intent(activity, CalendarActivity.class);
		intent.putExtra(SELECTED_DATE, DateUtil.getStandardDate(current));
		intent.putExtra(MIN_DATE, DateUtil.getStandardDate(min));
		intent.putExtra("title", activity.getString(title));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 把选中的日期写进date（保留其时刻），返回其毫秒数；未选择时返回-1
	 */
	public static long GetSelectedDateOnActivityResult(int requestCode, int resultCode, Bundle extras, Calendar date) {
		// A cancelled pick, such as leaving with Back, or a missing extra returns -1 and leaves
		// date unchanged.
		if (resultCode != RESULT_OK || extras == null || !extras.containsKey(SELECTED_DATE)) {
			return -1;
		}
		Calendar picked = DateUtil.getCalendar(extras.getString(SELECTED_DATE));
		// Only year, month and day are copied, so date keeps its time of day.
		date.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		return date.getTimeInMillis();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarlayout);
		ScreenManager.getScreenManager().pushActivity(this);
		Bundle extras = getIntent().getExtras();
		selected = extras.getString(SELECTED_DATE);
		minDate = extras.getString(MIN_DATE);
		Utility.log(TAG, selected + "," + minDate);
		((TextView) findViewById(R.id.calendar_title)).setText(extras.getString("title"));
		tvMonth = (TextView) findViewById(R.id.month_title);
		lineDays = (LinearLayout) findViewById(R.id.calendar_layout);
		month = DateUtil.getCalendar(selected);
		// month stays pinned to the first of the shown month, so the arrows step whole months and
		// never overflow from a 31st into a shorter month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		findViewById(R.id.pre_month).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		findViewById(R.id.next_month).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		showMonth();
	}

	/**
	 * 显示当前月：一行星期，下面每周一行；早于最早可选日期的日子不可点
	 */
	private void showMonth() {
		tvMonth.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		lineDays.removeAllViews();
		LinearLayout row = newRow();
		for (int i = 0; i < WEEK.length; i++) {
			newCell(row, getString(WEEK[i]));
		}
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday on or before the first: Sunday is 1, so a month starting on
		// Wednesday (4) moves back 3 days.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		Calendar end = (Calendar) month.clone();
		end.add(Calendar.MONTH, 1);
		// Continues past the month's end until a Sunday, so the last week is padded to Saturday
		// with blank cells.
		while (day.before(end) || day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				row = newRow();
			}
			// Days of the neighbouring months become blank cells that keep the seven columns
			// aligned.
			if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
				newCell(row, "");
			} else {
				String date = DateUtil.getStandardDate(day);
				TextView cell = newCell(row, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				cell.setTag(date);
				if (date.equals(selected)) {
					cell.setBackgroundResource(R.color.yellow_xs);
				}
				// Plain string comparison orders these dates because both sides are zero-padded
				// yyyy-MM-dd text; earlier days get no click listener.
				if (date.compareTo(minDate) < 0) {
					// A chosen day kept from before the first day that can be picked stays black on its gold.
					cell.setTextColor(getResources().getColor(date.equals(selected) ? R.color.black : R.color.gray));
				} else {
					cell.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra(SELECTED_DATE, v.getTag().toString());
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(this);
		lineDays.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return row;
	}

	private TextView newCell(LinearLayout row, String text) {
		TextView cell = new TextView(this);
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		// Black: days that can be picked stand apart from the grey past ones, and read on the selected day's gold.
		cell.setTextColor(getResources().getColor(R.color.black));
		cell.setPadding(0, 16, 0, 16);
		// Width 0 with weight 1 gives all seven cells in a row equal width.
		row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}
}
