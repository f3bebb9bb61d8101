/*
 * Deprecated static wrapper that returns DeviceUtil.describe's result for the given context.
 */
package device;

import android.content.Context;

@Deprecated
public class DeviceInfo
{
    @Deprecated
	public static String getInfo(final Context context)
	{
		return DeviceUtil.describe(context);
	}
}
