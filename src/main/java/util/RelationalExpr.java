package util;

public abstract class RelationalExpr extends BinaryExpr {
    /**
     * Adds no behavior of its own; the opcode and both operands are passed straight to BinaryExpr.
     */
    public RelationalExpr(int opcode, Operand left, Operand right) {
        super(opcode, left, right);
    }
}
