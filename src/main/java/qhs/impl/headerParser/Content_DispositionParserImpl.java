/*
 * Parses a Content-Disposition header value held in the byte range managed by the ByteScanner base
 * class, using its input, position, limit, currentByte and detailCode state. scanBody reads the
 * disposition type and then loops over the parameters that follow each ';'. It records only the
 * values of the name and filename parameters, as half-open index pairs into input. Running out of
 * input after the type or after a complete parameter counts as success (0); other malformed input
 * sets detailCode and returns a negative code. The getters copy or compare those index ranges, so
 * they depend on input still holding the scanned bytes.
 */
package qhs.impl.headerParser;

import qhs.interfaces.headerParser.Content_DispositionParser;
import app.codec.ByteScanner;
import app.codec.ByteUtils;

/**
 * Parses the disposition type and the name and filename parameters. It keeps only start and end
 * indexes into input, as half-open ranges.
 */
public class Content_DispositionParserImpl extends ByteScanner implements Content_DispositionParser {
	private static void ReadMe(){
		/*
			Content-Disposition := "Content-Disposition" ":" disposition-type (*LWS ";" *LWS parameter)
			disposition-type := ("attachment" | "inline") / token
			parameter := ("filename" | "name" | token) "=" (token / quoted-string)
						 name-parameter   filename-parameter
		 */
	}
	/**
	 * Tags for the parameter name being parsed; a parameter whose name is neither exactly "name"
	 * nor exactly "filename" keeps UNKNOWN_PARAMETER and its value is parsed but discarded.
	 */
	private static final int UNKNOWN_PARAMETER = -1;
	private static final int NAME_PARAMETER = 0;
	private static final int FILENAME_PARAMETER = 1;
	
	/**
	 * A pair of zeros means the part is absent, so its length is 0 and its getters return empty
	 * results.
	 */
	private int startIndexOfDispositionType = 0;
	private int endIndexOfDispositionType = 0;
	private int startIndexOfNameParameterValue = 0;
	private int endIndexOfNameParameterValue = 0;
	private int startIndexOfFilenameParameterValue = 0;
	private int endIndexOfFilenameParameterValue = 0;
	
	/**
	 * Zeroing every range keeps a reused parser from reporting values left over from the previous
	 * header.
	 */
	@Override
	protected void resetState() {
		endIndexOfDispositionType = 0;
		startIndexOfDispositionType = 0;
		
		endIndexOfNameParameterValue = 0;
		startIndexOfNameParameterValue = 0;
		
		endIndexOfFilenameParameterValue = 0;
		startIndexOfFilenameParameterValue = 0;
	}
	
	@Override
	protected int scanBody(){
		byte b = input[position];
		int ret;
		int tokenEnd;
		int tokenStart;
		
		// skipWhitespace hands back the first non-whitespace byte, or a negative code when input
		// runs out.
		if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
			ret = skipWhitespace(b);
			if(ret >= 0){
				b = (byte)ret;
			} else {
				detailCode = 7005;
				return unexpectedCharError;
			}
		}
		//解析disposition-type
		startIndexOfDispositionType = position;
		// The type's range is taken from position before and after readAtom, so it excludes the
		// byte readAtom stopped on.
		ret = readAtom(b);
		endIndexOfDispositionType = position;
		// Input ending right after the type is a valid header with no parameters.
		if(ret == endOfInputError){
			clearDetail();
			return 0;
		} else if(ret != 0){
			detailCode = 7010;
			return -2000;
		}
		
		// currentByte is the byte readAtom stopped on, which must be ';', optionally preceded by
		// whitespace.
		b = currentByte;
		
