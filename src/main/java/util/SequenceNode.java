package util;

/**
 * Ordered list of child nodes visited as a block.
 */
public final class SequenceNode extends CompositeNode
{
    /**
     * Represents a sequence node, which is a list of child nodes
     *
     * @param kind opcode
     */
    public SequenceNode(int kind)
    {
        super(kind);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitBlock.
        return v.visitBlock(this);
    }
}
