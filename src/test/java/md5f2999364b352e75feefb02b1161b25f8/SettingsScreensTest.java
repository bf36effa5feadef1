/*
 * Robolectric tests that each of the four settings activities can be set up to the resumed state
 * and then paused, and that a back press finishes ChooseDomainActivity.
 */
package md5f2999364b352e75feefb02b1161b25f8;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * Android checks that each lifecycle callback reached the Activity base, so a callback that the
	 * runtime does not carry there fails the start.
	 */
	@Test
	public void eachScreenIsCreatedResumedAndPausedThroughTheActivityBase() {
		Class<?>[] screens = {ChooseDomainActivity.class, PickLanguageActivity.class, SettingActivity.class, SettingDetailActivity.class};
		for (Class<?> screen : screens) {
			// setup() drives the activity through create, start, resume and visible; asSubclass
			// gives buildActivity the Activity type it needs from the plain Class array.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
			assertTrue(screen.getSimpleName(), controller.get().isResumed());
			controller.pause();
			assertFalse(screen.getSimpleName(), controller.get().isResumed());
		}
	}

	@Test
	public void backPressFinishesChooseDomain() {
		ChooseDomainActivity activity = Robolectric.buildActivity(ChooseDomainActivity.class).setup().get();
		// Calling onBackPressed directly is enough for the activity to mark itself finishing,
		// without a window or key event.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
