package android.liqucn.util.codec;

import android.content.Context;

/**
 * dp to px. Constructing one stores the screen density that the static dip2px uses; until then
 * the system density is used.
 */
public class DensityUtil {

	private static float sDensity = android.content.res.Resources.getSystem().getDisplayMetrics().density;

	public DensityUtil(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dp) {
		// Adding 0.5 rounds to nearest: 10dp at density 1.5 gives 15, and 1dp at 1.5 gives 2.
		return (int) (dp * sDensity + 0.5f);
	}
}
