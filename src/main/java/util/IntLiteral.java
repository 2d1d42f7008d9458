package util;

/**
 * Integer literal; its value is read as a decimal string.
 */
public final class IntLiteral extends Expression
{
    private int value;

    /**
     * Represents an integer literal
     *
     * @param line  source line
     * @param value value of the literal
     */
    public IntLiteral(int line, int value)
    {
        super(line);
        this.value = value;
    }

    /**
     * Converts the stored int to decimal text on every call; a negative value gets a leading
     * minus, e.g. -5 gives "-5".
     */
    public final String getValue()
    {
        return Integer.toString(value);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitIntLiteral.
        return v.visitIntLiteral(this);
    }
}
