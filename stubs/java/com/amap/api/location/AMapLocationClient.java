// Stand-in for the AMap location SDK (not served by any registry): answers once with the fix from the
// system properties amap.latitude, amap.longitude, amap.city, amap.district, amap.address, or error 12
// when the app holds no location permission.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		main.post(this::answer);
	}

	public void stopLocation() {
		main.removeCallbacksAndMessages(null);
	}

	private void answer() {
		AMapLocation loc = new AMapLocation("lbs");
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			loc.errorCode = 12;
			loc.errorInfo = "缺少定位权限";
		} else {
			loc.setLatitude(Double.parseDouble(System.getProperty("amap.latitude", "36.0671")));
			loc.setLongitude(Double.parseDouble(System.getProperty("amap.longitude", "120.3826")));
			loc.city = System.getProperty("amap.city", "青岛市");
			loc.district = System.getProperty("amap.district", "市南区");
			loc.address = System.getProperty("amap.address", "山东省青岛市市南区香港中路");
		}
		if (listener != null) listener.onLocationChanged(loc);
	}
}
