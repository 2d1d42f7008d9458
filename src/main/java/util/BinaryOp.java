package util;

/**
 * Common base for binary operators built on BinaryExpr with two Operand children.
 */
public abstract class BinaryOp extends BinaryExpr {
    public BinaryOp(int kind, Operand left, Operand right) {
        super(kind, left, right);
    }
}
