/*
 * Splits the character stream into tokens for a parser. getNextToken skips leading whitespace,
 * then picks a scanner by the first character: single-character punctuation is decided at once,
 * operator and keyword starts go through the scanChar chain, and every other start goes to runNfa.
 * The scanChar chain narrows a bit set of candidate token kinds one character at a time and hands
 * over to runNfa when no candidate is left; runNfa tracks a set of states in parallel. Each path
 * records the longest accepted kind in tokenKind and matchedLength, and getNextToken backs the
 * stream up over anything read beyond it. All state is static and shared, so only one lexer can
 * exist; kinds flagged in tokenMask become Token objects, other kinds are skipped, and
 * runTokenActions reports diagnostics for some kinds.
 */
package util;

import java.io.IOException;

public final class JavaTokenManager {

    /**
     * Shared by every token; runTokenActions passes it each diagnostic, with 0 as first argument,
     * the source from SourceInfo and the token's begin line.
     */
    private static ErrorReporter errorHandler = new ErrorReporter();

    // Java identifier character ranges (Unicode-based). Stored as 64-bit
    // bitsets indexed by (bit = char & 63) into the (char >> 6) word.
    private static long[] unicodeLetterBits = {
        2301339413881290750L, -16384L, 4294967295L, 432345564227567616L
    };
    /**
     * Low-byte bit set used by isIdentifierChar when the high byte is 0; that path only sees
     * characters from 128 up, so only words 2 and 3 can match.
     */
    private static long[] identStartPlane0Bits = {0L, 0L, 0L, -36028797027352577L};
    /**
     * Low-byte bit sets for high bytes 48, 49, 51 and 61, in field order, consulted by
     * isIdentifierChar; for example char 0x3042 has high byte 48 and low byte 66, so word 1, bit
     * 2, and word 1 here is -1 with all bits set, so it passes.
     */
    private static long[] identPartPlane48Bits = {0L, -1L, -1L, -1L};
    private static long[] identPartPlane49Bits = {-1L, -1L, 65535L, 0L};
    private static long[] identPartPlane51Bits = {-1L, -1L, 0L, 0L};
    private static long[] identPartPlane61Bits = {70368744177663L, 0L, 0L, 0L};
    /**
     * Bucket 0 is -2 and the other buckets are -1, so every high byte from 1 to 255 is marked;
     * with anyCharPlane0Bits marking low bytes 128 to 255, isAnyChar is true for every character
     * that reaches the non-ASCII branch of runNfa.
     */
    private static long[] anyCharHighBits = {-2L, -1L, -1L, -1L};
    private static long[] anyCharPlane0Bits = {0L, 0L, -1L, -1L};

    // Successor NFA states; index ranges into this table are pushed by the NFA simulator.
    private static int[] nextStateTable = {
        14, 15, 17, 20, 21, 23, 25, 26, 28, 29, 30, 34, 35, 37, 13, 18, 25, 26, 28, 34, 35, 37, 29, 30
    };

    // Token kind -> image; null means the image is taken from the matched text.
    private static String[] tokenImages = {
        "", null, null, null, null, null, null, null, "/*", null, null, "(", ")", "{",
        "}", ";", ".", ",", "==", "!=", "=", "<", "<=", ">", ">=", "+", "-", "*", "/",
        "%", "&&", "||", "!", "class", "else", "extends", "if", "while", "new",
        "return", "instanceof", null, null, null, null, null, null, null
    };

    /**
     * One bit per token kind, word tokenKind >> 6 and bit tokenKind & 63; getNextToken builds a
     * Token only for kinds whose bit is set and skips the others.
     */
    private static long[] tokenMask = {175921860443905L};
    /**
     * Set once by the constructor; the scanning code itself reads through PositionedCharStream's
     * static methods.
     */
    private static PositionedCharStream charStream;
    /**
     * One mark per NFA state; a state is already in the next set when its mark equals
     * stateGeneration.
     */
    private static final int[] stateSeenMarks = new int[38];
    /**
     * Two halves of 38 slots: runNfa reads the current state set from one half while pushing
     * successors into the other, then swaps them, so one step's states must fit in a half.
     */
    private static final int[] stateStack = new int[76];
    /**
     * Scratch text for runTokenActions; getNextToken resets it to null for every token, and it is
     * rebuilt from the stream when a kind's message needs the text.
     */
    private static StringBuffer stringImage;
    private static int tokenLength;
    /**
     * Lookahead shared by every scanner; each step reads into it before testing it, so after a
     * scan it holds the last character read, which may lie past the match.
     */
    private static char currentChar;
    private static int lexState = 0;
    /**
     * Next free slot in the write half of stateStack during runNfa.
     */
    private static int stackTop;
    /**
     * Bumped once per character in runNfa so marks left by earlier steps never count as seen.
     */
    private static int stateGeneration;
    /**
     * Zero-based index of the last character of the best match so far; the match is matchedLength
     * + 1 characters long.
     */
    private static int matchedLength;
    /**
     * Best accepted kind so far; Integer.MAX_VALUE means none, which getNextToken turns into a
     * lexical error.
     */
    private static int tokenKind;

