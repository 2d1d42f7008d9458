/*
 * Splits the characters read through EscapedCharStream into Token objects, where a token's kind
 * indexes literalImages: fixed punctuation and operators, the keyword words in that table, and
 * kinds 0 and 40 to 44, whose images come from the stream. getNextToken dispatches on the first
 * character: single-character kinds end at once through stopAt, operator and keyword prefixes go
 * through scanChar2 to scanChar10, which narrow a long whose bit n stands for kind n, and other
 * characters start the state machine in runNfa. A longer match found later always replaces
 * matchKind and matchLength, so the longest run wins and any extra characters are pushed back. All
 * state is static (currentChar, matchKind, matchLength, the state stack and marks), so only one
 * scan can run at a time, and setCharStream resets it.
 */
package util;

import java.io.IOException;

public
final  class TokenManager implements TokenManagerConstants
{
  /**
   * Read by isAnyChar when the character's high byte is nonzero, indexed by hiKey and tested with
   * hiMask.
   */
  private static long[] anyCharHighBits = {
	 0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
  };
  /**
   * Read by isAnyChar when the high byte is 0, indexed by loIdx and tested with loMask.
   */
  private static long[] anyCharPlane0Bits = {
	 0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
  };
  /**
   * Fallback for states 1 and 7 in runNfa when the high byte has no plane table below; it is
   * indexed by hiKey and tested with hiMask, so it decides whole 256-character blocks at once.
   */
  private static long[] unicodeLetterBits = {
	 0x1ff00000fffffffeL, 0xffffffffffffc000L, 0xffffffffL, 0x600000000000000L
  };
  /**
   * This table and the identPartPlane tables are chosen for states 1 and 7 by the high byte (0,
   * 48, 49, 51 or 61), then indexed by loIdx and tested with loMask.
   */
  private static long[] identStartPlane0Bits = {
	 0x0L, 0x0L, 0x0L, 0xff7fffffff7fffffL
  };
  private static long[] identPartPlane48Bits = {
	 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
  };
  private static long[] identPartPlane49Bits = {
	 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffL, 0x0L
  };
  private static long[] identPartPlane51Bits = {
	 0xffffffffffffffffL, 0xffffffffffffffffL, 0x0L, 0x0L
  };
  private static long[] identPartPlane61Bits = {
	 0x3fffffffffffL, 0x0L, 0x0L, 0x0L
  };
  /**
   * State lists pushed by index range: 0..2 (10, 11, 13) continue a line comment, 3..4 (9, 14)
   * follow a '/', 5..7 (2, 3, 5) continue a quoted run, and 8..10 (16, 17, 19) follow a '*' inside
   * a block comment.
   */
  private static int[] nextStateTable = {
     10,11,13,9,14,2,3,5,16,17,19
  };
  /**
   * Indexed by kind, so for example kind 27 is "&&" and kind 34 is "if". A null entry makes
   * makeToken take the image from the stream, and index 0 gives the end-of-input token its empty
   * image.
   */
  private static String[] literalImages = {
		"", null, null, null, null, null, null, null, 
"(", ")", "{", "}", ";", ".", ",", "==", "!=", "=", 
"<", "<=", ">", ">=", "+", "-", "*", "/", "%", "&&", 
"||", "!", "class", "else", "extends", "false", "if",
"while", "new", "true", "return", "instanceof", null, null,
null, null, null,
  };
  /**
   * Bits 0 and 8 to 42 are set, so those kinds are returned by getNextToken.
   */
  private static long[] tokenMask = {
     0x7ffffffff01L
  };
  private static final String[] lexStateNames = {
    "DEFAULT",
  };
  private static long[] skippedKindMask = {
     0xfeL
  };
  /**
   * Kinds 6 and 7, which runNfa gives to line and block comments, are chained through Token.next
   * and not returned.
   */
  private static long[] specialTokenMask = {
     0xc0L
  };

