/*
 * Plays 16-bit PCM audio through an Android AudioTrack, fed from a byte ring buffer. initialize
 * tries sample-rate and channel pairs in order of preference until one gives a working track, then
 * starts a playback thread. render copies each incoming frame into the ring, or drops the frame if
 * it does not fit. The thread wakes every chunkTime ms, takes chunk-sized pieces from the ring,
 * pads any shortfall with silence, and writes them to the track. The caller's thread moves the
 * write side and the playback thread moves the read side; the two volatile counts are what each
 * reads of the other's progress.
 */
package fm.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import java.util.Arrays;
import java.util.Locale;

public class AndroidRenderer {
	/**
	 * Read only by the constructor, so changing it affects renderers built afterwards, not
	 * existing ones.
	 */
	private static int defaultAudioStreamType = AudioManager.STREAM_MUSIC;

	public static int getDefaultAudioStreamType() {
		return defaultAudioStreamType;
	}

	public static void setDefaultAudioStreamType(int streamType) {
		defaultAudioStreamType = streamType;
	}

	private int audioStreamType;

	public int getAudioStreamType() {
		return audioStreamType;
	}

	public void setAudioStreamType(int streamType) {
		audioStreamType = streamType;
	}

	// Misc
	private RenderEvent delegate;
	// Clock/Channels
	private int _clockRate;
	private int _channels;
	private int _desiredClockRate;
	private int _desiredChannels;
	// Sizes
	private int sampleLength = 2;
	private int latencyMillis = 200;
	/**
	 * Ring capacity in milliseconds, fixed at 400 from the initial latencyMillis.
	 */
	private int bufferLengthMillis = latencyMillis * 2;
	/**
	 * Splits the track's minimum buffer into this many chunks, and is also the number of loop
	 * passes before play() is called.
	 */
	private int chunkDivisor = 2;
	private int chunkSize;
	private int chunkTime;
	// Samples
	// A count moves only after its bytes are copied, and it is volatile, so the other thread sees them.
	private volatile long samplesReadCount;
	/**
	 * Running byte totals since initializeInternal; write count minus read count is the number of
	 * bytes waiting in the ring.
	 */
	private volatile long samplesWriteCount;
	private int samplesReadIndex;
	private int samplesWriteIndex;
	private byte[] samples;
	// AudioTrack
	private AudioTrack audioTrack;
	// Thread
	private Thread thread;
	private volatile boolean threadActive;
	private volatile boolean threadStopped;

	public AndroidRenderer() {
		setAudioStreamType(getDefaultAudioStreamType());
	}

	public int getDesiredClockRate() {
		return _desiredClockRate;
	}

	public int getDesiredChannels() {
		return _desiredChannels;
	}

	public int getClockRate() {
		return _clockRate;
	}

	public int getChannels() {
		return _channels;
	}

	public void initialize(RenderEvent delegate, int desiredClockRate, int desiredChannels) throws Exception {
		this.delegate = delegate;
		_desiredClockRate = desiredClockRate;
		_desiredChannels = desiredChannels;

		// Select initialize order of formats based on desired
		int[] possibleClockRates;
		// A known rate is tried first, then lower standard rates, with 44100 usually near the end;
		// for example 48000 tries 48000, 32000, 16000, 8000, then 44100.
		if (desiredClockRate == 48000) {
			possibleClockRates = new int[]{48000, 32000, 16000, 8000, 44100};
		} else if (desiredClockRate == 32000) {
			possibleClockRates = new int[]{32000, 16000, 8000, 48000, 44100};
		} else if (desiredClockRate == 16000) {
			possibleClockRates = new int[]{16000, 8000, 32000, 48000, 44100};
		} else if (desiredClockRate == 8000) {
			possibleClockRates = new int[]{8000, 16000, 32000, 48000, 44100};
		} else if (desiredClockRate == 44100) {
			possibleClockRates = new int[]{44100, 48000, 32000, 16000, 8000};
		} else {
			// An unlisted rate is tried once, then the standard list is tried.
			possibleClockRates = new int[]{desiredClockRate, 48000, 32000, 16000, 8000, 44100};
		}
		int[] possibleChannels;
		if (desiredChannels == 2) {
			possibleChannels = new int[]{2, 1};
		} else if (desiredChannels == 1) {
			possibleChannels = new int[]{1, 2};
		} else {
			possibleChannels = new int[]{desiredChannels, 2, 1};
		}
		// Attempt to initialize using each combination
		for (int clockRate : possibleClockRates) {
			for (int channels : possibleChannels) {
				try {
					initializeInternal(clockRate, channels);
					delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", clockRate, channels));
					return;
				} catch (Exception ignored) {
					delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Audio render format not supported: %dHz, %d channels", clockRate, channels));
				}
			}
		}
		throw new Exception("No audio formats available to render audio.");
	}

