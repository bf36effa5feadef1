/*
 * Opens an Android camera through the legacy Camera API and sends its preview frames to a
 * CaptureEvent delegate. It picks the supported preview size, frame-rate range and focus mode
 * nearest the desired settings. Preview callbacks drop frames that arrive sooner than the desired
 * frame interval and pass the rest through a lock-guarded single slot to a worker thread. The
 * worker wraps each frame in a one-plane Buffer, blanks it when muted, stamps rotation and FourCC,
 * and calls onBufferCaptured. Display rotation drives both the camera display orientation and the
 * rotation reported with each buffer. initialize must run before start, because start and the
 * worker use the delegate and frame duration it sets.
 */
package fm.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Locale;

public class AndroidCapturer
{
  /**
   * FourCC codes are the four format letters packed little-endian into an int; the capture path
   * only ever uses the NV21, YV12 and NV16 ones.
   */
  private static int nv12FourCCFormat = 0x3231564E;
  private static int nv16FourCCFormat = 0x3631564E;
  private static int nv21FourCCFormat = 0x3132564E;
  private static int i420FourCCFormat = 0x30323449;
  private static int yv12FourCCFormat = 0x32315659;
  /**
   * Index of the camera last opened by start; setRotation reads its CameraInfo, so it is 0 until a
   * camera has been opened.
   */
  private int _deviceNumber;
  private int _desiredDeviceNumber;
  private int _desiredWidth;
  private int _desiredHeight;
  private int _desiredFrameRate;
  private boolean _isMuted;
  private boolean _isPreviewMuted;
  private CaptureEvent delegate;
  private Camera camera = null;
  private String _label;
  /**
   * Stays 0 when the preview format is none of NV21, YV12 or NV16.
   */
  private int cameraFourCCFormat = 0;
  /**
   * Milliseconds between accepted frames, set by initialize: 30 fps gives 1000/30 = 33.3 ms. A
   * rate of 0 gives infinity, so only the first frame would pass.
   */
  private float desiredFrameDuration = 0f;
  /**
   * -1 means no frame has been accepted yet, so the next one always passes the throttle.
   */
  private long lastTimestamp = -1l;
  /**
   * Volatile so the worker's loop test sees stopThread's write without taking the lock.
   */
  private volatile boolean threadActive = false;
  private Object threadLock = new Object();
  /**
   * Single-slot hand-off from the camera callback to the worker; a newer frame replaces one not
   * yet taken, so the worker only gets the latest.
   */
  private byte[] threadData = null;
  private Thread thread;
  private AndroidPreview preview = null;
  /**
   * Degrees attached to each captured buffer, recomputed by setRotation.
   */
  private int bufferRotate = 0;
  /**
   * Last Surface rotation constant applied; -1 forces the next setRotation call to recompute.
   */
  private int lastRotation = -1;
  private int selectedFrameWidth = 0;
  private int selectedFrameHeight = 0;
  private Display defaultDisplay;
  private OrientationEventListener orientationEventListener;

  /**
   * Checks the camera permission and builds the preview. It applies the current display rotation
   * once while no camera is open. It creates the orientation listener, which is not enabled until
   * initialize.
   */
  public AndroidCapturer(Context context, Scale previewScale, TextureView cameraView)
    throws Exception
  {
    if(context != null && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
      throw new Exception("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.");

    cameraView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
    {
      @Override public void onViewDetachedFromWindow(View v)
      {
      }

      // Reattaching the view hands the open camera to the preview again.
      @Override public void onViewAttachedToWindow(View v)
      {
        if(preview != null && camera != null)
          preview.setCamera(camera);
      }
    });

    preview = new AndroidPreview(context.getApplicationContext(), previewScale, cameraView);
    defaultDisplay = ((WindowManager) context.getApplicationContext().getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
    setRotation(defaultDisplay);
    // The sensor angle is ignored and the display rotation is re-read; setRotation returns at once
    // when it has not changed, so frequent callbacks cost little.
    orientationEventListener = new OrientationEventListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL)
    {
      @Override public void onOrientationChanged(int orientation)
      {
        setRotation(defaultDisplay);
      }
    };
  }

  public Camera getCamera()
  {
    return camera;
  }


  public boolean getIsMuted()
  {
    return _isMuted;
  }

  public boolean getIsPreviewMuted()
  {
    return _isPreviewMuted;
  }

  public int getDesiredDeviceNumber()
  {
    return _desiredDeviceNumber;
  }

  public int getDesiredWidth()
  {
    return _desiredWidth;
  }

