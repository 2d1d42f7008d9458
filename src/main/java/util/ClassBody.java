package util;

/**
 * Ordered list of child nodes visited as a block.
 */
public final class ClassBody extends CompositeNode
{
    /**
     * Represents a sequence node, which is a list of child nodes
     *
     * @param line source line
     */
    public ClassBody(int line)
    {
        super(line);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitClassBody.
        return v.visitClassBody(this);
    }
}
