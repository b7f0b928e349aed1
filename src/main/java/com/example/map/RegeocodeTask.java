/*
 * Keeps the listener given to setOnLocationGetListener; the Context passed to the constructor is
 * not stored.
 */
package com.example.map;

import android.content.Context;

public class RegeocodeTask {

	private OnLocationGetListener listener;

	public RegeocodeTask(Context context) {
	}

	public void setOnLocationGetListener(OnLocationGetListener listener) {
		this.listener = listener;
	}
}
