package util;

/**
 * The closing return expression of a method; the expression is null when there is none.
 */
public final class ReturnExpr extends Statement {
    private Expression expression;

    /**
     * The parser builds one for every method, and its line is that of "return" or of the closing
     * "}".
     */
    public ReturnExpr(int line, Expression expression) {
        super(line);
        this.expression = expression;
    }

    public final Expression getExpression() {
        return expression;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitReturn.
        return v.visitReturn(this);
    }
}
