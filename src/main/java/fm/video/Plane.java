package fm.video;

/**
 * One plane of a video frame: length bytes of data, stride bytes per row.
 */
public class Plane
{
  private byte[] data;
  private int length;
  private int stride;

  public byte[] getData() { return data; }
  public void setData(byte[] data) { this.data = data; }
  public int getLength() { return length; }
  public void setLength(int length) { this.length = length; }
  /**
   * Bytes per row; AndroidOpenGLView ignores it and assumes rows as wide as the frame.
   */
  public int getStride() { return stride; }
  public void setStride(int stride) { this.stride = stride; }
}
