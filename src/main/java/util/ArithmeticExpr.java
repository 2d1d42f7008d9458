package util;

/**
 * Base for the arithmetic operators +, *, / and %.
 */
public abstract class ArithmeticExpr extends BinaryExpr {
    public ArithmeticExpr(int line, Operand left, Operand right) {
        super(line, left, right);
    }
}
