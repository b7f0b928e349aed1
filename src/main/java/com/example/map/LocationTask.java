/*
 * Wraps the AMap location client as a single shared instance that takes one high-accuracy fix and
 * turns it into a PositionEntity for the one registered OnLocationGetListener. The private
 * constructor configures the client, registers this object as its callback and creates a
 * RegeocodeTask that reports back here. Callers must call setOnLocationGetListener before
 * startSingleLocate, because onLocationChanged calls the listener directly. If the fix fails with
 * an error code other than 12, a city-only default entity is still delivered so the caller can
 * continue.
 */
package com.example.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.model.PositionEntity;
import com.example.utils.ToastUtil;

public class LocationTask  implements AMapLocationListener,OnLocationGetListener{

	/**
	 * Created on the first getInstance call; it keeps the context passed then.
	 */
	private static LocationTask mLocationTask;
	private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
	private OnLocationGetListener mOnLocationGetListener;
	//逆向解析
	private RegeocodeTask   mRegeocodeTask;
	
	private Context mContext;
	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static LocationTask getInstance(Context c){
		if (mLocationTask==null) {
			mLocationTask=new LocationTask(c);
		}
		return mLocationTask;
	}

	private LocationTask(Context c) {
		mContext=c;
        //高德定位配置
		mLocationClient = new AMapLocationClient(c);
		mLocationOption=new AMapLocationClientOption();
		// Configured for a single fix, with a 30000 ms HTTP timeout and without preferring GPS
		// first; setNeedAddress fills the city and address used below.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setGpsFirst(false);
		mLocationOption.setHttpTimeOut(30000);
		mLocationOption.setInterval(2000);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(false);
		// This setter is static, so the protocol applies to all AMap location clients, not just
		// this one.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		mLocationOption.setSensorEnable(false);
		mLocationOption.setWifiScan(true);
		mLocationOption.setOnceLocation(true);
		//设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//设置定位监听
		mLocationClient.setLocationListener(this);
		
		//创建逆向解析辅助类
		mRegeocodeTask=new RegeocodeTask(c);
		mRegeocodeTask.setOnLocationGetListener(this);
	
		
	}
	
	
	/**
	 * 注册定位监听回调
	 * @param onGetLocationListener
	 */
	public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener){
		// Only one listener is kept; a new registration replaces the previous one.
		mOnLocationGetListener=onGetLocationListener;
	}
	
	/**
	 * 开启定位
	 */
	public void startSingleLocate(){
		// Because once-location is set, each call produces a single result in onLocationChanged.
		mLocationClient.startLocation();
	}

	public void stopLocate() {
		 mLocationClient.stopLocation();//停止定位   
	}
	/**
     * 高德定位
     */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		loc.getLocationDetail();
		// Error code 0 is success; latitude, longitude, city and address are copied into a new
		// entity and passed on.
		if (null != loc&&loc.getErrorCode()==0) {
			PositionEntity mPositionEntity=new PositionEntity();
			mPositionEntity.latitude=loc.getLatitude();
			mPositionEntity.longitude=loc.getLongitude();
			mPositionEntity.city=loc.getCity();
			mPositionEntity.address=loc.getAddress();
			mOnLocationGetListener.onLocationGet(mPositionEntity);
		}else if(loc.getErrorCode()==12){
			ToastUtil.show(mContext, "请在手机的设置中开启app的定位权限。");
		}else {
			ToastUtil.show(mContext, "Location Error Code:" + loc.getErrorCode());
			Log.i("www", "Location Error:Error Code:" + loc.getErrorCode()+ ";Error Info:"+ loc.getErrorInfo());
			// Every other error still calls the listener, with only the city set to a default
			// (Qingdao); latitude and longitude keep their default values.
			PositionEntity mPositionEntity=new PositionEntity();
		
			mPositionEntity.city="青岛";
			mOnLocationGetListener.onLocationGet(mPositionEntity);
			
		}
		
	}

	@Override
	public void onRegeocodeGet(PositionEntity positionData) {
		
	}

	@Override
	public void onLocationGet(PositionEntity positionData) {
		
	}
	
}
