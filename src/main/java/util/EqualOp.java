package util;

/**
 * Comparison yielding a boolean.
 */
public final class EqualOp extends RelationalExpr
{
    /**
     * Represents an equal (==) comparison
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public EqualOp(int line, Expression left, Expression right)
    {
        // Both operands are held by RelationalExpr; this class only names the symbol and types.
        super(line, left, right);
    }

    @Override
    public final String symbol()
    {
        return "==";
    }

    /**
     * The result is boolean whatever the operands are.
     */
    @Override
    public final String resultType()
    {
        return "boolean";
    }

    @Override
    public final String operandType()
    {
        // Operands of any one type may be compared, so no single operand type is named.
        return null;
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitEqual.
        return v.visitEqual(this);
    }
}
