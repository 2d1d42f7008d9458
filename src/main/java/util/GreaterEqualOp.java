package util;

/**
 * Integer comparison yielding a boolean.
 */
public final class GreaterEqualOp extends RelationalExpr
{
    /**
     * Represents a greater-or-equal (>=) comparison
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public GreaterEqualOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        // Symbol, result type and operand type together describe the typing rule: int operands,
        // boolean result.
        return ">=";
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
        // Dispatches to visitGreaterEqual, so visitors handle this node in that method.
        return v.visitGreaterEqual(this);
    }
}
