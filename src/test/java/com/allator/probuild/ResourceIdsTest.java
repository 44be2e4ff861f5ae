package com.allator.probuild;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void fixedIdsKeepTheirValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("shake", context.getResources().getResourceEntryName(2130772024));
    }
}
