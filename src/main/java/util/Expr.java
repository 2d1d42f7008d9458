package util;

/**
 * Base class of all AST nodes.
 */
public abstract class Expr
{
    /**
     * Source line fixed at construction.
     */
    private int line;

    /**
     * Creates a new <code>Expr</code> instance.
     *
     * @param line source line
     */
    protected Expr(int line)
    {
        this.line = line;
    }

    public final int getLine()
    {
        return line;
    }

    /**
     * Accept a visitor, dispatching to the visitor method for this
     * node type.
     *
     * @param v visitor
     */
    public abstract Object accept(Visitor v);
}
