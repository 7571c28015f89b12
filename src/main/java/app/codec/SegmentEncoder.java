/*
 * Writes prefixed integers and length-prefixed byte runs into a caller-owned byte array.
 * writeSizeUpdate and writeIndexed write a single flagged integer. The other public methods
 * delegate to encodeSegment, which writes a name index and one run, or to encodeBlocks, which
 * writes a type byte and two runs. Integers and lengths go through VarIntEncoder with a chosen
 * prefix width, and flag bits are then OR'ed into the first byte it wrote. A run is either copied
 * or compressed by HuffmanEncoder, which is asked for the compressed size first so that the length
 * can precede the data. Each method returns the position after its output or a negative
 * ErrorCodes2 value, and a failure can leave data partly written.
 */
package app.codec;

import app.codec.api.Codec;
import app.codec.api.OutputBuffer;

/**
 * 将带长度前缀的字节段编码到缓冲区中，字节段可选择压缩。
 */

public class SegmentEncoder implements Codec 
{
	/**
	 * The compressor is called twice per compressed run: once with a null destination to obtain
	 * the size, and once to write the bytes.
	 */
	private final HuffmanEncoder compressor;
	private final VarIntEncoder integerEncoder;
	/**
	 * Length prefixes use 7 bits with the flag at 0x80; writeSizeUpdate uses maxBits - 2 = 5 bits
	 * with the flag at 0x20.
	 */
	private final int maxBits = 7;
	private int status;
	
	public SegmentEncoder()
	{
		integerEncoder = new VarIntEncoder();
		compressor = new HuffmanEncoder();
	}
	
	private void checkState()
	{
	}
	
