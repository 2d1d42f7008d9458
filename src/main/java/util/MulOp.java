package util;

/**
 * Integer multiplication operator.
 */
public final class MulOp extends ArithmeticExpr
{
    /**
     * Represents a multiplication (*) operation
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public MulOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        // Takes two ints and returns an int.
        return "*";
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
        // Dispatches to visitMultiply, so visitors handle multiplication in that method.
        return v.visitMultiply(this);
    }
}
