package app.codec;

import app.codec.api.Codec;
import app.codec.api.OutputBuffer;

/**
 * 将带长度前缀的字节段编码到缓冲区中，字节段可选择压缩。
 */

public class SegmentEncoder implements Codec 
{
	private final HuffmanEncoder compressor;
	private final VarIntEncoder headerWriter;
	/**
	 * Length prefixes use 7 bits with the flag at 0x80; writeHeader uses maxBits - 2 = 5 bits with
	 * the flag at 0x20.
	 */
	private final int maxBits = 7;
	private int status;
	
	public SegmentEncoder()
	{
		headerWriter = new VarIntEncoder();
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
	public int writeHeader(byte[] header, int offset, OutputBuffer output)
	{
		checkState();
		int length = output.getLimit();
		// A negative limit writes nothing and returns offset unchanged, before offset is even
		// validated.
		if(length < 0)
		{
			return offset;
		}
		if(offset < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(offset >= header.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int pos = headerWriter.encode(length, header, offset, maxBits - 2);
		if(pos == -1)
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// Shift binds looser than minus, so this is 1 << 5 = 0x20. It is OR'ed in after encode,
		// onto the first prefix byte.
		header[offset] |= 1 << maxBits - 2;
		return pos;
	}
	
	/**
	 * 以7位前缀写入length并置最高位。
	 */
	@Override
	public int writeLength(byte[] data, int offset, int length)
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
		if(length < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int pos = headerWriter.encode(length, data, offset, maxBits);
		if(pos == -1)
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// 1 << 7 = 128; the compound assignment narrows it to the top bit of the byte.
		data[offset] |= 1 << maxBits;
		return pos;
	}

	/**
	 * 以类型0写入两个字节段，均不压缩。
	 */
	@Override
	public int encode0(byte[] data, int offset, byte[] shared, int rangeStart, int rangeEnd, byte[] shared1, int rangeStart1, int rangeEnd1)
	{
		// Mode 0 copies raw and leaves the 0x80 length flag clear; mode 2 would flag the raw bytes
		// as Huffman-coded.
		return encodeBlocks(0, data, offset, shared, rangeStart, rangeEnd, 0, shared1, rangeStart1, rangeEnd1, 0);
	}
	
	/**
	 * 以类型1写入两个字节段，均不压缩。
	 */
	@Override
	public int encode1(byte[] data, int offset, byte[] shared, int sharedOffset, int sharedRangeStart, byte[] shared1, int sharedOffset1, int sharedRangeEnd1)
	{
		return encodeBlocks(1, data, offset, shared, sharedOffset, sharedRangeStart, 0, shared1, sharedOffset1, sharedRangeEnd1, 0);
	}
	
	/**
	 * 以类型2写入两个字节段，均不压缩。
	 */
	@Override
	public int encode2(byte[] data, int offset, byte[] shared, int sharedOffset, int sharedRangeStart, byte[] shared1, int sharedOffset1, int sharedRangeEnd1)
	{
		return encodeBlocks(2, data, offset, shared, sharedOffset, sharedRangeStart, 0, shared1, sharedOffset1, sharedRangeEnd1, 0);
	}
	
	/**
	 * 以类型0写入lastStatus和一个不压缩的字节段。
	 */
	@Override
	public int encodeSegment0(byte[] data, int offset, int lastStatus, byte[] shared, int rangeStart, int rangeEnd)
	{
		return encodeSegment(0, data, offset, lastStatus, shared, rangeStart, rangeEnd, 0);
	}
	
	/**
	 * 以类型0写入lastStatus和一个字节段，compress决定是否压缩。
	 */
	@Override
	public int encodeSegment0Flagged(byte[] data, int offset, int lastStatus, byte[] shared, int rangeStart, int rangeEnd, boolean compress)
	{
		return encodeSegment(0, data, offset, lastStatus, shared, rangeStart, rangeEnd, compress ? 1 : 0);
	}
	
	/**
	 * 以类型1写入lastStatus和一个不压缩的字节段。
	 */
	@Override
	public int encodeSegment1(byte[] data, int offset, int lastStatus, byte[] shared, int rangeStart, int rangeEnd)
	{
		return encodeSegment(1, data, offset, lastStatus, shared, rangeStart, rangeEnd, 0);
	}
	
	/**
	 * 以类型1写入lastStatus和一个字节段，compress决定是否压缩。
	 */
	@Override
	public int encodeSegment1Flagged(byte[] data, int offset, int lastStatus, byte[] shared, int rangeStart, int rangeEnd, boolean compress)
	{
		return encodeSegment(1, data, offset, lastStatus, shared, rangeStart, rangeEnd, compress ? 1 : 0);
	}
	
	/**
	 * 以类型2写入lastStatus和一个不压缩的字节段。
	 */
	@Override
	public int encodeSegment2(byte[] data, int offset, int lastStatus, byte[] shared, int sharedOffset, int sharedRangeStart)
	{
		return encodeSegment(2, data, offset, lastStatus, shared, sharedOffset, sharedRangeStart, 0);
	}
	
	/**
	 * 以类型2写入lastStatus和一个字节段，compress决定是否压缩。
	 */
	@Override
	public int encodeSegment2Flagged(byte[] data, int offset, int lastStatus, byte[] shared, int rangeStart, int rangeEnd, boolean compress)
	{
		return encodeSegment(2, data, offset, lastStatus, shared, rangeStart, rangeEnd, compress ? 1 : 0);
	}
	
	/**
	 * 以类型0写入两个字节段，compress与compress1分别决定是否压缩。
	 */
	@Override
	public int encodeFlagged0(byte[] data, int offset, byte[] shared, int rangeStart, int rangeEnd, boolean compress, byte[] shared1, int rangeStart1, int rangeEnd1, boolean compress1)
	{
		return encodeBlocks(0, data, offset, shared, rangeStart, rangeEnd, compress ? 1 : 0, shared1, rangeStart1, rangeEnd1, compress1 ? 1 : 0);
	}
	
	/**
	 * 以类型1写入两个字节段，compress与compress1分别决定是否压缩。
	 */
	@Override
	public int encodeFlagged1(byte[] data, int offset, byte[] shared, int sharedOffset, int sharedRangeStart, boolean compress, byte[] shared1, int sharedOffset1, int sharedRangeEnd1, boolean compress1)
	{
		return encodeBlocks(1, data, offset, shared, sharedOffset, sharedRangeStart, compress ? 1 : 0, shared1, sharedOffset1, sharedRangeEnd1, compress1 ? 1 : 0);
	}
	
	/**
	 * 以类型2写入两个字节段，compress与compress1分别决定是否压缩。
	 */
	@Override
	public int encodeFlagged2(byte[] data, int offset, byte[] shared, int sharedOffset, int sharedRangeStart, boolean compress, byte[] shared1, int sharedOffset1, int sharedRangeEnd1, boolean compress1)
	{
		return encodeBlocks(2, data, offset, shared, sharedOffset, sharedRangeStart, compress ? 1 : 0, shared1, sharedOffset1, sharedRangeEnd1, compress1 ? 1 : 0);
	}
	
	/**
	 * 按类型bufferByteStart以前缀编码写入status，再写入shared[rangeStart..rangeEnd)的长度和内容。
	 * compress为1时压缩并置长度最高位，为2时原样复制并置长度最高位，为0时原样复制。
	 * 返回写入后的位置；参数无效返回ERR_INVALID_ARGS，空间不足返回ERR_BUFFER_FULL。
	 */
	private int encodeSegment(final int bufferByteStart, byte[] data, int offset, int status, byte[] shared, int rangeStart, int rangeEnd, int compress)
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
		if(status < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int i = 0;
		if(rangeStart < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// An empty range may start at shared.length, so the start bound is only checked when bytes
		// are present; the rangeEnd checks below still run.
		int numBytes = rangeEnd - rangeStart;
		if(numBytes > 0)
		{
			if(rangeStart >= shared.length)
			{
				return ErrorCodes2.ERR_INVALID_ARGS;
			}
		}
		if(rangeEnd < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeEnd > shared.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeEnd < rangeStart)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int pos = offset;
		int num;
		// The status prefix is 6 bits wide for type 0 (flag 0x40) and 4 bits otherwise; type 2
		// sets flag 0x10, type 1 sets no flag.
		if(bufferByteStart == 0)
		{
			num = 6;
		}
		else if(bufferByteStart == 1)
		{
			num = 4;
		}
		else
		{
			num = 4;
		}
		int pos1 = headerWriter.encode(status, data, pos, num);
		if(pos1 != -1)
		{
			if(bufferByteStart == 0)
			{
				data[pos] |= 1 << 6;
			}
			else if(bufferByteStart == 2)
			{
				data[pos] |= 1 << 4;
			}
			pos = pos1;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// The length prefix comes before the payload, so the compressed size is needed first; this
		// call with a null target is used only for its return value.
		if(compress == 1)
		{
			if(0 < numBytes)
			{
				numBytes = compressor.encode(shared, rangeStart, rangeEnd, null, 0);
			}
		}
		pos1 = headerWriter.encode(numBytes, data, pos, maxBits);
		if(pos1 != -1)
		{
			// Modes 1 and 2 both set 0x80, so this flag alone does not show that the payload was
			// compressed.
			if(compress == 1)
			{
				data[pos] |= 1 << maxBits;
			}
			else if(compress == 2)
			{
				data[pos] |= 1 << maxBits;
			}
			pos = pos1;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		// An empty range writes only the two prefixes, even when compression is requested.
		if(0 < numBytes)
		{
			if(compress == 1)
			{
				// The prefixes can fill the buffer exactly, which leaves no room for payload.
				if(pos < data.length)
				{
					// The result is taken as the next write position, not as a byte count; a
					// negative value means out of room.
					int compressedLength = compressor.encode(shared, rangeStart, rangeEnd, data, pos);
					if(compressedLength >= 0)
					{
						pos = compressedLength;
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
				// On ERR_BUFFER_FULL, the prefix bytes already written from offset stay in data.
				if(numBytes <= data.length - pos)
				{
					for(i = rangeStart;i < rangeEnd;++i)
					{
						data[pos++] = shared[i];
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
	 * 按类型bufferByteStart写入类型字节，再依次写入两个带长度前缀的字节段；第一个字节段不能为空。
	 * compress与compress1为1时压缩并置长度最高位，为2时原样复制并置长度最高位，为0时原样复制。
	 * 返回写入后的位置；参数无效返回ERR_INVALID_ARGS，空间不足返回ERR_BUFFER_FULL。
	 */
	private int encodeBlocks(final int bufferByteStart,byte[] data, int offset, byte[] shared, int rangeStart, int rangeEnd, int compress, byte[] shared1, int rangeStart1, int rangeEnd1, int compress1)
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
		if(rangeStart < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeStart >= shared.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeEnd < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeEnd > shared.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		// Unlike encodeSegment, the first range here must hold at least one byte.
		if(rangeEnd <= rangeStart)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int i = 0;
		if(rangeStart1 < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int numBytes1 = rangeEnd1 - rangeStart1;
		if(numBytes1 > 0)
		{
			if(rangeStart1 >= shared1.length)
			{
				return ErrorCodes2.ERR_INVALID_ARGS;
			}
		}
		if(rangeEnd1 < 0)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeEnd1 > shared1.length)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		if(rangeEnd1 < rangeStart1)
		{
			return ErrorCodes2.ERR_INVALID_ARGS;
		}
		int pos = offset;
		// The type byte is assigned outright rather than OR'ed, and it carries no status; any type
		// other than 0 or 2 writes 0.
		if(bufferByteStart == 0)
		{
			data[pos] = (byte)(1 << 6);
		}
		else if(bufferByteStart == 2)
		{
			data[pos] = (byte)(1 << 4);
		}
		else
		{
			data[pos] = 0;
		}
		++pos;
		int numBytes = rangeEnd - rangeStart;
		// Compression always runs here when requested, since the first range is never empty.
		if(compress == 1)
		{
			numBytes = compressor.encode(shared, rangeStart, rangeEnd, null, 0);
		}
		int pos1 = headerWriter.encode(numBytes, data, pos, maxBits);
		if(pos1 != -1)
		{
			if(compress == 1)
			{
				data[pos] |= 1 << maxBits;
			}
			else if(compress == 2)
			{
				data[pos] |= 1 << maxBits;
			}
			pos = pos1;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		if(compress == 1)
		{
			if(pos < data.length)
			{
				int compressedLength = compressor.encode(shared, rangeStart, rangeEnd, data, pos);
				if(compressedLength >= 0)
				{
					pos = compressedLength;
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
			if(numBytes <= data.length - pos)
			{
				for(i = rangeStart;i < rangeEnd;++i)
				{
					data[pos++] =shared[i];
				}
			}
			else
			{
				return ErrorCodes2.ERR_BUFFER_FULL;
			}
		}
		// The second range may be empty and is handled as in encodeSegment.
		if(compress1 == 1)
		{
			if(0 < numBytes1)
			{
				numBytes1 = compressor.encode(shared1, rangeStart1, rangeEnd1, null, 0);
			}
		}
		pos1 = headerWriter.encode(numBytes1, data, pos, maxBits);
		if(pos1 != -1)
		{
			if(compress1 == 1)
			{
				data[pos] |= 1 << maxBits;
			}
			else if(compress1 == 2)
			{
				data[pos] |= 1 << maxBits;
			}
			pos = pos1;
		}
		else
		{
			return ErrorCodes2.ERR_BUFFER_FULL;
		}
		if(0 < numBytes1)
		{
			if(compress1 == 1)
			{
				if(pos < data.length)
				{
					int compressedLength = compressor.encode(shared1, rangeStart1, rangeEnd1, data, pos);
					if(compressedLength >= 0)
					{
						pos = compressedLength;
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
				if(numBytes1 <= data.length - pos)
				{
					for(i = rangeStart1;i < rangeEnd1;++i)
					{
						data[pos++] = shared1[i];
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

	public int getStatus()
	{
		return status;
	}
}
