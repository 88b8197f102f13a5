/*
 * Checks that the selector built from parse_skin picks a layout from values in the default shared
 * preferences, reading them again on every selectLayout call.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout.selector;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.runtimeskinning.livewallpaperlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutSelectorTest {

    @Test
    public void selectsLayoutByPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutSelector selector = LayoutSelectorFactory.create(context, R.xml.parse_skin);
        // With neither state nor themeFlavor set, parse_layout is chosen.
        assertEquals(R.xml.parse_layout, selector.selectLayout(context));

        // commit writes synchronously, so the next selectLayout already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("state", "night").commit();
        assertEquals(R.xml.parse_path, selector.selectLayout(context));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("state", "day").putInt("themeFlavor", 2).commit();
        assertEquals(R.xml.parse_thumb, selector.selectLayout(context));

        // themeFlavor 3 with state day leads back to parse_layout.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("themeFlavor", 3).commit();
        assertEquals(R.xml.parse_layout, selector.selectLayout(context));
    }
}
