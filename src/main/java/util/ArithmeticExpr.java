package util;

/**
 * Base for the arithmetic operators +, *, / and %.
 */
public abstract class ArithmeticExpr extends BinaryExpr {
    /**
     * This class adds no state. Symbol, operand type and result type come from each subclass.
     */
    public ArithmeticExpr(int line, Expression left, Expression right) {
        super(line, left, right);
    }
}
