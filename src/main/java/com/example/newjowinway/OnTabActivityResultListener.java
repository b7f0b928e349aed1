/*
 * Declares a callback with the same request code, result code and data Intent as
 * Activity.onActivityResult.
 */
package com.example.newjowinway;

import android.content.Intent;

public interface OnTabActivityResultListener {

	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
