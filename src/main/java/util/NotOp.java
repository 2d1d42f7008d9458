package util;

/**
 * Logical negation: boolean in, boolean out.
 */
public final class NotOp extends UnaryOp
{
    /**
     * Represents a logical not (!) operator
     *
     * @param line    source line
     * @param operand operand to negate
     */
    public NotOp(int line, Expression operand)
    {
        // The parser makes one node per "!" with that operator's line, so "!!b" nests two NotOps.
        super(line, operand);
    }

    @Override
    public final String symbol()
    {
        return "!";
    }

    /**
     * Operand and result type are both "boolean", so "!" takes and yields only booleans.
     */
    @Override
    public final String operandType()
    {
        return "boolean";
    }

    @Override
    public final String resultType()
    {
        return "boolean";
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitNot.
        return v.visitNot(this);
    }
}
