/*
 * Holds the three operand strings of a binary instruction and checks only the destination, leaving
 * source checks to each subclass's constructor and setters. Equality and the printed form are both
 * built from the opcode and the three strings.
 */
package util;

/**
 * Base of the binary instructions "destination = left op right;"; the operator is the one
 * getOperator() gives for the opcode (14 to 20). Subclasses check the source operands.
 */
public abstract class BinaryInst extends TacInstruction
{
    protected String destination, left, right;

    public BinaryInst(int opcode, String destination, String left, String right)
    {
        super(opcode);
        this.destination = destination;
        this.left = left;
        this.right = right;

        // Every opcode writes a variable, so a constant or malformed destination is refused here
        // for all subclasses; the fields are set first, but a throw discards the object.
        if (!isQualifiedName(destination))
        {
            throw new IllegalArgumentException("Bad destination operand '" +
                    destination + "' in BinaryInst constructor; " +
                    "must be a legal variable");
        }
    }

    public final String getDestination()
    {
        return destination;
    }

    public final String getLeft()
    {
        return left;
    }

    public final String getRight()
    {
        return right;
    }

    public abstract void setLeft(String left);

    public abstract void setRight(String right);

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof BinaryInst))
        {
            return false;
        }

        BinaryInst b = (BinaryInst)o;
        // The opcode is part of equality, so "t = a + b;" differs from another operator over t, a
        // and b.
        return opcode == b.getOpcode() && destination.equals(b.destination) &&
                left.equals(b.left) && right.equals(b.right);
    }

    @Override
    public final String getMnemonic()
    {
        return destination + " = " + left + " " + getOperator() + " " + right + ";";
    }
}