  private static EscapedCharStream charStream;

/* Bit array for state set */
private static final int[] stateMarks = new int[20];

/* Stack of pending NFA states */
private static final int[] stateStack = new int[40];



/* Current char and match state */
private static char currentChar;

private static  int lexState = 0;
private static  int totalLines = 0;
/**
 * Next free slot in the half of stateStack that is being filled.
 */
private static  int stackTop = 0;
/**
 * Stamp that stateMarks compares against; a state is unmarked for the current character unless its
 * entry equals this value.
 */
private static  int generation = 0;
/**
 * Zero-based index of the last character of the best match so far, so the token is matchLength + 1
 * characters long.
 */
private static  int matchLength = 0;
/**
 * Kind of the best match so far; Integer.MAX_VALUE means nothing matched.
 */
private static  int matchKind;

/**
 * Maps a keyword path that stopped at index currentState to the NFA state that resumes the scan,
 * or -1 for none. If a kind in the first mask of a case is still active, the characters so far are
 * recorded as kind 42 ending at index currentState and state 7 is returned; for example "clas"
 * followed by 'x' reaches case 3 with bit 30 set, giving kind 42 with matchLength 3. In case 0,
 * bit 25 ('/') returns 9, the state after a slash.
 */
private static final int nextStateForMask(int currentState, long activeMask)
{
	switch (currentState)
	{
		case 0:
			if ((activeMask & 0x2000000L) != 0L)
				return 9;
			if ((activeMask & 0xffc0000000L) != 0L)
			{
				matchKind = 42;
				return 7;
			}
			return -1;
		case 1:
			if ((activeMask & 0xfbc0000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 1;
				return 7;
			}
			if ((activeMask & 0x400000000L) != 0L)
				return 7;
			return -1;
		case 2:
			if ((activeMask & 0xebc0000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 2;
				return 7;
			}
			if ((activeMask & 0x1000000000L) != 0L)
				return 7;
			return -1;
		case 3:
			if ((activeMask & 0x2080000000L) != 0L)
				return 7;
			if ((activeMask & 0xcb40000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 3;
				return 7;
			}
			return -1;
		case 4:
			if ((activeMask & 0xa40000000L) != 0L)
				return 7;
			if ((activeMask & 0xc100000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 4;
				return 7;
			}
			return -1;
		case 5:
			if ((activeMask & 0x8100000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 5;
				return 7;
			}
			if ((activeMask & 0x4000000000L) != 0L)
				return 7;
			return -1;
		case 6:
			if ((activeMask & 0x8000000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 6;
				return 7;
			}
			if ((activeMask & 0x100000000L) != 0L)
				return 7;
			return -1;
		case 7:
			if ((activeMask & 0x8000000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 7;
				return 7;
			}
			return -1;
		case 8:
			if ((activeMask & 0x8000000000L) != 0L)
			{
				matchKind = 42;
				matchLength = 8;
				return 7;
			}
			return -1;
		default :
			return -1;
	}
}
/**
 * Continues in runNfa at index currentState + 1 with the character that ended the literal path. An
 * entry of -1 pushes nothing, so runNfa returns currentState + 2 at once and the earlier match
 * stands.
 */
private static final int moveFromState(int currentState, long activeMask)
{
	return runNfa(nextStateForMask(currentState, activeMask), currentState + 1);
}
/**
 * No character after the match has been read, so the count of characters consumed is matchLen + 1.
 */
private static final int stopAt(int matchLen, int kind)
{
	matchKind = kind;
	matchLength = matchLen;
	return matchLen + 1;
}
/**
 * Records the literal match, then reads one more character and runs the NFA from resumeState so a
 * longer run can replace it; for "iff", kind 34 from "if" gives way to kind 42 from state 7. At
 * end of input the literal stands.
 */
private static final int stopAtWithState(int matchLen, int kind, int resumeState)
{
	matchKind = kind;
	matchLength = matchLen;
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { return matchLen + 1;}
	return runNfa(resumeState, matchLen + 1);
}
/**
 * Handles the second character. Bit n of initialMask means kind n is still possible: '!' passes
 * bit 16, so a following '=' gives "!=" (kind 16), while the preset kind 29 stands for any other
 * character.
 */
private static final int scanChar2(long initialMask)
{
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(0, initialMask); return 1; }
	switch(currentChar)
	{
	 case 38:
		 if ((initialMask & 0x8000000L) != 0L)
			 return stopAt(1, 27);
		 break;
	 case 61:
		 if ((initialMask & 0x8000L) != 0L)
			 return stopAt(1, 15);
		 else if ((initialMask & 0x10000L) != 0L)
			 return stopAt(1, 16);
		 else if ((initialMask & 0x80000L) != 0L)
			 return stopAt(1, 19);
		 else if ((initialMask & 0x200000L) != 0L)
			 return stopAt(1, 21);
		 break;
	 case 97:
		 return scanChar3(initialMask, 8589934592L);
	 case 101:
		 return scanChar3(initialMask, 343597383680L);
	 case 102:
		 if ((initialMask & 0x400000000L) != 0L)
			 return stopAtWithState(1, 34, 7);
		 break;
	 case 104:
		 return scanChar3(initialMask, 34359738368L);
	 case 108:
		 return scanChar3(initialMask, 3221225472L);
	 case 110:
		 return scanChar3(initialMask, 549755813888L);
	 case 114:
		 return scanChar3(initialMask, 137438953472L);
	 case 120:
		 return scanChar3(initialMask, 4294967296L);
	 case 124:
		 if ((initialMask & 0x10000000L) != 0L)
			 return stopAt(1, 28);
		 break;
	 default : break;
	}
	// No literal continues with this character, so the scan resumes from state 0 of
	// nextStateForMask with the first character's kinds.
	return moveFromState(0, initialMask);
}
/**
 * scanChar3 through scanChar10 each consume one more character. They narrow fromMask by the
 * kinds that allow that character. An empty intersection means no literal continues, and the
 * previous position's fallback is used.
 */
private static final int scanChar3(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = charMask & fromMask) == 0L)
		return moveFromState(0, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(1, activeMask); return 2; }
	switch(currentChar)
	{
	 case 97:
		 return scanChar4(activeMask, 1073741824L);
	 case 105:
		 return scanChar4(activeMask, 34359738368L);
	 case 108:
		 return scanChar4(activeMask, 8589934592L);
	 case 115:
		 // Both "else" (bit 31) and "instanceof" (bit 39) have 's' as their third character, so
		 // both stay active.
		 return scanChar4(activeMask, 551903297536L);
	 case 116:
		 return scanChar4(activeMask, 279172874240L);
	 case 117:
		 return scanChar4(activeMask, 137438953472L);
	 case 119:
		 if ((activeMask & 0x1000000000L) != 0L)
			 return stopAtWithState(2, 36, 7);
		 break;
	 default : break;
	}
	return moveFromState(1, activeMask);
}
private static final int scanChar4(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = charMask & fromMask) == 0L)
		return moveFromState(1, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(2, activeMask); return 3; }
	switch(currentChar)
	{
	 case 101:
		 // "else" and "true" are complete at index 3 here; if neither is active, 'e' can only
		 // continue "extends".
		 if ((activeMask & 0x80000000L) != 0L)
			 return stopAtWithState(3, 31, 7);
		 else if ((activeMask & 0x2000000000L) != 0L)
			 return stopAtWithState(3, 37, 7);
		 return scanChar5(activeMask, 4294967296L);
	 case 108:
		 return scanChar5(activeMask, 34359738368L);
	 case 115:
		 return scanChar5(activeMask, 9663676416L);
	 case 116:
		 return scanChar5(activeMask, 549755813888L);
	 case 117:
		 return scanChar5(activeMask, 274877906944L);
	 default : break;
	}
	return moveFromState(2, activeMask);
}
private static final int scanChar5(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = charMask & fromMask) == 0L)
		return moveFromState(2, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(3, activeMask); return 4; }
	switch(currentChar)
	{
	 case 97:
		 return scanChar6(activeMask, 549755813888L);
	 case 101:
		 if ((activeMask & 0x200000000L) != 0L)
			 return stopAtWithState(4, 33, 7);
		 else if ((activeMask & 0x800000000L) != 0L)
			 return stopAtWithState(4, 35, 7);
		 break;
	 case 110:
		 return scanChar6(activeMask, 4294967296L);
	 case 114:
		 return scanChar6(activeMask, 274877906944L);
	 case 115:
		 if ((activeMask & 0x40000000L) != 0L)
			 return stopAtWithState(4, 30, 7);
		 break;
	 default : break;
	}
	return moveFromState(3, activeMask);
}
private static final int scanChar6(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = charMask & fromMask) == 0L)
		return moveFromState(3, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(4, activeMask); return 5; }
	switch(currentChar)
	{
	 case 100:
		 return scanChar7(activeMask, 4294967296L);
	 case 110:
		 // "return" is complete at index 5; otherwise 'n' continues "instanceof".
		 if ((activeMask & 0x4000000000L) != 0L)
			 return stopAtWithState(5, 38, 7);
		 return scanChar7(activeMask, 549755813888L);
	 default : break;
	}
	return moveFromState(4, activeMask);
}
private static final int scanChar7(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = charMask & fromMask) == 0L)
		return moveFromState(4, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(5, activeMask); return 6; }
	switch(currentChar)
	{
	 case 99:
		 return scanChar8(activeMask, 549755813888L);
	 case 115:
		 if ((activeMask & 0x100000000L) != 0L)
			 return stopAtWithState(6, 32, 7);
		 break;
	 default : break;
	}
	return moveFromState(5, activeMask);
}
private static final int scanChar8(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = 0x8000000000L & fromMask) == 0L)
		return moveFromState(5, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(6, activeMask); return 7; }
	switch(currentChar)
	{
	 case 101:
		 return scanChar9(activeMask, 549755813888L);
	 default : break;
	}
	return moveFromState(6, activeMask);
}
private static final int scanChar9(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = 0x8000000000L & fromMask) == 0L)
		return moveFromState(6, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(7, activeMask); return 8; }
	switch(currentChar)
	{
	 case 111:
		 return scanChar10(activeMask, 549755813888L);
	 default : break;
	}
	return moveFromState(7, activeMask);
}
private static final int scanChar10(long fromMask, long charMask)
{
	long activeMask;
	if ((activeMask = 0x8000000000L & fromMask) == 0L)
		return moveFromState(7, fromMask);
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { nextStateForMask(8, activeMask); return 9; }
	switch(currentChar)
	{
	 // "instanceof" is complete at index 9, the longest literal path.
	 case 102:
		 if ((activeMask & 0x8000000000L) != 0L)
			 return stopAtWithState(9, 39, 7);
		 break;
	 default : break;
	}
	return moveFromState(8, activeMask);
}


