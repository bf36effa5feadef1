/*
 * Callbacks for video capture: captured frames, the camera's Camera.Parameters, and log messages
 * at five levels.
 */
package fm.video;

import android.hardware.Camera;

public interface CaptureEvent
{
  void onBufferCaptured(Buffer buffer);

  void onCameraParameters(Camera.Parameters parameters);

  void onDebugMessageLogged(String message);

  void onErrorMessageLogged(String message);

  void onFatalMessageLogged(String message);

  void onInfoMessageLogged(String message);

  void onWarnMessageLogged(String message);
}
