package qhs.impl.headerParser;

import qhs.interfaces.headerParser.Content_DispositionParser;
import qhs.utils.Tool_1;

/**
 * Parses the disposition type and the name and filename parameters. It keeps only start and end
 * indexes into buffer, as half-open ranges.
 */
public class Content_DispositionParserImpl extends HeaderParserImpl implements Content_DispositionParser {
	private static void ReadMe(){
		/*
			Content-Disposition := "Content-Disposition" ":" disposition-type (*LWS ";" *LWS parameter)
			disposition-type := ("attachment" | "inline") / token
			parameter := ("filename" | "name" | token) "=" (token / quoted-string)
						 name-parameter   filename-parameter
		 */
	}
	private static final int UNKNOWN_PARAMETER = -1;
	private static final int NAME_PARAMETER = 0;
	private static final int FILENAME_PARAMETER = 1;
	
	private int startIndexOfDispositionType = 0;
	private int endIndexOfDispositionType = 0;
	private int startIndexOfNameParameterValue = 0;
	private int endIndexOfNameParameterValue = 0;
	private int startIndexOfFilenameParameterValue = 0;
	private int endIndexOfFilenameParameterValue = 0;
	
	@Override
	protected void clearValueL() {
		endIndexOfDispositionType = 0;
		startIndexOfDispositionType = 0;
		
		endIndexOfNameParameterValue = 0;
		startIndexOfNameParameterValue = 0;
		
		endIndexOfFilenameParameterValue = 0;
		startIndexOfFilenameParameterValue = 0;
	}
	
	@Override
	protected int parseL(){
		byte b = buffer[tempByteIndex];
		int ret;
		int tempI;
		int tempI2;
		
		if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
			ret = ignoreWS(b);
			if(ret >= 0){
				b = (byte)ret;
			} else {
				codeLocation = 7005;
				return -1030;
			}
		}
		//解析disposition-type
		startIndexOfDispositionType = tempByteIndex;
		ret = parseToken(b);
		endIndexOfDispositionType = tempByteIndex;
		if(ret == -1090){
			clearCodeLocation();
			return 0;
		} else if(ret != 0){
			codeLocation = 7010;
			return -2000;
		}
		
		b = lastReadByte;
		
