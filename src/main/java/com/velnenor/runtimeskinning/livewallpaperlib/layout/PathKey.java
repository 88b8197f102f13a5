/*
 * Value key that tells apart two loads of the same path id: two keys are equal only when both the
 * id and the source flag match, and the hash uses the same two fields, so the key works in hash
 * maps.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import java.util.Objects;

/**
 * Cache key of a loaded path resource: the same resource gives indexed points for source
 * Modifiers and value points for the others.
 */
class PathKey {
    private final int pathId;
    private final boolean source;

    PathKey(int pathId, boolean source) {
        this.pathId = pathId;
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PathKey)) {
            return false;
        }
        PathKey other = (PathKey) o;
        return pathId == other.pathId && source == other.source;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pathId, source);
    }
}
