package app.codec;

import qhs.net.PrefixedIntDecoder;

public class VarintDecoder implements PrefixedIntDecoder 
{
	private long value;
	private final long maxValue;

	// Reads an integer with an nbits-wide prefix; a saturated prefix is followed by 7-bit continuation bytes.
	@Override public int decode(byte[] input, int pos, int end, int nbits) 
	{
	    // Low nbits set. For example, nbits 5 gives 31, and a prefix equal to that means more
	    // bytes follow.
	    long mask = -1L >>> (64 - nbits);

	    if (pos < end) 
	    {
	        value = input[pos++] & mask;

	        if (value >= mask) 
	        {
	            value = 0;
		    long b;
		    long shift = 0;
		
		    do 
		    {
		        if (pos >= end) 
		        {
		            // -2 means the input ran out and -1 means the value exceeded maxValue. Only a
		            // non-negative return makes getValue meaningful.
		            return -2;
		        }
		        b = input[pos++] & 0xff;
		
		        value = value + ((b & 0x7f) * (1L << shift));
		        // A shift past 56 overflows the long, so a long continuation run is refused as too large.
		        if(maxValue < value || 56 < shift) return -1;
		
		        shift += 7;
		    } while ((b & 0x80) == 0x80);
		
		    // For example, with nbits 5 and bytes 1F 9A 0A: 26 + 10*128 = 1306, and adding 31
		    // gives 1337.
		    value += mask;

		    if(maxValue < value) return -1;
	        }
	        return pos;
	    }

	    return -2;
	}
	
	public VarintDecoder()
	{
		// 2^31 - 1 = 2147483647, so the int cast in getValue never overflows.
		maxValue = (-1L >>> 33);
		value = 0;
	}
	
	private static void noOp(){}
	
	@Override public int getValue()
	{
		return (int)value;
	}
}
