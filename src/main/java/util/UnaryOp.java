package util;

/**
 * Base for one-operand operators; subclasses give the symbol and the operand and result types.
 */
public abstract class UnaryOp extends Operand
{
    /**
     * Set once at construction and never changed.
     */
    private Operand operand;

    /**
     * Represents a unary operator
     *
     * @param kind    opcode
     * @param operand operand to process
     */
    public UnaryOp(int kind, Operand operand)
    {
        super(kind);
        this.operand = operand;
    }

    public final Operand getOperand()
    {
        return operand;
    }

    public abstract String symbol();

    public abstract String operandType();

    public abstract String resultType();
}
