package app.codec;

import java.nio.ByteBuffer;

import app.codec.api.Element2;
import app.codec.api.FrameDecoder;
import app.codec.api.BufferMatcher;
import app.codec.api.Logger;
import app.codec.api.MessageFormatter;

/**
 * Writes header and action into the caller's buffer through a BufferWriter, then hands the buffer
 * to the consumer. clear discards any earlier content of bb.
 */
public class BufferFiller implements FrameDecoder {

	private final BufferMatcher m;
		
	
	public BufferFiller() {
		this.m = new BufferWriter();
	}
	
	@Override
	public void decodeFrame(int header, int action, Element2 e, ByteBuffer bb, Logger l, MessageFormatter mf) {
	        // 0. Initialize ByteBuffer in write (fill) mode:
	        bb.clear(); // Ensure the buffer is empty and ready for filling (write mode)
	        
	        // 1. Fill the ByteBuffer using the FrameMatcher:
	        //    The FrameMatcher writes the encoded form of header and action into bb.
	        m.matches(bb, header, action);

	        // Logging, only when a handler is set:
	        if (l.getSink() != null) {
	            // Logged between writing and flip, so the entry precedes consume. It does not
	            // touch bb.
	            l.logSendingFrame(Thread.currentThread().getId(), mf.formatGoAway(0, 0, header, action, 0));
	        }

	        // 2. Prepare ByteBuffer for reading/consuming by Element2:
	        //    bb.flip() switches its state from writing to reading:
	        //      - limit is set to the current position (marking end of written data)
	        //      - position is reset to zero (ready for reading from beginning)
	        bb.flip(); // Prepare ByteBuffer for reading (consuming) by Element2
	        
	        // 3. Pass data to the consuming handler (Element2):
	        //    Element2 will consume() from the prepared bb.
	        e.writeBuffer(bb); 
	        
	        // 4. Signal completion to the consuming handler:
	        e.flush(); 
	    }
		}
