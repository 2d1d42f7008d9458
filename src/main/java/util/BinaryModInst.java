package util;

/**
 * Remainder instruction using opcode 18; both sources must be a qualified variable or an int
 * constant.
 */
public final class BinaryModInst extends BinaryInst
{
    /**
     * Creates a new <tt>BinaryModInst</tt> instance.
     * <p/>
     * Each source operand must be a legal variable or an int constant.
     *
     * @param left        left source operand
     * @param right       right source operand
     * @param destination destination operand
     */
    public BinaryModInst(String destination, String left, String right)
    {
        // The superclass stores the operands before the checks below run.
        super(18, destination, left, right);

        // Rejects anything that is neither a qualified name nor an integer literal.
        if (!isQualifiedName(left) &&
                !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinaryModInst constructor; " +
                    "must be a legal variable or int constant");
        }

        // Same check for the right operand.
        if (!isQualifiedName(right) &&
                !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinaryModInst constructor; " +
                    "must be a legal variable or int constant");
        }
    }

    /**
     * set the instruction's left source operand.
     *
     * @param left new source operand
     */
    @Override
    public final void setLeft(String left)
    {
        // Setters repeat the constructor rule so the instruction stays valid after edits.
        if (!isQualifiedName(left) && !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinaryModInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        // Stored only after validation; on failure the old value stays.
        this.left = left;
    }

    /**
     * set the instruction's right source operand.
     *
     * @param right new source operand
     */
    @Override
    public final void setRight(String right)
    {
        // Same rule for the right operand.
        if (!isQualifiedName(right) && !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinaryModInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        // Stored only after validation.
        this.right = right;
    }
}
