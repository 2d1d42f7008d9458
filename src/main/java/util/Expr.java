package util;

/**
 * Base class of all inodes.
 */
public abstract class Expr
{
    /**
     * Opcode fixed at construction.
     */
    private int kind;

    /**
     * Creates a new <code>Expr</code> instance.
     *
     * @param kind opcode
     */
    protected Expr(int kind)
    {
        this.kind = kind;
    }

    public final int getLabel()
    {
        return kind;
    }

    /**
     * Accept a visitor, dispatching to the visitor method for this
     * node type.
     *
     * @param v visitor
     */
    public abstract Object accept(Visitor v);
}
