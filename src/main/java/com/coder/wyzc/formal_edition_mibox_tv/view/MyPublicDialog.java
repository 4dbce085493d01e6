/*
 * Builds, but does not show, a loading dialog whose text view holds the given message, using the
 * loading_dialog layout and style.
 */
package com.coder.wyzc.formal_edition_mibox_tv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.coder.wyzc_formal_edition_mibox_tv.R;

/**
 * 公共的加载对话框
 */
public class MyPublicDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, so the dialog's setContentView supplies the layout parameters.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.waiting_text)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(view);
		return dialog;
	}
}
