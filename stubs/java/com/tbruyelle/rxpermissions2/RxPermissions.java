// Stand-in for the RxPermissions library (not served by any registry): reports the activity's current grant state.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public Observable<Permission> requestEach(String... permissions) {
		return Observable.fromArray(permissions).map(p -> {
			boolean granted = activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
			return new Permission(p, granted, !granted && activity.shouldShowRequestPermissionRationale(p));
		});
	}
}
