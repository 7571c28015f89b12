package app.codec;

import app.codec.api.Frames;

/**
 * Parses a list of attributes of the form name, name=value or name="value", separated by ';' or
 * ','. Each attribute goes to the reader as soon as it is complete.
 */
public class QueryParser extends ByteScanner implements Frames {

	@Override
	protected void resetState() {
	}
	
	// ========== implementation of 'parseXXX()' in ByteScanner ========== //
	
	// results: 0 on success, -1090 when the end of the input is reached,
	// other negative values are error codes (details in 'detailCode')
	
	@Override
	/*:@inheritDoc@:*/
	protected int scanBody() {
		int i;
		// The current byte is read with no bounds check, so position must already index a byte of
		// input.
		byte ch = this.input[this.position];
		
		if (ch == ' '
				|| ch == '\r'
				|| ch == '\n'
				|| ch == '\t') {
			// skipWhitespace gives the next non-space byte in its low eight bits. A negative result
			// before any attribute is an error here, while later ones end parsing successfully.
			if ((i = skipWhitespace(ch)) < 0) {
				super.detailCode = 7005;
				return -1030;
			} else {
				ch = (byte) (i & 0xff);
			}
		}
		
		// One Attribute is reused for every callback and reset before each, so a reader must copy
		// what it needs before readFrame returns. With no reader, the input is still fully checked
		// but nothing is reported.
		Attribute a = (listener != null) ? new Attribute(this.input) : null;
		int ha, ka, hv, kv;
		boolean quoted = false;
		
		while (true) {
			
			// A separator here is an empty entry, as in ";;", and is skipped below without a
			// callback.
			if (ch != ';' && ch != ',') {
				ha = this.position;
				i = super.readAtom(this.input[this.position]);
				ka = this.position;
				
				if (i < 0 ) {
					// Input ending right after a name yields a name-only attribute and success.
					if (i == -1090) {
						if (listener != null) {
							a.reset();
							a.nameStart = ha;
							a.nameEnd = ka;
							
							listener.readFrame(a);
						}
						
						super.clearDetail();
						return 0;
					} else {
						super.detailCode = 7010;
						return -2000;
					}
				} else {
					ch = this.currentByte;
				}
				
				if (ch == ' '
						|| ch == '\r'
						|| ch == '\n'
						|| ch == '\t') {
					// Whitespace running to the end after a name still counts as a complete
					// name-only attribute.
					if ((i = super.skipWhitespace(ch)) < 0) {
						if (listener != null) {
							a.reset();
							a.nameStart = ha;
							a.nameEnd = ka;
							
							listener.readFrame(a);
						}
						
						super.clearDetail();
						return 0;
					} else {
						ch = (byte) (i & 0xff);
					}
				}
				
				// A name followed by a separator is reported with no value. The separator itself
				// is consumed below.
				if (ch == ';' || ch == ',') {
					if (listener != null) {
						a.reset();
						a.nameStart = ha;
						a.nameEnd = ka;
					
						listener.readFrame(a);
					}
				} else if (ch == '=') {
					// Input ending right after '=', as in "a=", is an error, not an empty value.
					++this.position;
					if (this.position >= this.limit) {
						super.detailCode = 7030;
						return -2020;
					} else {
						ch = this.input[this.position];
					}
					
					if (ch == ' '
							|| ch == '\r'
							|| ch == '\n'
							|| ch == '\t') {
						if ((i = super.skipWhitespace(ch)) < 0) {
							super.detailCode = 7040;
							return -2020;
						} else {
							ch = (byte) (i & 0xff);
						}
					}
					
					// The value bounds exclude the quotes. For a="xy" with the quote at index 2,
					// the value starts at 3, and if readString leaves position at 6 it ends at 5,
					// giving length 2.
					if (ch == '"') {
						quoted = true;
						
						hv = this.position + 1;
						i = super.readString(ch);
						kv = this.position - 1;
					} else {
						quoted = false;
						
						hv = this.position;
						i = super.readAtom(ch);
						kv = this.position;
					}
					
					if (i < 0) {
						// A -1090 result while reading the value still reports the attribute and
						// succeeds. Any other failure is error 7050.
						if (i == -1090) {
							if (listener != null) {
								a.reset();

								a.nameStart = ha;
								a.nameEnd = ka;
								a.valueStart = hv;
								a.valueEnd = kv;
								a.quoted = quoted;
								
								listener.readFrame(a);
							}
							
							super.clearDetail();
							return 0;
						} else {
							super.detailCode = 7050;
							return -2020;
						}
					} else {
						if (listener != null) {
							a.reset();

							a.nameStart = ha;
							a.nameEnd = ka;
							a.valueStart = hv;
							a.valueEnd = kv;
							a.quoted = quoted;
							
							listener.readFrame(a);
						}
					}
					
					ch = this.currentByte;
					if (ch == ' '
							|| ch == '\r'
							|| ch == '\n'
							|| ch == '\t') {
						if ((i = super.skipWhitespace(ch)) < 0) {
							super.clearDetail();
							return 0;
						} else {
							ch = (byte) (i & 0xff);
						}
					}
				} else {
					// Anything but a separator or '=' after a name, as in "a b", is rejected.
					super.detailCode = 7020;
					return -2010;
				}
			}
			
			// Separators are consumed one per pass, so consecutive ones, even with whitespace
			// between, produce no callback.
			if (ch == ';' || ch == ',') {
				++this.position;
				// A trailing separator at the end of input is accepted.
				if (this.position >= this.limit) {
					super.clearDetail();
					return 0;
				} else {
					ch = this.input[this.position];
				}
				
				if (ch == ' '
						|| ch == '\r'
						|| ch == '\n'
						|| ch == '\t') {
					if ((i = super.skipWhitespace(ch)) < 0) {
						super.clearDetail();
						return 0;
					}  else {
						ch = (byte) (i & 0xff);
						continue;
					}
				} else {
					continue;
				}
			} else {
				// Only a separator may follow a value, so "a=b c" fails here.
				super.detailCode = 7060;
				return -1030;
			}
		}
	}
	
