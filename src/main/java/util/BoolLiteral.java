package util;

/**
 * Named node defining a label.
 */
public final class BoolLiteral extends NamedExpression
{
    /**
     * Represents a label
     *
     * @param line source line
     * @param name name of the label
     */
    public BoolLiteral(int line, String name)
    {
        super(line, name);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitBoolLiteral, so visitors handle labels there.
        return v.visitBoolLiteral(this);
    }
}
