package util;

/**
 * Base for statement nodes that dispatch through a Visitor; each concrete subclass must supply
 * its own accept.
 */
public abstract class VisitableNode extends Expr {
    protected VisitableNode(int line) { super(line); }
    @Override
    public abstract Object accept(Visitor v);
}
