/*
 * Progress dialog preset with the text 正在加载..., which touches outside the window cannot dismiss,
 * though back can still cancel it.
 */
package com.example.widgets;

import android.app.ProgressDialog;
import android.content.Context;

public class MyCustomProgressDialog extends ProgressDialog {

	public MyCustomProgressDialog(Context context) {
		super(context);
	}

	public static MyCustomProgressDialog createDialog(Context context) {
		MyCustomProgressDialog dialog = new MyCustomProgressDialog(context);
		dialog.setMessage("正在加载...");
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
