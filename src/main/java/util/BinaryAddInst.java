/*
 * Builds and edits addition instructions. The constructor hands opcode 14 and the three operands
 * to BinaryInst, which checks the destination. It then checks each source here, and the setters
 * apply the same source rule to later edits.
 */
package util;

/**
 * Addition instruction using opcode 14; both sources must be a qualified variable name or an
 * int constant.
 */
public final class BinaryAddInst extends BinaryInst
{
    public BinaryAddInst(String destination, String left, String right)
    {
        super(14, destination, left, right);

        // This runs after super has stored the operands, so a throw here means the caller never
        // receives an instruction with a bad left source.
        if (!isQualifiedName(left) &&
                !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in AddInst constructor; " +
                    "must be a legal variable or int constant");
        }

        if (!isQualifiedName(right) &&
                !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in AddInst constructor; " +
                    "must be a legal variable or int constant");
        }
    }

    @Override
    public final void setLeft(String left)
    {
        // This is the same test as the constructor, so swapping in an operand cannot produce a
        // source the constructor would refuse; a rejected value leaves the old one in place.
        if (!isQualifiedName(left) && !isInteger(left))
        {
            throw new IllegalArgumentException("Bad left source operand '" +
                    left + "' in AddInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        this.left = left;
    }

    @Override
    public final void setRight(String right)
    {
        if (!isQualifiedName(right) && !isInteger(right))
        {
            throw new IllegalArgumentException("Bad right source operand '" +
                    right + "' in AddInst.setSource; " +
                    "must be a legal variable or int constant");
        }

        this.right = right;
    }
}
