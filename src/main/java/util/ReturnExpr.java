package util;

/**
 * The closing return expression of a method; the expression is null when there is none.
 */
public final class ReturnExpr extends VisitableNode {
    private Operand expression;

    public ReturnExpr(int line, Operand expression) {
        super(line);
        this.expression = expression;
    }

    public final Operand getExpression() {
        return expression;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitReturn.
        return v.visitReturn(this);
    }
}
