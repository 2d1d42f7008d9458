package util;

/**
 * A cast <code>(typeName) operand</code>. A dynamic cast needs no run-time class check; nothing
 * marks one, so every cast is checked.
 */
public final class CastExpr extends Expression
{
    private String typeName;
    private Expression operand;

    /**
     * Represents a cast
     *
     * @param line     source line
     * @param typeName name of the class cast to
     * @param operand  operand to cast
     */
    public CastExpr(int line, String typeName, Expression operand)
    {
        // The type name is stored unchecked; nothing here confirms that it names a class.
        super(line);
        this.typeName = typeName;
        this.operand = operand;
    }

    public final String getTypeName()
    {
        return typeName;
    }

    public final Expression getOperand()
    {
        return operand;
    }

    /**
     * Always false, so any code that branches on this takes the checked path.
     */
    public final boolean isDynamic()
    {
        return false;
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitCast.
        return v.visitCast(this);
    }
}
