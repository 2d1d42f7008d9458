package util;

/**
 * Logical-not instruction using opcode 13; the source must be a variable or a boolean constant.
 */
public final class UnaryNotInst extends UnaryInst
{
    /**
     * Creates a new <tt>UnaryNotInst</tt> instance.
     *
     * @param source      source operand
     * @param destination destination operand
     */
    public UnaryNotInst(String destination, String source)
    {
        super(13, destination, source);

        // Rejects int constants and other non-boolean literals.
        if (!isQualifiedName(source) &&
                !isBoolean(source))
        {
            throw new IllegalArgumentException("Bad source operand '" +
                    source + "' in UnaryNotInst constructor; " +
                    "must be a legal variable or boolean constant");
        }
    }

    /**
     * Set the new source operand for this instruction.
     *
     * @param source new source operand
     */
    @Override
    public final void setSource(String source)
    {
        // The setter keeps the constructor's rule.
        if (!isQualifiedName(source) && !isBoolean(source))
        {
            throw new IllegalArgumentException("Bad source operand '" +
                    source + "' in UnaryNotInst.setSource; " +
                    "must be a legal variable or boolean constant");
        }

        // Stored only after validation; on failure the old source stays.
        this.source = source;
    }
}
