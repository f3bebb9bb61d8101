/*
 * Checks that DeviceInfo.getInfo joins the manufacturer and model with a space and appends the API
 * level in parentheses. This test does not set the level; it is the SDK level Robolectric runs at.
 */
package device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void infoIsMakerModelAndApiLevelOnOneLine() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 4");
        assertEquals("Google Pixel 4 (API 35)", DeviceInfo.getInfo(RuntimeEnvironment.getApplication()));
    }
}
