/*
 * Integer identifiers used across the wallpaper library, all in the 0x7f09 block. The 48 fields
 * hold 48 distinct values that together fill 0x7f090000 through 0x7f09002f with no gaps. Most are
 * set at their declaration. Five notification fields are blank finals set in the static block
 * instead.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class ResourceIds {
  public static final int absolute = 0x7f090016;
  public static final int add = 0x7f090018;
  public static final int alpha = 0x7f090007;
  public static final int animation = 0x7f09000d;
  public static final int appGroup = 0x7f090002;
  public static final int appId = 0x7f090003;
  public static final int appLafVersion = 0x7f090004;
  public static final int batteryLevel = 0x7f09000e;
  public static final int clock_repeat = 0x7f09000f;
  public static final int infinite = 0x7f09001a;
  public static final int mirror = 0x7f09001b;
  /**
   * A blank final, set in the static block below, so javac cannot inline it into callers as a
   * compile-time constant.
   */
  public static final int notification_foreground_body;
  public static final int notification_foreground_button_container = 0x7f090029;
  public static final int notification_foreground_disable;
  public static final int notification_foreground_enable;
  public static final int notification_foreground_enable_home;
  public static final int notification_foreground_icon = 0x7f09002a;
  public static final int notification_foreground_text_container = 0x7f090028;
  public static final int notification_foreground_title;
  public static final int onDeviceLocked = 0x7f09001f;
  public static final int onDeviceUnlocked = 0x7f090020;
  public static final int onLayoutTransitionIn = 0x7f090021;
  public static final int onLayoutTransitionOut = 0x7f090022;
  public static final int onResume = 0x7f090023;
  public static final int onScreenTouchDown = 0x7f090024;
  public static final int onScreenTouchUp = 0x7f090025;
  public static final int onSpriteTouchDown = 0x7f090026;
  public static final int onSpriteTouchUp = 0x7f090027;
  public static final int relative = 0x7f090017;
  public static final int repeat = 0x7f09001c;
  public static final int rotation = 0x7f090008;
  public static final int scale = 0x7f090009;
  public static final int set = 0x7f090019;
  public static final int sound = 0x7f090000;
  public static final int src = 0x7f09000a;
  public static final int start = 0x7f09001d;
  public static final int state = 0x7f090005;
  public static final int stop = 0x7f09001e;
  public static final int themeFlavor = 0x7f090006;
  public static final int tiltX = 0x7f090010;
  public static final int tiltY = 0x7f090011;
  public static final int timeOfDay = 0x7f090012;
  public static final int touchLocationX = 0x7f090013;
  public static final int touchLocationY = 0x7f090014;
  public static final int url = 0x7f090001;
  public static final int wallpaperOffset = 0x7f090015;
  public static final int x = 0x7f09000b;
  public static final int y = 0x7f09000c;

  static {
    notification_foreground_title = 0x7f09002b;
    notification_foreground_body = 0x7f09002c;
    notification_foreground_enable_home = 0x7f09002e;
    notification_foreground_enable = 0x7f09002f;
    notification_foreground_disable = 0x7f09002d;
  }
}
