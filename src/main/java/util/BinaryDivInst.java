package util;

/**
 * Division instruction using opcode 17; both sources must be a qualified variable or an int
 * constant.
 */
public final class BinaryDivInst extends BinaryInst
{
    /**
     * Creates a new <tt>BinaryDivInst</tt> instance.
     * <p/>
     * Each source operand must be a legal variable or an int constant.
     *
     * @param left        left source operand
     * @param right       right source operand
     * @param destination destination operand
     */
    public BinaryDivInst(String destination, String left, String right)
    {
        // The superclass stores the operands before the checks below run.
        super(17, destination, left, right);

        // Rejects anything that is neither a qualified name nor an integer literal.
        if (!isQualifiedName(left) &&
                !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinaryDivInst constructor; " +
                    "must be a legal variable or int constant");
        }

        // Same check for the right operand; a constant zero is not rejected here.
        if (!isQualifiedName(right) &&
                !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinaryDivInst constructor; " +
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
        // Setters keep the constructor's rule.
        if (!isQualifiedName(left) && !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinaryDivInst.setSource; " +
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
                    right + "' in BinaryDivInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        // Stored only after validation.
        this.right = right;
    }
}
