/*
 * Models a two-way conditional jump in three-address code. The constructor validates the condition
 * kind and both operands before anyone can use the object. The operands can later be replaced
 * through checked setters, but the targets and condition kind stay fixed. getMnemonic renders the
 * instruction as text.
 */
package util;

/**
 * Conditional branch using opcode 0: "if left op right goto trueTarget;". When the condition holds
 * control goes to the true target block, otherwise to the false target block. Condition kinds are
 * 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. The block holding it has both blocks as its successors.
 */
public final class CondBranchInst extends TacInstruction
{
    /**
     * Indexed by conditionKind, so the constructor's range check also keeps getMnemonic's array
     * lookup in bounds.
     */
    private static final String[] conditions = { "==", "!=", "<", "<=", ">", ">=" };

    private int conditionKind;
    private String left, right;
    private BasicBlock trueTarget;            // where a true condition goes
    private BasicBlock falseTarget;            // where a false condition goes

    public CondBranchInst(int conditionKind, String left, String right,
                             BasicBlock trueTarget, BasicBlock falseTarget)
    {
        super(0);
        this.conditionKind = conditionKind;
        this.left = left;
        this.right = right;
        this.trueTarget = trueTarget;
        this.falseTarget = falseTarget;

        // The fields are set before these checks, but any failure throws, so a caller never
        // receives an instance with a bad kind or operand.
        if (conditionKind < 0 || conditionKind >= conditions.length)
        {
            throw new IllegalArgumentException("Bad condition kind (" +
                    conditionKind + ") in BinaryInstruction constructor");
        }

        // Each operand must be a qualified name such as "x@l" or "@t3", or a constant such as "5",
        // "true", a quoted string or "null"; a bare name like "x" is rejected.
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

    public final BasicBlock getTrueTarget()
    {
        return trueTarget;
    }

    public final BasicBlock getFalseTarget()
    {
        return falseTarget;
    }

    /**
     * Runs the same check as the constructor, so the operand rules still hold after rewriting.
     */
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
        if (!(o instanceof CondBranchInst))
        {
            return false;
        }

        CondBranchInst b = (CondBranchInst)o;
        // Operands are compared as text, but targets by reference, so branches to distinct block
        // objects are unequal even if the blocks look alike.
        return conditionKind == b.conditionKind && left.equals(b.left) &&
                right.equals(b.right) && trueTarget == b.trueTarget && falseTarget == b.falseTarget;
    }

    @Override
    public final String getMnemonic()
    {
        // Uses each block's toString for the target names; e.g. kind 2 with operands "@t1" and "5"
        // gives "if @t1 < 5 goto ... else ...;".
        return "if " + left + " " + conditions[conditionKind] + " " + right +
                " goto " + trueTarget + " else " + falseTarget + ";";
    }
}