	private void initializeInternal(final int clockRate, final int channels) throws Exception {
		// Determine channel type
		final int channelConfig = (channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
		// Attempt to get the min buffer size
		int minBufferSize = AudioTrack.getMinBufferSize(clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// Determine the size of our buffer chunks based on the divisor
		chunkSize = minBufferSize / chunkDivisor;
		// Determine the time of each chunk
		chunkTime = (chunkSize * 1000) / (clockRate * channels * sampleLength);
		// Reset variables
		samplesReadIndex = 0;
		samplesWriteIndex = 0;
		samplesReadCount = 0;
		samplesWriteCount = 0;
		// Init samples
		samples = new byte[(clockRate * channels * sampleLength * bufferLengthMillis) / 1000];
		// Init
		audioTrack = new AudioTrack(getAudioStreamType(), clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
		// Ensure initialized correctly
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			audioTrack.release();
			throw new Exception("Could not start audio render using specified configuration.");
		}
		// Record actual values after successful init
		_clockRate = clockRate;
		_channels = channels;
		// Create thread that manages rendering audio
		thread = new Thread() {
			@Override
			public void run() {
				// Update thread priority to improve latency
				if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_URGENT_AUDIO) {
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				}
				// Stop watch will track when to write
				long startTime = System.nanoTime();
				long prevTime = 0;
				long playTime = 0;
				// Last chunk wrote
				byte[] chunk = new byte[chunkSize];
				// Create loop
				delegate.onDebugMessageLogged(String.format(Locale.getDefault(), "Rendering audio in %d byte chunks.", chunkSize));
				while (threadActive) {
					// Write chunks of audio as need
					for (long currentTime = (System.nanoTime() - startTime) / 1000000; prevTime < currentTime; prevTime += chunkTime) {
						// Figure out how much we have locked in
						int bytesToWrite = chunkSize;
						int samplesBuffered = (int) (samplesWriteCount - samplesReadCount);
						// Uses the total ever written, not the amount buffered, so only silence is
						// sent until latencyMillis of audio has arrived in all.
						int millisBuffered = (int) ((samplesWriteCount * 1000) / (clockRate * channels * sampleLength));
						if (millisBuffered < latencyMillis) {
							samplesBuffered = 0;
						}
						// Write as much of a chunk as we can
						if (bytesToWrite <= samplesBuffered) {
							readFromSamples(chunk, 0, chunkSize);
						} else if (samplesBuffered == 0) {
							Arrays.fill(chunk, 0, chunkSize, (byte) 0);
						} else {
							// Partial chunk: for example 1000 buffered bytes of a 3840-byte chunk
							// are copied, and the other 2840 bytes are zeroed.
							readFromSamples(chunk, 0, samplesBuffered);
							Arrays.fill(chunk, samplesBuffered, samplesBuffered + (bytesToWrite - samplesBuffered), (byte) 0);
							delegate.onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer underrun. Padding %dms of silence.", (((bytesToWrite - samplesBuffered) * 1000) / (clockRate * channels * sampleLength))));
						}
						// Now write
						audioTrack.write(chunk, 0, chunkSize);
					}
					// Count loop passes until playback should start
					if (playTime < chunkDivisor) {
						// Increment times
						playTime += 1;
						// Time to start playing
						if (playTime == chunkDivisor) {
							audioTrack.play();
						}
					}
					// Pause the processor
					try {
						Thread.sleep(chunkTime);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Done rendering
				audioTrack.stop();
				// Set thread stopped
				threadStopped = true;
			}
		};
		// We are now active
		threadActive = true;
		threadStopped = false;
		// Start
		thread.start();
	}

	/**
	 * Blocks the caller by polling every 10 ms until the thread reports it has stopped, then
	 * releases the track; if initialize never started a thread, it skips the wait.
	 */
	public void destroy() {
		// Mark shutting down
		threadActive = false;
		// Wait for the thread to stop
		while (thread != null && !threadStopped) {
			try {
				Thread.sleep(10);
			} catch (Exception ignored) {
			}
		}
		// Destroy audio track
		if (audioTrack != null) {
			audioTrack.release();
		}
	}

	/**
	 * Needs samples, which is allocated in initializeInternal. A whole frame is dropped when it
	 * does not fit: with 76000 of 76800 bytes buffered, a 1920-byte frame at 48000 Hz stereo is
	 * dropped and logged as 10 ms.
	 */
	public void render(Buffer frame) {
		int length = frame.getLength();
		int samplesBuffered = (int) (samplesWriteCount - samplesReadCount);
		if (samplesBuffered + length <= samples.length) {
			writeToSamples(frame.getData(), frame.getIndex(), frame.getLength());
		} else {
			delegate.onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer overrun. Dropping %dms of data.", (frame.getLength() * 1000) / (_clockRate * _channels * sampleLength)));
		}
	}

	/**
	 * Copies into the ring at the write index and splits the copy when it reaches the end; the
	 * caller keeps nBytes within the free space. For example, at index 76000 of 76800, 1920 bytes
	 * go as 800 to the end and 1120 from the start, leaving the index at 1120.
	 */
	private void writeToSamples(byte[] sourceData, int sourceOffset, int nBytes) {
		if (samplesWriteIndex + nBytes < samples.length) {
			System.arraycopy(sourceData, sourceOffset, samples, samplesWriteIndex, nBytes);
			samplesWriteIndex += nBytes;
		} else {
			int nBytesFirst = samples.length - samplesWriteIndex;
			System.arraycopy(sourceData, sourceOffset, samples, samplesWriteIndex, nBytesFirst);
			samplesWriteIndex = 0;
			sourceOffset += nBytesFirst;
			int nBytesSecond = nBytes - nBytesFirst;
			System.arraycopy(sourceData, sourceOffset, samples, samplesWriteIndex, nBytesSecond);
			samplesWriteIndex += nBytesSecond;
		}
		if (samplesWriteIndex == samples.length) {
			samplesWriteIndex = 0;
		}
		samplesWriteCount += nBytes;
	}

	/**
	 * Mirror of writeToSamples for the playback thread, which asks for no more bytes than are
	 * buffered.
	 */
	private void readFromSamples(byte[] targetData, int targetOffset, int nBytes) {
		if (samplesReadIndex + nBytes < samples.length) {
			System.arraycopy(samples, samplesReadIndex, targetData, targetOffset, nBytes);
			samplesReadIndex += nBytes;
		} else {
			int nBytesFirst = samples.length - samplesReadIndex;
			System.arraycopy(samples, samplesReadIndex, targetData, targetOffset, nBytesFirst);
			samplesReadIndex = 0;
			targetOffset += nBytesFirst;
			int nBytesSecond = nBytes - nBytesFirst;
			System.arraycopy(samples, samplesReadIndex, targetData, targetOffset, nBytesSecond);
			samplesReadIndex += nBytesSecond;
		}
		if (samplesReadIndex == samples.length) {
			samplesReadIndex = 0;
		}
		samplesReadCount += nBytes;
	}
}
