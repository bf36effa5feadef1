/*
 * Callbacks that receive captured audio Buffers and log messages at five levels.
 */
package fm.audio;

public interface CaptureEvent {
	void onBufferCaptured(Buffer buffer);

	void onDebugMessageLogged(String message);

	void onErrorMessageLogged(String message);

	void onFatalMessageLogged(String message);

	void onInfoMessageLogged(String message);

	void onWarnMessageLogged(String message);
}
