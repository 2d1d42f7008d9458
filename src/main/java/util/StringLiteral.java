package util;

/**
 * Named reference to a variable.
 */
public final class StringLiteral extends NamedExpression
{
    /**
     * Represents a reference to a variable by name.
     *
     * @param line source line
     * @param name name of the variable
     */
    public StringLiteral(int line, String name)
    {
        super(line, name);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitStringLiteral, which NameIndexer uses to collect variable names.
        return v.visitStringLiteral(this);
    }
}
