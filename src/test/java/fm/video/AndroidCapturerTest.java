/*
 * Drives AndroidCapturer against two Robolectric shadow cameras, collecting delivered frames in a
 * blocking queue that the tests poll with a timeout. The tests check device naming and choice, the
 * camera parameters set on start, the frame fields, frame-rate dropping, muting, and the preview's
 * transform. Each test gets a new capturer in @Before, and @After stops it to release the camera.
 */
package fm.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import md5f2a97ecf36b4bb6ac421b6f22d29dd97.AndroidVideoCaptureEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AndroidCapturerTest {
	private static final int NV21 = 0x3132564E;

	private final Application context = RuntimeEnvironment.getApplication();
	private final TextureView view = new TextureView(context);
	/**
	 * Frames may arrive on another thread; the queue lets a test wait for them.
	 */
	private final BlockingQueue<Buffer> frames = new LinkedBlockingQueue<>();
	private AndroidCapturer capturer;

	/** A rear camera mounted at 90 degrees and a front one at 270, as a device would report them. */
	@Before
	public void addCameras() throws Exception {
		// The constructor checks this permission, so it is granted before the capturer is built.
		shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
		ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		capturer = new AndroidCapturer(context, Scale.Contain, view);
		capturer.setDesiredWidth(640);
		capturer.setDesiredHeight(480);
		capturer.setDesiredFrameRate(15);
	}

	@After
	public void stop() {
		capturer.stop();
	}

	@Test
	public void startsTheCameraAndDeliversPreviewFramesUntilStopped() throws Throwable {
		capturer.initialize(new AndroidVideoCaptureEvent() {
			@Override public void onBufferCaptured(Buffer buffer) {
				frames.add(buffer);
				super.onBufferCaptured(buffer);
			}
		});
		assertTrue(capturer.start());
		Camera camera = capturer.getCamera();
		assertSame(view, capturer.getPreviewControl());
		// The host makes the view's texture available, as Android does once the view is drawn.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
		// The preview starts only once the texture is there.
		assertTrue(shadowOf(camera).isPreviewing());

		// 640 × 480 × 3 / 2 = 460800 bytes, one NV21 frame.
		byte[] data = new byte[640 * 480 * 3 / 2];
		shadowOf(camera).invokePreviewCallback(data);
		Buffer frame = frames.poll(20, TimeUnit.SECONDS);
		assertNotNull(frame);
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());
		// The frame carries the callback's own array, its stride equals the width, and its
		// rotation is the rear camera's 90 degrees.
		assertSame(data, frame.getPlanes()[0].getData());
		assertEquals(data.length, frame.getPlanes()[0].getLength());
		assertEquals(640, frame.getPlanes()[0].getStride());
		assertEquals(NV21, frame.getFourCC());
		assertEquals(90, frame.getRotate());

		capturer.stop();
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(capturer.getCamera());
	}

	@Test
	public void namesDevicesAndFindsFrontAndRear() {
		// Names follow camera index: rear at 0, front at 1.
		assertArrayEquals(new String[] {"Rear Camera", "Front Camera"}, capturer.getDeviceNames());
		assertEquals(1, capturer.getFrontDeviceNumber());
		assertEquals(0, capturer.getRearDeviceNumber());
		// With only a rear camera left, the front number comes back as 0.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		assertEquals(0, capturer.getFrontDeviceNumber());
	}

	@Test
	public void setsTheClosestPreviewSizeAndFpsRangeAndContinuousVideoFocus() throws Throwable {
		Camera.Parameters parameters = parametersOf(0);
		// Continuous-video focus is made available so start can be seen to choose it.
		shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		capturer.setDesiredWidth(350);
		capturer.setDesiredHeight(200);
		capturer.initialize(new AndroidVideoCaptureEvent());
		assertTrue(capturer.start());

		Camera.Parameters set = capturer.getCamera().getParameters();
		// A desired 350×200 yields a 320×240 preview size.
		assertEquals(320, set.getPreviewSize().width);
		assertEquals(240, set.getPreviewSize().height);
		int[] range = new int[2];
		set.getPreviewFpsRange(range);
		// The range is in thousandths of a frame per second, so 15 fps is 15000.
		assertArrayEquals(new int[] {15000, 15000}, range);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, set.getFocusMode());
	}

	@Test
	public void choosesTheDesiredDeviceTheFrontOneOrDeviceZero() throws Throwable {
		capturer.initialize(new AndroidVideoCaptureEvent());
		// Device 5 does not exist and start falls back to device 0; -1 then yields the front
		// device, 1.
		capturer.setDesiredDeviceNumber(5);
		assertTrue(capturer.start());
		assertEquals(0, capturer.getDeviceNumber());
		capturer.stop();
		capturer.setDesiredDeviceNumber(-1);
		assertTrue(capturer.start());
		assertEquals(1, capturer.getDeviceNumber());
	}

	@Test
	public void dropsAFrameSoonerThanTheFrameDuration() throws Throwable {
		startCollecting();
		byte[] first = new byte[6];
		byte[] sooner = new byte[6];
		byte[] later = new byte[6];
		shadowOf(capturer.getCamera()).invokePreviewCallback(first);
		assertSame(first, frames.poll(20, TimeUnit.SECONDS).getPlanes()[0].getData());
		// At 15 fps a frame lasts about 67 ms, so a frame 50 ms after the first is dropped while
		// one 80 ms after it is delivered.
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		shadowOf(capturer.getCamera()).invokePreviewCallback(sooner);
		ShadowSystemClock.advanceBy(Duration.ofMillis(30));
		shadowOf(capturer.getCamera()).invokePreviewCallback(later);
		assertSame(later, frames.poll(20, TimeUnit.SECONDS).getPlanes()[0].getData());
	}

	@Test
	public void mutedCaptureDeliversBlack() throws Throwable {
		startCollecting();
		capturer.setIsMuted(true);
		byte[] data = new byte[6];
		Arrays.fill(data, (byte) 77);
		shadowOf(capturer.getCamera()).invokePreviewCallback(data);
		// A 6-byte 4:2:0 frame has 4 luma and 2 chroma bytes; muted, luma becomes 0 and chroma
		// 128, which prints as -128 in a signed byte.
		assertArrayEquals(new byte[] {0, 0, 0, 0, -128, -128}, frames.poll(20, TimeUnit.SECONDS).getPlanes()[0].getData());
	}

	@Test
	public void previewKeepsTheRotatedFrameAspectAndHidesWhenMuted() throws Throwable {
		// The view needs a non-zero size, or no transform is set.
		view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 640, 640);
		capturer.initialize(new AndroidVideoCaptureEvent());
		assertTrue(capturer.start());
		// The rear camera is shown at 90 degrees, so its 640x480 frames stand 480 wide and 640 high.
		Matrix expected = new Matrix();
		// In a 640×640 view, 640 × 640 > 640 × 480, so the height bounds the frame: width = 640 ×
		// 480 / 640 = 480, left = (640 − 480) / 2 = 80, and the x scale is 480 / 640 = 0.75.
		expected.setScale(0.75f, 1f);
		expected.postTranslate(80, 0);
		assertEquals(expected, view.getTransform(null));

		capturer.setIsPreviewMuted(true);
		assertEquals(View.INVISIBLE, view.getVisibility());
		capturer.setIsPreviewMuted(false);
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void refusesToCaptureWithoutTheCameraPermission() {
		shadowOf(context).denyPermissions(Manifest.permission.CAMERA);
		// Without the camera permission the constructor itself throws.
		Exception expected = assertThrows(Exception.class, () -> new AndroidCapturer(context, Scale.Contain, new TextureView(context)));
		assertEquals("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.", expected.getMessage());
	}

	private void startCollecting() throws Throwable {
		// Unlike the first test, super is not called; frames are only queued.
		capturer.initialize(new AndroidVideoCaptureEvent() {
			@Override public void onBufferCaptured(Buffer buffer) {
				frames.add(buffer);
			}
		});
		assertTrue(capturer.start());
	}

	private static Camera.Parameters parametersOf(int id) {
		// The camera is released so start can open it again later.
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		camera.release();
		return parameters;
	}

	private static Camera.CameraInfo info(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}
}
