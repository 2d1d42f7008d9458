package util;

/**
 * Unchecked error thrown by the lexers when no token matches, or when the static lexer is misused.
 */
public final class TokenMgrError extends Error
{
    /**
     * Creates a new <tt>TokenMgrError</tt> with a message; reason 0 is a lexical error, 1 a misuse
     * of the static lexer.
     */
    public TokenMgrError(String message, int reason)
    {
        // Only the message is kept; the reason code is not stored.
        super(message);
    }

    /**
     * Creates a new <tt>TokenMgrError</tt> whose message names the line, column and character
     * where no token matched.
     */
    public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
                         String errorAfter, char curChar, int reason)
    {
        // At end of input the message shows <EOF>; otherwise it shows the character in quotes and
        // its code, such as '#' (35).
        this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
             + (eofSeen ? "<EOF> " : "'" + curChar + "' (" + (int)curChar + "), ")
             + "after : \"" + errorAfter + "\"", reason);
    }
}
