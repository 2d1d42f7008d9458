package util;

/**
 * Integer negation: int in, int out.
 */
public final class NegateOp extends UnaryOp
{
    /**
     * Represents a negation (-) operator
     *
     * @param line    source line
     * @param operand operand to negate
     */
    public NegateOp(int line, Expression operand)
    {
        super(line, operand);
    }

    @Override
    public final String symbol()
    {
        return "-";
    }

    @Override
    public final String operandType()
    {
        return "int";
    }

    @Override
    public final String resultType()
    {
        return "int";
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitNegate.
        return v.visitNegate(this);
    }
}
