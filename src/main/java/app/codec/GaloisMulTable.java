/*
 * Precomputes every product of two bytes in GF(2^8), reduced by 0x11b, into a 256 by 256 table.
 * copyTable clones each row, so callers get their own arrays and the stored table stays unchanged.
 */
package app.codec;

public class GaloisMulTable
{
	public byte[][] copyTable()
	{
		byte[][] result = new byte[table.length][];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = table[i].clone();
		}
		return result;
	}
	
	private final byte[][] table = new byte[256][256];	
	
	public GaloisMulTable()
	{
		for (int i = 0; i <= 255; i++)
		{
			for (int j = 0; j <= 255; j++)
			{
				// multiply i and j in GF(2^8), reducing by the polynomial 0x11b
				int a = i;
				int b = j;
				int p = 0;
				for (int counter = 0; counter < 8; counter++)
				{
					if((b & 1) == 1)
					{
						p = p ^ a;
					}
					int hi = ((a & 0x80) > 0)?1:0;
					a <<= 1;
					if (hi != 0)
					{
						a = a ^ 0x1b;
					}
					b >>= 1;
				}
				// The mask drops high bits that a keeps after shifting; for 0x80 times 0x02, a
				// becomes 0x11b, p becomes 0x11b, and 0x1b is stored.
				table[i][j] = (byte) (p & 0xff);
			}
		}
	}

}
