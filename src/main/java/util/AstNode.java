package util;

/**
 * Base class of all AST nodes.
 */
public abstract class AstNode
{
    /**
     * Source line fixed at construction.
     */
    private int line;

    /**
     * Creates a new <code>AstNode</code> instance.
     *
     * @param line source line
     */
    protected AstNode(int line)
    {
        // The line is stored unchecked. Nodes made for built-in classes carry 0.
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