/**
 * Pushes a state only once per character, using generation as the mark so no clearing is needed
 * between characters.
 */
private static final void pushState(int stateIndex)
{
	if (stateMarks[stateIndex] != generation)
	{
		stateStack[stackTop++] = stateIndex;
		stateMarks[stateIndex] = generation;
	}
}
/**
 * Pushes nextStateTable[rangeStart] through nextStateTable[rangeEnd] inclusive, without the duplicate check.
 * For example, (3, 4) pushes 9 and 14.
 */
private static final void pushStateRange(int rangeStart, int rangeEnd)
{
	do
	{
		stateStack[stackTop++] = nextStateTable[rangeStart];
	} while (rangeStart++ != rangeEnd);
}
/**
 * Pushes stateIndex1 and then state 16, each only if not yet marked for this character.
 */
private static final void pushStatePair(int stateIndex1, int stateIndex2)
{
	pushState(stateIndex1);
	pushState(16);
}
/**
 * Same as pushStateRange but with the duplicate check. For example, (5, 7) pushes 2, 3 and 5 if each
 * is unmarked.
 */
private static final void pushTableRange(int rangeStart, int rangeEnd)
{
	do
	{
		pushState(nextStateTable[rangeStart]);
	} while (rangeStart++ != rangeEnd);
}

