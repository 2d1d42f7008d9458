package util;

/**
 * A string literal, kept as its source text between the quotes.
 */
public final class StringLiteral extends TextLiteral
{
    /**
     * Represents a string literal.
     *
     * @param line source line
     * @param value text of the string
     */
    public StringLiteral(int line, String value)
    {
        // The parser passes the text without its quotes and with escapes unprocessed, so "a\n" is
        // three characters.
        super(line, value);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitStringLiteral, which StringIndexer uses to collect string constants.
        return v.visitStringLiteral(this);
    }
}
