package liveness.core.sdk.impl.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps the agreement page's toast, built once and shown again on each unticked begin, and the
 * application context it is built from.
 */
public class ToastHolder {
	public static Toast toast;
	public static Context context;

	public ToastHolder(Context context) {
		ToastHolder.context = context;
	}
}