/**
 * Runs the state machine from entryState, with currentChar at index charPos. Each loop pass reads
 * the states pushed for the previous character, pushes the states they lead to, and records the
 * lowest accepting kind at index charPos. It stops when no state survives or input ends, and
 * returns the count of characters read.
 */
private static final int runNfa(int entryState, int charPos)
{
  // stateStack holds two halves of 20 slots, [0,20) and [20,40); states are read from one half
  // while new states are pushed into the other. readIdx starts at 1 so the first read takes
  // entryState from slot 0.
  int workLimit = 20, stackBase = 0, readIdx = 1, bestKind = Integer.MAX_VALUE;
  stateStack[0] = entryState;
  stackTop = workLimit;
  
  while (true)
  {
	  
	// generation stamps stateMarks for this character, so pushState pushes a state at most once
	// per character.
	generation++;

	// Resetting before generation reaches its limit keeps the stamps from wrapping into values
	// still stored in stateMarks.
	if (generation == Integer.MAX_VALUE)
	  resetMarks();
	
	// Characters below 64 test bit c of a mask, those below 128 test bit c - 64, and the rest go
	// through the plane tables.
	if (currentChar < 64)
	{
	  long charMask = 1L << currentChar;
	  do
	  {
		switch (stateStack[--readIdx])
		{
		  case 0:
			if ((0x3ff000000000000L & charMask) != 0L){
			  // Taking the minimum means the lower kind wins when two kinds accept at the same
			  // length.
			  if (bestKind > 40)
				bestKind = 40;
			  	pushState(0);
			}
			break;
		  case 1:
			if ((0x3ff000000000000L & charMask) != 0L){
			  if (bestKind > 40)
				bestKind = 40;
			  	pushState(0);
			}else if (currentChar == '/')
			  pushStateRange(3, 4);
			else if (currentChar == '$')
			{
			  if (bestKind > 42)
				bestKind = 42;
			  	pushState(7);
			}
		    else if (currentChar == '"')
			  pushTableRange(5, 7);
			break;
		  case 2:
			if ((0xfffffffbffffdbffL & charMask) != 0L)
			  pushTableRange(5, 7);
			break;
		  case 4:
			if (currentChar == '"')
			  pushTableRange(5, 7);
			break;
		  case 5:
			// A closing '"' completes kind 41.
			if (currentChar == '"' && bestKind > 41)
			  bestKind = 41;
			break;
		  case 6:
			if (currentChar == '$'){
			  if (bestKind > 42)
				bestKind = 42;
			  	pushState(7);
			}
			break;
		  case 7:
			if ((0x3ff001000000000L & charMask) != 0L){
			  if (bestKind > 42)
				bestKind = 42;
		  		pushState(7);
			}
			break;
		  case 8:
			if (currentChar == '/')
			  pushStateRange(3, 4);
			break;
		  case 9:
			// After '/', a '*' enters the block-comment states and a second '/' enters the
			// line-comment states.
			if (currentChar == '*')
			  pushStatePair(15, 16);
			else if (currentChar == '/')
			  pushTableRange(0, 2);
			break;
		  case 10:
			if ((0xffffffffffffdbffL & charMask) != 0L)
			  pushTableRange(0, 2);
			break;
		  case 11:
			if ((0x2400L & charMask) != 0L && bestKind > 6)
			  bestKind = 6;
			break;
		  case 12:
			if (currentChar == '\n' && bestKind > 6)
			  bestKind = 6;
			break;
		  case 13:
			// State 13 and then state 12 accept '\r' followed by '\n' as the end of a line
			// comment, kind 6.
			if (currentChar == '\r')
			  stateStack[stackTop++] = 12;
			break;
		  case 14:
			if (currentChar == '*')
			  pushStatePair(15, 16);
			break;
		  case 15:
			if ((0xfffffbffffffffffL & charMask) != 0L)
			  pushStatePair(15, 16);
			break;
		  case 16:
			// A '*' inside a block comment pushes 16, 17 and 19, so a following '/' in state 19
			// completes kind 7.
			if (currentChar == '*')
			  pushTableRange(8, 10);
			break;
		  case 17:
			if ((0xffff7bffffffffffL & charMask) != 0L)
			  pushStatePair(18, 16);
			break;
		  case 18:
			if ((0xfffffbffffffffffL & charMask) != 0L)
			  pushStatePair(18, 16);
			break;
		  case 19:
			if (currentChar == '/' && bestKind > 7)
			  bestKind = 7;
			break;
		  default : 
		    break;
		}
	  }while (readIdx != stackBase);
	}
	else if (currentChar < 128)
	{
	  long charMask = 1L << (currentChar & 077);
	  do
	  {
		switch (stateStack[--readIdx])
		{
		  case 1:
		  case 7:
			if ((0x7fffffe87fffffeL & charMask) != 0L){
			  if (bestKind > 42)
				bestKind = 42;
			  	pushState(7);
			}
			break;
		  case 2:
			if ((0xffffffffefffffffL & charMask) != 0L)
			  pushTableRange(5, 7);
			break;
		  case 3:
			// A backslash inside a quoted run moves to state 4, which accepts the escaped
			// character and returns to the quoted states.
			if (currentChar == '\\')
			  stateStack[stackTop++] = 4;
			break;
		  case 4:
			if ((0x10404010000000L & charMask) != 0L)
			  pushTableRange(5, 7);
			break;
		  case 10:
			// State 10 takes any character from 64 to 127 unchecked, so these never end a line
			// comment.
			pushStateRange(0, 2);
			break;
		  case 15:
			pushStatePair(15, 16);
			break;
		  case 17:
		  case 18:
			pushStatePair(18, 16);
			break;
		  default : break;
		}
	  } while (readIdx != stackBase);
	}
	else
	{
	  // For example, character 0x3042 gives hiIdx 48, hiKey 0 and hiMask bit 48, and loIdx 1 with
	  // loMask bit 2, so states 1 and 7 test bit 2 of identPartPlane48Bits[1].
	  int hiIdx = currentChar >> 8, hiKey = hiIdx >> 6;
	  long hiMask = 1L << (hiIdx & 077);
	  int loIdx = (currentChar & 0xff) >> 6;
	  long loMask = 1L << (currentChar & 077);
	  do
	  {
		switch (stateStack[--readIdx])
		{
		  case 1: case 7:
			{ 
			  long bitVec = loMask;
			  long hiVec = hiMask;
			  boolean charFound;
			  int bitIdx = loIdx;
			  int chrHi = hiIdx;
			  int valHi = hiKey;
			  switch(chrHi)
			  {
			     case 48: charFound = (identPartPlane48Bits[bitIdx] & bitVec) != 0L;break;
			     case 0: charFound = (identStartPlane0Bits[bitIdx] & bitVec) != 0L;break;
			     case 61: charFound = (identPartPlane61Bits[bitIdx] & bitVec) != 0L;break;
			     case 51: charFound = (identPartPlane51Bits[bitIdx] & bitVec) != 0L;break;
			     case 49: charFound = (identPartPlane49Bits[bitIdx] & bitVec) != 0L;break;
			     default: charFound = (unicodeLetterBits[valHi] & hiVec) != 0L;break;
			  }
			  if (charFound)
			  {
				if (bestKind > 42)
				  bestKind = 42;
				pushState(7);
			  }
			  break;
			}
		   case 2:
			 if (isAnyChar(hiIdx, hiKey, loIdx, hiMask, loMask))
			   pushStateRange(5, 7);
			 break;
		  case 10:
			if (isAnyChar(hiIdx, hiKey, loIdx, hiMask, loMask))
			  pushStateRange(0, 2);
			break;
		  case 15:
			if (isAnyChar(hiIdx, hiKey, loIdx, hiMask, loMask))
			  pushStatePair(15, 16);
			break;
		  case 17: case 18:
			if (isAnyChar(hiIdx, hiKey, loIdx, hiMask, loMask))
			  pushStatePair(18, 16);
			break;
		  default : break;
		}
	  } while (readIdx != stackBase);
	}
	// At least one state accepted this character, so the match now ends at index charPos,
	// replacing any shorter match.
	if (bestKind != Integer.MAX_VALUE)
	{
	  matchKind = bestKind;
	  matchLength = charPos;
	  bestKind = Integer.MAX_VALUE;
	}
	++charPos;
	// swap the two halves of the state stack: new states become the ones to read
	int activeCount = readIdx = stackTop;
	stackTop = stackBase;
	stackBase = workLimit - stackBase;
	// After the first character, readIdx becomes the new stackTop, stackTop drops to 0 and
	// stackBase becomes 20; if stackTop is still 20, nothing was pushed and the scan ends. The
	// next pass reads down to 20 while pushing from 0, and stackBase returns to 0.
	if (activeCount == stackBase)
	  return charPos;
	// End of input ends the scan with the best match recorded so far.
	try { currentChar = EscapedCharStream.readChar(); }
	catch(IOException e) { return charPos; }
  }
}
/**
 * hiIdx 0 tests the low-byte bit in anyCharPlane0Bits. Any other high byte tests the high-byte bit in
 * anyCharHighBits.
 */
