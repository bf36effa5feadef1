package fm.video;

/**
 * A video frame: its size, its planes, the rotation in degrees that shows it upright, and the
 * FourCC of its pixel format.
 */
public class Buffer
{
  private int width;
  private int height;
  /**
   * AndroidOpenGLView draws only planes[0], reading the whole image from it.
   */
  private Plane[] planes;
  private int rotate;
  private int fourCC;

  public int getWidth() { return width; }
  public void setWidth(int width) { this.width = width; }
  public int getHeight() { return height; }
  public void setHeight(int height) { this.height = height; }
  public Plane[] getPlanes() { return planes; }
  public void setPlanes(Plane[] planes) { this.planes = planes; }
  public int getRotate() { return rotate; }
  public void setRotate(int rotate) { this.rotate = rotate; }
  public int getFourCC() { return fourCC; }
  public void setFourCC(int fourCC) { this.fourCC = fourCC; }
}
