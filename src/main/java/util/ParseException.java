package util;

/**
 * This exception is thrown when parse errors are encountered.
 */
public final
class ParseException extends Exception {

  /**
   * Creates an exception that carries the current token, the expected
   * token sequences and the token images.
   * This constructor calls its super class with the empty string
   * to force the "toString" method of parent class "Throwable" to
   * print the error message in the form:
   *     ParseException: <result of getMessage>
   */
  public ParseException(Token currentTokenVal,
            int[][] expectedTokenSequencesVal,
            String[] tokenImageVal
           )
  {
    // An empty message makes Throwable print "ParseException: " followed by getMessage.
    super("");
    hasDetails = true;
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  /**
   * Constructing the exception in this manner makes the exception
   * behave in the normal way - i.e., as documented in the class
   * "Throwable".
   */

  public ParseException() {
    // Without details, getMessage falls back to the plain Throwable message.
    hasDetails = false;
  }

  public ParseException(String message) {
    super(message);
    hasDetails = false;
  }

  /**
   * This variable determines which constructor was used to create
   * this object and thereby affects the semantics of the
   * "getMessage" method (see below).
   */
  private boolean hasDetails;

  /**
   * This is what would typically be thought of as the last token
   * of input before the error occurred.
   */
  Token currentToken;

  /**
   * Each entry in this array is an array of integers.  Each array
   * of integers represents a list of tokens (by their ordinal
   * values) that are expected at this point of the input text
   * parse.
   */
  private int[][] expectedTokenSequences;

  /**
   * Token images, indexed by token kind, used to build the message.
   */
  private String[] tokenImage;

  /**
   * Set by the instance initializer at the end of the class before any constructor body runs, so
   * it is never null when getMessage runs.
   */
  private String lineSeparator;


    /**
     * It uses "currentToken" and "expectedTokenSequences" to generate a parse
     * error message and returns it.  Without these details the plain
     * message is returned.
     */
    @Override
    public final String getMessage() {
        if (!hasDetails) {
            return super.getMessage();
        } else {

            StringBuffer expected = new StringBuffer();
            // maxSize becomes the length of the longest expected sequence, and that many tokens
            // are echoed after currentToken.
            int maxSize = 0;
            for (int i = 0; i < expectedTokenSequences.length; i++) {
                if (maxSize < expectedTokenSequences[i].length) {
                    maxSize = expectedTokenSequences[i].length;
                }
                for (int j = 0; j < expectedTokenSequences[i].length; j++) {
                    expected.append(tokenImage[expectedTokenSequences[i][j]]).append(" ");
                }
                // A sequence that does not end in token kind 0 can be followed by more input, so
                // "..." is appended.
                if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
                    expected.append("...");
                }
                expected.append(lineSeparator).append("    ");
            }
            String message = "Encountered \"";
            // currentToken is the last token that was accepted, so the offending input begins at
            // its next token.
            Token tok = currentToken.next;
            for (int i = 0; i < maxSize; i++) {
                if (i != 0) message += " ";
                // Kind 0 ends the input. Its image is printed once, and the loop stops before
                // reading past it.
                if (tok.kind == 0) {
                    message += tokenImage[0];
                    break;
                }
                message += escape(tok.image);
                tok = tok.next;
            }
            // The reported position is that of the first offending token.
            message += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
            message += "." + lineSeparator;
            if (expectedTokenSequences.length == 1) {
                message += "Was expecting:" + lineSeparator + "    ";
            } else {
                message += "Was expecting one of:" + lineSeparator + "    ";
            }
            message += expected.toString();
            return message;
        }
    }

  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  private static String escape(String str) {
    StringBuffer buffer = new StringBuffer();
    char ch;
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i))
      {
         // NUL characters are dropped from the output.
         case 0 :
            continue;
         case '\b':
            buffer.append("\\b");
  continue;
         case '\t':
            buffer.append("\\t");
  continue;
         case '\n':
            buffer.append("\\n");
  continue;
         case '\f':
            buffer.append("\\f");
  continue;
         case '\r':
            buffer.append("\\r");
  continue;
         case '\"':
            buffer.append("\\\"");
  continue;
         case '\'':
            buffer.append("\\'");
  continue;
         case '\\':
            buffer.append("\\\\");
  continue;
         default:
            if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
               // Prepending "0000" and keeping the last 4 characters left-pads the hex to 4
               // digits.
               String s = "0000" + Integer.toString(ch, 16);
               buffer.append("\\u" + s.substring(s.length() - 4, s.length()));
            } else {
               buffer.append(ch);
            }
  continue;
      }
    }
    return buffer.toString();
  }

  {
    // Uses "\n" when the line.separator property is unset.
    lineSeparator = System.getProperty("line.separator", "\n");
  }

}
