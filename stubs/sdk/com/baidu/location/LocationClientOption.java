/* STAND-IN for the Baidu location SDK's LocationClientOption: the location client uses none of it. */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Only this mode; Baidu's enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
	}
}
