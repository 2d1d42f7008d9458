/*
 * Reads characters from one shared Reader, turns backslash-u escapes into the characters they
 * denote, and records the line and column of each character for token positions. All state is
 * static, so only one stream exists at a time: a constructor installs the reader, and a second
 * construction throws unless ReInit is used instead. getNextChar reads raw characters up to 4096
 * at a time into nextCharBuf. readChar decodes them into a circular token buffer with parallel
 * line and column arrays, and adjustBuffer and expandBuffer grow or wrap that buffer. A lexer
 * calls beginToken and then readChar, may push characters back with backup, and reads getImage and
 * the position getters.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A static character stream used to read source code.
 * It converts Unicode escapes into the equivalent characters
 * and keeps track of the line and column of every character read.
 */
public final class EscapedCharStream {
   /**
    * Index in buffer of the last character read; -1 before the first read of a token, and kept in
    * 0..bufSize-1 by wrapping.
    */
   private static int bufPos = -1;
   /**
    * Length of buffer, bufLine and bufColumn; expandBuffer grows it by 2048.
    */
   private static int bufSize;
   /**
    * Index at which readChar must call adjustBuffer: bufSize while the free space runs to the end,
    * or tokenBegin after wrapping, so new characters stop short of the current token.
    */
   private static int available;
   /**
    * Buffer index of the current token's first character; characters from here to bufPos must
    * survive wrapping and growth.
    */
   private static int tokenBegin;

   /**
    * Line and column for each buffer slot, written by updateLineColumn at bufPos.
    */
   private static int bufLine[];
   private static int bufColumn[];

   /**
    * Column of the last character read; constructors store startColumn - 1 because
    * updateLineColumn increments before it records.
    */
   private static int column = 0;
   private static int line = 1;

   /**
    * Set after a CR or LF so the line number advances on the next character, which lets a CR LF
    * pair count as one line break.
    */
   private static boolean prevCharIsCR = false;
   private static boolean prevCharIsLF = false;

   private static Reader inputStream;

   /**
    * Raw input held up to 4096 characters; maxNextCharInd counts the valid ones and nextCharInd is
    * the last one handed out.
    */
   private static char[] nextCharBuf;
   private static char[] buffer;
   private static int maxNextCharInd = 0;
   private static int nextCharInd = -1;
   /**
    * Number of pushed-back characters that readChar and beginToken replay from buffer before
    * reading new input.
    */
   private static int inBuf = 0;
   private static int tabSize = 8;

