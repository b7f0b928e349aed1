/*
 * Keeps one shared FinalHttp client, created on the first instance() call and reused afterward. It
 * also builds request parameters that combine fixed account, method, version and key fields with
 * caller entries.
 */
package com.example.utils;

import android.content.Context;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class DensityUtil {

	private static FinalHttp myFinalHttp;

	public static FinalHttp instance() {
		if (myFinalHttp == null) {
			myFinalHttp = new FinalHttp();
		}
		return myFinalHttp;
	}
	
	public static AjaxParams getParams(Context context, Map<String, String> map){
		// 获取版本
		String v = StringUtil.getCurentVersion(context);
		String meraccount = "123";
		String method = "GET";
		String refid = "123";
		String secretkey = "123";
		AjaxParams params = new AjaxParams();
		params.put("meraccount", meraccount);
		params.put("method", method);
		params.put("v", v);
		params.put("refid", refid);
		params.put("secretkey", secretkey);
		// Caller entries are put after the fixed fields. A null map throws NullPointerException at
		// isEmpty.
		if(!map.isEmpty()){
			for (String key:map.keySet()) {
				params.put(key, map.get(key));
			}
		}
		
		return params;
	}
	
}
