package util;

/**
 * Holds an operand target plus two child nodes; all three are stored as given, so any may be null,
 * and the getters return them unchanged.
 */
public final class IfStmt extends VisitableNode {
    private Operand target;
    private VisitableNode source;
    private VisitableNode fallback;


    public IfStmt (int type, Operand target,
                    VisitableNode source, VisitableNode fallback) {
        super(type);
        this.target = target;
        this.source = source;
        this.fallback = fallback;
    }

    public final Operand getTarget () {
        return target;
    }

    public final VisitableNode getSource () {
        return source;
    }

    public final VisitableNode getFallback () {
        return fallback;
    }

    @Override
    public final Object accept (Visitor visitor) {
        return visitor.visitIfStmt(this);
    }
}
