package md5f2a97ecf36b4bb6ac421b6f22d29dd97;

import android.hardware.Camera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventBridgesTest {
	/** Every callback crosses the runtime through its bound native method and returns. */
	@Test
	public void everyCallbackReturnsThroughTheRuntime() throws Throwable {
		fm.audio.CaptureEvent audioCapture = new AndroidAudioCaptureEvent();
		audioCapture.onBufferCaptured(new fm.audio.Buffer(new byte[4], 0, 4));
		log(audioCapture::onDebugMessageLogged, audioCapture::onErrorMessageLogged, audioCapture::onFatalMessageLogged, audioCapture::onInfoMessageLogged, audioCapture::onWarnMessageLogged);

		fm.audio.RenderEvent audioRender = new AndroidAudioRenderEvent();
		log(audioRender::onDebugMessageLogged, audioRender::onErrorMessageLogged, audioRender::onFatalMessageLogged, audioRender::onInfoMessageLogged, audioRender::onWarnMessageLogged);

		fm.video.CaptureEvent videoCapture = new AndroidVideoCaptureEvent();
		videoCapture.onBufferCaptured(new fm.video.Buffer());
		videoCapture.onCameraParameters(ReflectionHelpers.callConstructor(Camera.Parameters.class));
		log(videoCapture::onDebugMessageLogged, videoCapture::onErrorMessageLogged, videoCapture::onFatalMessageLogged, videoCapture::onInfoMessageLogged, videoCapture::onWarnMessageLogged);

		fm.video.RenderEvent videoRender = new AndroidVideoRenderEvent();
		log(videoRender::onDebugMessageLogged, videoRender::onErrorMessageLogged, videoRender::onFatalMessageLogged, videoRender::onInfoMessageLogged, videoRender::onWarnMessageLogged);
	}

	@SafeVarargs
	private static void log(java.util.function.Consumer<String>... levels) {
		for (java.util.function.Consumer<String> level : levels) {
			level.accept("message");
		}
	}
}
