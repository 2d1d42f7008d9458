package util;

/**
 * Base for the logical operators && and ||.
 */
public abstract class LogicalExpr extends BinaryExpr {

    /**
     * Adds no state; both operands are passed unchanged to BinaryExpr.
     */
    public LogicalExpr (int line, Expression e1, Expression e2) {
        super (line, e1, e2);
    }

}