		if(b == ';'){
			//ok,
		} else if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
			ret = ignoreWS(b);
			if(ret != -1090){
				b = (byte)ret;
			} else {
				clearCodeLocation();
				return 0;
			}
			if(b == ';'){
				//ok,
			} else {
				codeLocation = 7020;
				return -2000;
			}
		} else {
			codeLocation = 7020;
			return -2000;
		}
		while(true){//循环解析parameter
			// A trailing ';' with nothing after it, as in "attachment;", fails with -2003.
			tempByteIndex ++;
			if(tempByteIndex >= valueEnd){
				codeLocation = 7025;
				return -2003;
			}
			b = buffer[tempByteIndex];
			if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
				ret = ignoreWS(b);
				if(ret != -1090){
					b = (byte)ret;
				} else {
					codeLocation = 7030;
					return -2003;
				}
			}
			
			int paramType = UNKNOWN_PARAMETER;
			tempI2 = tempByteIndex;
			ret = parseToken(b);
			tempI = tempByteIndex;
			if(ret == -1070){
				codeLocation = 7040;
				return -2003;
			}
			//根据参数名称的token判断参数类型
			if(tempI - tempI2 == 4
					&& buffer[tempI2] == 'n'
					&& buffer[tempI2 + 1] == 'a'
					&& buffer[tempI2 + 2] == 'm'
					&& buffer[tempI2 + 3] == 'e'){
				paramType = NAME_PARAMETER;
				// A repeated name parameter replaces the earlier value. Clearing it first means a
				// repeat without a value leaves it empty.
				endIndexOfNameParameterValue = 0;//先清空
				startIndexOfNameParameterValue = 0;//先清空
			} else if(tempI - tempI2 == 8
					&& buffer[tempI2] == 'f'
					&& buffer[tempI2 + 1] == 'i'
					&& buffer[tempI2 + 2] == 'l'
					&& buffer[tempI2 + 3] == 'e'
					&& buffer[tempI2 + 4] == 'n'
					&& buffer[tempI2 + 5] == 'a'
					&& buffer[tempI2 + 6] == 'm'
					&& buffer[tempI2 + 7] == 'e'){
				paramType = FILENAME_PARAMETER;
				endIndexOfFilenameParameterValue = 0;//先清空
				startIndexOfFilenameParameterValue = 0;//先清空
			}
			if(ret == 0){
				//ok,继续解析
			} else if(ret == -1090){
				clearCodeLocation();
				return 0;
			}
			b = lastReadByte;
			if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
				ret = ignoreWS(b);
				if(ret != -1090){
					b = (byte)ret;
				} else {
					clearCodeLocation();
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
			// A parameter with no "=" is allowed and parsing moves on to the next one.
			if(b == ';'){
				//没有参数值，继续解析下一个parameter
				continue;
			} else if(b != '='){
				codeLocation = 7050;
				return -2001;
			}
			if(b == '='){
				tempByteIndex ++;//移动到下一个字符
				if(tempByteIndex >= valueEnd){
					codeLocation = 7055;
					return -2004;
				}
				b = buffer[tempByteIndex];
				if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
					ret = ignoreWS(b);
					if(ret != -1090){
						b = (byte)ret;
					} else {
						codeLocation = 7060;
						return -2004;
					}
				}
				//解析(token / quoted-string)
				if(b == '"'){
					// Quotes are stripped from the stored range. For filename="a.txt" the range
					// covers only a.txt, and the -1 excludes the closing quote.
					tempI2 = tempByteIndex + 1;//移动到下一个字符
					ret = parseQuotedString(b);
					if(ret == 0){
						parameterOK = true;
						tempI = tempByteIndex - 1;
					} else if(ret == -1090){
						parameterOK = false;
						tempI = tempByteIndex - 1;//end quote
						//保存parameter-value
						if(paramType == NAME_PARAMETER){
							startIndexOfNameParameterValue = tempI2;
							endIndexOfNameParameterValue = tempI;
						} else if(paramType == FILENAME_PARAMETER){
							startIndexOfFilenameParameterValue = tempI2;
							endIndexOfFilenameParameterValue = tempI;
						}
						clearCodeLocation();
						return 0;//结束循环并立即返回
					} else {
						codeLocation = 7070;
						return -2002;
					}
				} else {
					tempI2 = tempByteIndex;
					ret = parseToken(b);
					tempI = tempByteIndex;//end index
					if(ret == 0){
						parameterOK = true;
					} else if(ret == -1090){
						parameterOK = false;
						//保存parameter-value
						if(paramType == NAME_PARAMETER){
							startIndexOfNameParameterValue = tempI2;
							endIndexOfNameParameterValue = tempI;
						} else if(paramType == FILENAME_PARAMETER){
							startIndexOfFilenameParameterValue = tempI2;
							endIndexOfFilenameParameterValue = tempI;
						}
						clearCodeLocation();
						return 0;//结束循环并立即返回
					} else {
						codeLocation = 7080;
						return -2002;
					}
				}
			}
			// Values from unknown parameters are parsed but never stored.
			if(parameterOK){//保存parameter-value
				if(paramType == NAME_PARAMETER){
					startIndexOfNameParameterValue = tempI2;
					endIndexOfNameParameterValue = tempI;
				} else if(paramType == FILENAME_PARAMETER){
					startIndexOfFilenameParameterValue = tempI2;
					endIndexOfFilenameParameterValue = tempI;
				}
			}
			b = lastReadByte;
			if(b == ' ' || b == '\r' || b == '\n' || b == '\t'){//如果空格
				ret = ignoreWS(b);
				if(ret != -1090){
					b = (byte)ret;
				} else {
					clearCodeLocation();
					return 0;
				}
			}
			// After a value only ';' or the end of the value may follow.
			if(b == ';'){
				//ok,,那么继续解析
			} else {
				codeLocation = 7090;
				return -2002;
			}
		}
	}

	@Override
	public int getDispositionTypeLength() {
		return endIndexOfDispositionType - startIndexOfDispositionType;
	}
	@Override
	public byte[] getDispositionType() {
		// If no type was parsed, an empty array is returned rather than null.
		if(endIndexOfDispositionType <= startIndexOfDispositionType){
			return new byte[]{};
		}
		int len = endIndexOfDispositionType - startIndexOfDispositionType;
		byte[] ret = new byte[len];
		for(int i=0;i<len;i++){
			ret[i] = buffer[startIndexOfDispositionType + i];
		}
		return ret;
	}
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
		return Tool_1.copyBytes_1(buffer, startIndexOfDispositionType, endIndexOfDispositionType, out);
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
		byte[] b = buffer;
		for(int i=0;i<len;i++){
			ret[i] = b[startIndexOfNameParameterValue + i];
		}
		return ret;
	}
	@Override
	public boolean compareNameParameterValue(byte[] value) {
		if(value == null){
			throw new NullPointerException("value == null");
		}
		// This checks the whole header value, not the name range. If no name was stored, the
		// length is 0, so only an empty array matches.
		if(valueEnd <= valueStart){
			return false;
		}
		int len = endIndexOfNameParameterValue - startIndexOfNameParameterValue;
		if(len != value.length){
			return false;
		}
		for(int i=0;i<len;i++){
			if(value[i] != buffer[startIndexOfNameParameterValue + i]){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int getFilenameParameterValueLength() {
		return endIndexOfFilenameParameterValue - startIndexOfFilenameParameterValue;
	}
	@Override
	public byte[] getFilenameParameterValue() {
		if(endIndexOfFilenameParameterValue <= startIndexOfFilenameParameterValue){
			return new byte[]{};
		}
		int len = endIndexOfFilenameParameterValue - startIndexOfFilenameParameterValue;
		byte[] ret = new byte[len];
		byte[] b = buffer;
		for(int i=0;i<len;i++){
			ret[i] = b[startIndexOfFilenameParameterValue + i];
		}
		return ret;
	}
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
		return Tool_1.copyBytes_1(buffer, startIndexOfFilenameParameterValue, endIndexOfFilenameParameterValue, out);
	}
}
