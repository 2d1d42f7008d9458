package util;

/**
 * Comparison yielding a boolean.
 */
public final class NotEqualOp extends RelationalExpr
{
    /**
     * Represents a not-equal (!=) comparison
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public NotEqualOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        return "!=";
    }

    @Override
    public final String resultType()
    {
        return "boolean";
    }

    @Override
    public final String operandType()
    {
        // Returns null instead of a type name, so callers must not assume a non-null operand type.
        return null;
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitNotEqual.
        return v.visitNotEqual(this);
    }
}
