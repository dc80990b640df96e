/* STAND-IN for the Baidu map SDK's InfoWindow: a view shown over a point of the map. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		// Drops position and yOffset, which Baidu uses to place the window.
		this.view = view;
	}
}
