package util;

/**
 * Named reference to a variable.
 */
public final class VarLabelRef extends NamedExpression
{
    /**
     * Represents a reference to a variable by name.
     *
     * @param kind opcode
     * @param name name of the variable
     */
    public VarLabelRef(int kind, String name)
    {
        super(kind, name);
    }

    @Override
    public final Object accept(Visitor v)
    {
        // Dispatches to visitNop, which NameIndexer uses to collect variable names.
        return v.visitNop(this);
    }
}
