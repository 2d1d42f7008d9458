package util;

/**
 * Base for the logical operators && and ||.
 */
public abstract class LogicalExpr extends BinaryExpr {

    public LogicalExpr (int line, Operand e1, Operand e2) {
        super (line, e1, e2);
    }

}
