/*
 * Writes one frame into a ByteBuffer: a header with payload length 4, type 8 and no flags, then
 * the increment as 4 big-endian bytes with the top bit cleared. status is reset to 0, then set to
 * -1 for an increment of zero or less and to -3 when fewer than 4 bytes remain after the header.
 */
package app.codec;

import java.nio.ByteBuffer;

import app.codec.api.BufferMatcher;

public class WindowUpdateWriter extends FrameHeaderWriter implements BufferMatcher {

    public WindowUpdateWriter() {
        super();
    }

    @Override
    public boolean writeFrame(ByteBuffer buffer, int streamIdentifier, int windowIncrement) {
        this.status = 0;
        this.beforeWrite();

        if (windowIncrement <= 0) {
            this.status = -1;
            return false;
        }

        // frame header: payload length 4, frame type 8, no flags
        if (!this.writeFrameHeader(
                buffer,
                4,
                8,
                0x00,
                streamIdentifier)) {
            return false;
        }

        // The header is already in the buffer when this check fails.
        if (buffer.remaining() < 4) {
            this.status = -3;
            return false;
        }

        // clear the reserved high bit
        int incrementValue = windowIncrement << 1 >>> 1;
        // Example: 0x00010000 goes out as 00 01 00 00.
        buffer.put((byte) ((incrementValue >>> 24) & 0x000000FF));
        buffer.put((byte) ((incrementValue >>> 16) & 0x000000FF));
        buffer.put((byte) ((incrementValue >>> 8) & 0x000000FF));
        buffer.put((byte) (incrementValue & 0x000000FF));

        return true;
    }

}