private static final boolean isAnyChar(int hiIdx, int hiKey, int loIdx, long hiMask, long loMask)
{
	switch(hiIdx)
	{
	   case 0:
		  if ((anyCharPlane0Bits[loIdx] & loMask) != 0L)
			 return true;
		  return false;
	   default:
		  if ((anyCharHighBits[hiKey] & hiMask) != 0L)
			 return true;
		  return false;
	}
}
/**
 * Installs the stream and resets the shared scan state, including the marks, so scanning begins
 * fresh.
 */
public static void setCharStream(EscapedCharStream cs)
{
  stackTop = 0;
  matchLength = 0;
  lexState = 0;
  charStream = cs;
  resetMarks();
}

/**
 * Sets every mark to Integer.MIN_VALUE and generation to -Integer.MAX_VALUE; since generation is
 * raised before use, no mark equals it and all states start unmarked.
 */
private static final void resetMarks()
{
  generation = -Integer.MAX_VALUE;
  int marker = 20;
  while (marker-- > 0) stateMarks[marker] = Integer.MIN_VALUE;
}

/**
 * Builds a token of kind matchKind, taking the image from literalImages or, if that entry is null,
 * from the stream, along with the start line and column.
 */
private static Token makeToken()
{
  Token resultToken;

  int kind = matchKind;
  resultToken = new Token();
  resultToken.kind = matchKind;
  String imageStr = literalImages[matchKind];
  resultToken.image = (imageStr == null) ? EscapedCharStream.getImage() : imageStr;
  resultToken.beginLine = EscapedCharStream.getBeginLine();
  resultToken.beginColumn = EscapedCharStream.getBeginColumn();
  return resultToken;
}
/**
 * Returns the next token of a kind set in tokenMask. Comment tokens of kinds 6 and 7 and any other
 * kinds are consumed, and the loop scans again. If no kind matches, it throws TokenMgrError.
 */
