/*
 * Decodes an application/x-www-form-urlencoded byte range into name and value strings, handing
 * each to a listener as soon as it is decoded. decodeChunk checks its arguments and keeps the
 * caller's bytes, listener and scratch char buffer in fields only for the length of the call. It
 * then runs parseFields, which splits fields on '=' and '&' and calls decodeComponent on each
 * part. decodeComponent turns percent escapes and UTF-8 sequences into UTF-16 chars in the shared
 * scratch buffer and records failures through setError. The last result stays in status, readable
 * as a code or as text.
 */
package app.codec;

import app.codec.api.FormDecoder;
import qhs.interfaces.UFormDataListener;

public  class FormUrlEncodedParser 
  implements FormDecoder{
  
  private char[]        tempCharBuffer;
  
  private byte[]        formData;

  private UFormDataListener    listener;

  private int              position;

  private int              status;

  public FormUrlEncodedParser(){  
	  formData = null; 
	  tempCharBuffer = null;
	  listener=null;
  }

  /**
   * 返回指定返回值的解释文本.
   * 
   * @return 返回值的解释文本
   */
  @Override
  public String getStatusText(int status) {
    // Any other code, including the -10 that decodeChunk sets before parsing, gets the
    // unknown-error text.
    switch (status) {
      case 0:
        return "ok";
      case -20:
        return "中断分析过程";
      case -30:
        return "无效表单数据";
      case -40:
        return "无效pct-encoded部件";
      case -50:
        return "name部件太长";
      case -60:
    	  return "不存在name部件";
      case -70:
        return "不存在value部件";
      case -80:
        return "value部件太长";
      case -90:
        return "无效name部件";
      case -100:
        return "无效value部件";
    }
    return "未知错误";
  }

  @Override
  public String getStatusText() {
    return getStatusText(status);
  }
  
  /**
   * Decodes formData[begin, end) into tempCharBuffer and returns the char count, or a negative
   * value once status is set. Unescaped bytes must be printable ASCII 33–126, so bytes above 127
   * can only arrive percent-encoded. For example, %C3%A9 gives lead byte C3, payload 3 and one
   * trailing byte; A9 adds 0x29, and 3<<6|0x29 = 0xE9.
   */
  private int decodeComponent(int begin, int end,boolean isName){    	
	  int charCount= 0;
	  int trailingBytes=0;
	  int codePoint=0;
	  for (int currentPosition = begin; currentPosition < end;){
			byte value=-1;
			boolean encoded = false;
			byte b = formData[currentPosition++];
			// A '%' needs two hex digits, in either case, before end; a short or bad escape fails
			// the part with -40.
			if (b == '%') {			    
			  if (currentPosition >= end) {
				return  setError(-40,isName);
			  }			    
			  b = formData[currentPosition++];
			  if ('0' <= b && b <= '9') {
				value = (byte) (b - ('0'));
			  }else if ('a' <= b && b <= 'f') {
				value = (byte) (b - ('a' - 10));
			  }else if ('A' <= b && b <= 'F') {
				value = (byte) (b - ('A' - 10));
			  }else {
			    return  setError(-40,isName);
			  }			    
			  value = (byte)(value & 0xF);
			  value <<= 4;			    
			  if (currentPosition >= end) {
				return  setError(-40,isName);
			  }
			  b = formData[currentPosition++];
			  if ('0' <= b && b <= '9') {
				byte lowDigit = (byte) (b - ('0'));
			    value=(byte)(value | ((lowDigit) & 0xF));
			  } else if ('a' <= b && b <= 'f') {
				byte lowDigit = (byte) (b - ('a' - 10));
				value=(byte)(value | (lowDigit& 0xF));
			  }else if ('A' <= b && b <= 'F'){
				byte lowDigit = (byte) (b - ('A' - 10));
            	value=(byte)(value | (lowDigit& 0xF));		    		  
			  } else {
				return  setError(-40,isName);
			  }
			  encoded=true;
			} else if ((33 <= b) && (b <= 126)){              
			  value=b;
			} else {
			  return  setError(-30,isName);			    
			}

			// A non-negative byte is one ASCII char, and only an unescaped '+' becomes a space, so
			// %2B stays '+'. A negative byte must be a UTF-8 lead byte whose prefix fixes the
			// continuation count and the payload bits kept.
			if ((0 <= value) && (value <= 127)){
			  if(encoded==false&&value == '+'){	
               value = (byte) ' ';		    	  
			  }	    
			  codePoint =value;
			  trailingBytes=0;
			} else {
			   //判定 110xxxxx
			   if(0xC0==(value&0xE0)){
			      codePoint=(value & 0x1F);
			      trailingBytes=1;
			   }else if (0xE0 == (value & 0xF0)){  //判定 1110xxxx
			      codePoint=(value & 0xF);
			      trailingBytes=2;
			   }else if (0xF0 == (value & 0xF8)) {//判定 11110xxx
			      codePoint=(value & 0x7);
			      trailingBytes=3;
			   }else if (0xF8 == (value & 0xFC)){//判定 111110xx
			      codePoint=(value & 0x3);
			      trailingBytes=4;
			   }else if (0xFC == (value & 0xFE)) { //判定 1111110x
			      codePoint=(value & 0x1);
			      trailingBytes=5;
			   }else{
			      // A byte matching no lead pattern, such as a stray 10xxxxxx, is invalid; the
			      // negative status itself is returned.
			      return status=isName?-90:-100;
			   }
				  
			   if(trailingBytes > 0){
		          int bytesRead = 0;
		          // Each continuation byte must itself be a %XX escape; if input runs out first,
		          // the check after the loop reports -30.
		          while ((bytesRead < trailingBytes)&& (currentPosition < end)) {
		    	     byte percentByte = formData[currentPosition++];
		    	     bytesRead++;
		             if (percentByte != '%'){
		                return  setError(-30,isName);
		             }
	                if (currentPosition >= end) {
		                return  setError(-40,isName);
 	                }
		            b = formData[currentPosition++];
		            if ('0' <= b && b <= '9') {
 		                value = (byte) (b - ('0'));
 		            } else if ('a' <= b && b <= 'f') {		                
		                value = (byte) (b - ('a' - 10));
		            } else if ('A' <= b && b <= 'F'){
		             	value = (byte) (b- ('A' - 10));		    		  
           		    } else {
 		                return  setError(-40,isName);
		            }			
		            value = (byte)(value & 0xF);
		            value <<=4;
            	    if (currentPosition >= end) {
		                return  setError(-40,isName);
		            }
		            b = formData[currentPosition++];
               	   if ('0' <= b && b <= '9') {
              	    byte lowDigit = (byte) (b - ('0'));
              	    value = (byte) (value | ((lowDigit) & 0xF));
		           } else if ('a' <= b && b <= 'f') {
 		        	  byte lowDigit = (byte) (b - ('a' - 10));
 		        	  value = (byte) (value | (lowDigit & 0xF));
        		   } else if ('A' <= b && b <= 'F') {
 		        	  byte lowDigit = (byte) (b - ('A' - 10));
 		        	  value = (byte) (value | (lowDigit & 0xF));
                  } else {
 		                return  setError(-40,isName);
		            }
		          //判定 10xxxxxx
		            if (0x80 != (value & 0xC0)){
		               return status=isName?-90:-100;
		            }
		            // Each continuation adds its low six bits below the bits gathered so far.
		            codePoint=(codePoint << 6) | (value & 0x3F);
		          }
		          if(bytesRead < trailingBytes){
				      return setError(-30,isName);
				  }
				  // Five- and six-byte forms can decode past the Unicode range, so values above
				  // 0x10FFFF are rejected.
				  if(codePoint > 0x10FFFF){
		            return status=isName?-90:-100;		    	 
				  }
		       }// if(trailingBytes > 0)
		    }
			
			// A full scratch buffer is reported as -80, which setError turns into -50 while a name
			// is decoded.
			int maxCount = tempCharBuffer.length;
			if (0 <= codePoint && codePoint <= 0xFFFF) {
				// surrogates in UTF-16 are not valid UCS-4 characters
				if (0xD800 <= codePoint && codePoint <= 0xDFFF){
					return  status=isName?-90:-100;
				}else{
					//UTF-16 string BMP			
					if (charCount>=maxCount){
					  return  setError(-80,isName);
					}
					tempCharBuffer[charCount++] = (char) codePoint;
				}
			}else{
				// A supplementary code point becomes a surrogate pair, with room checked before
				// each half. U+1F600 minus 0x10000 is 0xF600, giving 0xD800|0x3D = 0xD83D and
				// 0xDC00|0x200 = 0xDE00.
				codePoint -= 0x10000;
				if (charCount>=maxCount){
				  return  setError(-80,isName);
				}	
				tempCharBuffer[charCount++] = (char) (0xD800 | (codePoint >> 10));
				if (charCount>=maxCount){
				  return  setError(-80,isName);
				}						
				tempCharBuffer[charCount++] = (char) (0xDC00 | (codePoint & 0x3FF));			  
			}	    	 
		}// for	
        return charCount;
    }
  
   @Override
   public int decodeChunk(byte[] formData,int startIndex,int endIndex, UFormDataListener listener,char[] tempCharBuffer) throws Exception{
	   // Status starts at -10, so a call that throws leaves a code unlike any result parsing sets.
	   status=-10;
	   // Each rejected argument, including the range checks, raises NullPointerException; a valid
	   // range is non-empty and lies inside formData.
	   if(formData==null){  throw new NullPointerException("formData == null"); }
	   if(startIndex < 0) { throw new NullPointerException("startIndex < 0"); }
	   if(formData.length <= startIndex) { throw new NullPointerException("formData.length <= startIndex"); }
	   if(endIndex <= startIndex) { throw new NullPointerException("endIndex <= startIndex"); }
	   if(formData.length < endIndex) { throw new NullPointerException("formData.length < endIndex"); }
	   if(listener==null){  throw new NullPointerException("listener == null"); }
	   if(tempCharBuffer==null){  throw new NullPointerException("tempCharBuffer == null"); }
	   if(tempCharBuffer.length==0){  throw new NullPointerException("tempCharBuffer.length == 0"); }
	   
       // The finally block drops the borrowed arrays and listener whether parsing returns or
       // throws, so no reference outlives the call.
       try{	   
  	      this.formData=formData;
  	      this.listener=listener;
  	      this.tempCharBuffer=tempCharBuffer;	    
  	      status=parseFields(startIndex,endIndex);
  	      return status;
  	  }catch(Exception ex){
  		  throw ex;
  	  }finally{
		  this.formData=null;
	      this.listener=null;
	      this.tempCharBuffer=null;
 	  }
   }
   
  @Override
  public int getStatusCode() {
    return status;
  }
  
  /**
   * Walks the range one field at a time. A name runs up to '=' or '&'; after '=' the value runs to
   * the next '&', so it may contain '='. For "a=1&b=2" the listener gets a, 1, b, 2 and the result
   * is 0.
   */
  private int parseFields(int begin,int end){
	  int nameLen=0;
	  int valueLen=0;
	  
	  for(int currentPosition =begin;currentPosition < end;){
		  int start=currentPosition;
		  boolean amp=false;
	  	 while (currentPosition < end) {
	  		byte b = formData[currentPosition++];
			if (b == '='){//是否分割name和value部件
			    currentPosition--;
			    break;
		    }else if (b == '&') {//是否分割组件
			    currentPosition--;
			    amp=true;
			    break;
		    }
	     }	
		 //从start至currentPosition为name部件
		 if(start < currentPosition){	  
			nameLen=decodeComponent(start,currentPosition,true);
			// decodeComponent has already stored the error code in status.
			if(nameLen < 0) return status;
			// The listener reads tempCharBuffer in place, and the next part overwrites it; a false
			// return stops parsing with -20.
			if(!listener.parsedName(tempCharBuffer,nameLen)){
				status=-20;
	             return status;				
			  }
		 }else{
			// An empty name, as in "=x" or "a&&b", ends parsing with -60.
			status=-60;
            return status;	 
		 }
		 
		 // 检查表单项结束
         if(amp==false){
        	 // A name that runs to the end has no value callback, while "a=" reports a value of
        	 // length 0.
        	 if(currentPosition < end){
    			//获取value部件
        		 start=(++currentPosition);
        		 while (currentPosition < end) {
     		   		byte b = formData[currentPosition++];
    				if (b == '&') {//是否分割组件
    				    currentPosition--;
    				    break;
    			    }
    		     }	
    			// 从start至currentPosition为value部件
    			if(start >= currentPosition){
    			  valueLen=0;
    		    }else{ 
       			  valueLen=decodeComponent(start,currentPosition,false);
       			  if(valueLen < 0) return status;
    		   }	
    		   if(!listener.parsedValue(tempCharBuffer,valueLen)){
    				status=-20;
    		        return status;				
    			  }         	 
        	 }
 		}
		
		//避开'&'
		currentPosition++;				
		// Landing exactly on end means the input ended with '&', which is rejected. A field that
		// ran to the end steps one past end, and the loop exits with 0.
		if(currentPosition==end){
			status=-60;
            return status;	 
		}else{
			continue;
		}				
		
	 }//for
	 return 0;
  }

   // "too long" errors are reported for the part being decoded (name or value)
   private int setError(int status,boolean isName){
       // Always returns -1 so callers can return it directly; only the two too-long codes are
       // rewritten to suit isName.
       if(status == -50 || status == -80){
    	  if(isName) this.status = -50;
    	  else this.status = -80;  
       }else{
         this.status =status;
       }
       return -1;
   }  
   
   public int getPosition(){
	   return position;
   }
}
