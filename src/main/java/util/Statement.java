package util;

/**
 * Base for statement nodes that dispatch through a Visitor; each concrete subclass must supply
 * its own accept.
 */
public abstract class Statement extends AstNode {
    /**
     * Protected, so only subclasses create statements; the line goes to AstNode unchanged.
     */
    protected Statement(int line) { super(line); }
    @Override
    public abstract Object accept(Visitor v);
}
