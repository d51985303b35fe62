/*
 * Shows a Toast whose content is the inflated toast layout holding the given text. Each call
 * inflates a fresh view and creates a new Toast. show places it at the exact screen centre, while
 * showDefaut keeps the Toast's default position.
 */
package com.dalvevia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.R;

public class ToastDialog {
	
	public static void show(Context context, String txt, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
				 null);
		TextView title = (TextView) view.findViewById(R.id.text);
		title.setText(txt);
		Toast toast = new Toast(context);
		// Gravity CENTER with x and y offsets of 0 puts the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		// duration goes straight to Toast.setDuration.
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
	
	public static void showDefaut(Context context, String txt, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
				 null);
		TextView title = (TextView) view.findViewById(R.id.text);
		title.setText(txt);
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
