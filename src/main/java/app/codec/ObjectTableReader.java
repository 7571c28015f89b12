/*
 * Decodes a table of slot-indexed entries from a byte range into an array of objects. A first walk
 * uses readEntrySize to check each entry's header and size and to find the highest slot, which
 * sets the array length. A second walk reads each entry again and passes its bytes to one of two
 * decoders. Slots with no entry stay null.
 */
package app.codec;

public class ObjectTableReader 
{
	private static final int BYTE_MASK = 0xff;

	// Entries are: slot byte, 4-byte big-endian size, then a payload whose first byte selects the decoder.
	public Object[] readObjects(final byte[] data, int start, final int end)
	{
		if(start < 0 || end > data.length)
		{
			throw new IllegalArgumentException("Object table range out of bounds");
		}
		
		int maxSlotSeen = 0;
		for(int i = start; i < end; i = i + 1 + 4 + readEntrySize(data, i, end))
		{
			final byte slot = data[i];
			// The array length is one past the highest slot: slots 0 and 5 give length 6.
			if(maxSlotSeen <= slot) maxSlotSeen = slot + 1;
		}
		
		Object[] arr = new Object[maxSlotSeen];
		
		final TypeOneObjectDecoder typeOneDecoder = new TypeOneObjectDecoder();
		final DefaultObjectDecoder defaultDecoder = new DefaultObjectDecoder();
		
		while(start < end)
		{
			// A repeated slot is decoded again and overwrites the earlier object.
			final byte slot = data[start++];
			final int dataSize = readInt32(data, start);
			start += 4;
			final byte dataType = data[start];
			
			if(dataType == 1)
			{
				arr[slot] = typeOneDecoder.decode(data, start, start+dataSize);
			}
			else
			{
				arr[slot] = defaultDecoder.decode(data, start, start+dataSize);
			}
			
			start = start + dataSize;
		}
		
		return arr;
	}
	
	private static int readEntrySize(final byte[] data, final int offset, final int end)
	{
		if(end - offset < 1 + 4 || data[offset] < 0)
		{
			throw new IllegalArgumentException("Invalid object table entry at " + offset);
		}
		final int dataSize = readInt32(data, offset + 1);
		if(dataSize < 1 || dataSize > end - offset - 1 - 4)
		{
			throw new IllegalArgumentException("Invalid object table entry size at " + offset);
		}
		return dataSize;
	}
    
    /**
     * Big-endian: bytes 00 00 01 02 give 258.
     */
    public static int readInt32(byte[] b, int offset) 
    {
        return ((b[offset]  &BYTE_MASK)<<24)|((b[offset+1]&BYTE_MASK)<<16)|((b[offset+2]&BYTE_MASK)<<8)|(b[offset+3]&BYTE_MASK);
    }
}
