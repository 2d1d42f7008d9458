package util;

import java.util.Vector;

/**
 * Base for nodes whose children are kept in insertion order.
 */
public abstract class CompositeNode extends AstNode
{
    /**
     * Public and raw-typed, so any code can add non-AstNode objects directly.
     */
    public Vector items = new Vector();

    /**
     * Represents a composite (or tree) node
     *
     * @param line source line
     */
    protected CompositeNode(int line)
    {
        super(line);
    }

    /**
     * Append a child node and return this node.
     *
     * @param child child node to add
     */
    public final CompositeNode addChild(AstNode child)
    {
        items.add(child);
        // Returns this so calls can be chained.
        return this;
    }
}
