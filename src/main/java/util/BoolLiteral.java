package util;

/**
 * A boolean literal, "true" or "false".
 */
public final class BoolLiteral extends TextLiteral
{
    /**
     * Represents a boolean literal
     *
     * @param line source line
     * @param value "true" or "false"
     */
    public BoolLiteral(int line, String value)
    {
        // TextLiteral keeps the text as given; nothing here checks that it is "true" or "false".
        super(line, value);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitBoolLiteral, so visitors handle boolean literals there.
        return v.visitBoolLiteral(this);
    }
}
