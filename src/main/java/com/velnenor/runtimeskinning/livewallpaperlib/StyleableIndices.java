/*
 * Attribute groups, each given as an int array of attribute ids paired with index constants. Each
 * index constant names a position in the array whose name matches its prefix. Every index constant
 * falls inside its array's length. Within each array, the ids go up in order. The arrays are
 * filled in the static block, so callers read them only after the class has initialized.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

public final class StyleableIndices {
  /**
   * Holds two ids. actionType reads slot 0 and actionSrc reads slot 1.
   */
  public static final int[] Action;
  public static final int Action_actionSrc = 1;
  public static final int Action_actionType = 0;
  /**
   * Holds three ids. Slot 0 is filterOn, 1 is filterValue and 2 is returnValue.
   */
  public static final int[] Filter;
  public static final int Filter_filterOn = 0;
  public static final int Filter_filterValue = 1;
  public static final int Filter_returnValue = 2;
  public static final int[] Frame;
  public static final int Frame_height = 1;
  public static final int Frame_width = 0;
  /**
   * Holds seven ids. For example, Image_alpha = 6 selects Image[6], which is 0x7f01000d.
   */
  public static final int[] Image;
  public static final int Image_alpha = 6;
  public static final int Image_id = 0;
  public static final int Image_rotation = 5;
  public static final int Image_scale = 4;
  public static final int Image_src = 1;
  public static final int Image_x = 2;
  public static final int Image_y = 3;
  public static final int[] Layouts;
  public static final int Layouts_defaultLayout = 0;
  /**
   * Holds nine ids at 0x7f01000f..0x7f010017. Modifier_tileType = 8 is the last slot.
   */
  public static final int[] Modifier;
  public static final int Modifier_argumentType = 1;
  public static final int Modifier_duration = 4;
  public static final int Modifier_mode = 3;
  public static final int Modifier_path = 5;
  public static final int Modifier_property = 0;
  public static final int Modifier_repeat = 6;
  public static final int Modifier_tile = 7;
  public static final int Modifier_tileType = 8;
  public static final int Modifier_valueType = 2;
  /**
   * Path is empty and has no index constants. Any index into it throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] Path;
  public static final int[] Point;
  public static final int Point_argument = 0;
  public static final int Point_value = 1;
  /**
   * Holds eleven ids at 0x7f01001a..0x7f010024. For example, TextureRegion_textureTrimBottom = 10
   * selects 0x7f010024, and TextureRegion_textureSrc = 0 selects 0x7f01001a.
   */
  public static final int[] TextureRegion;
  public static final int TextureRegion_textureDisplayHeight = 2;
  public static final int TextureRegion_textureDisplayWidth = 1;
  public static final int TextureRegion_textureHeight = 6;
  public static final int TextureRegion_textureSrc = 0;
  public static final int TextureRegion_textureTrimBottom = 10;
  public static final int TextureRegion_textureTrimLeft = 7;
  public static final int TextureRegion_textureTrimRight = 9;
  public static final int TextureRegion_textureTrimTop = 8;
  public static final int TextureRegion_textureWidth = 5;
  public static final int TextureRegion_textureX = 3;
  public static final int TextureRegion_textureY = 4;
  public static final int[] TextureThumb;
  public static final int TextureThumb_fullSrc = 0;
  public static final int TextureThumb_thumbSrc = 1;
  /**
   * Holds three ids. Slot 0 is type, 1 is triggerOn and 2 is triggerSprite.
   */
  public static final int[] Trigger;
  public static final int Trigger_triggerOn = 1;
  public static final int Trigger_triggerSprite = 2;
  public static final int Trigger_type = 0;
  /**
   * Holds a single id, 0x7f01002a. Wallpaper_transitionOutDuration is index 0.
   */
  public static final int[] Wallpaper;
  public static final int Wallpaper_transitionOutDuration = 0;

  static {
    // The assignment order here has no effect. Each array is built independently of the others.
    Layouts = new int[] {
            0x7f01000e
    };
    Modifier = new int[] {
            0x7f01000f,
            0x7f010010,
            0x7f010011,
            0x7f010012,
            0x7f010013,
            0x7f010014,
            0x7f010015,
            0x7f010016,
            0x7f010017
    };
    Path = new int[] {};
    Point = new int[] {
            0x7f010018,
            0x7f010019
    };
    Frame = new int[] {
            0x7f010005,
            0x7f010006
    };
    Trigger = new int[] {
            0x7f010027,
            0x7f010028,
            0x7f010029
    };
    Action = new int[] {
            0x7f010000,
            0x7f010001
    };
    Image = new int[] {
            0x7f010007,
            0x7f010008,
            0x7f010009,
            0x7f01000a,
            0x7f01000b,
            0x7f01000c,
            0x7f01000d
    };
    Filter = new int[] {
            0x7f010002,
            0x7f010003,
            0x7f010004
    };
    TextureRegion = new int[] {
            0x7f01001a,
            0x7f01001b,
            0x7f01001c,
            0x7f01001d,
            0x7f01001e,
            0x7f01001f,
            0x7f010020,
            0x7f010021,
            0x7f010022,
            0x7f010023,
            0x7f010024
    };
    TextureThumb = new int[] {
            0x7f010025,
            0x7f010026
    };
    Wallpaper = new int[] {
            0x7f01002a
    };
  }
}
