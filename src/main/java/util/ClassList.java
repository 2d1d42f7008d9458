package util;

import java.util.Vector;

/**
 * The class declarations of a program; it forwards each one to the visitor instead of being
 * visited itself.
 */
public final class ClassList extends CompositeNode
{
    /**
     * Creates a new <tt>ClassList</tt> instance.
     *
     * @param line source line
     */
    public ClassList(int line)
    {
        super(line);
    }

    /**
     * Visits each child in turn instead of dispatching on this node
     * itself.
     */
    @Override
    public final Object accept(Visitor v)
    {
        // Unchecked cast; every child must be a ClassDecl or a ClassCastException is thrown.
        for (ClassDecl m : (Vector<ClassDecl>)items)
        {
            // The list never dispatches on itself. Visitors see each declaration in list order,
            // and their results are dropped.
            v.visitClassDecl(m);
        }

        // Visitor results are discarded, so this always returns null.
        return null;
    }
}
