/*
 * Expects isNedUpToServer to be true only when the Wi-Fi password differs, with a null name and an
 * empty one counting as equal, and expects isInvalidData to be true for a device whose uuid was
 * never set.
 */
package com.bririrex.app.sdk.bz.vod.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {
    private static CloudDevice dev(String name, String pwd) {
        CloudDevice d = new CloudDevice();
        d.uuid = "u1";
        d.deviceName = name;
        d.ssid = "geometry_1234";
        d.wifiPwd = pwd;
        // Each call stores a different nanoTime, so the first assert expecting false shows that
        // lastUseDate is not part of the comparison.
        d.lastUseDate = System.nanoTime();
        return d;
    }

    @Test
    public void uploadOnlyWhenLocalInfoDiffers() {
        CloudDevice remote = dev("Car", "12345678");
        assertFalse(remote.isNedUpToServer(dev("Car", "12345678")));
        assertTrue(remote.isNedUpToServer(dev("Car", "87654321")));
        CloudDevice noName = dev(null, "12345678");
        assertFalse(noName.isNedUpToServer(dev("", "12345678")));
    }

    @Test
    public void deviceWithoutUuidIsNotSent() {
        assertTrue(new CloudDevice().isInvalidData());
        assertFalse(dev("Car", "1").isInvalidData());
    }
}
