package fm.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * Shows a camera's preview in a TextureView, fitted to the view by its Scale.
 */
public class AndroidPreview implements TextureView.SurfaceTextureListener
{
  private Scale scale;
  private TextureView view;
  private Camera camera = null;
  private int cameraRotation = 0;
  private boolean muted = false;

  public AndroidPreview(Context context, Scale scale, TextureView view)
  {
    this.scale = scale;
    this.view = view;
    // If a camera is set before the texture exists, the preview starts from
    // onSurfaceTextureAvailable.
    view.setSurfaceTextureListener(this);
  }

  public Object getControl()
  {
    return view;
  }

  /**
   * Binds the camera's preview to the view's texture and starts it, now if the texture is
   * available, else when it becomes so. Null stops the preview of the camera held and lets it go.
   */
  public synchronized void setCamera(Camera camera)
  {
    // The old camera's preview stops even when the same camera is set again.
    if(this.camera != null)
      this.camera.stopPreview();
    this.camera = camera;
    if(camera != null && view.isAvailable())
      startPreview(view.getSurfaceTexture());
  }

  /**
   * The rotation in degrees with which the camera's frames are shown.
   */
  public void setCameraRotation(int rotation)
  {
    // Only 90 and 270 swap the frame's sides in applyScale.
    cameraRotation = rotation;
    applyScale();
  }

  /**
   * Hides or shows the preview; the change runs on the UI thread.
   */
  public void setMuted(final boolean muted)
  {
    // Setting the same value again posts nothing.
    if(muted == this.muted)
      return;
    this.muted = muted;
    runOnUIThread(new Runnable()
    {
      @Override public void run()
      {
        view.setVisibility(muted ? View.INVISIBLE : View.VISIBLE);
      }
    });
  }

  private synchronized void startPreview(SurfaceTexture texture)
  {
    if(camera == null)
      return;
    try
    {
      // The IOException is rethrown unchecked.
      camera.setPreviewTexture(texture);
    }
    catch(IOException ex)
    {
      throw new RuntimeException(ex);
    }
    camera.startPreview();
    // Scaled after starting, when the camera's preview size is set.
    applyScale();
  }

  /**
   * The texture fills the view unless a transform shrinks it: with Contain, to the rectangle of the
   * frame's aspect, whose width and height swap when the frame is shown at 90 or 270 degrees.
   */
  private void applyScale()
  {
    // Nothing is applied until the view has a size; onSurfaceTextureSizeChanged applies the scale
    // again later.
    final Camera camera = this.camera;
    final int viewWidth = view.getWidth();
    final int viewHeight = view.getHeight();
    if(camera == null || viewWidth == 0 || viewHeight == 0)
      return;
    Camera.Size size = camera.getParameters().getPreviewSize();
    boolean swap = cameraRotation == 90 || cameraRotation == 270;
    final Rect r = Scale.getScaledFrame(scale, viewWidth, viewHeight, swap ? size.height : size.width, swap ? size.width : size.height);
    runOnUIThread(new Runnable()
    {
      @Override public void run()
      {
        Matrix matrix = new Matrix();
        // In a 640x640 view, a 640x480 frame at 90 degrees gives r = (80, 0, 560, 640): a scale of
        // 0.75 by 1, then a move of 80.
        matrix.setScale((float)r.width() / viewWidth, (float)r.height() / viewHeight);
        matrix.postTranslate(r.left, r.top);
        view.setTransform(matrix);
      }
    });
  }

  private static void runOnUIThread(Runnable runnable)
  {
    try
    {
      AndroidOpenGLRenderer.runOnUIThread(false, runnable);
    }
    catch(Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
  {
    startPreview(texture);
  }

  @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
  {
    applyScale();
  }

  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
  {
    // True lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture texture)
  {
  }
}
