package util;

/**
 * Logical-and instruction using opcode 19; sources must be a qualified variable or a boolean
 * constant, never an int.
 */
public final class BinaryAndInst extends BinaryInst
{
    /**
     * Creates a new <tt>BinaryAndInst</tt> instance.
     * <p/>
     * Note that both of the source operands can be a boolean constant.
     *
     * @param left        left source operand
     * @param right       right source operand
     * @param destination destination operand
     */
    public BinaryAndInst(String destination, String left, String right)
    {
        // The superclass stores the operands before the checks below run.
        super(19, destination, left, right);

        // Uses isBoolean rather than isInteger, unlike the arithmetic instructions.
        if (!isQualifiedName(left) &&
                !isBoolean(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinaryAndInst constructor; " +
                    "must be a legal variable or boolean constant");
        }

        // Same boolean-or-variable rule for the right operand.
        if (!isQualifiedName(right) &&
                !isBoolean(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinaryAndInst constructor; " +
                    "must be a legal variable or boolean constant");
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
        // Setters keep the same rule as the constructor.
        if (!isQualifiedName(left) && !isBoolean(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in BinaryAndInst.setSource; " +
                    "must be a legal variable or boolean constant");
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
        if (!isQualifiedName(right) && !isBoolean(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in BinaryAndInst.setSource; " +
                    "must be a legal variable or boolean constant");
        }

        // Stored only after validation.
        this.right = right;
    }
}
