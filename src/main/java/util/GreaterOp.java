package util;

/**
 * Integer comparison yielding a boolean.
 */
public final class GreaterOp extends RelationalExpr
{
    /**
     * Represents a greater-than (>) comparison
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public GreaterOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        return ">";
    }

    @Override
    public final String resultType()
    {
        return "boolean";
    }

    @Override
    public final String operandType()
    {
        return "int";
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitGreater.
        return v.visitGreater(this);
    }
}
