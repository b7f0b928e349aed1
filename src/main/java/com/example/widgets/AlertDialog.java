/*
 * Fluent wrapper around the platform AlertDialog builder that takes View click listeners for its
 * buttons. builder() must be called first, because every setter and show() uses the builder it
 * creates. Each button listener receives the Button view that was tapped.
 */
package com.example.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

	private final Context context;
	private android.app.AlertDialog.Builder builder;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		builder = new android.app.AlertDialog.Builder(context);
		return this;
	}

	public AlertDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, forward(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, forward(listener));
		return this;
	}

	/**
	 * Adapts a View listener to a dialog listener by looking up the tapped button from the which
	 * code. The platform dismisses the dialog after this runs.
	 */
	private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
			}
		};
	}

	public void show() {
		builder.create().show();
	}
}
