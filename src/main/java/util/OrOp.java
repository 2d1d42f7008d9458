package util;

/**
 * Logical or: boolean operands, boolean result.
 */
public final class OrOp extends LogicalExpr {
    /**
     * Represents a logical or (||) operation
     *
     * @param line  source line
     * @param left  left operand
     * @param right right operand
     */
    public OrOp(int line, Expression left, Expression right) {
        // The parser nests these to the left: a || b || c becomes OrOp(OrOp(a, b), c), with the
        // line of the second "||".
        super(line, left, right);
    }

    @Override
    public final String symbol() {
        return "||";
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
        // Dispatches to visitOr, so visitors handle logical or in that method.
        return v.visitOr(this);
    }
}
