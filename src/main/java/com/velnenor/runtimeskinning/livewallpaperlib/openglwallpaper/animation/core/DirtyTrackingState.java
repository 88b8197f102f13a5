/*
 * Links input state to its EventRouter: any changing write raises needsRedraw, and every read ORs
 * the input's bitMask into dirtyFlags, so the router learns which inputs were read since it last
 * cleared the flags.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core;

class DirtyTrackingState extends AbstractInputState {

    final EventRouter owner;

    DirtyTrackingState(EventRouter owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onValueChanged(InputType type) {
        owner.needsRedraw.set(true);
    }

    @Override
    public float getValue(InputType type) {
        owner.dirtyFlags |= type.bitMask;
        return super.getValue(type);
    }

    @Override
    public long getLongValue(InputType type) {
        owner.dirtyFlags |= type.bitMask;
        return super.getLongValue(type);
    }
}
