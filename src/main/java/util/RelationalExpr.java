package util;

/**
 * Abstract, so only subclasses are built; it declares no members beyond those of BinaryExpr.
 */
public abstract class RelationalExpr extends BinaryExpr {
    /**
     * Adds no behavior of its own; the line and both operands are passed straight to BinaryExpr.
     */
    public RelationalExpr(int line, Expression left, Expression right) {
        super(line, left, right);
    }
}
