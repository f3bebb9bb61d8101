package device;

import android.content.Context;
import android.os.Build;

public class DeviceUtil
{
	/**
	 * One line such as "Google Pixel 4 (API 29)". The context is not needed for it.
	 */
	public static String describe(final Context context)
	{
		return Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")";
	}
}