  public int getDesiredHeight()
  {
    return _desiredHeight;
  }

  public int getDesiredFrameRate()
  {
    return _desiredFrameRate;
  }

  public void setIsMuted(boolean isMuted)
  {
    _isMuted = isMuted;
  }

  public void setIsPreviewMuted(boolean isPreviewMuted)
  {
    _isPreviewMuted = isPreviewMuted;
    if(preview!=null)
    {
      try
      {
        preview.setMuted(_isPreviewMuted);
      }
      catch(Exception ex)
      {
        delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not mute or unmute preview. %s", ex.getMessage()));
      }
    }
  }

  public void setDesiredDeviceNumber(int desiredDeviceNumber)
  {
    _desiredDeviceNumber =  desiredDeviceNumber;
  }

  public void setDesiredWidth(int desiredWidth)
  {
    _desiredWidth = desiredWidth;
  }

  public void setDesiredHeight(int desiredHeight)
  {
    _desiredHeight = desiredHeight;
  }

  public void setDesiredFrameRate(int desiredFrameRate)
  {
    _desiredFrameRate = desiredFrameRate;
  }

  public int getDeviceNumber()
  {
    return _deviceNumber;
  }

  /**
   * Array index i is the camera id that Camera.open takes; names come only from the facing
   * direction.
   */
  public String[] getDeviceNames()
  {
    int numberOfCameras = Camera.getNumberOfCameras();
    String[] result = new String[numberOfCameras];
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int i;

    for(i = 0; i < result.length; i++)
    {
    
      Camera.getCameraInfo(i, cameraInfo);
      if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
         result[i] = "Rear Camera";
      else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
         result[i] = "Front Camera"; 
      else
        result[i] = "Camera"; 
    }

    return result;
  }

  public String getLabel() { return _label; }
  public Object getPreviewControl() { return preview.getControl(); }

  /**
   * First front-facing id, or 0 when there is none, including when there are no cameras.
   */
  public int getFrontDeviceNumber()
  {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int i;

    for(i = 0; i <  Camera.getNumberOfCameras(); ++i)
    {
      Camera.getCameraInfo(i, cameraInfo);
      if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        return i;
    }
    return 0;
  }

