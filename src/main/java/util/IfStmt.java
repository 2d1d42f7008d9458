package util;

/**
 * An if statement: a condition, the statement run when it holds and an optional else statement;
 * all three are stored as given, so any may be null, and the getters return them unchanged.
 */
public final class IfStmt extends Statement {
    private Expression condition;
    private Statement thenPart;
    private Statement elsePart;


    public IfStmt (int line, Expression condition,
                    Statement thenPart, Statement elsePart) {
        super(line);
        this.condition = condition;
        this.thenPart = thenPart;
        this.elsePart = elsePart;
    }

    public final Expression getCondition () {
        return condition;
    }

    public final Statement getThen () {
        return thenPart;
    }

    /**
     * Null when there is no else part; FrameCodeGenerator checks for that, but visits the
     * condition and then part without a check.
     */
    public final Statement getElse () {
        return elsePart;
    }

    @Override
    public final Object accept (Visitor visitor) {
        return visitor.visitIfStmt(this);
    }
}
