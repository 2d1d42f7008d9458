package util;

import java.util.Vector;

/**
 * List of children that forwards each one to the visitor instead of being visited itself.
 */
public final class StatementList extends CompositeNode
{
    /**
     * Creates a new <tt>StatementList</tt> instance.
     *
     * @param kind opcode
     */
    public StatementList(int kind)
    {
        super(kind);
    }

    /**
     * Visits each child in turn instead of dispatching on this node
     * itself.
     */
    @Override
    public final Object accept(Visitor v)
    {
        // Unchecked cast; every child must be a MethodNode or a ClassCastException is thrown.
        for (MethodNode m : (Vector<MethodNode>)items)
        {
            v.visitMethod(m);
        }

        // Visitor results are discarded, so this always returns null.
        return null;
    }
}
