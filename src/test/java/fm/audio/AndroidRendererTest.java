/*
 * Checks what AndroidRenderer writes to its AudioTrack through a static ShadowAudioTrack listener
 * that gathers every byte written. Test audio has no zero bytes, so sound() strips the zero
 * silence and leaves the rendered data in order. Each test waits on these bytes with await, and
 * destroys the renderer on a separate thread so a hang ends as a failure.
 */
package fm.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import md5f2a97ecf36b4bb6ac421b6f22d29dd97.AndroidAudioRenderEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AndroidRendererTest {
	/** At 48000 Hz stereo, 16-bit: 200 ms of latency, and a ring of twice that. */
	private static final int LATENCY_BYTES = 38400;
	private static final int RING_BYTES = 76800;

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/**
	 * Set on the listener's thread and read by the test thread, so the fields are volatile.
	 */
	private volatile AudioTrack track;
	private volatile AudioFormat format;
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (audioTrack, data, audioFormat) -> {
		// Locks the stream so received() never copies it during a write.
		synchronized (received) {
			track = audioTrack;
			format = audioFormat;
			received.write(data, 0, data.length);
		}
	};
	private final AndroidRenderer renderer = new AndroidRenderer();

	@Before
	public void listen() {
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void stop() throws InterruptedException {
		destroyed();
		// The listener is static shadow state and would otherwise outlive this test.
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	@Test
	public void playsRenderedFramesInOrderAfterTheLatencyFillAndStops() throws Throwable {
		renderer.initialize(new AndroidAudioRenderEvent(), 48000, 2);
		assertEquals(48000, renderer.getClockRate());
		assertEquals(2, renderer.getChannels());

		// Ten frames of 3840 bytes make exactly the 38400 bytes of latency.
		byte[] pcm = pcm(LATENCY_BYTES, 1);
		for (int i = 0; i < 10; i++) {
			renderer.render(new Buffer(pcm, i * 3840, 3840));
		}
		await(() -> sound().length >= LATENCY_BYTES);
		assertArrayEquals(pcm, sound());
		assertEquals(48000, format.getSampleRate());
		assertEquals(2, format.getChannelCount());

		renderer.destroy();
		// After destroy the track is expected to be stopped and released.
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void triesAnUnusualDesiredRateFirstThenTheFallbacks() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		// 1000 Hz is refused in stereo and in mono before the 48000 Hz stereo fallback is taken;
		// debug lines are left out of the comparison.
		renderer.initialize(new Log(log), 1000, 2);
		assertEquals(List.of(
				"error: Audio render format not supported: 1000Hz, 2 channels",
				"error: Audio render format not supported: 1000Hz, 1 channels",
				"info: Audio render: 48000Hz, 2 channels"),
				log.stream().filter(line -> !line.startsWith("debug: ")).collect(Collectors.toList()));
		assertEquals(48000, renderer.getClockRate());
	}

	@Test
	public void destroyReturnsWhenNoFormatCouldBeInitialized() throws Exception {
		// No track takes a buffer of 0 bytes. Robolectric's reset leaves this size, so it goes back
		// to its default of 1024.
		ShadowAudioTrack.setMinBufferSize(0);
		try {
			Exception expected = assertThrows(Exception.class, () -> renderer.initialize(new Log(new CopyOnWriteArrayList<>()), 48000, 2));
			assertEquals("No audio formats available to render audio.", expected.getMessage());
		} finally {
			ShadowAudioTrack.setMinBufferSize(1024);
		}
		// A failed initialize must still let destroy return within 20 s.
		assertTrue("destroy hangs", destroyed());
	}

	@Test
	public void playsSilenceWhileLessThanTheLatencyHasArrived() throws Exception {
		renderer.initialize(new Log(new CopyOnWriteArrayList<>()), 48000, 2);
		// 38396 bytes, 4 short of the latency, so none of it should play even after 115200 bytes
		// (three latencies) have reached the track.
		renderer.render(new Buffer(pcm(LATENCY_BYTES - 4, 1), 0, LATENCY_BYTES - 4));
		await(() -> received().length >= 3 * LATENCY_BYTES);
		assertEquals(0, sound().length);
	}

	@Test
	public void dropsAFrameThatWouldOverrunTheRingWhole() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		renderer.initialize(new Log(log), 48000, 2);
		// The first frame fills the 76800-byte ring; the second, as large, cannot fit. 76800 bytes
		// at 192 bytes per ms is 400 ms, the figure in the log.
		byte[] first = pcm(RING_BYTES, 1);
		renderer.render(new Buffer(first, 0, RING_BYTES));
		renderer.render(new Buffer(pcm(RING_BYTES, 100), 0, RING_BYTES));
		await(() -> received().length >= 3 * RING_BYTES);
		assertArrayEquals(first, sound());
		assertTrue(log.contains("debug: Audio buffer overrun. Dropping 400ms of data."));
	}

	@Test
	public void wrapsTheRingWhenAWriteEndsExactlyAtItsEnd() throws Exception {
		renderer.initialize(new Log(new CopyOnWriteArrayList<>()), 48000, 2);
		// 80640 bytes: two latency-sized writes end exactly at the ring's end, and once some sound
		// has played, the last 3840 bytes must wrap to the ring's start and still come out in
		// order.
		byte[] pcm = pcm(RING_BYTES + 3840, 1);
		renderer.render(new Buffer(pcm, 0, LATENCY_BYTES));
		renderer.render(new Buffer(pcm, LATENCY_BYTES, LATENCY_BYTES));
		await(() -> sound().length >= 3840);
		renderer.render(new Buffer(pcm, RING_BYTES, 3840));
		await(() -> sound().length >= pcm.length);
		assertArrayEquals(pcm, sound());
	}

	/** Bytes that are never 0, so that they stand apart from the silence the track is given. */
	private static byte[] pcm(int length, int seed) {
		byte[] pcm = new byte[length];
		for (int i = 0; i < length; i++) {
			// Values run from 1 to 251 (seed 1 gives 2 at i = 0); those above 127 turn negative as
			// bytes but none is 0.
			pcm[i] = (byte) (1 + (i + seed) % 251);
		}
		return pcm;
	}

	private byte[] received() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	/** What the track received, less the silence. */
	private byte[] sound() {
		ByteArrayOutputStream sound = new ByteArrayOutputStream();
		for (byte b : received()) {
			if (b != 0) {
				sound.write(b);
			}
		}
		return sound.toByteArray();
	}

	/** Destroys on another thread, so that a hang fails the test instead of stopping the run. */
	private boolean destroyed() throws InterruptedException {
		Thread destroy = new Thread(renderer::destroy);
		// A daemon thread cannot keep the JVM alive if destroy hangs; join waits up to 20 s.
		destroy.setDaemon(true);
		destroy.start();
		destroy.join(20000);
		return !destroy.isAlive();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		// Polls every 10 ms and fails once 20 s have passed.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/**
	 * Records each message with its level as a prefix, so tests can compare whole lines.
	 */
	private static class Log implements RenderEvent {
		private final List<String> lines;

		Log(List<String> lines) {
			this.lines = lines;
		}

		public void onDebugMessageLogged(String message) { lines.add("debug: " + message); }
		public void onErrorMessageLogged(String message) { lines.add("error: " + message); }
		public void onFatalMessageLogged(String message) { lines.add("fatal: " + message); }
		public void onInfoMessageLogged(String message) { lines.add("info: " + message); }
		public void onWarnMessageLogged(String message) { lines.add("warn: " + message); }
	}
}