public static Token getNextToken()
{
  Token tokenResult = null, specialTokens = null;
  int scanPosition = 0;
  while (true)
  {
  try
  {
	// End of input at the start of a token returns kind 0 with the empty image.
	currentChar = EscapedCharStream.beginToken();
  }
  catch (IOException e)
  {
    matchKind = 0;
    tokenResult = makeToken();
    return tokenResult;
  }
  try
  {
    EscapedCharStream.backup(0);
    // Characters up to 32 whose bit is set in the mask are dropped by restarting the token at the
    // next character.
    while (currentChar <= 32 && (0x100003600L & (1L << currentChar)) != 0L)
    {
      currentChar = EscapedCharStream.beginToken();
    }
  }
  catch (IOException e) { continue; }
  matchKind = Integer.MAX_VALUE;
  matchLength = 0;
  switch(currentChar)
  {
	 // The one-character kind is preset so it stands when scanChar2 finds no two-character form.
	 case 33:
		 matchKind = 29;
		 scanPosition = scanChar2(65536L);
		 break;
	 // Single-character kinds end here: stopAt returns 1, so no backup follows.
	 case 37:
		 scanPosition = stopAt(0, 26);
		 break;
	 case 38:
		 scanPosition = scanChar2(134217728L);
		 break;
	 case 40:
		 scanPosition = stopAt(0, 8);
		 break;
	 case 41:
		 scanPosition = stopAt(0, 9);
		 break;
	 case 42:
		 scanPosition = stopAt(0, 24);
		 break;
	 case 43:
		 scanPosition = stopAt(0, 22);
		 break;
	 case 44:
		 scanPosition = stopAt(0, 14);
		 break;
	 case 45:
		 scanPosition = stopAt(0, 23);
		 break;
	 case 46:
		 scanPosition = stopAt(0, 13);
		 break;
	 case 47:
		 // A '/' counts as kind 25 unless the NFA from state 9 finds a longer comment.
		 scanPosition = stopAtWithState(0, 25, 9);
		 break;
	 case 59:
		 scanPosition = stopAt(0, 12);
		 break;
	 case 60:
		 matchKind = 18;
		 // For "<x", kind 18 is preset and scanChar2 reads 'x', finds no '=', and runNfa(-1, 1)
		 // returns 2. getNextToken then backs up one character, leaving 'x' for the next token.
		 scanPosition = scanChar2(524288L);
		 break;
	 case 61:
		 matchKind = 17;
		 scanPosition = scanChar2(32768L);
		 break;
	 case 62:
		 matchKind = 20;
		 scanPosition = scanChar2(2097152L);
		 break;
	 case 99:
		 // Bit 30 is "class"; the other letter cases pass their keyword bits the same way, such as
		 // 'i' passing bits 34 and 39 for "if" and "instanceof".
		 scanPosition = scanChar2(1073741824L);
		 break;
	 case 101:
		 scanPosition = scanChar2(6442450944L);
		 break;
	 case 102:
		 scanPosition = scanChar2(8589934592L);
		 break;
	 case 105:
		 scanPosition = scanChar2(566935683072L);
		 break;
	 case 110:
		 scanPosition = scanChar2(68719476736L);
		 break;
	 case 114:
		 scanPosition = scanChar2(274877906944L);
		 break;
	 case 116:
		 scanPosition = scanChar2(137438953472L);
		 break;
	 case 119:
		 scanPosition = scanChar2(34359738368L);
		 break;
	 case 123:
		 scanPosition = stopAt(0, 10);
		 break;
	 case 124:
		 scanPosition = scanChar2(268435456L);
		 break;
	 case 125:
		 scanPosition = stopAt(0, 11);
		 break;
	 default :
		 // Other characters start the NFA at state 1, at index 0.
		 scanPosition = runNfa(1, 0);
		 break;
  }
  // Nothing matched, so the loop exits to raise a TokenMgrError.
  if (matchKind == Integer.MAX_VALUE)
    break;
  // scanPosition counts characters read and matchLength + 1 counts those matched, so the
  // difference goes back to the stream.
  if (matchLength + 1 < scanPosition)
	  EscapedCharStream.backup(scanPosition - matchLength - 1);
  // Kinds with a bit set in tokenMask are returned as tokens. The index by matchKind >> 6
  // supports kinds above 63, though this table has one word.
  if ((tokenMask[matchKind >> 6] & (1L << (matchKind & 077))) != 0L)
  {
    tokenResult = makeToken();
    return tokenResult;
  }
  // The first special token starts the chain and the scan continues; later ones are linked after
  // the most recent one.
  if ((specialTokenMask[matchKind >> 6] & (1L << (matchKind & 077))) != 0L)
  {
    Token newToken = makeToken();
    if (specialTokens == null)
    {
      specialTokens = newToken;
      continue;
    }
    specialTokens.next = newToken;
    specialTokens = newToken;
  }
  }
  // Error path: the end position is moved one column, or to the next line after a line break, when
  // input ends. The error image is empty when at most one character was read.
  int endLine = EscapedCharStream.getEndLine(), endColumn = EscapedCharStream.getEndColumn();
  boolean atEOF = false;
  String errorImage = null;
  try {
	  EscapedCharStream.readChar();
	  EscapedCharStream.backup(1);
  }
  catch (IOException e1) {
    atEOF = true;
    errorImage = (scanPosition <= 1) ? "" : EscapedCharStream.getImage();
    if (currentChar == '\n' || currentChar == '\r')
    {
      ++endLine;
      endColumn = 0;
    }
    else
      ++endColumn;
  }
  if (!atEOF)
  {
    EscapedCharStream.backup(1);
    errorImage = (scanPosition <= 1) ? "" : EscapedCharStream.getImage();
  }
  throw new TokenMgrError(atEOF, lexState, endLine, endColumn, errorImage, currentChar, 0);
}

}
