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
	
	// ========== implementation of 'scanBody()' in ByteScanner ========== //
	
	// results: 0 on success, -1090 when the end of the input is reached,
	// other negative values are error codes (details in 'detailCode')
	
	@Override
	/*:@inheritDoc@:*/
	protected int scanBody() {
		int result;
		// The current byte is read with no bounds check, so position must already index a byte of
		// input.
		byte ch = this.input[this.position];
		
		if (ch == ' '
				|| ch == '\r'
				|| ch == '\n'
				|| ch == '\t') {
			// skipWhitespace gives the next non-space byte in its low eight bits. A negative result
			// before any attribute is an error here, while later ones end parsing successfully.
			if ((result = skipWhitespace(ch)) < 0) {
				super.detailCode = 7005;
				return unexpectedCharError;
			} else {
				ch = (byte) (result & 0xff);
			}
		}
		
		// One Attribute is reused for every callback and reset before each, so a reader must copy
		// what it needs before parsedAttribute returns. With no reader, the input is still fully
		// checked but nothing is reported.
		Attribute attribute = (listener != null) ? new Attribute(this.input) : null;
		int nameStart, nameEnd, valueStart, valueEnd;
		boolean quoted = false;
		
		while (true) {
			
			// A separator here is an empty entry, as in ";;", and is skipped below without a
			// callback.
			if (ch != ';' && ch != ',') {
				nameStart = this.position;
				result = super.readAtom(this.input[this.position]);
				nameEnd = this.position;
				
				if (result < 0 ) {
					// Input ending right after a name yields a name-only attribute and success.
					if (result == endOfInputError) {
						if (listener != null) {
							attribute.reset();
							attribute.nameStart = nameStart;
							attribute.nameEnd = nameEnd;
							
							listener.parsedAttribute(attribute);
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
					if ((result = super.skipWhitespace(ch)) < 0) {
						if (listener != null) {
							attribute.reset();
							attribute.nameStart = nameStart;
							attribute.nameEnd = nameEnd;
							
							listener.parsedAttribute(attribute);
						}
						
						super.clearDetail();
						return 0;
					} else {
						ch = (byte) (result & 0xff);
					}
				}
				
				// A name followed by a separator is reported with no value. The separator itself
				// is consumed below.
				if (ch == ';' || ch == ',') {
					if (listener != null) {
						attribute.reset();
						attribute.nameStart = nameStart;
						attribute.nameEnd = nameEnd;
					
						listener.parsedAttribute(attribute);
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
						if ((result = super.skipWhitespace(ch)) < 0) {
							super.detailCode = 7040;
							return -2020;
						} else {
							ch = (byte) (result & 0xff);
						}
					}
					
					// The value bounds exclude the quotes. For a="xy" with the quote at index 2,
					// the value starts at 3, and if readString leaves position at 6 it ends at 5,
					// giving length 2.
					if (ch == '"') {
						quoted = true;
						
						valueStart = this.position + 1;
						result = super.readString(ch);
						valueEnd = this.position - 1;
					} else {
						quoted = false;
						
						valueStart = this.position;
						result = super.readAtom(ch);
						valueEnd = this.position;
					}
					
					if (result < 0) {
						// An endOfInputError result while reading the value still reports the attribute
						// and succeeds. Any other failure is error 7050.
						if (result == endOfInputError) {
							if (listener != null) {
								attribute.reset();

								attribute.nameStart = nameStart;
								attribute.nameEnd = nameEnd;
								attribute.valueStart = valueStart;
								attribute.valueEnd = valueEnd;
								attribute.quoted = quoted;
								
								listener.parsedAttribute(attribute);
							}
							
							super.clearDetail();
							return 0;
						} else {
							super.detailCode = 7050;
							return -2020;
						}
					} else {
						if (listener != null) {
							attribute.reset();

							attribute.nameStart = nameStart;
							attribute.nameEnd = nameEnd;
							attribute.valueStart = valueStart;
							attribute.valueEnd = valueEnd;
							attribute.quoted = quoted;
							
							listener.parsedAttribute(attribute);
						}
					}
					
					ch = this.currentByte;
					if (ch == ' '
							|| ch == '\r'
							|| ch == '\n'
							|| ch == '\t') {
						if ((result = super.skipWhitespace(ch)) < 0) {
							super.clearDetail();
							return 0;
						} else {
							ch = (byte) (result & 0xff);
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
					if ((result = super.skipWhitespace(ch)) < 0) {
						super.clearDetail();
						return 0;
					}  else {
						ch = (byte) (result & 0xff);
						continue;
					}
				} else {
					continue;
				}
			} else {
				// Only a separator may follow a value, so "a=b c" fails here.
				super.detailCode = 7060;
				return unexpectedCharError;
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
		public byte[] getName() {
			byte[] name = null;
			
			// Returns a fresh copy of the name. An unset or empty name gives an empty array.
			if (this.nameEnd > this.nameStart) {
				name = new byte[this.nameEnd - this.nameStart];
				ByteUtils.copyBytes(this.source, this.nameStart, this.nameEnd, name);
			} else {
				name = new byte[0];
			}
			
			return name;
		}

		@Override
		public boolean isQuoted() {
			// Reports whether the value was quoted. toString relies on this to add the quotes
			// back.
			return this.quoted;
		}

		@Override
		public boolean nameEquals(byte[] name) {
			if (name == null)
				throw new NullPointerException("name == null");
			
			// An empty name is rejected with an exception, so it can never be matched.
			if (name.length == 0)
				throw new IllegalArgumentException("name.length == 0");
			
			// Exact byte comparison, so case matters and the lengths must be equal.
			int length = this.nameEnd - this.nameStart;
			
			if (length == name.length) {
				int i = 0;
				
				while (i < length) {
					if (this.source[this.nameStart + i] != name[i++])
						return false;
				}
				
				return true;
			} else {
				return false;
			}
		}

		@Override
		public byte[] getValue() {
			int length = valueLength();
			byte[] value = null;
			
			if (length > 0) {
				value = new byte[length];
				this.getValue(value);
			} else {
				value = new byte[0];
			}
			
			return value;
		}

		@Override
		public int getValue(byte[] buffer) {
			if (buffer == null)
				throw new NullPointerException("buffer == null");
			
			// With no value the buffer is left untouched and 0 is returned. Otherwise the buffer
			// must hold at least valueLength() bytes.
			if (valueLength() > 0) {
				if (valueLength() > buffer.length)
					throw new IllegalArgumentException("buffer too short");
					
				return ByteUtils.copyBytes(
						this.source, this.valueStart, this.valueEnd, buffer);
			} else {
				return 0;
			}
		}

		@Override
		public int valueLength() {
			// This is 0 for a name-only attribute, since reset zeroes both value offsets. It is
			// also 0 for a="", which isQuoted tells apart.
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
				byte[] name = this.getName();
				sb.append(ByteUtils.asciiString(name, name.length));
				
				byte[] value = this.getValue();
				// A quoted value is written back with its quotes even when empty, so a="" prints
				// as a="". An unquoted empty value prints the name alone.
				if (this.isQuoted()) {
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
