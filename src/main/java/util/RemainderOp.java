package util;

/**
 * Integer remainder operator.
 */
public final class RemainderOp extends ArithmeticExpr
{
    /**
     * Represents a remainder (%) operation
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public RemainderOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        // Takes two ints and returns an int.
        return "%";
    }

    @Override
    public final String resultType()
    {
        return "int";
    }

    @Override
    public final String operandType()
    {
        return "int";
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitRemainder, so visitors handle remainder nodes in that method.
        return v.visitRemainder(this);
    }
}