		if(b == ';'){
			//ok,
		} else if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
			ret = skipWhitespace(b);
			if(ret != endOfInputError){
				b = (byte)ret;
			} else {
				clearDetail();
				return 0;
			}
			if(b == ';'){
				//ok,
			} else {
				detailCode = 7020;
				return -2000;
			}
		} else {
			detailCode = 7020;
			return -2000;
		}
		while(true){//循环解析parameter
			// Steps past the ';'; a trailing ';' with nothing after it is error 7025, unlike input
			// that ends right after the type.
			position ++;
			if(position >= limit){
				detailCode = 7025;
				return -2003;
			}
			b = input[position];
			if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
				ret = skipWhitespace(b);
				if(ret != endOfInputError){
					b = (byte)ret;
				} else {
					detailCode = 7030;
					return -2003;
				}
			}
			
			int paramType = UNKNOWN_PARAMETER;
			tokenStart = position;
			ret = readAtom(b);
			tokenEnd = position;
			if(ret == -1070){
				detailCode = 7040;
				return -2003;
			}
			//根据参数名称的token判断参数类型
			if(tokenEnd - tokenStart == 4
					&& input[tokenStart] == 'n'
					&& input[tokenStart + 1] == 'a'
					&& input[tokenStart + 2] == 'm'
					&& input[tokenStart + 3] == 'e'){
				paramType = NAME_PARAMETER;
				endIndexOfNameParameterValue = 0;//先清空
				startIndexOfNameParameterValue = 0;//先清空
			} else if(tokenEnd - tokenStart == 8
					&& input[tokenStart] == 'f'
					&& input[tokenStart + 1] == 'i'
					&& input[tokenStart + 2] == 'l'
					&& input[tokenStart + 3] == 'e'
					&& input[tokenStart + 4] == 'n'
					&& input[tokenStart + 5] == 'a'
					&& input[tokenStart + 6] == 'm'
					&& input[tokenStart + 7] == 'e'){
				paramType = FILENAME_PARAMETER;
				endIndexOfFilenameParameterValue = 0;//先清空
				startIndexOfFilenameParameterValue = 0;//先清空
			}
			if(ret == 0){
				//ok,继续解析
			} else if(ret == endOfInputError){
				clearDetail();
				return 0;
			}
			// Input ending after a bare parameter name clears the value for that parameter and
			// still succeeds.
			b = currentByte;
			if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
				ret = skipWhitespace(b);
				if(ret != endOfInputError){
					b = (byte)ret;
				} else {
					clearDetail();
					if(paramType == NAME_PARAMETER){
						endIndexOfNameParameterValue = 0;
						startIndexOfNameParameterValue = 0;
					} else if(paramType == FILENAME_PARAMETER){
						endIndexOfFilenameParameterValue = 0;
						startIndexOfFilenameParameterValue = 0;
					}
					return 0;
				}
			}
			
			boolean parameterOK = false;
			// A ';' right after the name is a parameter without a value; the loop moves on to the
			// next one.
			if(b == ';'){
				//没有参数值，继续解析下一个parameter
				continue;
			} else if(b != '='){
				detailCode = 7050;
				return -2001;
			}
			if(b == '='){
				position ++;//移动到下一个字符
				if(position >= limit){
					detailCode = 7055;
					return -2004;
				}
				b = input[position];
				if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
					ret = skipWhitespace(b);
					if(ret != endOfInputError){
						b = (byte)ret;
					} else {
						detailCode = 7060;
						return -2004;
					}
				}
				//解析(token / quoted-string)
				if(b == '"'){
					// The range starts past the opening quote and ends at position - 1 to drop the
					// closing quote. With the quote at 9 and position left at 16, the range is
					// 10..16, the five bytes a.txt.
					tokenStart = position + 1;//移动到下一个字符
					ret = readString(b);
					if(ret == 0){
						parameterOK = true;
						tokenEnd = position - 1;
					} else if(ret == endOfInputError){
						parameterOK = false;
						tokenEnd = position - 1;//end quote
						//保存parameter-value
						if(paramType == NAME_PARAMETER){
							startIndexOfNameParameterValue = tokenStart;
							endIndexOfNameParameterValue = tokenEnd;
						} else if(paramType == FILENAME_PARAMETER){
							startIndexOfFilenameParameterValue = tokenStart;
							endIndexOfFilenameParameterValue = tokenEnd;
						}
						clearDetail();
						return 0;//结束循环并立即返回
					} else {
						detailCode = 7070;
						return -2002;
					}
				} else {
					tokenStart = position;
					ret = readAtom(b);
					tokenEnd = position;//end index
					if(ret == 0){
						parameterOK = true;
					} else if(ret == endOfInputError){
						parameterOK = false;
						//保存parameter-value
						if(paramType == NAME_PARAMETER){
							startIndexOfNameParameterValue = tokenStart;
							endIndexOfNameParameterValue = tokenEnd;
						} else if(paramType == FILENAME_PARAMETER){
							startIndexOfFilenameParameterValue = tokenStart;
							endIndexOfFilenameParameterValue = tokenEnd;
						}
						clearDetail();
						return 0;//结束循环并立即返回
					} else {
						detailCode = 7080;
						return -2002;
					}
				}
			}
			// Values are saved only after a complete read, so a failed value leaves the range
			// cleared by the name match.
			if(parameterOK){//保存parameter-value
				if(paramType == NAME_PARAMETER){
					startIndexOfNameParameterValue = tokenStart;
					endIndexOfNameParameterValue = tokenEnd;
				} else if(paramType == FILENAME_PARAMETER){
					startIndexOfFilenameParameterValue = tokenStart;
					endIndexOfFilenameParameterValue = tokenEnd;
				}
			}
			b = currentByte;
			// After a value, only ';' (optionally after whitespace) continues the loop, and end of
			// input ends it with success.
			if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
				ret = skipWhitespace(b);
				if(ret != endOfInputError){
					b = (byte)ret;
				} else {
					clearDetail();
					return 0;
				}
			}
			if(b == ';'){
				//ok,,那么继续解析
			} else {
				detailCode = 7090;
				return -2002;
			}
		}
	}

	/**
	 * This is 0 before any scan or when the type is empty.
	 */
	@Override
	public int getDispositionTypeLength() {
		return endIndexOfDispositionType - startIndexOfDispositionType;
	}
	/**
	 * Returns a fresh copy, so changes to it do not reach input.
	 */
	@Override
	public byte[] getDispositionType() {
		if(endIndexOfDispositionType <= startIndexOfDispositionType){
			return new byte[]{};
		}
		int len = endIndexOfDispositionType - startIndexOfDispositionType;
		byte[] ret = new byte[len];
		for(int i=0;i<len;i++){
			ret[i] = input[startIndexOfDispositionType + i];
		}
		return ret;
	}
	/**
	 * The length check comes before the empty check and also throws NullPointerException. A
	 * non-empty range is copied by ByteUtils.copyBytes, and its return value is passed back.
	 */
	@Override
	public int getDispositionType(byte[] out) {
		if(out == null){
			throw new NullPointerException("buffer == null");
		}
		if((endIndexOfDispositionType - startIndexOfDispositionType) > out.length){
			throw new NullPointerException("buffer too short");
		}
		if(endIndexOfDispositionType <= startIndexOfDispositionType){
			return 0;
		}
		return ByteUtils.copyBytes(input, startIndexOfDispositionType, endIndexOfDispositionType, out);
	}
	
	@Override
	public int getNameParameterValueLength() {
		return endIndexOfNameParameterValue - startIndexOfNameParameterValue;
	}
	@Override
	public byte[] getNameParameterValue() {
		if(endIndexOfNameParameterValue <= startIndexOfNameParameterValue){
			return new byte[]{};
		}
		int len = endIndexOfNameParameterValue - startIndexOfNameParameterValue;
		byte[] ret = new byte[len];
		for(int i=0;i<len;i++){
			ret[i] = input[startIndexOfNameParameterValue + i];
		}
		return ret;
	}
	/**
	 * The comparison is exact and case-sensitive. It is false when the scanner has no input, and
	 * an absent name value matches a zero-length array.
	 */
	@Override
	public boolean compareNameParameterValue(byte[] value) {
		if(value == null){
			throw new NullPointerException("value == null");
		}
		if(limit <= inputStart){
			return false;
		}
		int len = endIndexOfNameParameterValue - startIndexOfNameParameterValue;
		if(len != value.length){
			return false;
		}
		for(int i=0;i<len;i++){
			if(value[i] != input[startIndexOfNameParameterValue + i]){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Works like getDispositionTypeLength but for the filename range.
	 */
	@Override
	public int getFilenameParameterValueLength() {
		return endIndexOfFilenameParameterValue - startIndexOfFilenameParameterValue;
	}
	/**
	 * Returns a copy of the filename value, or an empty array when none was recorded.
	 */
	@Override
	public byte[] getFilenameParameterValue() {
		if(endIndexOfFilenameParameterValue <= startIndexOfFilenameParameterValue){
			return new byte[]{};
		}
		int len = endIndexOfFilenameParameterValue - startIndexOfFilenameParameterValue;
		byte[] ret = new byte[len];
		for(int i=0;i<len;i++){
			ret[i] = input[startIndexOfFilenameParameterValue + i];
		}
		return ret;
	}
	/**
	 * Has the same null and short-buffer checks as getDispositionType(byte[]) and the same
	 * empty-range result of 0.
	 */
	@Override
	public int getFilenameParameterValue(byte[] out) {
		if(out == null){
			throw new NullPointerException("buffer == null");
		}
		if((endIndexOfFilenameParameterValue - startIndexOfFilenameParameterValue) > out.length){
			throw new NullPointerException("buffer too short");
		}
		if(endIndexOfFilenameParameterValue <= startIndexOfFilenameParameterValue){
			return 0;
		}
		return ByteUtils.copyBytes(input, startIndexOfFilenameParameterValue, endIndexOfFilenameParameterValue, out);
	}
}