  public int getRearDeviceNumber()
  {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int i;

    for(i = 0; i <  Camera.getNumberOfCameras(); ++i)
    {
      Camera.getCameraInfo(i, cameraInfo);
      if(cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
        return i;
    }
    return 0;
  }

  /**
   * The delegate set here is used by start, setIsPreviewMuted and the worker, so this must run
   * first.
   */
  public void initialize(CaptureEvent delegate)
  {
    this.delegate = delegate;
    desiredFrameDuration = 1000f / getDesiredFrameRate();
    if(orientationEventListener.canDetectOrientation())
      orientationEventListener.enable();
    else
      delegate.onErrorMessageLogged("Orientation event listener cannot detect orientation changes!");
  }

  /**
   * Only stops orientation updates; the camera is released only by stop.
   */
  public void destroy()
  {
    if(orientationEventListener != null)
      orientationEventListener.disable();
  }

  /**
   * Any RuntimeException from the camera API is rethrown after stop has released the camera and
   * ended the worker.
   */
  public boolean start()
  {
    int cameraDeviceNumber = getCameraDeviceNumber();

    boolean result;

    if(cameraDeviceNumber == -1)
    {
      result = false;
    }
    else try
    {
      _deviceNumber = cameraDeviceNumber;
      Camera.Parameters parameters;
      camera = Camera.open(cameraDeviceNumber);
      // The worker thread starts once the camera is open and before any frames arrive, so
      // threadActive is already true when the first preview callback runs.
      startThread();
      parameters = camera.getParameters();
      parameters.setPreviewFormat(ImageFormat.NV21);
          
      Camera.Size selectedSize = null;
      int selectedSizeDistance = -1;
      for(Camera.Size size : parameters.getSupportedPreviewSizes())
      {
        // Manhattan distance to the desired size: desired 640x480 scores 640x480 as 0 and 1280x720
        // as 640+240 = 880. The strict less-than keeps the first listed size on ties.
        int distance = Math.abs(size.width - getDesiredWidth()) + Math.abs(size.height - getDesiredHeight());
        if(selectedSizeDistance == -1 || distance < selectedSizeDistance)
        {
          selectedSize = size;
          selectedSizeDistance = distance;
        }
      }

      // Null only when the supported list is empty. The camera then keeps its default preview
      // size, while buffers are labelled with the desired size.
      if(selectedSize == null)
      {
        selectedFrameWidth = getDesiredWidth();
        selectedFrameHeight = getDesiredHeight();
        delegate.onWarnMessageLogged(String.format(Locale.getDefault(), "Camera has no preview sizes! Guessing %dx%d, but this could be wrong...", 
          selectedFrameWidth, selectedFrameHeight));
      }
      else
      {
        selectedFrameWidth = selectedSize.width;
        selectedFrameHeight = selectedSize.height;
        delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera preview size - %dx%d", selectedFrameWidth, selectedFrameHeight));
        parameters.setPreviewSize(selectedFrameWidth, selectedFrameHeight);
      }

      int[] selectedFpsRange = null;
      int selectedFpsDistance = -1;
      for(int[] fpsRange : parameters.getSupportedPreviewFpsRange())
      {
        // Ranges are in thousandths of a frame per second, so the desired rate is scaled by 1000.
        // For 30 fps, [15000,30000] scores 15000 and [30000,30000] scores 0.
        int distance = Math.abs(fpsRange[parameters.PREVIEW_FPS_MIN_INDEX] - (getDesiredFrameRate() * 1000))
        	+ Math.abs(fpsRange[parameters.PREVIEW_FPS_MAX_INDEX] - (getDesiredFrameRate() * 1000));
        if(selectedFpsDistance == -1 || distance < selectedFpsDistance)
        {
          selectedFpsRange = fpsRange;
          selectedFpsDistance = distance;
        }

      }

      if (selectedFpsRange != null) 
      {
	      delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera FPS range - min %d, max %d", 
	      	(int)( selectedFpsRange[parameters.PREVIEW_FPS_MIN_INDEX] / 1000f ),
	      	(int)( selectedFpsRange[parameters.PREVIEW_FPS_MAX_INDEX] / 1000f )
	      ));
	      	parameters.setPreviewFpsRange(selectedFpsRange[parameters.PREVIEW_FPS_MIN_INDEX], selectedFpsRange[parameters.PREVIEW_FPS_MAX_INDEX]);
	  }

	  // Only continuous-video focus is chosen; otherwise the camera keeps its current focus mode.
	  String selectedFocusMode = null;
      for(String mode : parameters.getSupportedFocusModes()) 
      {
	    if(mode.equals(parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) 
	    {
	    	selectedFocusMode = mode;
	    }
      }

      if(selectedFocusMode != null) 
      {
		  delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera focus mode - %s", selectedFocusMode));
		  parameters.setFocusMode(selectedFocusMode);
	  }

      // The delegate may alter the parameters before the FourCC is derived and they are applied,
      // so a preview format it sets is reflected in cameraFourCCFormat.
      delegate.onCameraParameters(parameters);
      if(parameters.getPreviewFormat() == ImageFormat.NV21)
        cameraFourCCFormat = nv21FourCCFormat;
      else if(parameters.getPreviewFormat() == ImageFormat.YV12)
        cameraFourCCFormat = yv12FourCCFormat;
      else if(parameters.getPreviewFormat() == ImageFormat.NV16)
        cameraFourCCFormat = nv16FourCCFormat;
      else
        cameraFourCCFormat = 0;
          
      camera.setParameters(parameters);
          
      camera.setPreviewCallback(new Camera.PreviewCallback()
      {
        public void onPreviewFrame(byte[] data, Camera camera)
        {            
          long timestamp = SystemClock.elapsedRealtime();             
          // Accepts the first frame, or one at least desiredFrameDuration after the last accepted
          // one. At 33.3 ms, a frame 20 ms later is dropped, and one 40 ms later passes and
          // becomes the new reference.
          if(!(lastTimestamp != -1l && ((timestamp - lastTimestamp) < desiredFrameDuration)))
          {
            lastTimestamp = timestamp;                        
            synchronized(threadLock)
            {
              if(threadActive)
              {
                // Assigned only while the worker is active, so frames after stopThread are not
                // queued.
                threadData = data;
                threadLock.notify();
              }
            }   
          }
        }
      });
      _label = camera.toString();
      preview.setCamera(camera);
      // Reset so setRotation recomputes for the newly opened camera, whose mounting orientation
      // may differ.
      lastRotation = -1;
      setRotation(defaultDisplay);

      result = true;
    }
    catch(RuntimeException ex)
    {
      // The camera is released and the worker stopped, so the device is free for a later start.
      stop();
      throw ex;
    }
    return result;
  }
    
