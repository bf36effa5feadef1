/*
 * Tests drive the renderer under Robolectric without a real GL surface. Most tests build a
 * renderer with a Scale mode and initialize it with a render event. They lay its container out at
 * 640x480 through layOut, render a zero-filled frame from frame, and check the child view's bounds
 * or layout params. One test checks Scale.getScaledFrame's arithmetic directly, and the last
 * checks how runOnUIThread picks a thread and passes exceptions back.
 */
package fm.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.util.concurrent.atomic.AtomicReference;
import md5f2a97ecf36b4bb6ac421b6f22d29dd97.AndroidVideoRenderEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidOpenGLRendererTest {
	@Test
	public void rendersAFrameIntoTheCentredRectangleOfItsAspect() throws Throwable {
		AndroidOpenGLRenderer renderer = new AndroidOpenGLRenderer(RuntimeEnvironment.getApplication(), Scale.Contain);
		renderer.initialize(new AndroidVideoRenderEvent());
		FrameLayout container = layOut(renderer, 640, 480);
		Buffer frame = frame(400, 200);
		renderer.render(frame);
		// render only updates the child's layout params, so the container must be measured and
		// laid out again before the view's bounds show the new rectangle.
		layOut(renderer, 640, 480);

		AndroidOpenGLView view = (AndroidOpenGLView) container.getChildAt(0);
		// A 400x200 frame has a 2:1 aspect, so in 640x480 it fills the width at 640x320, leaving
		// (480-320)/2 = 80 above and below: top 80, bottom 400.
		assertEquals(new Rect(0, 80, 640, 400), new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
		assertSame(frame, view.frame);
	}

	@Test
	public void scalesWideAndTallFramesToContainAndStretchesToFill() {
		// 1280x576 scaled by 400/1280 becomes 400x180, centred at top (300-180)/2 = 60, bottom
		// 240; the tall 480x960 is fitted by height to 150x300, centred at left (400-150)/2 = 125,
		// right 275.
		assertEquals(new Rect(0, 60, 400, 240), Scale.getScaledFrame(Scale.Contain, 400, 300, 1280, 576));
		assertEquals(new Rect(125, 0, 275, 300), Scale.getScaledFrame(Scale.Contain, 400, 300, 480, 960));
		assertEquals(new Rect(0, 0, 400, 300), Scale.getScaledFrame(Scale.Stretch, 400, 300, 480, 960));
	}

	@Test
	public void stretchedViewFillsTheContainer() throws Throwable {
		AndroidOpenGLRenderer renderer = new AndroidOpenGLRenderer(RuntimeEnvironment.getApplication(), Scale.Stretch);
		renderer.initialize(new AndroidVideoRenderEvent());
		layOut(renderer, 640, 480);
		renderer.render(frame(400, 200));
		View view = layOut(renderer, 640, 480).getChildAt(0);
		assertEquals(640, view.getWidth());
		assertEquals(480, view.getHeight());
	}

	@Test
	public void laysOutAgainOnlyWhenASizeChanges() throws Throwable {
		AndroidOpenGLRenderer renderer = new AndroidOpenGLRenderer(RuntimeEnvironment.getApplication(), Scale.Contain);
		renderer.initialize(new AndroidVideoRenderEvent());
		View view = layOut(renderer, 640, 480).getChildAt(0);
		renderer.render(frame(400, 200));
		// The 1x1 params act as a marker: rendering another frame of the same size must leave them
		// untouched, showing that layout is redone only on a size change.
		view.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
		renderer.render(frame(400, 200));
		assertEquals(1, view.getLayoutParams().width);
		// 400x300 is 4:3, the same aspect as 640x480, so the changed size yields params filling
		// the whole container.
		renderer.render(frame(400, 300));
		assertEquals(640, view.getLayoutParams().width);
		assertEquals(480, view.getLayoutParams().height);
	}

	@Test
	public void runsOnTheUIThreadInlineOrWaitingAndHandsBackWhatItThrew() throws Throwable {
		Thread main = Thread.currentThread();
		AtomicReference<Thread> ranOn = new AtomicReference<>();
		// Robolectric runs the test on the main looper's thread, so with false the runnable runs
		// inline on the calling thread.
		AndroidOpenGLRenderer.runOnUIThread(false, () -> ranOn.set(Thread.currentThread()));
		assertSame(main, ranOn.get());

		IllegalStateException thrown = new IllegalStateException("from the runnable");
		AtomicReference<Exception> handedBack = new AtomicReference<>();
		Thread caller = new Thread(() -> {
			try {
				AndroidOpenGLRenderer.runOnUIThread(true, () -> {
					ranOn.set(Thread.currentThread());
					throw thrown;
				});
			} catch (Exception ex) {
				handedBack.set(ex);
			}
		});
		ranOn.set(null);
		caller.start();
		// The caller thread blocks until the UI thread has run the runnable, so the test keeps
		// idling the main looper; without this the posted runnable never runs and the loop never
		// ends.
		while (caller.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			caller.join(10);
		}
		assertSame(main, ranOn.get());
		assertSame(thrown, handedBack.get());

		// When run inline, the runnable's exception propagates as the same instance rather than
		// wrapped.
		assertSame(thrown, assertThrows(IllegalStateException.class, () -> AndroidOpenGLRenderer.runOnUIThread(false, () -> {
			throw thrown;
		})));
	}

	/**
	 * Measures the renderer's container with EXACTLY specs and lays it out at the origin,
	 * returning it so tests can reach the child view.
	 */
	private static FrameLayout layOut(AndroidOpenGLRenderer renderer, int width, int height) {
		FrameLayout container = (FrameLayout) renderer.getControl();
		container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, width, height);
		return container;
	}

	/**
	 * Builds a single-plane frame of width*height*3/2 bytes with stride equal to the width, e.g.
	 * 400x200 gives 120000 bytes; the bytes stay zero, since only the size and layout matter here.
	 */
	private static Buffer frame(int width, int height) {
		Plane plane = new Plane();
		plane.setData(new byte[width * height * 3 / 2]);
		plane.setLength(width * height * 3 / 2);
		plane.setStride(width);
		Buffer frame = new Buffer();
		frame.setWidth(width);
		frame.setHeight(height);
		frame.setPlanes(new Plane[] {plane});
		frame.setFourCC(0x3132564E);
		return frame;
	}
}
