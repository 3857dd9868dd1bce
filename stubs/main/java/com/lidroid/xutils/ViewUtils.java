// Stand-in for xUtils' com.lidroid.xutils.ViewUtils: inject binds annotated fields, and this code has none, so it
// changes nothing.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
	public static void inject(Activity activity) {
	}

	public static void inject(View view) {
	}
}