	// ========== getter methods ========== //
	
	@Override
	/*:@inheritDoc@:*/
	public FrameReader getReader() {
		return this.listener;
	}

	// ========== setter methods ========== //
	
	@Override
	/*:@inheritDoc@:*/
	public void setReader(FrameReader listener) {
		this.listener = listener;
	}

	// ========== inner class for the result of parsing ========== //
	
	private static class Attribute implements ByteReader {
		private Attribute(byte[] input) {
			this.source = input;
		}
		
		// ========== field ========== //
		
		/** the parsed bytes that the positions below point into */
		private final byte[] source;
		
		/** pointer to the start of the name */
		private int nameStart = 0;
		
		/** pointer to the end of the name */
		private int nameEnd = 0;
		
		/** pointer to the start of the value */
		private int valueStart = 0;
		
		/** pointer to the end of the value */
		private int valueEnd = 0;
		
		/** whether the value was enclosed in double quotes */
		private boolean quoted = false;
		
		// ========== reset this object ========== //
		
		/**
		 * reset this object <br>
		 * 
		 * sets '<code>quoted</code>' false, <br>
		 * sets '<code>nameStart</code>', '<code>nameEnd</code>', 
		 * '<code>valueStart</code>', '<code>valueEnd</code>' 0
		 * 
		 */
		private void reset() {
			this.quoted = false;
			
			this.nameStart = this.nameEnd = 
				this.valueStart = this.valueEnd = 0;
			
			return;
		}
		
		// ========== implementation of 'ByteReader' ========== //
		
		@Override
		public byte[] getBuffer() {
			byte[] f = null;
			
			// Returns a fresh copy of the name. An unset or empty name gives an empty array.
			if (this.nameEnd > this.nameStart) {
				f = new byte[this.nameEnd - this.nameStart];
				ByteUtils.copyBytes(this.source, this.nameStart, this.nameEnd, f);
			} else {
				f = new byte[0];
			}
			
			return f;
		}

		@Override
		public boolean hasMore() {
			// Reports whether the value was quoted. toString relies on this to add the quotes
			// back.
			return this.quoted;
		}

		@Override
		public boolean matchBytes(byte[] name) {
			if (name == null)
				throw new NullPointerException("name == null");
			
			// An empty name is rejected with an exception, so it can never be matched.
			if (name.length == 0)
				throw new IllegalArgumentException("name.length == 0");
			
			// Exact byte comparison, so case matters and the lengths must be equal.
			int nl = this.nameEnd - this.nameStart;
			
			if (nl == name.length) {
				int i = 0;
				
				while (i < nl) {
					if (this.source[this.nameStart + i] != name[i++])
						return false;
				}
				
				return true;
			} else {
				return false;
			}
		}

		@Override
		public byte[] readAll() {
			int vl = remaining();
			byte[] value = null;
			
			if (vl > 0) {
				value = new byte[vl];
				this.readInto(value);
			} else {
				value = new byte[0];
			}
			
			return value;
		}

		@Override
		public int readInto(byte[] buffer) {
			if (buffer == null)
				throw new NullPointerException("buffer == null");
			
			// With no value the buffer is left untouched and 0 is returned. Otherwise the buffer
			// must hold at least remaining() bytes.
			if (remaining() > 0) {
				if (remaining() > buffer.length)
					throw new IllegalArgumentException("buffer too short");
					
				return ByteUtils.copyBytes(
						this.source, this.valueStart, this.valueEnd, buffer);
			} else {
				return 0;
			}
		}

		@Override
		public int remaining() {
			// This is 0 for a name-only attribute, since reset zeroes both value offsets. It is
			// also 0 for a="", which hasMore tells apart.
			return this.valueEnd - this.valueStart;
		}

		@Override
		public int nameLength() {
			return this.nameEnd - this.nameStart;
		}
		
		// ========== implementation of 'toString()' ========== //
		
		/*:@inheritDoc@:*/
		public String toString() {
			StringBuilder sb =  new StringBuilder();
			
			try {
				byte[] buff = this.getBuffer();
				sb.append(ByteUtils.asciiString(buff, buff.length));
				
				byte[] value = this.readAll();
				// A quoted value is written back with its quotes even when empty, so a="" prints
				// as a="". An unquoted empty value prints the name alone.
				if (this.hasMore()) {
					sb.append('=').append('"');
					if (value.length > 0) {
						sb.append(ByteUtils.asciiString(
								value, value.length));
					}
					sb.append('"');
				} else {
					if (value.length > 0) {
						sb.append('=').append(ByteUtils.asciiString(
								value, value.length));
					}
				}
				
				return sb.toString();
			} finally {
				sb.setLength(0);
			}
		}
		
	} // end class Attribute
	
	// ========== the listener that receives each parsed attribute ========== //
	
	private FrameReader listener = null;

	// ========== empty methods ========== //
	
	private static void reset() {}

} // end class QueryParser
