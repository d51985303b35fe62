/*
 * setText replaces the primary clip with a plain-text clip whose label and content are both the
 * text; nothing happens when the service is unavailable.
 */
package com.dalvevia.config;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardInterface {

	public static void setText(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
		}
	}
}
