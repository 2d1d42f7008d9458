package util;

/**
 * Integer comparison yielding a boolean.
 */
public final class LessEqualOp extends RelationalExpr
{
    /**
     * Represents a less-or-equal (<=) comparison
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public LessEqualOp(int line, Expression left, Expression right)
    {
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        return "<=";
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
        // Dispatches to visitLessEqual.
        return v.visitLessEqual(this);
    }
}
