/*
 * Holds one token's kind, text, starting line and column, and next token.
 */
package util;

public final class Token {
    public int kind;
    public int beginLine;
    public int beginColumn;
    public String image;
    public Token next;

    @Override
    public final String toString() {
        return image;
    }
}
