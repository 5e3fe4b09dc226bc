/*
 * Holds one shared toast in a static field; the constructor ignores its context and sets nothing.
 */
package liveness.core.sdk.impl.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps the agreement page's toast, built once and shown again on each unticked begin.
 */
public class ToastHolder {
	public static Toast toast;

	public ToastHolder(Context context) {
	}
}
