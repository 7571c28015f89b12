package app.codec;

/**
 * ByteScanner provides low level scanning of a byte input.
 *
 * A subclass implementation must define method <i>scanBody</i>, which scans the input and returns
 * the resulting status code, and method <i>resetState</i>, which initializes its state.
 * Both are invoked by method <i>scan</i>.
 */
public abstract class ByteScanner implements app.codec.api.ByteScanner
{
   /** A special value to show that the state machine has reached an end-of-input condition. */
   protected final static int endOfInputError = -1090;
   
// --> Common scanner byte codes.   
/** Carriage return character.  */
public final static byte carriageReturn = 13;
/** Tab character.  */
public final static byte tab = 9;
/** Space character.  */
public final static byte space = 32;
/** Line_Feed character.  */
public final static byte lineFeed = 10;

/** The input buffer. */
protected byte[] input = null;
/** The position of the first byte in the input sequence.  */
protected int inputStart;
/** The character position in the input sequence. */
protected int position;
/** The limit of the input. */
protected int limit;
/** The current byte read. */
protected byte currentByte;

   /** The current status code of the state machine. */
   private int status;
   
   /** A special value to show that the state machine has reached an error state. */
   protected final static int unexpectedCharError = -1030;
   /** A special value for the success state of the state machine. */
   protected final static int successCode = 0;

   /** The error code of the last scanning step. */
   protected int errorCode;
   /** A detail code to explain the status state in more detail. */
   protected int detailCode;
   
   /**
    * Construct an new instance.
    */
   public ByteScanner()
   {
      this.status = successCode;
      this.currentByte = 0;
      this.input = null;
   }

   /**
    * @see app.codec.api.ByteScanner#scan
    */
   @Override
   public final int scan(byte[] input, int start, int end)
   {
      // Each call starts with detail 0, and every rejected argument sets its own detail code.
      this.clearDetail();
      // Arguments are checked in this order, so an empty array with start 0 reports -1020 with
      // detail 6030 before the start == end check can give -1080.
      if (input == null) { status = -1010; this.detailCode = 6010; return status; }
      if (start < 0) { status = -1020; this.detailCode = 6020; return status; }
      if (start >= input.length) { status = -1020; this.detailCode = 6030; return status; }
      if (end < 0) { status = -1020; this.detailCode = 6040; return status; }
      if (end > input.length) { status = -1020; this.detailCode = 6050; return status; }
      if (start > end) { status = -1020; this.detailCode = 6060; return status; }
      // An empty range is reported apart from bad bounds, as -1080 with detail 6070.
      if (start == end) { status = -1080; this.detailCode = 6070; return status; }
      // Subclass state and the input fields change only once the arguments pass, so a rejected
      // call leaves them as the last scan set them.
      this.resetState();
      this.errorCode = this.successCode;
      this.input = input;
      this.position = start;
      this.inputStart = start;
      this.currentByte = 0;
      this.limit = end;
      // Only the value returned by scanBody becomes the status; the helper methods set errorCode,
      // so their failures reach the status only through what scanBody returns.
      this.status = this.scanBody(); 
      return status;
   }


   /**
    * Get the current byte read.
    * @return the current byte
    */
   public final byte getCurrentByte()
   {
      return this.currentByte;
   }

   /** Start the scanning process. */
    protected abstract int scanBody();

    /** Initialize the state machine status.  */
    protected abstract void resetState();

   /**
    * Get the status of the state machine.
    * @return status
    */
   public final int getStatus()
   {
      return this.status;
   }

   /**
    * Get the current position in the input.
    * @return the current position
    */
   public final int getPosition()
   {
      return this.position;
   }

   
   /** Get a code to indicate an error detail. */
   public final int getDetailCode()
   {
      return this.detailCode;
   }   

