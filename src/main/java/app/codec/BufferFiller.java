package app.codec;

import java.nio.ByteBuffer;

import app.codec.api.Element2;
import app.codec.api.FrameDecoder;
import app.codec.api.BufferMatcher;
import app.codec.api.Logger;
import app.codec.api.MessageFormatter;

/**
 * Writes a GOAWAY frame with lastStreamId and errorCode into the caller's buffer through a
 * BufferWriter, then hands the buffer to the element. clear discards any earlier content of bb.
 */
public class BufferFiller implements FrameDecoder {

	private final BufferMatcher frameWriter;
		
	
	public BufferFiller() {
		this.frameWriter = new BufferWriter();
	}
	
	@Override
	public void sendFrame(int lastStreamId, int errorCode, Element2 element, ByteBuffer bb, Logger logger, MessageFormatter mf) {
	        // 0. Initialize ByteBuffer in write (fill) mode:
	        bb.clear(); // Ensure the buffer is empty and ready for filling (write mode)
	        
	        // 1. Fill the ByteBuffer using the frame writer:
	        //    The frame writer writes the encoded form of lastStreamId and errorCode into bb.
	        frameWriter.writeFrame(bb, lastStreamId, errorCode);

	        // Logging, only when a handler is set:
	        if (logger.getSink() != null) {
	            // Logged between writing and flip, so the entry precedes the write. It does not
	            // touch bb.
	            logger.logSendingFrame(Thread.currentThread().getId(), mf.formatGoAway(0, 0, lastStreamId, errorCode, 0));
	        }

	        // 2. Prepare ByteBuffer for reading/consuming by Element2:
	        //    bb.flip() switches its state from writing to reading:
	        //      - limit is set to the current position (marking end of written data)
	        //      - position is reset to zero (ready for reading from beginning)
	        bb.flip(); // Prepare ByteBuffer for reading (consuming) by Element2
	        
	        // 3. Pass data to the consuming handler (Element2):
	        //    Element2 writes out the prepared bb.
	        element.writeBuffer(bb); 
	        
	        // 4. Signal completion to the consuming handler:
	        element.flush(); 
	    }
		}
