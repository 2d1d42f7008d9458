package util;

/**
 * Named node defining a label.
 */
public final class LabelDef extends NamedExpression
{
    /**
     * Represents a label
     *
     * @param kind opcode
     * @param name name of the label
     */
    public LabelDef(int kind, String name)
    {
        super(kind, name);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitComment, so visitors handle labels there.
        return v.visitComment(this);
    }
}
