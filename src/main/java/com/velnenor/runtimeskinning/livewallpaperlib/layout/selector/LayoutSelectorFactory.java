/*
 * Streams a skin XML resource tag by tag: a Layouts tag creates the selector with its default
 * layout, and each later Filter tag adds a rule to it. Filter tags seen before any Layouts tag are
 * dropped, and a second Layouts tag starts a new selector, losing the earlier rules. A parse
 * failure is logged and the method returns what was built so far, possibly null.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIndices;
import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a skin's Layouts resource: its default layout and the Filters that choose another one.
 */
public final class LayoutSelectorFactory {
    /** The preference keys of the filterOn values, in the order of their values. */
    private static final String[] FILTER_KEYS = {"appGroup", "appId", "appLafVersion", "state", "themeFlavor"};

    private LayoutSelectorFactory() {
    }

    public static LayoutSelector create(Context context, int skinResId) {
        LayoutSelector selector = null;
        // try-with-resources closes the parser on every path, including a parse failure.
        try (XmlResourceParser parser = context.getResources().getXml(skinResId)) {
            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("Layouts")) {
                    TypedArray a = context.obtainStyledAttributes(parser, StyleableIndices.Layouts);
                    selector = new LayoutSelector(a.getResourceId(StyleableIndices.Layouts_defaultLayout, 0));
                    // Recycling right after reading returns the attribute array, so it must not be
                    // read afterwards.
                    a.recycle();
                } else if (parser.getName().equals("Filter") && selector != null) {
                    TypedArray a = context.obtainStyledAttributes(parser, StyleableIndices.Filter);
                    // filterOn indexes FILTER_KEYS, so 3 gives "state"; a missing filterOn reads
                    // as 0, "appGroup".
                    selector.addFilter(FILTER_KEYS[a.getInt(StyleableIndices.Filter_filterOn, 0)],
                            a.getString(StyleableIndices.Filter_filterValue),
                            a.getResourceId(StyleableIndices.Filter_returnValue, 0));
                    a.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            SystemLibraryCheck.logError("Failed to parse skin layouts.", e);
        }
        return selector;
    }
}
