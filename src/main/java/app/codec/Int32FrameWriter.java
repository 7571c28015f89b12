/*
 * Writes a frame header with payload length 4, type 0x3 and flags 0 for the given stream, followed
 * by the error code as four big-endian bytes.
 */
package app.codec;

import java.nio.ByteBuffer;

import qhs.net.FramePayloadWriter;

public class Int32FrameWriter extends FrameHeaderWriter implements FramePayloadWriter
{
	@Override
	public boolean writeRstStream(ByteBuffer dest, int streamIdentifier, int errorCode)
	{
		status = 0;
		beforeWrite();
		if(writeFrameHeader(dest, 4, 0x3, 0, streamIdentifier) == false)
		{
			return false;
		}

		// Status -3 reports that fewer than four bytes are left for the error code.
		if(dest.remaining() < 4)
		{
			status = -3;
			return false;
		}

		dest.put((byte) ((errorCode >>> 24) & 0xff));
		dest.put((byte) ((errorCode >>> 16) & 0xff));
		dest.put((byte) ((errorCode >>> 8 ) & 0xff));
		dest.put((byte) ((errorCode       ) & 0xff));
		return true;
	}
}
