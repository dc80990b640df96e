/*
 * A popup menu whose content is the list_item_longclicked_img layout, sized by the caller. It is
 * focusable and dismisses on outside touches. getView lets the caller find buttons inside it and
 * attach handlers.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.solravik.xs.R;

/**
 * 网页长按弹出的菜单（查看图片、保存图片）
 */
public class ItemLongClickedPopWindow extends PopupWindow {

	private View itemLongClickedPopWindowView;

	/** type 为长按的内容类型（5：图片） */
	public ItemLongClickedPopWindow(Context context, int type, int width, int height) {
		super(context);
		itemLongClickedPopWindowView = LayoutInflater.from(context).inflate(R.layout.list_item_longclicked_img, null);
		setContentView(itemLongClickedPopWindowView);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// Some older Android versions need a background drawable, even a transparent one, before
		// an outside touch will dismiss a PopupWindow.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public View getView(int id) {
		return itemLongClickedPopWindowView.findViewById(id);
	}
}
