/*
 * Pairs a full-size image with a thumbnail, each with its own int id. Both textures are required.
 * Equality and hashing use all four fields.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.Texture;

import java.util.Objects;

public class SourceImageId {
  public final int fullId;
  public final Texture fullImage;
  public final int thumbId;
  public final Texture thumbImage;

  public SourceImageId(int fullId, Texture fullImage, int thumbId, Texture thumbImage) {
    // Rejects a null in either texture before assigning anything. The message includes both
    // arguments, so it shows which one was null.
    if (fullImage != null && thumbImage != null) {
      this.fullImage = fullImage;
      this.fullId = fullId;
      this.thumbImage = thumbImage;
      this.thumbId = thumbId;
    } else {
      throw new IllegalArgumentException("Null not permitted, got " + fullImage + " & " + thumbImage);
    }
  }

  /**
   * Uses one id and one texture for both the full and thumb roles.
   */
  public SourceImageId(int sourceId, Texture image) {
    this(sourceId, image, sourceId, image);
  }

  /**
   * Uses a fresh Texture. Two instances built this way are equal only if Texture's own equals
   * considers the two textures equal.
   */
  public SourceImageId(int sourceId) {
    this(sourceId, new Texture());
  }

  public String toString() {
    return "SourceImageId full=[" + Integer.toHexString(this.fullId) + "<" + this.fullImage + ">] thumb=[" + Integer.toHexString(this.thumbId) + "<" + this.thumbImage + ">]";
  }

  public boolean equals(Object other) {
    boolean result = false;
    if (other instanceof SourceImageId) {
      SourceImageId that = (SourceImageId)other;
      if (this.fullId == that.fullId && this.thumbId == that.thumbId && Objects.equals(this.fullImage, that.fullImage) && Objects.equals(this.thumbImage, that.thumbImage)) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Hashes the same four fields that equals compares, which keeps equal instances in the same
   * HashSet bucket.
   */
  public int hashCode() {
    return Objects.hash(this.fullId,
            this.thumbId,this.fullImage, this.thumbImage);
  }
}
