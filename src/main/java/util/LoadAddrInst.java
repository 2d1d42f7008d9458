package util;

/**
 * Load-address instruction using opcode 9; the source must be a valid label name.
 */
public final class LoadAddrInst extends LoadInst
{
    /**
     * Creates a new <tt>LoadAddrInst</tt> instance.
     *
     * @param source      source operand
     * @param destination destination operand
     */
    public LoadAddrInst(String destination, String source)
    {
        super(9, destination, source);
        // The comment is added before validation runs.
        addComment("load address instruction");

        // Uses isLabel, the label rule, rather than the qualified-variable rule.
        if (!isLabel(source))
        {
            throw new IllegalArgumentException("Bad source operand '" +
                    source + "' in LoadAddrInst constructor; " +
                    "must be a legal label");
        }
    }
}
