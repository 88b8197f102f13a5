/*
 * Describes how one animation channel is driven. setProperty fills fields from styleable attribute
 * indices, setFilter stores a filter wrapped for tiling, and prepare scales position filters and
 * reports whether the modifier can be used. setFilter reads tile and tileType at the moment it is
 * called, so both must be set first for tiling to apply. copy gives separate fields and a new
 * handler list that holds the same handlers.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIndices;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.Filter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.TileFilters;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.TileType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.animation.channel.ChannelType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Modifier of a channel, configured from styleable attributes.
 */
public class Modifier {

    private final List<EventHandler> handlers = new ArrayList<>();
    public ChannelType channel = null;
    public InputType argumentType = InputType.WALLPAPER_OFFSET;
    public ValueType valueType = ValueType.ABSOLUTE;
    public ModifierMode mode = ModifierMode.SET;
    /**
     * -1 means unset; prepare rejects ANIMATION and CLOCK_REPEAT arguments unless this is above 0.
     */
    public int duration = -1;
    public int repeat = 0;
    /**
     * 1 means no tiling; setFilter wraps only when this is above 1.
     */
    public int tile = 1;
    public TileType tileType;
    private Filter filter;

    public Modifier() {
        tileType = TileType.REPEAT;
    }

    /**
     * The handlers list is new, but the handlers, channel and filter are shared with the source.
     */
    public Modifier copy() {
        Modifier copy = new Modifier();
        copy.channel = channel;
        copy.argumentType = argumentType;
        copy.valueType = valueType;
        copy.mode = mode;
        copy.duration = duration;
        copy.repeat = repeat;
        copy.tile = tile;
        copy.tileType = tileType;
        copy.handlers.addAll(handlers);
        copy.filter = filter;
        return copy;
    }

    public void setProperty(int property, int value) {
        if (property == StyleableIndices.Modifier_property) {
            // Each value is an ordinal into the matching enum's values(), so a value outside that
            // range throws ArrayIndexOutOfBoundsException. An unrecognised property is ignored.
            this.channel = ChannelType.values()[value];
        } else if (property == StyleableIndices.Modifier_argumentType) {
            this.argumentType = InputType.values()[value];
        } else if (property == StyleableIndices.Modifier_valueType) {
            this.valueType = ValueType.values()[value];
        } else if (property == StyleableIndices.Modifier_mode) {
            this.mode = ModifierMode.values()[value];
        } else if (property == StyleableIndices.Modifier_duration) {
            this.duration = value;
        } else if (property == StyleableIndices.Modifier_repeat) {
            this.repeat = value;
        } else if (property == StyleableIndices.Modifier_tile) {
            this.tile = value;
        } else if (property == StyleableIndices.Modifier_tileType) {
            this.tileType = TileType.values()[value];
        }
    }

    public boolean isSource() {
        return channel == ChannelType.SRC;
    }

    public void setFilter(Filter filter) {
        // Example: tile 3 with MIRROR stores TileFilters.mirror(filter, 3), and tile 3 with REPEAT
        // or any other type stores repeat. Tile 1, 0 or below stores the filter unwrapped, and
        // changing tile afterwards does not rewrap it.
        if (tile > 1) {
            switch (tileType) {
                case MIRROR:
                    this.filter = TileFilters.mirror(filter, tile);
                    return;
                default:
                    this.filter = TileFilters.repeat(filter, tile);
                    return;
            }
        }
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public void addHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public List<EventHandler> getHandlers() {
        return handlers;
    }

    /**
     * Scales the filter of X and Y channels and checks if the modifier is usable.
     */
    public boolean prepare(float relativeScale, float absoluteScale) {
        // Example: channel X with valueType RELATIVE and relativeScale 2 replaces the filter with
        // filter.scaled(2); a scale of exactly 1 leaves it as is.
        boolean valid = channel != null && filter != null;

        final boolean position = channel == ChannelType.X || channel == ChannelType.Y;
        if (valid && position) {
            // RELATIVE values follow the relative scale and all others the absolute scale. The
            // stored filter is replaced, so each call scales it again.
            final float scale = valueType == ValueType.RELATIVE ? relativeScale : absoluteScale;
            if (scale != 1) {
                filter = filter.scaled(scale);
            }
        }

        // The scaling above happens even when this later check fails. Only ANIMATION and
        // CLOCK_REPEAT arguments need a positive duration; all other input types pass.
        if (valid) {
            switch (argumentType) {
                case CLOCK_REPEAT:
                case ANIMATION:
                    valid = duration > 0;
                    break;

            }
        }
        return valid;
    }
}
