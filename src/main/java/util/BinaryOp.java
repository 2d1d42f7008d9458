package util;

/**
 * Common base for binary operators built on BinaryExpr with two Operand children.
 */
public abstract class BinaryOp extends BinaryExpr {
    public BinaryOp(int line, Operand left, Operand right) {
        super(line, left, right);
    }
}
