package util;

/**
 * Base for one-operand operators; subclasses give the symbol and the operand and result types.
 */
public abstract class UnaryOp extends Expression
{
    /**
     * Set once at construction and never changed.
     */
    private Expression operand;

    /**
     * Represents a unary operator
     *
     * @param line    source line
     * @param operand operand to process
     */
    public UnaryOp(int line, Expression operand)
    {
        super(line);
        this.operand = operand;
    }

    public final Expression getOperand()
    {
        return operand;
    }

    public abstract String symbol();

    public abstract String operandType();

    public abstract String resultType();
}
