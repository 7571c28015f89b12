package app.codec.api;

/**
 * Interface for codec factory operations.
 */
public interface CodecFactory {

	public int getUnusedSpace();

	public int getCapacity();

	public int getCount();

	/**
	 * Adds an entry whose name and value lie one after the other in data, with the name and value
	 * lengths and an int array of parameters.
	 */
	public StreamCodec addEntry(byte[] data, int nameLength, int valueLength, int[] params);

	public int getSize();

	public int getRemaining();

	public int getMark();

	/**
	 * Entries can also be fetched by int offset, and support is checked per int id through
	 * isSupported.
	 */
	public StreamCodec entryAt(int offset);

	public boolean isSupported(int ID);

	public int getCodecId();

	public String getCodecName();

	public void attachListener(Listener listener) throws Throwable;

	public int getOutputCount();

	/**
	 * Transform encoded data.
	 * 
	 * @param input
	 * @param inputSize
	 * @param output
	 * @param outputSize
	 */
	public StreamCodec transcode(byte[] input, int inputSize, int context, byte[] output, int unused, int outputSize);

	/**
	 * Resets the internal state so that it can be reused.
	 */
	public void resetCodec();

	/**
	 * Stream codec with separate input and output buffers.
	 */
	public interface StreamCodec {

		/**
		 * Returns the name.
		 *
		 * @return Byte array of the name
		 */
		public byte[] getName();

		public int getChecksum();

		public int getBlockSize();

		public byte[] getValue();

		public boolean isComplete();

		public int getSize();

		public int writeBytes(byte[] buffer, int count);

		public int readInto(byte[] output, int outputSize);

		/**
		 * push takes input with a size and flags, while offer takes a whole array; both report a
		 * boolean.
		 */
		public boolean push(byte[] input, int inputSize, int inputFlags);

		public boolean offer(byte[] input);
	}

}
