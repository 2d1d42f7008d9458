package util;

/**
 * Integer comparison yielding a boolean.
 */
public final class LessOp extends RelationalExpr
{
    /**
     * Represents a less-than (<) comparison
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public LessOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        return "<";
    }

    @Override
    public final String resultType()
    {
        return "boolean";
    }

    /**
     * Operands must be int while the result is boolean, so this differs from resultType.
     */
    @Override
    public final String operandType()
    {
        return "int";
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitLess.
        return v.visitLess(this);
    }
}