	/**
	 * 以5位前缀写入output的限制值并置0x20标志位。
	 * 限制值为负时不写入，直接返回offset。
	 */
	@Override
	public int writeSizeUpdate(byte[] data, int offset, OutputBuffer output)
	{
		checkState();
		int size = output.getLimit();
		// A negative limit writes nothing and returns the offset unchanged, before the offset is
		// even checked.
		if(size < 0)
		{
			return offset;
		}
		if(offset < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// At least one byte must exist at offset, because the flag is OR'ed into data[offset]
		// after encoding.
		if(offset >= data.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// The limit uses a 5-bit prefix (maxBits - 2), leaving the three high bits of the first
		// byte free. A return of -1 from the integer encoder means the value did not fit.
		int pos = integerEncoder.encode(size, data, offset, maxBits - 2);
		if(pos == -1)
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// Subtraction binds tighter than shift, so this is 1 << 5 = 0x20. The compound assignment
		// narrows the int result back to a byte.
		data[offset] |= 1 << maxBits - 2;
		return pos;
	}
	
	/**
	 * 以7位前缀写入index并置最高位。
	 */
	@Override
	public int writeIndexed(byte[] data, int offset, int index)
	{
		checkState();
		if(offset < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(offset >= data.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(index < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// The index uses the full 7-bit prefix, leaving only the top bit of the first byte for the
		// flag.
		int pos = integerEncoder.encode(index, data, offset, maxBits);
		if(pos == -1)
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// 1 << 7 is 0x80. The compound assignment narrows it to a byte and sets the sign bit of
		// data[offset].
		data[offset] |= 1 << maxBits;
		return pos;
	}

	/**
	 * 以类型0写入两个字节段，均不压缩。
	 */
	@Override
	public int encode0(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, byte[] value, int valueStart, int valueEnd)
	{
		// Mode 0 copies raw and leaves the 0x80 length flag clear; mode 2 would flag the raw bytes
		// as Huffman-coded.
		return encodeBlocks(0, data, offset, name, nameStart, nameEnd, 0, value, valueStart, valueEnd, 0);
	}
	
	/**
	 * 以类型1写入两个字节段，均不压缩。
	 */
	@Override
	public int encode1(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, byte[] value, int valueStart, int valueEnd)
	{
		return encodeBlocks(1, data, offset, name, nameStart, nameEnd, 0, value, valueStart, valueEnd, 0);
	}
	
	/**
	 * 以类型2写入两个字节段，均不压缩。
	 */
	@Override
	public int encode2(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, byte[] value, int valueStart, int valueEnd)
	{
		return encodeBlocks(2, data, offset, name, nameStart, nameEnd, 0, value, valueStart, valueEnd, 0);
	}
	
	/**
	 * 以类型0写入nameIndex和一个不压缩的字节段。
	 */
	@Override
	public int encodeSegment0(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd)
	{
		return encodeSegment(0, data, offset, nameIndex, value, valueStart, valueEnd, 0);
	}
	
	/**
	 * 以类型0写入nameIndex和一个字节段，compress决定是否压缩。
	 */
	@Override
	public int encodeSegment0Flagged(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, boolean compress)
	{
		return encodeSegment(0, data, offset, nameIndex, value, valueStart, valueEnd, compress ? 1 : 0);
	}
	
	/**
	 * 以类型1写入nameIndex和一个不压缩的字节段。
	 */
	@Override
	public int encodeSegment1(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd)
	{
		return encodeSegment(1, data, offset, nameIndex, value, valueStart, valueEnd, 0);
	}
	
	/**
	 * 以类型1写入nameIndex和一个字节段，compress决定是否压缩。
	 */
	@Override
	public int encodeSegment1Flagged(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, boolean compress)
	{
		return encodeSegment(1, data, offset, nameIndex, value, valueStart, valueEnd, compress ? 1 : 0);
	}
	
	/**
	 * 以类型2写入nameIndex和一个不压缩的字节段。
	 */
	@Override
	public int encodeSegment2(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd)
	{
		return encodeSegment(2, data, offset, nameIndex, value, valueStart, valueEnd, 0);
	}
	
	/**
	 * 以类型2写入nameIndex和一个字节段，compress决定是否压缩。
	 */
	@Override
	public int encodeSegment2Flagged(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, boolean compress)
	{
		return encodeSegment(2, data, offset, nameIndex, value, valueStart, valueEnd, compress ? 1 : 0);
	}
	
	/**
	 * 以类型0写入两个字节段，compressName与compressValue分别决定是否压缩。
	 */
	@Override
	public int encodeFlagged0(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, boolean compressName, byte[] value, int valueStart, int valueEnd, boolean compressValue)
	{
		return encodeBlocks(0, data, offset, name, nameStart, nameEnd, compressName ? 1 : 0, value, valueStart, valueEnd, compressValue ? 1 : 0);
	}
	
	/**
	 * 以类型1写入两个字节段，compressName与compressValue分别决定是否压缩。
	 */
	@Override
	public int encodeFlagged1(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, boolean compressName, byte[] value, int valueStart, int valueEnd, boolean compressValue)
	{
		return encodeBlocks(1, data, offset, name, nameStart, nameEnd, compressName ? 1 : 0, value, valueStart, valueEnd, compressValue ? 1 : 0);
	}
	
	/**
	 * 以类型2写入两个字节段，compressName与compressValue分别决定是否压缩。
	 */
	@Override
	public int encodeFlagged2(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, boolean compressName, byte[] value, int valueStart, int valueEnd, boolean compressValue)
	{
		return encodeBlocks(2, data, offset, name, nameStart, nameEnd, compressName ? 1 : 0, value, valueStart, valueEnd, compressValue ? 1 : 0);
	}
	
	/**
	 * 按类型type以前缀编码写入nameIndex，再写入value[valueStart..valueEnd)的长度和内容。
	 * compress为1时压缩并置长度最高位，为2时原样复制并置长度最高位，为0时原样复制。
	 * 返回写入后的位置；参数无效返回ERR_INVALID_ARGS，空间不足返回ERR_BUFFER_FULL。
	 */
	private int encodeSegment(final int type, byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, int compress)
	{
		checkState();
		if(offset < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(offset >= data.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(nameIndex < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int i = 0;
		if(valueStart < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// An empty range may start at value.length, so the start bound is only checked when bytes
		// are present; the valueEnd checks below still run.
		int numBytes = valueEnd - valueStart;
		if(numBytes > 0)
		{
			if(valueStart >= value.length)
			{
				return ErrorCodes2.ERR_INVALID_ARGS;
			}
		}
		if(valueEnd < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(valueEnd > value.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// Together with the checks above, this accepts valueStart == valueEnd anywhere from 0 to
		// value.length, which is an empty run.
		if(valueEnd < valueStart)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int pos = offset;
		int prefixBits;
		// The nameIndex prefix is 6 bits wide for type 0 (flag 0x40) and 4 bits otherwise; type 2
		// sets flag 0x10, type 1 sets no flag.
		if(type == 0)
		{
			prefixBits = 6;
		}
		else if(type == 1)
		{
			prefixBits = 4;
		}
		else
		{
			prefixBits = 4;
		}
		// The name index is written first at offset. On -1 nothing else is attempted.
		int next = integerEncoder.encode(nameIndex, data, pos, prefixBits);
		if(next != -1)
		{
			// Flags are applied only after a successful encode, so they land on the first byte the
			// encoder wrote. For example, type 0 uses a 6-bit prefix and flag 1 << 6 = 0x40.
			if(type == 0)
			{
				data[pos] |= 1 << 6;
			}
			else if(type == 2)
			{
				data[pos] |= 1 << 4;
			}
			pos = next;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// With compression, the length prefix must hold the compressed size, which comes from a
		// dry run with a null destination. An empty run is not sized and keeps length 0.
		if(compress == 1)
		{
			if(0 < numBytes)
			{
				numBytes = compressor.encode(value, valueStart, valueEnd, null, 0);
			}
		}
		// Lengths use a 7-bit prefix with 0x80 as the compressed flag. For example, compress 1
		// with an empty value still writes a zero length with the top bit set.
		next = integerEncoder.encode(numBytes, data, pos, maxBits);
		if(next != -1)
		{
			if(compress == 1)
			{
				data[pos] |= 1 << maxBits;
			}
			else if(compress == 2)
			{
				data[pos] |= 1 << maxBits;
			}
			pos = next;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		if(0 < numBytes)
		{
			if(compress == 1)
			{
				// The compressor receives only a start position, so at least one byte must remain.
				// Its negative result becomes ERR_BUFFER_FULL, after the index and length are
				// already written.
				if(pos < data.length)
				{
					int compressedEnd = compressor.encode(value, valueStart, valueEnd, data, pos);
					if(compressedEnd >= 0)
					{
						pos = compressedEnd;
					}
					else
					{
						return ErrorCodes2.ERR_BUFFER_FULL;
					}
				}
				else
				{
					return ErrorCodes2.ERR_BUFFER_FULL;
				}
			}
			else
			{
				// Comparing against the remaining space instead of pos + numBytes cannot overflow
				// an int, and it keeps the copy loop inside the array.
				if(numBytes <= data.length - pos)
				{
					for(i = valueStart;i < valueEnd;++i)
					{
						data[pos++] = value[i];
					}
				}
				else
				{
					return ErrorCodes2.ERR_BUFFER_FULL;
				}
			}
		}
		return pos;
	}
	
	/**
	 * 按类型type写入类型字节，再依次写入两个带长度前缀的字节段；第一个字节段不能为空。
	 * compressName与compressValue为1时压缩并置长度最高位，为2时原样复制并置长度最高位，为0时原样复制。
	 * 返回写入后的位置；参数无效返回ERR_INVALID_ARGS，空间不足返回ERR_BUFFER_FULL。
	 */
	private int encodeBlocks(final int type,byte[] data, int offset, byte[] name, int nameStart, int nameEnd, int compressName, byte[] value, int valueStart, int valueEnd, int compressValue)
	{
		checkState();
		if(offset < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(offset >= data.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(nameStart < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// Unlike the value, the name may not be empty, so nameStart must point at an existing
		// byte.
		if(nameStart >= name.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(nameEnd < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(nameEnd > name.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(nameEnd <= nameStart)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int i = 0;
		if(valueStart < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// The value follows the same empty-range rule as in encodeSegment.
		int valueBytes = valueEnd - valueStart;
		if(valueBytes > 0)
		{
			if(valueStart >= value.length)
			{
				return ErrorCodes2.ERR_INVALID_ARGS;
			}
		}
		if(valueEnd < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(valueEnd > value.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(valueEnd < valueStart)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int pos = offset;
		// The type byte is assigned outright rather than OR'ed, and it carries no name index; any type
		// other than 0 or 2 writes 0.
		if(type == 0)
		{
			data[pos] = (byte)(1 << 6);
		}
		else if(type == 2)
		{
			data[pos] = (byte)(1 << 4);
		}
		else
		{
			data[pos] = 0;
		}
		// The type byte occupies offset. The name length starts at offset + 1, which the earlier
		// offset check does not guarantee is in range.
		++pos;
		int nameBytes = nameEnd - nameStart;
		if(compressName == 1)
		{
			// Because the name is never empty here, the dry-run size is computed whenever
			// compressName is 1.
			nameBytes = compressor.encode(name, nameStart, nameEnd, null, 0);
		}
		int next = integerEncoder.encode(nameBytes, data, pos, maxBits);
		if(next != -1)
		{
			if(compressName == 1)
			{
				data[pos] |= 1 << maxBits;
			}
			else if(compressName == 2)
			{
				data[pos] |= 1 << maxBits;
			}
			pos = next;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		if(compressName == 1)
		{
			if(pos < data.length)
			{
				// The compressed name is written right after its length prefix, and a negative
				// result aborts with ERR_BUFFER_FULL.
				int compressedEnd = compressor.encode(name, nameStart, nameEnd, data, pos);
				if(compressedEnd >= 0)
				{
					pos = compressedEnd;
				}
				else
				{
					return ErrorCodes2.ERR_BUFFER_FULL;
				}
			}
			else
			{
				return ErrorCodes2.ERR_BUFFER_FULL;
			}
		}
		else
		{
			// The uncompressed name is copied only if the whole run fits in the remaining space.
			if(nameBytes <= data.length - pos)
			{
				for(i = nameStart;i < nameEnd;++i)
				{
					data[pos++] =name[i];
				}
			}
			else
			{
				return ErrorCodes2.ERR_BUFFER_FULL;
			}
		}
		// The value is encoded exactly as in encodeSegment, starting just after the name bytes.
		if(compressValue == 1)
		{
			if(0 < valueBytes)
			{
				valueBytes = compressor.encode(value, valueStart, valueEnd, null, 0);
			}
		}
		next = integerEncoder.encode(valueBytes, data, pos, maxBits);
		if(next != -1)
		{
			if(compressValue == 1)
			{
				data[pos] |= 1 << maxBits;
			}
			else if(compressValue == 2)
			{
				data[pos] |= 1 << maxBits;
			}
			pos = next;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		if(0 < valueBytes)
		{
			if(compressValue == 1)
			{
				if(pos < data.length)
				{
					int compressedEnd = compressor.encode(value, valueStart, valueEnd, data, pos);
					if(compressedEnd >= 0)
					{
						pos = compressedEnd;
					}
					else
					{
						return ErrorCodes2.ERR_BUFFER_FULL;
					}
				}
				else
				{
					return ErrorCodes2.ERR_BUFFER_FULL;
				}
			}
			else
			{
				if(valueBytes <= data.length - pos)
				{
					for(i = valueStart;i < valueEnd;++i)
					{
						data[pos++] = value[i];
					}
				}
				else
				{
					return ErrorCodes2.ERR_BUFFER_FULL;
				}
			}
		}
		// For example, type 0 with uncompressed name "ab" and value "xyz" at offset 0 writes 0x40,
		// length 2, 'a', 'b', length 3, 'x', 'y', 'z'. If the integer encoder writes each of these
		// lengths as one byte, the method returns 8.
		return pos;
	}

	public int getStatus()
	{
		return status;
	}
}
