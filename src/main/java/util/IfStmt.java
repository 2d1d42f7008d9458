package util;

/**
 * An if statement: a condition, the statement run when it holds and an optional else statement;
 * all three are stored as given, so any may be null, and the getters return them unchanged.
 */
public final class IfStmt extends VisitableNode {
    private Operand condition;
    private VisitableNode thenPart;
    private VisitableNode elsePart;


    public IfStmt (int line, Operand condition,
                    VisitableNode thenPart, VisitableNode elsePart) {
        super(line);
        this.condition = condition;
        this.thenPart = thenPart;
        this.elsePart = elsePart;
    }

    public final Operand getCondition () {
        return condition;
    }

    public final VisitableNode getThen () {
        return thenPart;
    }

    public final VisitableNode getElse () {
        return elsePart;
    }

    @Override
    public final Object accept (Visitor visitor) {
        return visitor.visitIfStmt(this);
    }
}
