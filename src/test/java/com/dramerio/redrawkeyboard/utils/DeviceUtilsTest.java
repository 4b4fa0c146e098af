package com.dramerio.redrawkeyboard.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Test
    public void memoryValuesTakeTheLargestWholeUnit() {
        assertEquals("1.5 KB", DeviceUtils.formatMemoryValue(1536).toText(" "));
        assertEquals("3GB", DeviceUtils.formatMemoryValue(3221225472d).toText(""));
        assertEquals("512 B", DeviceUtils.formatMemoryValue(512).toText(" "));
    }
}
