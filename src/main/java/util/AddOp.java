package util;

/**
 * Integer addition operator.
 */
public final class AddOp extends ArithmeticExpr
{
    /**
     * Represents an addition (+) operation
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public AddOp(int line, Expression left, Expression right)
    {
        // BinaryExpr keeps the line and both operands; this class only adds the symbol, the two
        // types and visitor dispatch.
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        // Takes two ints and returns an int.
        return "+";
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
        // Dispatches to visitAdd, so visitors handle addition in that method.
        return v.visitAdd(this);
    }
}
