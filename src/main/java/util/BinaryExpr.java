package util;

/**
 * Base for two-operand operators; subclasses give the symbol and the operand and result types.
 */
public abstract class BinaryExpr extends Operand
{
    /**
     * Set once at construction and never changed.
     */
    private Operand left;
    private Operand right;

    /**
     * Represents a binary operator
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public BinaryExpr(int line, Operand left, Operand right)
    {
        super(line);
        this.left = left;
        this.right = right;
    }

    public final Operand getLeft()
    {
        return left;
    }

    public final Operand getRight()
    {
        return right;
    }

    public abstract String symbol();

    public abstract String operandType();

    public abstract String resultType();
}
