/*
 * Holds a default layout and an ordered list of Filter rules. selectLayout reads every value in
 * the default SharedPreferences and returns the layout of the first rule whose key holds its
 * value. It falls back to the default when no rule matches or there are no rules.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout.selector;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks the layout of a skin for the current state: the first Filter whose preference holds its
 * value gives its layout, else the default layout.
 */
public class LayoutSelector {
    private final int defaultLayout;
    private final List<Rule> rules = new ArrayList<>();

    LayoutSelector(int defaultLayout) {
        this.defaultLayout = defaultLayout;
    }

    void addFilter(String key, String value, int layout) {
        rules.add(new Rule(key, value, layout));
    }

    /** @return the layout resource for the values in the default SharedPreferences */
    public int selectLayout(Context context) {
        Map<String, ?> values = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        for (Rule rule : rules) {
            Object current = values.get(rule.key);
            // Values of any type match by their string form, so a stored true matches "true" and 3
            // matches "3"; a missing key or a null rule value never matches.
            if (current != null && String.valueOf(current).equals(rule.value)) {
                return rule.layout;
            }
        }
        return defaultLayout;
    }

    private static final class Rule {
        final String key;
        final String value;
        final int layout;

        Rule(String key, String value, int layout) {
            this.key = key;
            this.value = value;
            this.layout = layout;
        }
    }
}
