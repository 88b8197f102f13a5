/*
 * Turns path points into Filters and wraps filters into tiled runs. create sorts the points,
 * splits them into parallel argument, value and optional step arrays, and hands these to
 * LinearFilter. repeat and mirror wrap any Filter in TiledFilter, which folds the argument into
 * one run before delegating. Both filter kinds are immutable, and scaled rebuilds the chain with
 * scaled values, so scaling a tiled linear filter reaches its points.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.Point;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.ValuePoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the filters of paths: piecewise linear through points, and tiled runs of another filter.
 */
public final class TileFilters {

    private TileFilters() {
    }

    /**
     * Piecewise linear through the points by argument, held flat outside them. A path of
     * IndexedPoints gives frame indices: the interpolated index is rounded down to a multiple of
     * the step of the point before it.
     */
    public static Filter create(List<Point> points) {
        // Sorts a copy, so the caller's list keeps its order. List.sort is stable, so points with
        // equal arguments stay in input order. An empty list fails at get(0), so at least one
        // point is needed.
        List<Point> sorted = new ArrayList<>(points);
        sorted.sort(Comparator.comparingDouble(p -> p.argument));
        int n = sorted.size();
        float[] arguments = new float[n];
        float[] values = new float[n];
        int[] steps = null;
        // The first point after sorting alone decides whether index rounding applies to the whole
        // path.
        if (sorted.get(0) instanceof IndexedPoint) {
            steps = new int[n];
        }
        for (int i = 0; i < n; i++) {
            Point point = sorted.get(i);
            arguments[i] = point.argument;
            // If the first point is indexed, any value point in the same path leaves a step of 0,
            // which getValue treats as 1.
            if (point instanceof IndexedPoint) {
                values[i] = ((IndexedPoint) point).value.value;
                if (steps != null) {
                    steps[i] = ((IndexedPoint) point).value.step;
                }
            } else {
                values[i] = ((ValuePoint) point).value;
            }
        }
        return new LinearFilter(arguments, values, steps);
    }

    /** Runs the argument 0..1 through the filter tile times. */
    public static Filter repeat(Filter filter, int tile) {
        return new TiledFilter(filter, tile, false);
    }

    /** Runs the argument 0..1 through the filter tile times, every second run backwards. */
    public static Filter mirror(Filter filter, int tile) {
        return new TiledFilter(filter, tile, true);
    }

    private static final class LinearFilter implements Filter {
        private final float[] arguments;
        private final float[] values;
        /** Null for value points. */
        private final int[] steps;

        LinearFilter(float[] arguments, float[] values, int[] steps) {
            this.arguments = arguments;
            this.values = values;
            this.steps = steps;
        }

        @Override
        public float getValue(float argument) {
            int last = arguments.length - 1;
            // Held flat outside the range: with points at 0.2 and 0.8, any argument up to 0.2
            // gives the first value and any from 0.8 on gives the last. A single point always
            // returns its value.
            if (argument <= arguments[0]) {
                return values[0];
            }
            if (argument >= arguments[last]) {
                return values[last];
            }
            // A linear scan finds the segment with arguments[i] < argument <= arguments[i+1]. The
            // early returns make it stop before last. Because arguments[i] lies strictly below the
            // argument, span is never zero, even with duplicate arguments.
            int i = 0;
            while (argument > arguments[i + 1]) {
                i++;
            }
            float span = arguments[i + 1] - arguments[i];
            // E.g. points (0, 10) and (1, 30) at argument 0.25 give 10 + 20 * 0.25 / 1 = 15.
            float value = values[i] + (values[i + 1] - values[i]) * (argument - arguments[i]) / span;
            if (steps == null) {
                return value;
            }
            // The step comes from the left point of the segment, and a step below 1 counts as 1.
            // E.g. value 7.6 with step 3 gives floor(2.53) * 3 = 6; with step 1 it gives 7.
            int step = Math.max(1, steps[i]);
            return (float) Math.floor(value / step) * step;
        }

        @Override
        public Filter scaled(float scale) {
            // Only the values are scaled. The arguments and steps arrays are shared with this
            // filter, since nothing writes them after construction. Steps are not scaled, so a
            // scaled indexed filter still rounds to the original step.
            float[] scaledValues = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                scaledValues[i] = values[i] * scale;
            }
            return new LinearFilter(arguments, scaledValues, steps);
        }
    }

    private static final class TiledFilter implements Filter {
        private final Filter filter;
        private final int tile;
        private final boolean mirror;

        TiledFilter(Filter filter, int tile, boolean mirror) {
            this.filter = filter;
            this.tile = tile;
            this.mirror = mirror;
        }

        @Override
        public float getValue(float argument) {
            // E.g. tile 3 and argument 0.4 give position 1.2, run 1, local 0.2; a mirrored filter
            // flips the odd run to 0.8.
            float position = argument * tile;
            int run = (int) Math.floor(position);
            float local = position - run;
            // The end of the last run is its end, not the start of another run.
            if (run >= tile) {
                // E.g. tile 3 and argument 1 give position 3 and run 3, which becomes run 2 at
                // local 1. With mirror and tile 2, argument 1 ends on odd run 1, so local flips to
                // 0. Arguments below 0 clamp to the start of the first run.
                run = tile - 1;
                local = 1f;
            } else if (run < 0) {
                run = 0;
                local = 0f;
            }
            // Odd runs play backwards, so neighbouring runs meet at the same value instead of
            // jumping.
            if (mirror && run % 2 == 1) {
                local = 1f - local;
            }
            return filter.getValue(local);
        }

        @Override
        public Filter scaled(float scale) {
            // Scales the inner filter and keeps the tiling, so the scaled filter tiles the same
            // way.
            return new TiledFilter(filter.scaled(scale), tile, mirror);
        }
    }
}
