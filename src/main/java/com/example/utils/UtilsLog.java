/*
 * Holds one static Activity reference that any code in the app can set or read.
 */
package com.example.utils;

import android.app.Activity;

public class UtilsLog {

	public static Activity spact;
}
