package fm.video;

import android.graphics.Rect;

/**
 * How a frame is fitted into its container: Contain keeps the frame's aspect, Stretch fills the
 * container.
 */
public enum Scale
{
  Contain,
  Stretch;

  /**
   * The frame's rectangle in the container: for Contain the largest one of the frame's aspect,
   * centred; for Stretch the whole container.
   */
  public static Rect getScaledFrame(Scale scale, int containerWidth, int containerHeight, int frameWidth, int frameHeight)
  {
    // Stretch ignores the frame's size; Contain divides by it, so a 0x0 frame throws.
    if(scale != Contain)
      return new Rect(0, 0, containerWidth, containerHeight);
    // The products are taken in longs so they cannot overflow int. For a 640x640 container and a
    // 480x640 frame, 409600 > 307200, so width = 640*480/640 = 480.
    int width = containerWidth;
    int height = containerHeight;
    // Whichever side of the container is relatively shorter bounds the frame.
    if((long)containerWidth * frameHeight > (long)containerHeight * frameWidth)
      width = (int)((long)containerHeight * frameWidth / frameHeight);
    else
      height = (int)((long)containerWidth * frameHeight / frameWidth);
    // Centred; an odd leftover pixel goes to the right or bottom: (640 - 480) / 2 = 80.
    int left = (containerWidth - width) / 2;
    int top = (containerHeight - height) / 2;
    return new Rect(left, top, left + width, top + height);
  }
}
