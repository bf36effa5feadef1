/*
 * Runs three jobs one after another: each settings screen is taken through resume, pause, resume
 * and back; tones are played through AndroidRenderer and counted by a ShadowAudioTrack listener;
 * and each camera's preview frames, pushed in through ShadowCamera, pass from AndroidCapturer into
 * AndroidOpenGLRenderer. The audio listener and the camera infos go into Robolectric's static
 * shadow state. So the listener is removed once playout ends, and the cameras are registered
 * before the capturer is built.
 */
package bririren.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.LinearLayout;
import fm.audio.AndroidRenderer;
import fm.video.AndroidCapturer;
import fm.video.AndroidOpenGLRenderer;
import fm.video.Scale;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import md5f2999364b352e75feefb02b1161b25f8.ChooseDomainActivity;
import md5f2999364b352e75feefb02b1161b25f8.PickLanguageActivity;
import md5f2999364b352e75feefb02b1161b25f8.SettingActivity;
import md5f2999364b352e75feefb02b1161b25f8.SettingDetailActivity;
import md5f2a97ecf36b4bb6ac421b6f22d29dd97.AndroidAudioRenderEvent;
import md5f2a97ecf36b4bb6ac421b6f22d29dd97.AndroidVideoCaptureEvent;
import md5f2a97ecf36b4bb6ac421b6f22d29dd97.AndroidVideoRenderEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The example: starts the app in Robolectric, which does the host's part (Android's and the
 * devices'), and runs each job as the managed side would, printing what each did. It is left out
 * of the plain test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
	@Test
	public void run() throws Throwable {
		settingsScreens();
		audioPlayout();
		cameraCaptureAndVideoRendering();
	}

	private void settingsScreens() {
		Application context = RuntimeEnvironment.getApplication();
		Class<?>[] screens = {ChooseDomainActivity.class, PickLanguageActivity.class, SettingActivity.class, SettingDetailActivity.class};
		for (Class<?> screen : screens) {
			Class<? extends Activity> type = screen.asSubclass(Activity.class);
			// setup() takes the screen through create, start and resume, so isResumed is expected
			// true just after.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(context, type)).setup();
			Activity activity = controller.get();
			boolean resumed = activity.isResumed();
			controller.pause();
			boolean paused = !activity.isResumed();
			// The screen is resumed again so that back is pressed on a running screen, which
			// should leave it finishing.
			controller.resume();
			activity.onBackPressed();
			System.out.println("Settings screen " + screen.getSimpleName() + ": resumed " + resumed + ", paused " + paused + ", finishing after back " + activity.isFinishing());
		}
	}

	private void audioPlayout() throws Throwable {
		AtomicInteger written = new AtomicInteger();
		AtomicInteger sound = new AtomicInteger();
		// Counts every byte the track receives and, apart from them, the non-zero ones, so the
		// tone can be told from zero-filled output.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			written.addAndGet(data.length);
			for (byte b : data) {
				if (b != 0) {
					sound.incrementAndGet();
				}
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		AndroidRenderer renderer = new AndroidRenderer();
		renderer.initialize(new AndroidAudioRenderEvent(), 48000, 2);
		// Half a second of a 440 Hz tone, in 20 ms frames given at the pace they play.
		int frameBytes = 48000 * 2 * 2 / 50;
		// 25 frames of 20 ms make 500 ms; frameBytes is 48000 × 2 channels × 2 bytes / 50 = 3840,
		// or 960 stereo samples per frame.
		for (int f = 0; f < 25; f++) {
			byte[] pcm = new byte[frameBytes];
			for (int i = 0; i < frameBytes / 4; i++) {
				// n continues from frame to frame (frame 1 starts at 960), so the sine keeps its
				// phase across frame edges.
				int n = f * frameBytes / 4 + i;
				short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 48000.0));
				// Each 16-bit sample is written low byte then high byte, the same into the left
				// and right slots of its 4-byte stereo sample.
				pcm[4 * i] = pcm[4 * i + 2] = (byte) sample;
				pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (sample >> 8);
			}
			renderer.render(new fm.audio.Buffer(pcm, 0, frameBytes));
			Thread.sleep(20);
		}
		// Waits longer than the 500 ms sent, so the track can take the queued audio before
		// destroy.
		Thread.sleep(600);
		renderer.destroy();
		ShadowAudioTrack.removeAudioDataListener(listener);
		System.out.println("Audio playout: " + renderer.getClockRate() + " Hz, " + renderer.getChannels() + " channels, " + written.get() + " bytes written to the AudioTrack, " + sound.get() + " of them not silent");
	}

	private void cameraCaptureAndVideoRendering() throws Throwable {
		Application context = RuntimeEnvironment.getApplication();
		// AndroidCapturer's constructor throws without the camera permission.
		shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
		// Camera 0 faces back, mounted at 90 degrees; camera 1 faces front, at 270.
		ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));

		Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		TextureView cameraView = new TextureView(activity);
		AndroidOpenGLRenderer videoRenderer = new AndroidOpenGLRenderer(activity, Scale.Contain);
		videoRenderer.initialize(new AndroidVideoRenderEvent());
		layout.addView(cameraView, new LinearLayout.LayoutParams(320, 240));
		layout.addView((android.view.View) videoRenderer.getControl(), new LinearLayout.LayoutParams(640, 480));
		activity.setContentView(layout);

		AtomicInteger captured = new AtomicInteger();
		AtomicInteger rendered = new AtomicInteger();
		AndroidCapturer capturer = new AndroidCapturer(activity, Scale.Contain, cameraView);
		capturer.setDesiredWidth(640);
		capturer.setDesiredHeight(480);
		capturer.setDesiredFrameRate(15);
		// Each captured frame is passed straight to the renderer, and the counters record both
		// steps.
		capturer.initialize(new AndroidVideoCaptureEvent() {
			@Override public void onBufferCaptured(fm.video.Buffer buffer) {
				super.onBufferCaptured(buffer);
				captured.incrementAndGet();
				videoRenderer.render(buffer);
				rendered.incrementAndGet();
			}
		});
		String[] names = capturer.getDeviceNames();
		for (int device : new int[] {capturer.getFrontDeviceNumber(), capturer.getRearDeviceNumber()}) {
			// Counters restart for each device so the printed counts are per camera.
			captured.set(0);
			rendered.set(0);
			capturer.setDesiredDeviceNumber(device);
			capturer.start();
			Camera camera = capturer.getCamera();
			// Hands the view's listener a texture, as Android does once the view is drawn, so the
			// preview can start.
			cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
			Camera.Size size = camera.getParameters().getPreviewSize();
			for (int f = 0; f < 5; f++) {
				// Width × height × 3 / 2 is the size of a 4:2:0 frame; at 640×480 that is 460800
				// bytes.
				shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
				long deadline = System.currentTimeMillis() + 10000;
				// Runs main-looper work until this frame is rendered (rendered passes f), giving
				// up after 10 s.
				while (rendered.get() <= f && System.currentTimeMillis() < deadline) {
					shadowOf(android.os.Looper.getMainLooper()).idle();
					Thread.sleep(5);
				}
				// At 15 fps a frame lasts about 67 ms, so moving the clock 100 ms keeps the next
				// frame from being dropped as too soon.
				ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			}
			System.out.println("Camera capture: " + names[device] + " previewing " + shadowOf(camera).isPreviewing() + " at " + size.width + "x" + size.height + ", " + captured.get() + " frames captured, " + rendered.get() + " rendered");
			// Stopping releases the camera before the next device is opened.
			capturer.stop();
		}
		capturer.destroy();
	}

	private static Camera.CameraInfo info(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}
}
