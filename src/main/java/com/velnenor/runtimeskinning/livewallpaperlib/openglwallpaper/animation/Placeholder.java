/*
 * An empty package-private class with no fields or methods.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

class Placeholder
{

}