   /**
    * Maps one hex digit to its value, e.g. 'B' and 'b' both give 11; any other character throws
    * IOException, which readChar turns into an Error naming the escape position.
    */
   private static int getHexValue(char c) throws java.io.IOException {
      switch(c)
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
         case '9' :
            return (c - '0');

         case 'A' :
         case 'B' :
         case 'C' :
         case 'D' :
         case 'E' :
         case 'F' :
            return (c - 'A' + 10);

         case 'a' :
         case 'b' :
         case 'c' :
         case 'd' :
         case 'e' :
         case 'f' :
            return (c - 'a' + 10);
      }
      throw new java.io.IOException();
   }

   /** Grows the token buffer by 2048 characters, keeping the current token. */
   private static void expandBuffer(boolean wrapAround)
   {
      // The three parallel arrays grow together, and the current token moves to index 0, so
      // characters before tokenBegin are dropped.
      char[] newbuffer = new char[bufSize + 2048];
      int[] newbufLine = new int[bufSize + 2048];
      int[] newbufColumn = new int[bufSize + 2048];

      try
      {
         // With wrapAround the token runs from tokenBegin to the end and continues from 0; the
         // tail is copied first, then bufPos characters from the start, because slot bufPos is
         // reserved by readChar but not yet filled. Example: bufSize 4096, tokenBegin 3000 and
         // bufPos 100 copy 1096 and then 100 characters and leave bufPos at 1196.
         if(wrapAround)
         {
            System.arraycopy(buffer, tokenBegin, newbuffer, 0,
                               bufSize - tokenBegin);
            System.arraycopy(buffer, 0, newbuffer,
                               bufSize - tokenBegin, bufPos);
            buffer = newbuffer;

            System.arraycopy(bufLine, tokenBegin, newbufLine, 0,
                               bufSize - tokenBegin);
            System.arraycopy(bufLine, 0, newbufLine,
                               bufSize - tokenBegin, bufPos);
            bufLine = newbufLine;

            System.arraycopy(bufColumn, tokenBegin, newbufColumn, 0,
                               bufSize - tokenBegin);
            System.arraycopy(bufColumn, 0, newbufColumn,
                               bufSize - tokenBegin, bufPos);
            bufColumn = newbufColumn;

            bufPos += (bufSize - tokenBegin);
         }
         else
         {
            System.arraycopy(buffer, tokenBegin, newbuffer, 0,
                               bufSize - tokenBegin);
            buffer = newbuffer;

            System.arraycopy(bufLine, tokenBegin, newbufLine, 0,
                               bufSize - tokenBegin);
            bufLine = newbufLine;

            System.arraycopy(bufColumn, tokenBegin, newbufColumn, 0,
                               bufSize - tokenBegin);
            bufColumn = newbufColumn;

            // Without wrapping the token is contiguous, so shifting it to 0 moves bufPos back by
            // tokenBegin.
            bufPos -= tokenBegin;
         }
      }
      catch(Throwable t)
      {
         // Any failure while copying surfaces as an unchecked Error carrying only the message.
         throw new Error(t.getMessage());
      }

      // The enlarged buffer is free up to its end, and the token now starts at 0.
      available = (bufSize += 2048);
      tokenBegin = 0;
   }

   /** Gets the next raw character, refilling the read buffer when it is used up. */
   private static char getNextChar() throws java.io.IOException {
      // Refills only after every buffered raw character has been handed out; once 4096 characters
      // have been held it restarts at index 0, otherwise the read appends after the characters
      // already there.
      if(++nextCharInd >= maxNextCharInd)
      {
         if(maxNextCharInd == 4096)
         {
            nextCharInd = 0;
            maxNextCharInd = 0;
         }

         try
         {
            int i;
            if((i = inputStream.read(nextCharBuf, maxNextCharInd,
                                     4096 - maxNextCharInd)) == -1)
            {
               inputStream.close();
               // End of input closes the reader and is reported as the same IOException as a read
               // failure.
               throw new java.io.IOException();
            }
            maxNextCharInd += i;
         }
         catch(java.io.IOException e)
         {
            // Undoes the slot readChar reserved before this read, so bufPos again names the last
            // real character; backup(0) only wraps a negative index to the end. At slot 0 the
            // current line and column are recorded instead, so the position getters still have
            // values.
            if(bufPos != 0)
            {
               --bufPos;
               backup(0);
            }
            else
            {
               bufLine[bufPos] = line;
               bufColumn[bufPos] = column;
            }
            throw e;
         }
      }

      return nextCharBuf[nextCharInd];
   }

   /** Reads the first character of a new token. */
   public static char beginToken() throws java.io.IOException {
      // A pushed-back character is replayed and becomes the token start.
      if(inBuf > 0)
      {
         --inBuf;

         if(++bufPos == bufSize)
            bufPos = 0;

         tokenBegin = bufPos;
         return buffer[bufPos];
      }

      // With nothing pushed back, the buffer restarts at slot 0 for the new token, so readChar
      // fills slot 0 first.
      tokenBegin = 0;
      bufPos = -1;

      return readChar();
   }

   /** Makes room in the token buffer, growing it if necessary. */
   private static void adjustBuffer()
   {
      // The physical end is reached: a token starting within the first 2048 slots is kept by
      // growing the buffer; otherwise writing wraps to 0 and may go up to tokenBegin. Example:
      // bufSize 4096 and tokenBegin 3000 give bufPos 0 and available 3000.
      if(available == bufSize)
      {
         if(tokenBegin <= 2048)
         {
            expandBuffer(false);
            return;
         }
         bufPos = 0;
      }
      else
      {
         // Already wrapped: if the token now starts before the limit, the slots from the limit to
         // the end hold only older characters and are free again.
         if(available > tokenBegin)
         {
            available = bufSize;
            return;
         }
         // Otherwise the write position has caught up with the token start; a gap under 2048 grows
         // the buffer and unwraps the token, and a larger one only moves the limit to tokenBegin.
         if((tokenBegin - available) < 2048)
         {
            expandBuffer(true);
            return;
         }
      }
      available = tokenBegin;
   }

   /**
    * Advances the column, applies any line break left pending by the previous character, and
    * records the result for slot bufPos.
    */
   private static void updateLineColumn(char c) {
      column++;

      if(prevCharIsLF)
      {
         prevCharIsLF = false;

         // Sets column to 1 and adds that 1 to line.
         line += (column = 1);
      }
      else if(prevCharIsCR)
      {
         prevCharIsCR = false;

         // After a CR, an LF does not start another line by itself; it only marks that the next
         // character begins one.
         if(c == '\n')
            prevCharIsLF = true;
         else
            line += (column = 1);
      }

      switch(c)
      {
         // Moves to the next tab stop by undoing the increment and rounding up; with tabSize 8, a
         // tab read after column 3 lands on column 8 and one after column 8 lands on 16.
         case '\t' :
            column--;
            column += (tabSize - (column % tabSize));
            break;
         case '\n' : prevCharIsLF = true; break;
         case '\r' : prevCharIsCR = true; break;
         default   : break;
      }

      bufLine[bufPos] = line;
      bufColumn[bufPos] = column;
   }

   /** Reads a single character, converting Unicode escapes. */
   public static char readChar() throws java.io.IOException {
      // Pushed-back characters were already decoded and positioned, so they come back from the
      // buffer unchanged.
      if(inBuf > 0)
      {
         --inBuf;

         if(++bufPos == bufSize)
            bufPos = 0;

         return buffer[bufPos];
      }

      char c;

      // Reserves the next slot before reading, and grows or wraps the buffer when the limit is
      // hit.
      if(++bufPos == available)
         adjustBuffer();

      if((buffer[bufPos] = c = getNextChar()) == '\\')
      {
         updateLineColumn(c);

         int backslashes = 1;

         // Counts the run of backslashes, storing each in the buffer, until a different character
         // arrives.
         while(true)
         {
            if(++bufPos == available)
               adjustBuffer();

            try
            {
               if((buffer[bufPos] = c = getNextChar()) != '\\')
               {
                  updateLineColumn(c);

                  // Only a 'u' after an odd number of backslashes starts an escape.
                  if((c != 'u') || ((backslashes & 1) != 1))
                  {
                     // Not an escape: pushes back the current character and all but the first
                     // backslash, and returns that first one. Example: two backslashes and then
                     // 'u' give a count of 2, so backup(2) replays the second backslash and the
                     // 'u'.
                     backup(backslashes);
                     return '\\';
                  }

                  // Drops the slot that holds the 'u', so the decoded character overwrites the
                  // last backslash of the run.
                  if(--bufPos < 0)
                     bufPos = bufSize - 1;

                  break;
               }
            }
            catch(java.io.IOException e)
            {
               // A backslash run at end of input is returned one by one: the first is returned
               // here and the rest are pushed back; a single backslash needs no push back.
               if(backslashes > 1)
                  backup(backslashes - 1);

               return '\\';
            }

            updateLineColumn(c);
            backslashes++;
         }

         try
         {
            // Extra 'u' characters are allowed and only advance the column.
            while((c = getNextChar()) == 'u')
               ++column;

            // Combines four hex digits, most significant first; digits 0, 0, 4, 1 give 4 << 4 | 1
            // = 65.
            buffer[bufPos] = c = (char)(
                getHexValue(c) << 12
              | getHexValue(getNextChar()) << 8
              | getHexValue(getNextChar()) << 4
              | getHexValue(getNextChar())
            );

            // Adds the four hex digits to the column; the decoded character keeps the line and
            // column recorded for the last backslash.
            column += 4;
         }
         catch(java.io.IOException e)
         {
            // A non-hex digit or end of input inside the escape is fatal.
            throw new Error(
               "Invalid escape character at line " + line
             + " column " + column + "."
            );
         }

         // For an odd run longer than one, the first backslash is returned and the rest, plus the
         // decoded character, are replayed; three backslashes before u0041 yield a backslash now,
         // then another backslash, then the character with code 65.
         if(backslashes == 1)
            return c;

         backup(backslashes - 1);
         return '\\';
      }

      updateLineColumn(c);
      return c;
   }

   /** Returns the column position of the character last read. */
   public static int getEndColumn() {
      // The end getters read the parallel arrays at bufPos, the last character read, and the begin
      // getters read them at tokenBegin.
      return bufColumn[bufPos];
   }
   /** Returns the line number of the character last read. */
   public static int getEndLine() {
      return bufLine[bufPos];
   }
   /** Returns the column number of the first character for the current token. */
   public static int getBeginColumn() {
      return bufColumn[tokenBegin];
   }
   /** Returns the line number of the first character for the current token. */
   public static int getBeginLine() {
      return bufLine[tokenBegin];
   }

   /** Puts back the given number of characters. */
   public static void backup(int amount) {
      // Steps back around the circular buffer, e.g. bufPos 1, amount 3 and bufSize 10 give bufPos
      // 8 with three characters to replay.
      inBuf += amount;
      if((bufPos -= amount) < 0)
         bufPos += bufSize;
   }

   private EscapedCharStream(
      Reader dstream, int startLine, int startColumn, int bufferSize
   )
   {
      // All fields are static, so a stream that is already installed forbids a second
      // construction; the public ReInit methods replace the reader instead.
      if(inputStream != null)
      {
         throw new Error(
            "\n   ERROR: Second call to the constructor of a static JavaCharStream.  You must\n"
          + "       either use ReInit() or set the JavaCC option STATIC to false\n"
          + "       during the generation of this class."
         );
      }

      inputStream = dstream;
      line = startLine;
      // One less than the start column because updateLineColumn increments first; startColumn 1
      // gives the first character column 1.
      column = startColumn - 1;

      bufSize = bufferSize;
      available = bufferSize;
      buffer = new char[bufferSize];
      bufLine = new int[bufferSize];
      bufColumn = new int[bufferSize];
      nextCharBuf = new char[4096];
   }

   /** Reinitialize the state of this EscapedCharStream. */
   private static void ReInit(
      Reader dstream, int startLine, int startColumn, int bufferSize
   )
   {
      inputStream = dstream;
      line = startLine;
      column = startColumn - 1;

      // Existing arrays are kept when the size matches; only indices and line-break flags are
      // reset, so no pushed-back or buffered characters carry over.
      if(buffer == null || bufferSize != buffer.length)
      {
         bufSize = bufferSize;
         available = bufferSize;
         buffer = new char[bufferSize];
         bufLine = new int[bufferSize];
         bufColumn = new int[bufferSize];
         nextCharBuf = new char[4096];
      }

      prevCharIsLF = prevCharIsCR = false;
      tokenBegin = inBuf = maxNextCharInd = 0;
      nextCharInd = bufPos = -1;
   }

   private EscapedCharStream(
      InputStream dstream, String encoding, int startLine, int startColumn, int bufferSize
   ) throws UnsupportedEncodingException
   {
      // A null encoding makes InputStreamReader use the platform default charset.
      this(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startLine, startColumn, 4096);
   }

   /** Constructor with InputStream. */
   public EscapedCharStream(
      InputStream dstream, String encoding, int startLine, int startColumn
   ) throws UnsupportedEncodingException
   {
      this(dstream, encoding, startLine, startColumn, 4096);
   }

   /** Reinitialize with an InputStream and an encoding. */
   public final void ReInit(
      InputStream dstream, String encoding, int startLine, int startColumn
   ) throws UnsupportedEncodingException
   {
      // Although this is an instance method, it resets the shared static state.
      ReInit(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startLine, startColumn, 4096);
   }

   /** Reinitialize with an InputStream. */
   public final void ReInit(InputStream dstream, int startLine, int startColumn)
   {
      ReInit(new InputStreamReader(dstream), startLine, startColumn, 4096);
   }

   /** Returns the text of the current token. */
   public static String getImage()
   {
      // A token that wrapped past the end is joined from its tail and head; e.g. bufSize 10,
      // tokenBegin 8 and bufPos 1 give buffer[8..9] followed by buffer[0..1].
      if(bufPos >= tokenBegin)
         return new String(buffer, tokenBegin, bufPos - tokenBegin + 1);

      return new String(buffer, tokenBegin, bufSize - tokenBegin)
           + new String(buffer, 0, bufPos + 1);
   }
}
