package fm.audio;

/**
 * A frame of PCM audio: length bytes of data starting at index.
 */
public class Buffer {
	private byte[] data;
	private int index;
	private int length;

	/**
	 * Keeps the given array, not a copy; index and length mark the frame within it.
	 */
	public Buffer(byte[] data, int index, int length) {
		this.data = data;
		this.index = index;
		this.length = length;
	}

	public byte[] getData() {
		return data;
	}

	public int getIndex() {
		return index;
	}

	public int getLength() {
		return length;
	}
}