   /** Clear the detail code. */
   protected void clearDetail()
   {
      this.detailCode = 0;
   }
   
//==> Sub items.
   /** Scan a decimal long value. */
   protected final long readLong(byte startByte)
   {
      this.errorCode = this.successCode;
      long acc = 0;  
      int count = 0;
      byte readByte = startByte;
      // read any number of bytes {0..9}.
      while (readByte >= '0' &&  readByte <= '9') 
      {
         // read one digit.
         count++;
         // At most 16 digits are taken, so acc stays below 10^16 and cannot overflow a long; a
         // 17th digit fails with -1050.
         if (count > 16)
         {
            // Reading too many digits.
            this.detailCode = 5010;
            this.errorCode = unexpectedCharError - 20;
            return -1;
         }
         // 48 is the code of '0'. For "42," acc goes 4 then 42, and the loop stops on ','.
         acc = (acc * 10) + (readByte - 48);
         // move ahead in the buffer.
         this.position++;
         // Digits running to the end of input return the partial value with errorCode
         // endOfInputError and currentByte unchanged, so callers must check errorCode, not only
         // the result.
         if (this.position >= this.limit)
         {
            // Unterminated long value.
            this.detailCode = 5020;
            this.errorCode = endOfInputError;
            return acc;
         }
         readByte = this.input[this.position];
         continue;
      }
      // We have reached a closing separator
      this.currentByte = readByte;
      // Reading no digit is an error condition.
      if (count <= 0) 
      {
         // No leading digit gives -1 with -1060. A valid value is never negative, so -1 marks
         // failure.
         this.detailCode = 5030;
         this.errorCode = unexpectedCharError - 30;
         return -1;
      }
      return acc;
   }
   
   /**
    * Skip whitespace.
    * EBNF: whitespace = {space | tab | lineFeed | carriageReturn}; 
    * @return a non-negative byte read, or a negative failure code .
    */
   protected final int skipWhitespace(byte startByte)
   {
      byte readByte = startByte;
      // separator is the current value held currentByte, and all whitespace characters.
      while ((readByte == space) 
            || (readByte == carriageReturn)
            || (readByte == lineFeed) 
            || (readByte == tab)) 
      {
         // move ahead in the buffer.
         this.position++;
         if (this.position >= this.limit) 
         {
            // Unterminated input.
            this.detailCode = 2010;
            this.errorCode = endOfInputError;
            return endOfInputError;
         }
         readByte = this.input[this.position];
         continue;
      }
      this.currentByte = readByte;
      // Masking keeps bytes above 0x7F positive, e.g. byte -61 gives 195, so they never look like
      // the negative failure codes.
      return readByte & 0x00FF;
   }
   

   /** 
    * Skip separator and whitespace characters.
    * ebnf: spaces = (whitespace separator whitespace) | separator
    * ebnf: separator =  comma;
    * ebnf: comma =  ",";
    */   
   protected final int skipSeparator(byte startByte)
   {
      byte readByte = startByte;
      // Check the required separator value.
      if (readByte != ',')
      {
         // Check white spaces.
         if ((readByte == space) 
               || (readByte == carriageReturn)
               || (readByte == lineFeed) 
               || (readByte == tab)) 
         {
            int result = this.skipWhitespace(readByte);
            // Whitespace running to the end is reported as unexpectedCharError with detail 5035,
            // replacing the codes skipWhitespace set.
            if (result < 0)
            {
               // Unterminated input. No separator value found.
               this.detailCode = 5035;
               this.errorCode = unexpectedCharError;
               return this.errorCode;
            }
            else
            {
               // The cast gives back the original byte value.
               readByte = (byte) (result);
               this.currentByte = 0;
            }
         }
         // separator {comma separator}
         if (readByte != ',')
         {
            // Required comma is not found, invalid text format (05040).
            this.detailCode = 5040;
            this.errorCode = unexpectedCharError;
            return this.errorCode;
         }
      }
      // readByte is now the first comma.
      // Handle the optional {separator} construction.
      while (readByte == ',') 
      {
         // move ahead in the buffer.
         this.position++;
         // Input ending right after a comma fails, so a separator must be followed by at least one
         // more byte.
         if (this.position >= this.limit) 
         {
            // Unterminated input. No separator value found.
            this.detailCode = 5050;
            this.errorCode = endOfInputError;
            return this.errorCode;
         }
         readByte = this.input[this.position];
         // White space is supported between separator values.
         if ((readByte == space) 
               || (readByte == carriageReturn)
               || (readByte == lineFeed) 
               || (readByte == tab)) 
         {
            int result = this.skipWhitespace(readByte);
            if (result < 0)
            {
               // Here the endOfInputError and detail 2010 set by skipWhitespace are passed through
               // unchanged.
               this.currentByte = 0;
               return this.errorCode;
            }
            else
            {
               readByte = (byte) (result);
               this.currentByte = 0;
            }
         }
      }
      // This is the first byte after the separators and whitespace, and position points at it.
      this.currentByte = readByte;
      this.errorCode = this.successCode;
      return this.successCode;
   }