  /**
   * The preview is detached and the callback cleared before release, so no frame reaches a
   * released camera. stopThread then wakes the worker so it exits without waiting to be joined.
   */
  public void stop()
  {
    preview.setCamera(null);
    if(camera != null)
    {
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
    stopThread();
  }
    
  /**
   * Returns true only when the rotation changed. Front cameras mirror, so the display gets (360 -
   * rotate) % 360. For example, front mount 270 at display 0 gives buffer 270 and display 90, and
   * rear mount 90 at display 0 gives 90 for both.
   */
  public boolean setRotation(Display display)
  {
    boolean result;
    int rotation = display.getRotation();
    if(rotation == lastRotation)
      result = false;
    else
    {
      lastRotation = rotation;
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(_deviceNumber, cameraInfo);
      int degrees = 0;
      switch (lastRotation) 
      {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
      }

      int rotate;
      if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
      {
        rotate = (cameraInfo.orientation + degrees) % 360;
        bufferRotate = rotate;
        rotate = (360 - rotate) % 360;
      } 
      else 
      {
        rotate = (cameraInfo.orientation - degrees + 360) % 360;
        bufferRotate = rotate;
      }
      if(camera != null)
      {
        camera.setDisplayOrientation(rotate);
      }
      if(preview != null)
      {
        preview.setCameraRotation(rotate);
      }
      result = true;
    }
    return result;
  }

  /**
   * Each pass handles the frame taken on the previous pass and then waits for the next one; the
   * first pass has none and goes straight to waiting.
   */
  private void startThread()
  {
    threadActive = true;
    thread = new Thread()
    {
      public void run()
      {
        if(Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_MORE_FAVORABLE)
          Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    
        byte[] data = null;
        while(threadActive)
        {
          if(data != null)
          {
            try
            {
              Plane videoPlane = new Plane();
              videoPlane.setData(data);
              videoPlane.setLength(data.length);
              videoPlane.setStride(selectedFrameWidth);

              Buffer videoBuffer = new Buffer();
              videoBuffer.setWidth(selectedFrameWidth);
              videoBuffer.setHeight(selectedFrameHeight);
              videoBuffer.setPlanes(new Plane[]{videoPlane});

              // Preview mute is reapplied from the flag on every frame.
              if(getIsPreviewMuted()) preview.setMuted(true);
              else preview.setMuted(false);
              if(getIsMuted()) {
                // The first two-thirds is treated as luma, as in 4:2:0 layouts. A 640x480 NV21
                // frame of 460800 bytes gives 307200 luma bytes set to 0 and 153600 chroma bytes
                // set to -128 (0x80), which is black. The camera's array is changed in place.
                int yLength = data.length * 2 / 3;
                int chromaLength = data.length - yLength;
                Arrays.fill(data, 0, yLength, (byte)0);
                Arrays.fill(data, yLength, yLength + chromaLength, (byte)-128);
              }
              videoBuffer.setRotate(bufferRotate);
              videoBuffer.setFourCC(cameraFourCCFormat);
              delegate.onBufferCaptured(videoBuffer);

            }
            catch(Exception ex)
            {
              delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not raise frame. %s", ex));
            }
          }
          synchronized(threadLock)
          {
            // Waits only when no frame is pending, so a frame that arrived during processing is
            // taken at once. An interrupt is swallowed and the loop re-checks threadActive.
            if(threadData == null && threadActive)
            {
              try
              {
                threadLock.wait();
              }
              catch(Exception ex)
              {
              }
            }

            data = threadData;
            threadData = null;
          }
        }
      }
    };
    thread.start();
  }
    
  /**
   * After waking, the worker takes a null slot and leaves its loop; it may still be finishing a
   * frame when this returns.
   */
  private void stopThread()
  {
    threadActive = false;
    synchronized (threadLock)
    {
      threadData = null;
      threadLock.notify();
    }
  }
    
  /**
   * Uses the desired id when it is within range; when the desired id is -1, it uses the first
   * front camera. It falls back to 0, so desired 5 with two cameras gives 0.
   */
  private int getCameraDeviceNumber()
  {
    int result = -1;
    int i;
    int numberOfCameras = Camera.getNumberOfCameras();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    if(getDesiredDeviceNumber() != -1)
    {
      for(i = 0; i < numberOfCameras; i ++)
      {
        if(i == getDesiredDeviceNumber())
        {
          result = i;
          break;
        }
      }
    }
    else
    {
      for(i = 0; i < numberOfCameras; i ++)
      {
        Camera.getCameraInfo(i, cameraInfo);
        if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
          result = i;
          break;
        }
      }
    }
    if(result == -1)
    {
      result = 0;
    }
    
    return result;
  }
}
