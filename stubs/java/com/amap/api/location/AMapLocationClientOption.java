// Stand-in for the AMap location SDK (not served by any registry): location options; the stand-in fix ignores them.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	public enum AMapLocationProtocol { HTTP, HTTPS }

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setGpsFirst(boolean b) {
	}

	public void setHttpTimeOut(long ms) {
	}

	public void setInterval(long ms) {
	}

	public void setNeedAddress(boolean b) {
	}

	public void setOnceLocation(boolean b) {
	}

	public void setOnceLocationLatest(boolean b) {
	}

	public void setSensorEnable(boolean b) {
	}

	public void setWifiScan(boolean b) {
	}
}
