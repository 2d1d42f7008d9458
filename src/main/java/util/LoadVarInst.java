package util;

/**
 * Load instruction using opcode 7; the source must be a qualified variable name, constants are
 * rejected.
 */
public final class LoadVarInst extends LoadInst
{
    /**
     * Creates a new <tt>LoadVarInst</tt> instance.
     *
     * @param source      source operand
     * @param destination destination operand
     */
    public LoadVarInst(String destination, String source)
    {
        super(7, destination, source);
        // The comment is attached before validation, so it is added even when the constructor then
        // throws.
        addComment("load variable instruction");

        if (!isQualifiedName(source))
        {
            throw new IllegalArgumentException("Bad source operand '" +
                    source + "' in LoadVarInst constructor; " +
                    "must be a legal variable");
        }
    }
}
