/*
 * Checks that each event wrapper forwards its callbacks to the runtime bridge. Standard output is
 * redirected to a buffer, and every callback is invoked through call or log. These helpers first
 * append the exact line Runtime.report prints for that method and argument to the shared expected
 * list. The printed lines are then filtered to those that are expected and compared with the list,
 * so order, count and argument text all have to match.
 */
package md5f2a97ecf36b4bb6ac421b6f22d29dd97;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventBridgesTest {
	/**
	 * JUnit creates a fresh instance for each test, so this list starts empty and fills in call
	 * order.
	 */
	private final List<String> expected = new ArrayList<>();

	/** Every callback reaches the runtime under its own method, with the argument that was passed. */
	@Test
	public void everyCallbackArrivesAtItsOwnMethodWithItsArgument() throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once; the finally block restores the
		// real stream even if a callback throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			AndroidAudioCaptureEvent audioCapture = new AndroidAudioCaptureEvent();
			fm.audio.Buffer audioBuffer = new fm.audio.Buffer(new byte[4], 0, 4);
			call(audioCapture, "onBufferCaptured", audioCapture::onBufferCaptured, audioBuffer);
			log(audioCapture, audioCapture::onDebugMessageLogged, audioCapture::onErrorMessageLogged, audioCapture::onFatalMessageLogged, audioCapture::onInfoMessageLogged, audioCapture::onWarnMessageLogged);

			AndroidAudioRenderEvent audioRender = new AndroidAudioRenderEvent();
			log(audioRender, audioRender::onDebugMessageLogged, audioRender::onErrorMessageLogged, audioRender::onFatalMessageLogged, audioRender::onInfoMessageLogged, audioRender::onWarnMessageLogged);

			AndroidVideoCaptureEvent videoCapture = new AndroidVideoCaptureEvent();
			call(videoCapture, "onBufferCaptured", videoCapture::onBufferCaptured, new fm.video.Buffer());
			// Camera.Parameters has no public constructor, so it is created reflectively to have a
			// real argument to pass.
			call(videoCapture, "onCameraParameters", videoCapture::onCameraParameters, ReflectionHelpers.callConstructor(Camera.Parameters.class));
			log(videoCapture, videoCapture::onDebugMessageLogged, videoCapture::onErrorMessageLogged, videoCapture::onFatalMessageLogged, videoCapture::onInfoMessageLogged, videoCapture::onWarnMessageLogged);

			AndroidVideoRenderEvent videoRender = new AndroidVideoRenderEvent();
			log(videoRender, videoRender::onDebugMessageLogged, videoRender::onErrorMessageLogged, videoRender::onFatalMessageLogged, videoRender::onInfoMessageLogged, videoRender::onWarnMessageLogged);
		} finally {
			System.setOut(out);
		}
		// Other tests' media threads may still report; a misrouted or empty call leaves its line out.
		List<String> reported = new ArrayList<>();
		// Filtering keeps the printed order, so a callback that reports twice or out of turn still
		// fails the comparison.
		for (String line : printed.toString("UTF-8").split("\n")) {
			if (expected.contains(line)) {
				reported.add(line);
			}
		}
		assertEquals(expected, reported);
	}

	private <T> void call(Object wrapper, String method, Consumer<T> callback, T argument) {
		// The argument's string form comes from concatenation, matching the String.valueOf that
		// the runtime stub uses when it prints the report.
		expected.add("mono.android: " + wrapper.getClass().getName() + "." + method + " (" + argument + ")");
		callback.accept(argument);
	}

	@SafeVarargs
	private final void log(Object wrapper, Consumer<String>... levels) {
		// The consumers must be passed in this same order, Debug to Warn; each one receives its
		// lower-case name plus " message", e.g. "debug message" to onDebugMessageLogged.
		String[] names = {"Debug", "Error", "Fatal", "Info", "Warn"};
		for (int i = 0; i < levels.length; i++) {
			call(wrapper, "on" + names[i] + "MessageLogged", levels[i], names[i].toLowerCase() + " message");
		}
	}
}
