package app.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.codec.api.CodecFactory;
import app.codec.api.Listener;

/**
 * The HPACK dynamic table (RFC 7541 section 2.3.2 and 4): entries newest first, each counted as
 * its name and value lengths plus 32; older entries are evicted to make room. An entry is a
 * StreamCodec of a name and a value.
 */
public class DynamicTable implements CodecFactory {

	private final List<Entry> entries = new ArrayList<>();
	private int capacity;
	private int size;

	public DynamicTable(int capacity) {
		this.capacity = capacity;
	}

	/** A dynamic table size update: the new maximum, then eviction down to it. */
	public void setCapacity(int capacity) {
		this.capacity = capacity;
		evict(0);
	}

	private void evict(int room) {
		while (!entries.isEmpty() && size + room > capacity) {
			size -= entries.remove(entries.size() - 1).getSize();
		}
	}

	@Override
	public int getUnusedSpace() {
		return capacity - size;
	}

	@Override
	public int getCapacity() {
		return capacity;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	/**
	 * Adds the entry whose name is data[0, nameLength) and value data[nameLength, nameLength +
	 * valueLength); an entry larger than the table empties it and is not added (returns null).
	 */
	@Override
	public StreamCodec addEntry(byte[] data, int nameLength, int valueLength, int[] params) {
		Entry entry = new Entry(Arrays.copyOfRange(data, 0, nameLength),
				Arrays.copyOfRange(data, nameLength, nameLength + valueLength));
		evict(entry.getSize());
		if (entry.getSize() > capacity) {
			return null;
		}
		entries.add(0, entry);
		size += entry.getSize();
		return entry;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public int getRemaining() {
		return capacity - size;
	}

	@Override
	public int getMark() {
		return capacity;
	}

	/** The entry at offset, 0 the newest; null past the last. */
	@Override
	public StreamCodec entryAt(int offset) {
		return offset >= 0 && offset < entries.size() ? entries.get(offset) : null;
	}

	@Override
	public boolean isSupported(int ID) {
		return ID >= 0 && ID < entries.size();
	}

	@Override
	public int getCodecId() {
		return 0;
	}

	@Override
	public String getCodecName() {
		return "hpack";
	}

	@Override
	public void attachListener(Listener listener) throws Throwable {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getOutputCount() {
		return entries.size();
	}

	@Override
	public StreamCodec transcode(byte[] input, int inputSize, int context, byte[] output, int unused, int outputSize) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetCodec() {
		entries.clear();
		size = 0;
	}

	private static class Entry implements StreamCodec {
		private final byte[] name;
		private final byte[] value;

		Entry(byte[] name, byte[] value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public byte[] getName() {
			return name;
		}

		@Override
		public int getChecksum() {
			return 0;
		}

		@Override
		public int getBlockSize() {
			return 32;
		}

		@Override
		public byte[] getValue() {
			return value;
		}

		@Override
		public boolean isComplete() {
			return true;
		}

		/** The entry's size: name and value lengths plus 32. */
		@Override
		public int getSize() {
			return name.length + value.length + 32;
		}

		@Override
		public int writeBytes(byte[] buffer, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int readInto(byte[] output, int outputSize) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean push(byte[] input, int inputSize, int inputFlags) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean offer(byte[] input) {
			throw new UnsupportedOperationException();
		}
	}
}
