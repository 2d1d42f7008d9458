package util;

/**
 * Logical and: boolean operands, boolean result.
 */
public final class AndOp extends LogicalExpr {
    /**
     * Represents a logical and (&&) operation
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public AndOp(int line, Expression left, Expression right) {
        super(line, left, right);
    }

    @Override
    public final String symbol() {
        return "&&";
    }

    @Override
    public final String resultType() {
        return "boolean";
    }

    @Override
    public final String operandType() {
        return "boolean";
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitAnd, so visitors handle logical and in that method.
        return v.visitAnd(this);
    }
}
