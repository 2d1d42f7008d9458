package util;

/**
 * Base for two-operand operators; subclasses give the symbol and the operand and result types.
 */
public abstract class BinaryExpr extends Expression
{
    /**
     * Set once at construction and never changed.
     */
    private Expression left;
    private Expression right;

    /**
     * Represents a binary operator
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public BinaryExpr(int line, Expression left, Expression right)
    {
        // Operands are fixed here. AddOp, for one, answers "+", "int" and "int" to the three hooks
        // below.
        super(line);
        this.left = left;
        this.right = right;
    }

    public final Expression getLeft()
    {
        return left;
    }

    public final Expression getRight()
    {
        return right;
    }

    public abstract String symbol();

    public abstract String operandType();

    public abstract String resultType();
}
