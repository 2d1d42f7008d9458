/*
 * Builds a three-address multiply instruction whose two source operands must each be a qualified
 * variable name or an integer constant. The constructor and both setters apply the same check and
 * throw IllegalArgumentException otherwise, so a bad operand cannot be stored after construction
 * either.
 */
package util;

public final class BinaryMulInst extends BinaryInst {
    public BinaryMulInst (String target, String leftSource, String rightSource) {
        // Java requires super to run first, so the operands reach the base constructor before they
        // are checked; a bad one then throws and no object is returned.
        super(16, target, leftSource, rightSource);
        // An operand is rejected only when both tests fail, so a name or an integer literal
        // passes.
        if (!TacInstruction.isQualifiedName(leftSource) &&
           !TacInstruction.isInteger(leftSource)) {
            throw new IllegalArgumentException("Bad left source operand '" +
                leftSource + "' in BinaryMulInst constructor; " +
                "must be a legal variable or int constant");
        }
        if (!TacInstruction.isQualifiedName(rightSource) &&
           !TacInstruction.isInteger(rightSource)) {
            throw new IllegalArgumentException("Bad right source operand '" +
                rightSource + "' in BinaryMulInst constructor; " +
                "must be a legal variable or int constant");
        }
    }

    /**
     * Sets the left source operand of the binary instruction.
     */
    @Override
    public final void setLeft (String leftSource) {
        if (!TacInstruction.isQualifiedName(leftSource) &&
           !TacInstruction.isInteger(leftSource)) {
            throw new IllegalArgumentException("Bad left source operand '" +
                leftSource + "' in BinaryMulInst.setSource; " +
                "must be a legal variable or int constant");
        }
        // The field is written only after the check, so a rejected value leaves the old operand in
        // place.
        this.left = leftSource;
    }

    /**
     * Sets the right source operand of the binary instruction.
     */
    @Override
    public final void setRight (String rightSource) {
        if (!TacInstruction.isQualifiedName(rightSource) &&
                !TacInstruction.isInteger(rightSource)) {
            throw new IllegalArgumentException("Bad right source operand '" +
                rightSource + "' in BinaryMulInst.setSource; " +
                "must be a legal variable or int constant");
        }
        // As with the left operand, a rejected value throws before this assignment, keeping the
        // old right operand.
        this.right = rightSource;
    }
}
