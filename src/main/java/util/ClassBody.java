package util;

/**
 * The members of a class (field and method declarations), in source order.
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
        // The body starts empty and members are added with addChild. ClassTree fills built-in
        // bodies this way.
        super(line);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitClassBody.
        return v.visitClassBody(this);
    }
}