   /** 
    * Scan a quoted string.
    * ebnf: " string starts with double quotes (quote)"
    */
   protected final int readString(byte startByte)
   {
      // There is no escape handling, so the string ends at the next double quote.
      byte readByte = startByte;
      if (readByte != '"')
      { 
         this.detailCode = 4010;
         this.errorCode = unexpectedCharError;
         return this.errorCode;
      }
      // readByte is the first double quotation.
      do
      {
         // move ahead in the buffer.
         this.position++;
         // Reaching the end before a closing quote gives -1040 with detail 1000.
         if (this.position >= this.limit) 
         {
            // Unterminated string.
            return this.errorUnterminated();
         }
         // continue loop.
         readByte = this.input[this.position];
      } while (readByte != '"');
      // We have reached the ending double double quotes character.
      this.position++;
      // A closing quote as the last byte still fails with endOfInputError, since the byte after it
      // is required as currentByte.
      if (this.position >= this.limit) 
      {
         // Unterminated string.
         this.detailCode = 4020;
         this.errorCode = endOfInputError;
         return this.errorCode;
      }
      readByte = this.input[this.position];
      this.currentByte = readByte;
      this.errorCode = this.successCode;
      return this.errorCode;
   }

   /** Scan an atom made of unquoted token characters. */
   protected final int readAtom(byte startByte)
   {
      // '^'..'z' covers ^ _ ` and the lowercase letters; '#'..'\'' covers # $ % & and the
      // apostrophe.
      byte readByte = startByte;
      int count = 0;  
      // read any number of atom bytes: [^-z0-9A-Z#-'] and - . + * ! | ~
      while  ((readByte >=  '^' && readByte <= 'z') 
            || (readByte >= '0' && readByte <= '9') 
            || (readByte >= 'A' && readByte <= 'Z')
            || (readByte >= '#' && readByte <= '\'') 
            || readByte == '-' || readByte == '.' 
            || readByte == '+' || readByte == '*' 
            || readByte == '!' || readByte == '|'
            || readByte == '~')
      {
         // read and count one atom character
         count++;
         // move ahead in the buffer.
         this.position++;
         // An atom running to the end of input fails even after characters were read, because its
         // terminating byte is required.
         if (this.position >= this.limit) 
         {
            this.detailCode = 3010;
            this.errorCode = endOfInputError;
            return this.errorCode;
         }
         // continue loop.
         readByte = this.input[this.position];
      }
      // we have reached a ending character.
      this.currentByte = readByte;
      if (count <= 0)
      {
         // There are no characters in the subitem
         this.detailCode = 3020;
         // An empty atom gives -1070.
         this.errorCode = unexpectedCharError - 40;
         return this.errorCode;
      }
      this.errorCode = this.successCode;
      return this.errorCode;
   }
   
   
   /**
    * Raise end-of-buffer error.
    */
   protected final int errorUnterminated()
   {
      // end-of-input reached before token termination.
      this.detailCode = 1000;
      // This gives -1040, which differs from the endOfInputError that the other readers use.
      this.errorCode = unexpectedCharError - 10;
      return this.errorCode;
   }
}
