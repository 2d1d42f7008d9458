package util;

/**
 * Subtraction instruction using opcode 15; both sources must be a qualified variable name or an
 * int constant.
 */
public final class BinarySubInst extends BinaryInst
{
    /**
     * Creates a new <tt>BinarySubInst</tt> instance.
     * <p/>
     * Each source operand must be a legal variable or an int constant.
     *
     * @param left        left source operand
     * @param right       right source operand
     * @param destination destination operand
     */
    public BinarySubInst(String destination, String left, String right)
    {
        // The superclass stores the operands before validation, so a bad operand throws only after
        // construction has begun.
        super(15, destination, left, right);

        // Rejects anything that is neither a qualified name nor an integer literal.
        if (!isQualifiedName(left) &&
                !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinarySubInst constructor; " +
                    "must be a legal variable or int constant");
        }

        // Same check for the right operand, run only when the left one passed.
        if (!isQualifiedName(right) &&
                !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinarySubInst constructor; " +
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
        // Setters repeat the constructor check so a later change cannot store an invalid operand.
        if (!isQualifiedName(left) && !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinarySubInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        // Only reached when the new value passed the check; on failure the old operand stays.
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
        // Same rule as the constructor for the right operand.
        if (!isQualifiedName(right) && !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinarySubInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        // Stored only after validation.
        this.right = right;
    }
}
