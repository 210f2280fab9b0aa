/*
 * Converts dp to pixels, rounded: 10 dp at density 1.5 gives 15.
 */
package ru.pelvaFen.utils;

import android.content.Context;

public class DimensHelper {
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