    /**
     * Chooses how the NFA resumes when the keyword chain gives up. stateIndex is the zero-based
     * index of the last character read and symbolMask holds the candidate kinds still alive, bit n
     * standing for kind n, as in scanChar2 where bit 30 leads to stopAt(1, 30). Returns the state
     * to resume from, 10 or 13 or 38, or -1 for none, and may record kind 44 or kind 47 on the
     * way.
     */
    private static final int nextStateForMask(int stateIndex, long symbolMask) {
        switch (stateIndex) {
        case 0:
            // Bits 30 and 31 are the kinds whose images are "&&" and "||"; when the second
            // character did not complete them, the single character is recorded as kind 47 and no
            // state follows.
            if ((symbolMask & 0xc0000000L) != 0L) {
                tokenKind = 47;
                return -1;
            }
            // Kind 44 is recorded while matchedLength is still 0 from getNextToken, so a keyword's
            // first letter without a matching second letter becomes a one-character kind-44 match
            // before state 10 extends it.
            if ((symbolMask & 0x1fe00000000L) != 0L) {
                tokenKind = 44;
                return 10;
            }
            if ((symbolMask & 0x10000100L) != 0L) {
                return 13;
            }
            return -1;
        case 1:
            if ((symbolMask & 0x1000000000L) != 0L) {
                return 10;
            }
            if ((symbolMask & 0x1ee00000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 1;
                return 10;
            }
            if ((symbolMask & 0xc0000000L) != 0L) {
                // Overrides only when nothing past the first character has been recorded, and
                // keeps matchedLength at 0 so just that one character is reported.
                if (matchedLength == 0) {
                    tokenKind = 47;
                    matchedLength = 0;
                }
                return -1;
            }
            if ((symbolMask & 0x100L) != 0L) {
                return 38;
            }
            return -1;
        // Cases 1 to 8 share one pattern: some candidate bits lead to state 10 without touching
        // the recorded kind, the rest record kind 44 with matchedLength equal to the case number,
        // marking the characters read so far as a kind-44 match.
        case 2:
            if ((symbolMask & 0x4000000000L) != 0L) {
                return 10;
            }
            if ((symbolMask & 0x1ae00000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 2;
                return 10;
            }
            return -1;
        case 3:
            if ((symbolMask & 0x400000000L) != 0L) {
                return 10;
            }
            if ((symbolMask & 0x1aa00000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 3;
                return 10;
            }
            return -1;
        case 4:
            if ((symbolMask & 0x2200000000L) != 0L) {
                return 10;
            }
            if ((symbolMask & 0x18800000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 4;
                return 10;
            }
            return -1;
        case 5:
            if ((symbolMask & 0x8000000000L) != 0L) {
                return 10;
            }
            if ((symbolMask & 0x10800000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 5;
                return 10;
            }
            return -1;
        case 6:
            if ((symbolMask & 0x800000000L) != 0L) {
                return 10;
            }
            if ((symbolMask & 0x10000000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 6;
                return 10;
            }
            return -1;
        // At indexes 7 and 8 only bit 40 is tested, the kind whose image is "instanceof", the one
        // keyword long enough to get here.
        case 7:
            if ((symbolMask & 0x10000000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 7;
                return 10;
            }
            return -1;
        case 8:
            if ((symbolMask & 0x10000000000L) != 0L) {
                tokenKind = 44;
                matchedLength = 8;
                return 10;
            }
            return -1;
        }
        return -1;
    }

    /**
     * stateIndex + 1 is the index of currentChar, read but not yet tested. If nextStateForMask
     * returns -1, runNfa tests nothing, sees an empty set and returns stateIndex + 2, the count of
     * characters read; for example '=' then 'x' returns 2 with matchedLength 0, so getNextToken
     * backs up one character and keeps kind 20.
     */
    private static final int moveFromState(int stateIndex, long symbolMask) {
        return runNfa(nextStateForMask(stateIndex, symbolMask), stateIndex + 1);
    }

    /**
     * Returns length + 1, the count of characters read, without reading ahead.
     */
    private static final int stopAt(int length, int kind) {
        tokenKind = kind;
        matchedLength = length;
        return length + 1;
    }

    /**
     * Records kind at index length, then reads one more character and lets the NFA from stateIndex
     * try to extend the match; if state 10 accepts that character, a longer kind-44 match replaces
     * the keyword, otherwise the keyword stands and getNextToken backs up over the extra
     * character.
     */
    private static final int stopAtWithState(int length, int kind, int stateIndex) {
        tokenKind = kind;
        matchedLength = length;
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            // At end of input the recorded match stands and length + 1 characters were read.
            return length + 1;
        }
        return runNfa(stateIndex, length + 1);
    }

    /**
     * Reads the second character and tests it against startMask, the candidate kinds getNextToken
     * chose for the first character. A completed two-character operator stops at once, a keyword
     * letter continues into scanChar3 with the kinds that have that letter second, and anything
     * else falls back to the NFA at index 1.
     */
    private static final int scanChar2(long startMask) {
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            // End of input after one character: the candidates decide the single-character result,
            // e.g. kind 44 for a keyword's first letter or kind 47 for a lone '&'; any preset
            // operator kind otherwise stays.
            nextStateForMask(0, startMask);
            return 1;
        }
        switch (currentChar) {
        case 42: // '*'
            if ((startMask & 256L) != 0L) {
                return stopAtWithState(1, 8, 38);
            }
            break;

        case 38: // '&'
            if ((startMask & 1073741824L) != 0L) {
                return stopAt(1, 30);
            }
            break;

        case 124: // '|'
            if ((startMask & 2147483648L) != 0L) {
                return stopAt(1, 31);
            }
            break;

        case 102: // 'f'
            if ((startMask & 68719476736L) != 0L) {
                // 'f' second completes "if", kind 36, and state 10 may still extend it into a
                // longer kind-44 match.
                return stopAtWithState(1, 36, 10);
            }
            break;

        case 101: // 'e'
            // The letter mask lists kinds whose image has this letter second; scanChar3 intersects
            // it with startMask, so 'e' after 'n' keeps only "new" and 'e' after 'r' keeps only
            // "return".
            return scanChar3(startMask, 824633720832L);

        case 110: // 'n'
            return scanChar3(startMask, 1099511627776L);

        case 104: // 'h'
            return scanChar3(startMask, 137438953472L);

        case 120: // 'x'
            return scanChar3(startMask, 34359738368L);

        case 108: // 'l'
            return scanChar3(startMask, 25769803776L);

        // Each of '=', '!', '<' and '>' passes a single bit from getNextToken, so at most one of
        // these tests can succeed.
        case 61: // '='
            if ((startMask & 262144L) != 0L) {
                return stopAt(1, 18);
            }
            if ((startMask & 524288L) != 0L) {
                return stopAt(1, 19);
            }
            if ((startMask & 4194304L) != 0L) {
                return stopAt(1, 22);
            }
            if ((startMask & 16777216L) != 0L) {
                return stopAt(1, 24);
            }
            break;
        }
        // Unmatched second character: continue at NFA index 1 with the first character's
        // candidates.
        return moveFromState(0, startMask);
    }

    /**
     * Each scanCharN method reads character N and narrows the candidate set by it; an empty
     * intersection falls back to the NFA at the previous length so the text can still lex as an
     * identifier.
     */
    private static final int scanChar3(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(0, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            // End of input after two characters: record what the two-character prefix amounts to
            // and report two characters read.
            nextStateForMask(1, remaining);
            return 2;
        }
        switch (currentChar) {
        case 97: // 'a'
            return scanChar4(remaining, 8589934592L);

        case 105: // 'i'
            return scanChar4(remaining, 137438953472L);

        case 115: // 's'
            return scanChar4(remaining, 1116691496960L);

        case 116: // 't'
            return scanChar4(remaining, 584115552256L);

        case 119: // 'w'
            // For "new", 'n' passes bit 38, 'e' keeps it, and 'w' here accepts kind 38 at index 2
            // before state 10 gets a chance to extend it.
            if ((remaining & 274877906944L) != 0L) {
                return stopAtWithState(2, 38, 10);
            }
            break;
        }
        return moveFromState(1, remaining);
    }

    private static final int scanChar4(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(1, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(2, remaining);
            return 3;
        }
        switch (currentChar) {
        case 101: // 'e'
            // 'e' as the fourth character ends "else", kind 34 at index 3, when that candidate
            // survives; otherwise it is the fourth letter of "extends".
            if ((remaining & 17179869184L) != 0L) {
                return stopAtWithState(3, 34, 10);
            } else {
                return scanChar5(remaining, 34359738368L);
            }

        case 108: // 'l'
            return scanChar5(remaining, 137438953472L);

        case 115: // 's'
            return scanChar5(remaining, 8589934592L);

        case 116: // 't'
            return scanChar5(remaining, 1099511627776L);

        case 117: // 'u'
            return scanChar5(remaining, 549755813888L);
        }
        return moveFromState(2, remaining);
    }

    private static final int scanChar5(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(2, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(3, remaining);
            return 4;
        }
        switch (currentChar) {
        case 97: // 'a'
            return scanChar6(remaining, 1099511627776L);

        case 101: // 'e'
            // 'e' as the fifth character ends "while", kind 37 at index 4.
            if ((remaining & 137438953472L) != 0L) {
                return stopAtWithState(4, 37, 10);
            }
            break;

        case 110: // 'n'
            return scanChar6(remaining, 34359738368L);

        case 114: // 'r'
            return scanChar6(remaining, 549755813888L);

        case 115: // 's'
            // 's' as the fifth character ends "class", kind 33 at index 4.
            if ((remaining & 8589934592L) != 0L) {
                return stopAtWithState(4, 33, 10);
            }
            break;
        }
        return moveFromState(3, remaining);
    }

    private static final int scanChar6(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(3, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(4, remaining);
            return 5;
        }
        switch (currentChar) {
        case 100: // 'd'
            return scanChar7(remaining, 34359738368L);

        case 110: // 'n'
            // 'n' at index 5 ends "return", kind 39, if that candidate survives; otherwise it is
            // the sixth letter of "instanceof".
            if ((remaining & 549755813888L) != 0L) {
                return stopAtWithState(5, 39, 10);
            } else {
                return scanChar7(remaining, 1099511627776L);
            }
        }
        return moveFromState(4, remaining);
    }

    private static final int scanChar7(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(4, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(5, remaining);
            return 6;
        }
        switch (currentChar) {
        case 115: // 's'
            // 's' at index 6 ends "extends", kind 35.
            if ((remaining & 34359738368L) != 0L) {
                return stopAtWithState(6, 35, 10);
            }
            break;

        case 99: // 'c'
            return scanChar8(remaining, 1099511627776L);
        }
        return moveFromState(5, remaining);
    }

    /**
     * Only "instanceof" reaches scanChar8 to scanChar10, so each of them tests a single letter; a
     * miss hands over through nextStateForMask, which records the prefix as kind 44.
     */
    private static final int scanChar8(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(5, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(6, remaining);
            return 7;
        }
        switch (currentChar) {
        case 101: // 'e'
            return scanChar9(remaining, 1099511627776L);
        }
        return moveFromState(6, remaining);
    }

    private static final int scanChar9(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(6, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(7, remaining);
            return 8;
        }
        switch (currentChar) {
        case 111: // 'o'
            return scanChar10(remaining, 1099511627776L);
        }
        return moveFromState(7, remaining);
    }

    private static final int scanChar10(long startMask, long letterMask) {
        long remaining;
        if ((remaining = letterMask & startMask) == 0L) {
            return moveFromState(7, startMask);
        }
        try {
            currentChar = PositionedCharStream.readUnicodeChar();
        } catch (IOException _ex) {
            nextStateForMask(8, remaining);
            return 9;
        }
        switch (currentChar) {
        case 102: // 'f'
            if ((remaining & 1099511627776L) != 0L) {
                // Ends "instanceof", kind 40 at index 9; state 10 may still extend it.
                return stopAtWithState(9, 40, 10);
            }
            break;
        }
        return moveFromState(8, remaining);
    }

    /**
     * Adds a state to the next set at most once per character step; comparing with stateGeneration
     * means marks never need clearing between steps.
     */
    private static final void pushState(int stateIndex) {
        if (stateSeenMarks[stateIndex] != stateGeneration) {
            stateStack[stackTop++] = stateIndex;
            stateSeenMarks[stateIndex] = stateGeneration;
        }
    }

    /**
     * Pushes nextStateTable entries rangeStart through rangeEnd inclusive, e.g. (14, 15) pushes 13
     * and 18, without the seen check, so these states can appear twice in one step.
     */
    private static final void pushStateRange(int rangeStart, int rangeEnd) {
        do {
            stateStack[stackTop++] = nextStateTable[rangeStart];
        } while (rangeStart++ != rangeEnd);
    }

    private static final void pushStatePair(int stateIndex1, int stateIndex2) {
        pushState(stateIndex1);
        pushState(stateIndex2);
    }

    /**
     * Same inclusive range as pushStateRange but deduplicated through pushState; (0, 2) pushes 14,
     * 15 and 17.
     */
    private static final void pushTableRange(int rangeStart, int rangeEnd) {
        do {
            pushState(nextStateTable[rangeStart]);
        } while (rangeStart++ != rangeEnd);
    }

    // NFA simulation driver: runs the lexical NFA one input character at a time,
    // resolving accepting transitions.
    private static final int runNfa(int startStateIndex, int startPos) {
        // stackFrameStart is the base of the half being read; the start state sits alone in slot 0
        // and successors go to the upper half from slot 38. A start of -1 matches no case, so the
        // set ends empty after one step.
        int stackFrameStart = 0;
        stackTop = 38;
        int readTop = 1;
        stateStack[0] = startStateIndex;
        // Integer.MAX_VALUE means no accepting kind seen yet at this position; each state lowers
        // it, so the smallest kind number wins when several accept the same length.
        int currentKind = Integer.MAX_VALUE;
        while (true) {
            // When the counter would reach Integer.MAX_VALUE it restarts at -Integer.MAX_VALUE and
            // every mark is set to Integer.MIN_VALUE, which no generation takes, so no state looks
            // already pushed.
            if (++stateGeneration == Integer.MAX_VALUE) {
                stateGeneration = -Integer.MAX_VALUE;
                for (int i = 38; i-- > 0; )
                    stateSeenMarks[i] = Integer.MIN_VALUE;
            }
            // Characters below 64 fit one 64-bit mask directly, so each state tests its set with
            // 1L << currentChar.
            if (currentChar < '@') { // ASCII
                long bit = 1L << currentChar;
                do {
                    switch (stateStack[--readTop]) {
                    // State 0 loops on its own set and accepts kind 41 at every step, the kind
                    // runTokenActions checks with Integer.parseInt.
                    case 0:
                        if ((0x3ff000000000000L & bit) != 0L) {
                            if (currentKind > 41) {
                                currentKind = 41;
                            }
                            pushState(0);
                        }
                        break;

                    // State 4 is the start state of getNextToken's default case. Its else-if chain
                    // takes at most one path: accept kind 47, enter the kind-41 loop at state 0,
                    // open table entries 6 to 13 on '"', or push 13 and 18 on '/'.
                    case 4:
                        if ((0x840010daffffc9ffL & bit) != 0L) {
                            if (currentKind > 47) {
                                currentKind = 47;
                            }
                        } else if ((0x3ff000000000000L & bit) != 0L) {
                            if (currentKind > 41) {
                                currentKind = 41;
                            }
                            pushState(0);
                        } else if (currentChar == '"') {
                            pushTableRange(6, 13);
                        } else if (currentChar == '/') {
                            pushStateRange(14, 15);
                        }
                        // A separate if outside the chain, so '$' enters state 10 with kind 44
                        // whatever the tests above did.
                        if (currentChar == '$') {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        break;

                    case 9:
                        if (currentChar == '$') {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        break;

                    // State 10 repeats itself on each accepted character and records kind 44 each
                    // time, so the match grows for as long as such characters follow.
                    case 10:
                        if ((0x3ff001000000000L & bit) != 0L) {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        break;

                    case 11:
                        if ((0x840010daffffc9ffL & bit) != 0L && currentKind > 47) {
                            currentKind = 47;
                        }
                        break;

                    case 12:
                        if (currentChar == '/') {
                            pushStateRange(14, 15);
                        }
                        break;

                    // State 13 reads the character after '/': '*' enters the comment body states
                    // 19 and 20, and a second '/' enters 14, 15 and 17.
                    case 13:
                        if (currentChar == '*') {
                            pushStatePair(19, 20);
                            break;
                        }
                        if (currentChar == '/') {
                            pushTableRange(0, 2);
                        }
                        break;

                    // States 14, 15 and 17 form one loop: 14 continues on characters outside its
                    // mask, 15 accepts kind 6 on a character inside that same mask, and 17 then 16
                    // accept kind 6 on '\r' followed by '\n'.
                    case 14:
                        if ((~0x2400L & bit) != 0L) {
                            pushTableRange(0, 2);
                        }
                        break;

                    case 15:
                        if ((0x2400L & bit) != 0L && currentKind > 6) {
                            currentKind = 6;
                        }
                        break;

                    case 16:
                        if (currentChar == '\n' && currentKind > 6) {
                            currentKind = 6;
                        }
                        break;

                    case 17:
                        if (currentChar == '\r') {
                            stateStack[stackTop++] = 16;
                        }
                        break;

                    case 18:
                        if (currentChar == '*') {
                            pushStatePair(19, 20);
                        }
                        break;

                    case 19:
                        if ((~0x40000000000L & bit) != 0L) {
                            pushStatePair(19, 20);
                        }
                        break;

                    case 20:
                        if (currentChar == '*') {
                            pushTableRange(3, 5);
                        }
                        break;

                    // States 21 and 22 return to 22 and 20 on characters outside their masks, so
                    // the body can go on after a '*'.
                    case 21:
                        if ((~0x840000000000L & bit) != 0L) {
                            pushStatePair(22, 20);
                        }
                        break;

                    case 22:
                        if ((~0x40000000000L & bit) != 0L) {
                            pushStatePair(22, 20);
                        }
                        break;

                    // State 23 is only pushed through table entries 3 to 5 after a '*', so a
                    // kind-7 match always ends with '*' followed by '/'.
                    case 23:
                        if (currentChar == '/' && currentKind > 7) {
                            currentKind = 7;
                        }
                        break;

                    case 24:
                        if (currentChar == '"') {
                            pushTableRange(6, 13);
                        }
                        break;

                    // After a '"' from state 4, state 25 loops on characters outside its mask, 26
                    // accepts kind 9 on a character inside it, and 28 then 27 accept kind 9 on
                    // '\r' followed by '\n'; kind 9 is reported as an unterminated string
                    // constant.
                    case 25:
                        if ((~0x400002400L & bit) != 0L) {
                            pushTableRange(16, 18);
                        }
                        break;

                    case 26:
                        if ((0x2400L & bit) != 0L && currentKind > 9) {
                            currentKind = 9;
                        }
                        break;

                    case 27:
                        if (currentChar == '\n' && currentKind > 9) {
                            currentKind = 9;
                        }
                        break;

                    case 28:
                        if (currentChar == '\r') {
                            stateStack[stackTop++] = 27;
                        }
                        break;

                    // States 29 to 33 track escapes: state 30 takes a backslash, 31 tests the next
                    // character, and an accepted one leads through 32 to 33, which accepts kind 10
                    // on the closing '"'.
                    case 29:
                        if ((~0x400000000L & bit) != 0L) {
                            pushStatePair(29, 30);
                        }
                        break;

                    case 31:
                    case 32:
                        if ((~0x400000000L & bit) != 0L) {
                            pushStatePair(32, 33);
                        }
                        break;

                    case 33:
                        if (currentChar == '"' && currentKind > 10) {
                            currentKind = 10;
                        }
                        break;

                    // States 34 to 37 run alongside: 35 takes a backslash, 36 the character after
                    // it, and 37 accepts kind 43 on '"'. When 33 and 37 accept at the same length,
                    // kind 10 wins because the smaller kind is kept.
                    case 34:
                        if ((~0x400002400L & bit) != 0L) {
                            pushTableRange(19, 21);
                        }
                        break;

                    case 36:
                        if (currentChar == '"') {
                            pushTableRange(19, 21);
                        }
                        break;

                    case 37:
                        if (currentChar == '"' && currentKind > 43) {
                            currentKind = 43;
                        }
                        break;

                    case 38:
                        if ((~0x40000000000L & bit) != 0L) {
                            pushStatePair(19, 20);
                            break;
                        }
                        if (currentChar == '*') {
                            pushTableRange(3, 5);
                        }
                        break;
                    }
                } while (readTop != stackFrameStart);

            } else if (currentChar < '\200') { // ASCII
                // From 64 to 127 the bit index is currentChar & 63, so these masks reuse bit
                // positions of the lower branch for other characters.
                long bit = 1L << (currentChar & 0x3f);
                do {
                    switch (stateStack[--readTop]) {
                    // From state 4, 't','r','u','e' runs through states 3, 2, 1 and
                    // 'f','a','l','s','e' through 7, 6, 5, 1; state 1 accepts kind 42 on the final
                    // 'e'.
                    case 1:
                        if (currentChar == 'e' && currentKind > 42) {
                            currentKind = 42;
                        }
                        break;

                    case 2:
                        if (currentChar == 'u') {
                            pushState(1);
                        }
                        break;

                    case 3:
                        if (currentChar == 'r') {
                            stateStack[stackTop++] = 2;
                        }
                        break;

                    // The first test also pushes state 10 with kind 44, so "true" accepts both 42
                    // and 44 at the same length and kind 42 wins as the smaller; 't' and 'f' start
                    // the kind-42 spellings only when the second mask does not match.
                    case 4:
                        if ((bit & 0x7fffffe87fffffeL) != 0L) {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        if ((bit & 0xd0000001f8000001L) != 0L) {
                            if (currentKind > 47) {
                                currentKind = 47;
                            }
                        } else if (currentChar == 'f') {
                            stateStack[stackTop++] = 7;
                        } else if (currentChar == 't') {
                            stateStack[stackTop++] = 3;
                        }
                        break;

                    case 5:
                        if (currentChar == 's') {
                            pushState(1);
                        }
                        break;

                    case 6:
                        if (currentChar == 'l') {
                            stateStack[stackTop++] = 5;
                        }
                        break;

                    case 7:
                        if (currentChar == 'a') {
                            stateStack[stackTop++] = 6;
                        }
                        break;

                    case 8:
                        if (currentChar == 'f') {
                            stateStack[stackTop++] = 7;
                        }
                        break;

                    case 9:
                    case 10:
                        if ((bit & 0x7fffffe87fffffeL) != 0L) {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        break;

                    case 11:
                        if ((bit & 0xd0000001f8000001L) != 0L && currentKind > 47) {
                            currentKind = 47;
                        }
                        break;

                    // State 14 has no test here: every character from 64 to 127 continues it.
                    case 14:
                        pushStateRange(0, 2);
                        break;

                    case 19:
                    case 38:
                        pushStatePair(19, 20);
                        break;

                    case 21:
                    case 22:
                        pushStatePair(22, 20);
                        break;

                    case 25:
                        pushStateRange(16, 18);
                        break;

                    case 29:
                        if ((~0x10000000L & bit) != 0L) {
                            pushStateRange(22, 23);
                        }
                        break;

                    case 30:
                        if (currentChar == '\\') {
                            stateStack[stackTop++] = 31;
                        }
                        break;

                    // States 31 and 36 test complementary masks in this range, so after a
                    // backslash each character from 64 to 127 follows exactly one of the two
                    // string paths.
                    case 31:
                        if ((~0x14404010000000L & bit) != 0L) {
                            pushStatePair(32, 33);
                        }
                        break;

                    case 32:
                        pushStatePair(32, 33);
                        break;

                    case 34:
                        if ((~0x10000000L & bit) != 0L) {
                            pushTableRange(19, 21);
                        }
                        break;

                    case 35:
                        if (currentChar == '\\') {
                            stateStack[stackTop++] = 36;
                        }
                        break;

                    case 36:
                        if ((0x14404010000000L & bit) != 0L) {
                            pushTableRange(19, 21);
                        }
                        break;
                    }
                } while (readTop != stackFrameStart);

            } else {
                // Characters from 128 up are split into high and low bytes, each turned into a
                // word index and a bit; for 0x3042 that is high byte 48, bucket 0, bit 1L << 48,
                // and low byte 66, bucket 1, bit 1L << 2.
                int nonAsciiHi = currentChar >> 8;
                int nonAsciiHiBucket = nonAsciiHi >> 6;
                long nonAsciiHiBit = 1L << (nonAsciiHi & 0x3f);
                int nonAsciiLo = currentChar & 0xff;
                int nonAsciiLoBucket = nonAsciiLo >> 6;
                long nonAsciiLoBit = 1L << (nonAsciiLo & 0x3f);
                do {
                    switch (stateStack[--readTop]) {
                    case 4:
                        if (isIdentifierChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit) && currentKind > 47) {
                            currentKind = 47;
                        }
                        break;

                    case 9:
                    case 10:
                        if (isIdentifierChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            if (currentKind > 44) {
                                currentKind = 44;
                            }
                            pushState(10);
                        }
                        break;

                    case 11:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit) && currentKind > 47) {
                            currentKind = 47;
                        }
                        break;

                    case 38:
                    case 19:
                        // isAnyChar is true for every character in this branch, so these body
                        // states always continue on non-ASCII text.
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStatePair(19, 20);
                        }
                        break;

                    case 22:
                    case 21:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStatePair(22, 20);
                        }
                        break;

                    case 31:
                    case 32:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStatePair(32, 33);
                        }
                        break;

                    case 34:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStateRange(19, 21);
                        }
                        break;

                    case 29:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStateRange(22, 23);
                        }
                        break;

                    case 25:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStateRange(16, 18);
                        }
                        break;

                    case 14:
                        if (isAnyChar(nonAsciiHi, nonAsciiHiBucket, nonAsciiLoBucket, nonAsciiHiBit, nonAsciiLoBit)) {
                            pushStateRange(0, 2);
                        }
                        break;
                    }
                } while (readTop != stackFrameStart);
            }
            // Commit the smallest kind accepted at this step; startPos is the index of
            // currentChar, so it becomes matchedLength.
            if (currentKind != Integer.MAX_VALUE) {
                tokenKind = currentKind;
                matchedLength = startPos;
                currentKind = Integer.MAX_VALUE;
            }
            // Swap halves: the just-filled half becomes the read half and the old one is reused
            // for writing; an empty new set ends the scan, returning the count of characters
            // examined.
            startPos++;
            readTop = stackTop;
            stackTop = stackFrameStart;
            if (readTop == (stackFrameStart = 38 - stackFrameStart)) {
                return startPos;
            }
            // End of input ends the scan with whatever match was recorded.
            try {
                currentChar = PositionedCharStream.readUnicodeChar();
            } catch (IOException _ex) {
                return startPos;
            }
        }
    }

    /**
     * Tests whether a non-ASCII character continues states 4, 9 and 10. High bytes 0, 48, 49, 51
     * and 61 are decided per low byte; any other high byte accepts or rejects its whole block of
     * 256 characters by its bit in unicodeLetterBits.
     */
    private static final boolean isIdentifierChar(int nonAsciiHi, int nonAsciiHiBucket, int nonAsciiLoBucket, long nonAsciiHiBit, long nonAsciiLoBit) {
        switch (nonAsciiHi) {
        case 0:
            if ((identStartPlane0Bits[nonAsciiLoBucket] & nonAsciiLoBit) != 0L) {
                return true;
            }
            return false;

        case 48:
            if ((identPartPlane48Bits[nonAsciiLoBucket] & nonAsciiLoBit) != 0L) {
                return true;
            }
            return false;

        case 49:
            if ((identPartPlane49Bits[nonAsciiLoBucket] & nonAsciiLoBit) != 0L) {
                return true;
            }
            return false;

        case 51:
            if ((identPartPlane51Bits[nonAsciiLoBucket] & nonAsciiLoBit) != 0L) {
                return true;
            }
            return false;

        case 61:
            if ((identPartPlane61Bits[nonAsciiLoBucket] & nonAsciiLoBit) != 0L) {
                return true;
            }
            return false;
        }
        if ((unicodeLetterBits[nonAsciiHiBucket] & nonAsciiHiBit) != 0L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same lookup scheme, with one low-byte table for high byte 0 and one high-byte table for the
     * rest.
     */
    private static final boolean isAnyChar(int nonAsciiHi, int nonAsciiHiBucket, int nonAsciiLoBucket, long nonAsciiHiBit, long nonAsciiLoBit) {
        switch (nonAsciiHi) {
        case 0:
            if ((anyCharPlane0Bits[nonAsciiLoBucket] & nonAsciiLoBit) != 0L) {
                return true;
            }
            return false;
        }
        if ((anyCharHighBits[nonAsciiHiBucket] & nonAsciiHiBit) != 0L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All lexer state is static, so a second construction throws TokenMgrError instead of
     * replacing the stream.
     */
    public JavaTokenManager(PositionedCharStream cs) {
        if (charStream != null) {
            throw new TokenMgrError("ERROR: Second call to constructor of static lexer. You must use ReInit() to initialize the static variables.", 1);
        } else {
            charStream = cs;
            return;
        }
    }

    /**
     * Builds the token for the current tokenKind: fixed images come from tokenImages, null entries
     * take the stream's text, and the position is the token's start; getNextToken calls it after
     * backing up over characters read past the match.
     */
    private static Token makeToken() {
        int i = tokenKind;
        Token foo;
        foo = new Token();
        foo.kind = tokenKind;
        String s;
        if ((s = tokenImages[tokenKind]) == null) {
            foo.image = PositionedCharStream.getImage();
        } else {
            foo.image = s;
        }
        foo.beginLine = PositionedCharStream.getBeginLine();
        foo.beginColumn = PositionedCharStream.getBeginColumn();
        return foo;
    }

    /**
     * Returns the next token the parser should see. Kinds in tokenMask are returned; any
     * other accepted kind loops back and is skipped.
     */
    public static Token getNextToken() {
        do {
            try {
                // End of input yields a kind-0 token, and runTokenActions flushes the error
                // handler for kind 0.
                currentChar = PositionedCharStream.beginToken();
            } catch (IOException _ex) {
                tokenKind = 0;
                Token f0 = makeToken();
                runTokenActions();
                return f0;
            }
            // Per-token scratch state is reset before any scanning.
            stringImage = null;
            tokenLength = 0;
            try {
                PositionedCharStream.backup(0);
                // Skips characters whose bit is set in the mask; the <= ' ' test keeps the shift
                // in range, because 1L << c uses only the low six bits of c and a larger character
                // would test an unrelated bit.
                while (currentChar <= ' ' && (0x100003600L & 1L << currentChar) != 0L) {
                    currentChar = PositionedCharStream.beginToken();
                }
            } catch (IOException _ex) {
                // End of input while skipping restarts the loop, where beginToken is called again
                // and a failure there yields the kind-0 token.
                continue;
            }
            int scanPosition;
            // MAX_VALUE marks that nothing is accepted yet; operator starts below preset their
            // single-character kind so it stands when no longer match is found.
            tokenKind = Integer.MAX_VALUE;
            matchedLength = 0;
            switch (currentChar) {
            case 41: // ')'
                scanPosition = stopAt(0, 12);
                break;

            case 40: // '('
                scanPosition = stopAt(0, 11);
                break;

            case 44: // ','
                scanPosition = stopAt(0, 17);
                break;

            case 47: // '/'
                // A lone '/' is division unless scanChar2 finds a longer match.
                tokenKind = 28;
                scanPosition = scanChar2(256L);
                break;

            case 42: // '*'
                scanPosition = stopAt(0, 27);
                break;

            case 46: // '.'
                scanPosition = stopAt(0, 16);
                break;

            case 43: // '+'
                scanPosition = stopAt(0, 25);
                break;

            case 45: // '-'
                scanPosition = stopAt(0, 26);
                break;

            case 59: // ';'
                scanPosition = stopAt(0, 15);
                break;

            // For "==", kind 20 is preset, scanChar2 sees the second '=' with bit 18 and stopAt(1,
            // 18) returns 2; for "=x" kind 20 stays and 'x' is backed up.
            case 61: // '='
                tokenKind = 20;
                scanPosition = scanChar2(262144L);
                break;

            case 60: // '<'
                tokenKind = 21;
                scanPosition = scanChar2(4194304L);
                break;

            case 123: // '{'
                scanPosition = stopAt(0, 13);
                break;

            case 125: // '}'
                scanPosition = stopAt(0, 14);
                break;

            case 33: // '!'
                tokenKind = 32;
                scanPosition = scanChar2(524288L);
                break;

            case 62: // '>'
                tokenKind = 23;
                scanPosition = scanChar2(16777216L);
                break;

            case 37: // '%'
                scanPosition = stopAt(0, 29);
                break;

            // Letters that start a keyword pass the bits of the kinds whose images begin with
            // them, e.g. 'i' passes bits 36 and 40 for "if" and "instanceof".
            case 119: // 'w'
                scanPosition = scanChar2(137438953472L);
                break;

            case 114: // 'r'
                scanPosition = scanChar2(549755813888L);
                break;

            case 110: // 'n'
                scanPosition = scanChar2(274877906944L);
                break;

            case 105: // 'i'
                scanPosition = scanChar2(1168231104512L);
                break;

            case 101: // 'e'
                scanPosition = scanChar2(51539607552L);
                break;

            case 38: // '&'
                scanPosition = scanChar2(1073741824L);
                break;

            case 99: // 'c'
                scanPosition = scanChar2(8589934592L);
                break;

            case 124: // '|'
                scanPosition = scanChar2(2147483648L);
                break;

            default:
                // Any other character starts the NFA at state 4 with that character at index 0.
                scanPosition = runNfa(4, 0);
                break;
            }
            if (tokenKind != Integer.MAX_VALUE) {
                // Back up over characters read past the longest match: runNfa returns one more
                // than the last position examined, and matchedLength is the zero-based index of
                // the last accepted character, so e.g. scanPosition 5 with matchedLength 2 pushes
                // 2 characters back.
                if (matchedLength + 1 < scanPosition) {
                    PositionedCharStream.backup(scanPosition - matchedLength - 1);
                }
                // Kinds without a tokenMask bit are dropped and scanning starts over after them.
                if ((tokenMask[tokenKind >> 6] & 1L << (tokenKind & 0x3f)) != 0L) {
                    Token token = makeToken();
                    runTokenActions();
                    return token;
                }
                continue;
            }
            // No kind accepted: the error is placed at the stream's current end position.
            int error_line = PositionedCharStream.getEndLine();
            int error_column = PositionedCharStream.getEndColumn();
            String error_after = null;
            boolean EOFSeen = false;
            try {
                // Reading one character ahead only tests for end of input; on success it is pushed
                // back.
                PositionedCharStream.readUnicodeChar();
                PositionedCharStream.backup(1);
            } catch (IOException _ex) {
                EOFSeen = true;
                // At end of input the reported position moves past currentChar, to the next line
                // for '\n' or '\r' and one column on otherwise; the text is quoted only when more
                // than one character was read.
                error_after = scanPosition <= 1 ? "" : PositionedCharStream.getImage();
                if (currentChar == '\n' || currentChar == '\r') {
                    error_line++;
                    error_column = 0;
                } else {
                    error_column++;
                }
            }
            if (!EOFSeen) {
                PositionedCharStream.backup(1);
                error_after = scanPosition <= 1 ? "" : PositionedCharStream.getImage();
            }
            throw new TokenMgrError(EOFSeen, 0, error_line, error_column, error_after, currentChar, 0);
        } while (true);
    }

    /**
     * Runs after the token is built and reports diagnostics for some kinds; where a message needs
     * the matched text it takes the stream suffix of matchedLength + 1 characters. Kinds without a
     * case need no action.
     */
    private static void runTokenActions() {
        switch (tokenKind) {
        case 8:
            if (stringImage == null) {
                stringImage = new StringBuffer();
            }
            stringImage.append(tokenImages[8]);
            errorHandler.reportError(0, SourceInfo.getSource(), PositionedCharStream.getBeginLine(), "unterminated multi-line comment");
            break;

        case 0:
            stringImage = null;
            errorHandler.flushErrors();
            break;

        case 47:
            if (stringImage == null) {
                stringImage = new StringBuffer();
            }
            // Kind 47 is a character accepted alone by state 4, or a lone '&' or '|' from the
            // keyword path; the message quotes it.
            stringImage.append(PositionedCharStream.getSuffix(0 + (matchedLength + 1)));
            errorHandler.reportError(0, SourceInfo.getSource(), PositionedCharStream.getBeginLine(), "unsupported character ('" + stringImage.toString() + "') not within comment or string");
            break;

        case 9:
            if (stringImage == null) {
                stringImage = new StringBuffer();
            }
            stringImage.append(PositionedCharStream.getSuffix(0 + (matchedLength + 1)));
            errorHandler.reportError(0, SourceInfo.getSource(), PositionedCharStream.getBeginLine(), "unterminated string constant");
            break;

        case 43:
            if (stringImage == null) {
                stringImage = new StringBuffer();
            }
            stringImage.append(PositionedCharStream.getSuffix(0 + (matchedLength + 1)));
            // 5002 leaves room for 5000 characters plus the two '"' that open and close a kind-43
            // match, and the reported length subtracts those two.
            if (stringImage.toString().length() > 5002) {
                errorHandler.reportError(0, SourceInfo.getSource(), PositionedCharStream.getBeginLine(), "string constant too long (" + (stringImage.toString().length() - 2) + " characters)");
            }
            break;

        case 41:
            if (stringImage == null) {
                stringImage = new StringBuffer();
            }
            stringImage.append(PositionedCharStream.getSuffix(0 + (matchedLength + 1)));
            try {
                // Kind-41 text that Integer.parseInt rejects, e.g. 2147483648, is reported as too
                // large; the report does not change the token already built.
                Integer.parseInt(stringImage.toString());
                break;
            } catch (NumberFormatException _ex) {
                errorHandler.reportError(0, SourceInfo.getSource(), PositionedCharStream.getBeginLine(), "int constant ('" + stringImage.toString() + "') too large");
            }
            break;

        // Kind 10 comes from state 33: a string closed after a backslash sequence that state 31
        // accepted.
        case 10:
            if (stringImage == null) {
                stringImage = new StringBuffer();
            }
            stringImage.append(PositionedCharStream.getSuffix(0 + (matchedLength + 1)));
            errorHandler.reportError(0, SourceInfo.getSource(), PositionedCharStream.getBeginLine(), "bad escape character in string constant");
            break;
        }
    }

}
