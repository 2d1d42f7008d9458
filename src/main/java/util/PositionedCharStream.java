/*
 * Feeds a lexer one character at a time from a Reader, turning Java-style backslash-u escapes into
 * the characters they encode and recording the line and column of each character it buffers. All
 * state is static, so one stream exists per process: the constructor fails if a reader is already
 * set, and reInit swaps in new input and resets the counters. Raw input is read in chunks of up to
 * 4096 characters into nextCharBuf. Decoded characters go into buffer, a ring whose slots are
 * paired with bufferLine and bufferColumn. A token starts with beginToken, grows through
 * readUnicodeChar, can be pushed back with backup, and is read out with getImage, getSuffix and
 * the position getters.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public final class PositionedCharStream
{

	  /**
	   * Value of one hex digit in either case, for example 'b' gives 11; any other character
	   * raises IOException, which readUnicodeChar turns into an Error for a bad escape.
	   */
	  private static int hexValue(char l) throws IOException
	  {
	    switch(l)
	    {
	       case '0' :
	       case '1' :
	       case '2' :
	       case '3' :
	       case '4' :
	       case '5' :
	       case '6' :
	       case '7' :
	       case '8' :
	       case '9' : return (l - '0');

	       case 'A' :
	       case 'B' :
	       case 'C' :
	       case 'D' :
	       case 'E' :
	       case 'F' : return (l - 'A' + 10);

	       case 'a' :
	       case 'b' :
	       case 'c' :
	       case 'd' :
	       case 'e' :
	       case 'f' : return (l - 'a' + 10);
	       default : throw new IOException();
	    }
	  }

	  /**
	   * Grows the ring by 2048 slots and moves the current token to the front, so tokenBegin
	   * becomes 0. With wrapAround, the token runs past the array end and continues from index 0:
	   * for bufferSize 4096, tokenBegin 4000 and bufferPosition 50, the 96 tail slots are copied
	   * first, slots 0 to 49 follow them, and bufferPosition becomes 146.
	   */
	  private static void expandBuffer(boolean wrapAround)
	  {
	     char[] newbuffer = new char[bufferSize + 2048];
	     int newbufline[] = new int[bufferSize + 2048];
	     int newbufcolumn[] = new int[bufferSize + 2048];

	     try
	     {
	        if (wrapAround)
	        {
	           System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
	           System.arraycopy(buffer, 0, newbuffer,
	                                             bufferSize - tokenBegin, bufferPosition);
	           buffer = newbuffer;

	           System.arraycopy(bufferLine, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
	           System.arraycopy(bufferLine, 0, newbufline, bufferSize - tokenBegin, bufferPosition);
	           bufferLine = newbufline;

	           System.arraycopy(bufferColumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
	           System.arraycopy(bufferColumn, 0, newbufcolumn, bufferSize - tokenBegin, bufferPosition);
	           bufferColumn = newbufcolumn;

	           bufferPosition += (bufferSize - tokenBegin);
	        }
	        else
	        {
	           System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
	           buffer = newbuffer;

	           System.arraycopy(bufferLine, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
	           bufferLine = newbufline;

	           System.arraycopy(bufferColumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
	           bufferColumn = newbufcolumn;

	           bufferPosition -= tokenBegin;
	        }
	     }
	     catch (Throwable t)
	     {
	        // Copy failures surface as an unchecked Error carrying only the message.
	        throw new Error(t.getMessage());
	     }

	     bufferSize += 2048;
	     available = bufferSize;
	     tokenBegin = 0;
	  }

	  // Returns the next raw character from the reader, refilling nextCharBuf when it is used up.
	  private static char getNextChar() throws IOException
	  {
	     // When the chunk is used up, a full chunk starts over at index 0, while a partly filled
	     // one is topped up after its existing characters.
	     if (++nextCharIndex >= availableChars)
	     {
	        if (availableChars == 4096)
	        {
	           nextCharIndex = 0;
	           availableChars = 0;
	        }

	        try {
	           int i;
	           if ((i = reader.read(nextCharBuf, availableChars,
	                                       4096 - availableChars)) == -1)
	           {
	              // End of input closes the reader and is reported as IOException.
	              reader.close();
	              throw new IOException();
	           }
	           else
	              availableChars += i;
	        }
	        catch(IOException e) {
	           // Undoes the caller's advance of bufferPosition, wrapping below 0 through
	           // backup(0), so a failed read claims no slot. At position 0 the current line and
	           // column are stored there instead, so the position getters still have a value.
	           if (bufferPosition != 0)
	           {
	              --bufferPosition;
	              backup(0);
	           }
	           else
	           {
	              bufferLine[bufferPosition] = line;
	              bufferColumn[bufferPosition] = column;
	           }
	           throw e;
	        }
	     }

	     return nextCharBuf[nextCharIndex];
	  }

	  public static char beginToken() throws IOException
	  {
	     // Characters pushed back with backup are reused first, and the token begins at the first
	     // of them.
	     if (backupCount > 0)
	     {
	        backupCount--;
	        if (++bufferPosition == bufferSize) {
	           bufferPosition = 0;
	        }
	        tokenBegin = bufferPosition;

	        return buffer[bufferPosition];
	     }

	     // With nothing pushed back, a new token restarts at slot 0 and earlier buffered text is
	     // overwritten.
	     tokenBegin = 0;
	     bufferPosition = -1;

	     return readUnicodeChar();
	  }

	  /**
	   * Called when bufferPosition reaches available, the first slot that may not be written. At
	   * the array end, a token starting at or before slot 2048 forces growth; otherwise writing
	   * wraps to slot 0 and may go up to tokenBegin. After a wrap, writing may continue to the
	   * array end if available lies past tokenBegin. A gap under 2048 slots before tokenBegin
	   * forces growth with wraparound copying.
	   */
	  private static void adjustTokenBuffer()
	  {
	     if (available == bufferSize)
	     {
	        if (tokenBegin <= 2048)
	        {
	           expandBuffer(false);
	           return;
	        }
	        bufferPosition = 0;
	     }
	     else
	     {
	        if (available > tokenBegin)
	        {
	           available = bufferSize;
	           return;
	        }
	        if (tokenBegin - available < 2048)
	        {
	           expandBuffer(true);
	           return;
	        }
	     }

	     available = tokenBegin;
	  }

	  /**
	   * column starts one below the reported value because updateLineColumn increments it before
	   * recording.
	   */
	  private static int column = 0;
	  private static int line = 1;
	  /**
	   * Pending line-break flags: a line is counted on the character after the break, and CR
	   * followed by LF counts once.
	   */
	  private static boolean prevCharIsCR = false;
	  private static boolean prevCharIsLF = false;

	  private static Reader reader;

	  private static char[] nextCharBuf;
	  private static char[] buffer;
	  private static int[] bufferLine;
	  private static int[] bufferColumn;

	  /**
	   * Slot of the last character handed out; -1 before the first read of a token.
	   */
	  private static int bufferPosition = -1;
	  private static int bufferSize;
	  /**
	   * Exclusive write limit in buffer; reaching it triggers adjustTokenBuffer.
	   */
	  private static int available;
	  // number of characters currently held in nextCharBuf
	  private static int availableChars = 0;
	  private static int nextCharIndex = -1;
	  private static int tokenBegin;
	  /**
	   * Number of characters backed up and not yet read again.
	   */
	  private static int backupCount = 0;
	  private static int tabSize = 8;

	  private static void updateLineColumn(char c)
	  {
	     column++;

	     if (prevCharIsLF)
	     {
	        prevCharIsLF = false;
	        // Sets column to 1 and adds 1 to line in one step.
	        line += (column = 1);
	     }
	     else if (prevCharIsCR)
	     {
	        prevCharIsCR = false;
	        if (c == '\n')
	        {
	           prevCharIsLF = true;
	        }
	        else
	           line += (column = 1);
	     }

	     switch (c)
	     {
	        case '\r' :
	           prevCharIsCR = true;
	           break;
	        case '\n' :
	           prevCharIsLF = true;
	           break;
	        case '\t' :
	           // A tab moves to the next multiple of tabSize: from column 2, the increment gives
	           // 3, the decrement undoes it, and 2 + (8 - 2) lands on 8.
	           column--;
	           column += (tabSize - (column % tabSize));
	           break;
	        default :
	           break;
	     }

	     // The position is stored against the slot just written, so bufferPosition must be
	     // advanced before this is called.
	     bufferLine[bufferPosition] = line;
	     bufferColumn[bufferPosition] = column;
	  }

	  public static char readUnicodeChar() throws IOException
	  {
	     // Backed-up characters come straight from the ring, already decoded and positioned, so
	     // escapes in them are not processed again.
	     if (backupCount > 0)
	     {
	        backupCount--;
	        if (++bufferPosition == bufferSize) {
	           bufferPosition = 0;
	        }
	        return buffer[bufferPosition];
	     }

	     if (++bufferPosition == available) {
	        adjustTokenBuffer();
	     }

	     char c;
	     buffer[bufferPosition] = c = getNextChar();

	     // A backslash starts a unicode escape only when an odd number of backslashes runs up to a
	     // 'u'; an even run stands for literal backslashes.
	     if (c == '\\')
	     {
	        updateLineColumn(c);

	        int backSlashCnt = 1;

	        for (;;) // Read all the backslashes
	        {
	           if (++bufferPosition == available) {
	              adjustTokenBuffer();
	           }

	           try
	           {
	              buffer[bufferPosition] = c = getNextChar();

	              if (c != '\\')
	              {
	                 updateLineColumn(c);
	                 // found a non-backslash char.
	                 if ((c != 'u') || ((backSlashCnt & 1) == 0))
	                 {
	                    // Not an escape: the remaining backslashes and the character just read are
	                    // pushed back and come out one by one from the ring. For a backslash
	                    // followed by 'n', the 'n' is the next character returned.
	                    backup(backSlashCnt);
	                    return '\\';
	                 }

	                 // Steps back onto the last backslash's slot, which the decoded character then
	                 // overwrites.
	                 if (--bufferPosition < 0) {
	                    bufferPosition = bufferSize - 1;
	                 }

	                 break;
	              }

	              updateLineColumn(c);
	              backSlashCnt++;
	           }
	           catch(IOException e)
	           {
	              // Input ended during the run; the first backslash is returned and the others are
	              // pushed back.
	              if (backSlashCnt > 1) {
	                 backup(backSlashCnt - 1);
	              }

	              return '\\';
	           }
	        }

	        // Here, we have seen an odd number of backslash's followed by a 'u'
	        char uChar;
	        try
	        {
	           // Extra u's, as in backslash-uuu, are allowed, and each one advances the column.
	           while ((uChar = getNextChar()) == 'u') {
	              ++column;
	           }

	           // The four hex digits form one 16-bit char, most significant first; for example
	           // backslash-u0041 gives 'A'.
	           buffer[bufferPosition] = uChar =
	                  (char) (hexValue(uChar) << 12 | hexValue(getNextChar()) << 8 |
	                        hexValue(getNextChar()) << 4 | hexValue(getNextChar()));

	           column += 4;
	        }
	        catch(IOException e)
	        {
	            // A bad digit or end of input inside an escape is fatal and unchecked.
	            throw new Error("Invalid escape character at line " +
	                                                line + " column " + column + ".");
	        }

	        // With three backslashes before the u, the first two come back as backslashes from the
	        // ring and the decoded character follows them.
	        if (backSlashCnt == 1)
	            return uChar;
	        else
	        {
	           backup(backSlashCnt - 1);
	           return '\\';
	        }
	     }
	     else
	     {
	        updateLineColumn(c);
	        return c;
	     }
	  }

	  /** Gets the column position of the last character for current token (being
	   * matched after the last call to BeginTOken).
	   */
	  public static int getEndColumn() {
	     return bufferColumn[bufferPosition];
	  }

	  /** Gets the line number of the last character for current token (being
	   * matched after the last call to BeginTOken).
	   */
	  public static int getEndLine() {
	     return bufferLine[bufferPosition];
	  }

	  /** Gets the column number of the first character for current token (being
	  * matched after the last call to BeginTOken).
	  */
	  public static int getBeginColumn() {
	     return bufferColumn[tokenBegin];
	  }

	  /** Gets the line number of the first character for current token (being
	  * matched after the last call to BeginTOken).
	  */
	  public static int getBeginLine() {
	     return bufferLine[tokenBegin];
	  }

	  /** Backs up input stream by specified number of characters. */
	  public static void backup(int amount) {
	    backupCount += amount;
	    // Moving before slot 0 wraps to the end of the ring: position 2 backed up by 5 in a
	    // 4096-slot ring lands on 4093.
	    if ((bufferPosition -= amount) < 0) {
	       bufferPosition += bufferSize;
	    }
	  }

	  /** Constructor. */
	  private PositionedCharStream(Reader dstream,	int startLine,
									  int startColumn, int bufferSize)
	  {
	     // The static fields allow only one live stream, so a second construction is refused.
	     if (PositionedCharStream.reader != null)
	        throw new Error("\n   ERROR: Second call to the constructor of a static JavaCharStream.  You must"
	                    + "\n       either use ReInit() or set the JavaCC option STATIC to false"
	                      + "\n       during the generation of this class.");

	   PositionedCharStream.reader = dstream;
	   line = startLine;
	   column = startColumn - 1;

	   PositionedCharStream.bufferSize = bufferSize;
	   available = bufferSize;
	   buffer = new char[bufferSize];
	   bufferLine = new int[bufferSize];
	   bufferColumn = new int[bufferSize];
	   nextCharBuf = new char[4096];
	  }

	  /** Constructor. */
	  private PositionedCharStream(InputStream dstream, String encoding, int startLine,
			  int startColumn, int bufferSize)
			  throws UnsupportedEncodingException 
	  {
	     // A null encoding uses the platform default charset.
	     this(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startLine,
				  startColumn, 4096);
	  }

	  /** Constructor. */
	  public PositionedCharStream(InputStream dstream, String encoding, int startLine,
									  int startColumn) throws UnsupportedEncodingException
	  {
	     this(dstream, encoding, startLine, startColumn, 4096);
	  }

	  /**
	   * Reinitializes the stream to read from the given input, starting at the given line and column.
	   */
	  public final void reInit(InputStream dstream, int startLine, int startColumn)
	  { 
		  Reader newReader = new InputStreamReader(dstream);
		  this.reader = newReader;
		    line = startLine; column = startColumn - 1;

		    // Arrays are reused when they are already 4096 long; otherwise all four are allocated
		    // at that size.
		    if (buffer == null || 4096 != buffer.length)
		    {
		      bufferSize = 4096;
		      available = 4096;
		      buffer = new char[4096];
		      bufferLine = new int[4096];
		      bufferColumn = new int[4096];
		      nextCharBuf = new char[4096];
		    }
		    
		    // Counters are reset so the next read starts a fresh chunk and a fresh token.
		    prevCharIsCR = false;
		    prevCharIsLF = false;
		    availableChars = 0;
		    backupCount = 0;
		    tokenBegin = 0;
		    bufferPosition = -1;
		    nextCharIndex = -1;
	  }

	  public static String getImage()
	  {
		  // A token that wrapped past the array end is joined from its tail and head parts: with
		  // bufferSize 4096, tokenBegin 4090 and bufferPosition 3, that is 6 plus 4 characters.
		  if (bufferPosition >= tokenBegin)
			{
		      return new String(buffer, tokenBegin, bufferPosition - tokenBegin + 1);
			}
		  return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
								new String(buffer, 0, bufferPosition + 1);
	  }

	  /**
	   * Returns the last n characters up to bufferPosition. Example: bufferPosition 1 and n 5 copy
	   * 3 characters from the array end, then slots 0 and 1.
	   */
	  public static char[] getSuffix(int n) {
	     char[] ret = new char[n];
	     if (bufferPosition + 1 >= n) {
	        System.arraycopy(buffer, bufferPosition - n + 1, ret, 0, n);
	     }
	     else
	     {
	        System.arraycopy(buffer, bufferSize - (n - bufferPosition - 1), ret, 0,
	                                                          n - bufferPosition - 1);
	        System.arraycopy(buffer, 0, ret, n - bufferPosition - 1, bufferPosition + 1);
	     }

	     return ret;
	  }

}
