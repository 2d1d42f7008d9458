package util;

/**
 * Conditional branch using opcode 0: "if left op right goto taken;". When the condition holds
 * control goes to the taken block, otherwise to the target block. Condition kinds are
 * 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. The block holding it has both blocks as its successors.
 */
public final class BinaryInstruction extends TacInstruction
{
    private static final String[] conditions = { "==", "!=", "<", "<=", ">", ">=" };

    private int conditionKind;
    private String left, right;
    private BasicBlock taken;                // where a true condition goes
    private BasicBlock target;               // where a false condition goes

    public BinaryInstruction(int conditionKind, String left, String right,
                             BasicBlock taken, BasicBlock target)
    {
        super(0);
        this.conditionKind = conditionKind;
        this.left = left;
        this.right = right;
        this.taken = taken;
        this.target = target;

        if (conditionKind < 0 || conditionKind >= conditions.length)
        {
            throw new IllegalArgumentException("Bad condition kind (" +
                    conditionKind + ") in BinaryInstruction constructor");
        }

        if (!isQualifiedName(left) && !isConstant(left))
        {
            throw new IllegalArgumentException("Bad left operand '" +
                    left + "' in BinaryInstruction constructor; " +
                    "must be a legal variable or constant");
        }

        if (!isQualifiedName(right) && !isConstant(right))
        {
            throw new IllegalArgumentException("Bad right operand '" +
                    right + "' in BinaryInstruction constructor; " +
                    "must be a legal variable or constant");
        }
    }

    public final int getConditionKind()
    {
        return conditionKind;
    }

    public final String getLeft()
    {
        return left;
    }

    public final String getRight()
    {
        return right;
    }

    public final BasicBlock getBranchTarget()
    {
        return taken;
    }

    public final BasicBlock getTarget()
    {
        return target;
    }

    public final void setFirstOperand(String left)
    {
        if (!isQualifiedName(left) && !isConstant(left))
        {
            throw new IllegalArgumentException("Bad left operand '" +
                    left + "' in BinaryInstruction.setFirstOperand; " +
                    "must be a legal variable or constant");
        }

        this.left = left;
    }

    public final void setSecondOperand(String right)
    {
        if (!isQualifiedName(right) && !isConstant(right))
        {
            throw new IllegalArgumentException("Bad right operand '" +
                    right + "' in BinaryInstruction.setSecondOperand; " +
                    "must be a legal variable or constant");
        }

        this.right = right;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof BinaryInstruction))
        {
            return false;
        }

        BinaryInstruction b = (BinaryInstruction)o;
        return conditionKind == b.conditionKind && left.equals(b.left) &&
                right.equals(b.right) && taken == b.taken && target == b.target;
    }

    @Override
    public final String getMnemonic()
    {
        return "if " + left + " " + conditions[conditionKind] + " " + right +
                " goto " + taken + " else " + target + ";";
    }
}
