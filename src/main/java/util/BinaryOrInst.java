/*
 * An or instruction that accepts only a qualified variable name or a boolean constant as each
 * source operand. The constructor and both setters apply the same check and throw
 * IllegalArgumentException for any other operand.
 */
package util;

/*****************************************************************************
 * BinaryOrInst 
 * Binary instruction for the or operation  
 *****************************************************************************/

public final class BinaryOrInst extends BinaryInst {

    public BinaryOrInst(String destination, String left, String right) {
        super(20, destination, left, right);
  // The operand checks run after the superclass constructor has finished, and a failed check means
  // the new object is never returned to the caller.
  if (!TacInstruction.isQualifiedName(left) && !TacInstruction.isBoolean(left)) {
      throw new IllegalArgumentException("Bad left source operand '"+left+"' in "+
                 "BinaryOrInst constructor; must be a legal variable "+
                 "or boolean constant"); }
  if (!TacInstruction.isQualifiedName(right) && !TacInstruction.isBoolean(right)) {
      throw new IllegalArgumentException("Bad right source operand '"+right+"' in "+
                 "BinaryOrInst constructor; must be a legal variable "+
                 "or boolean constant"); }
    }

    @Override
    public final void setLeft(String left) {
  // Validation comes before the assignment, so a rejected value leaves the current left operand
  // unchanged.
  if (!TacInstruction.isQualifiedName(left) && !TacInstruction.isBoolean(left)) {
      throw new IllegalArgumentException("Bad left source operand '"+left+"' in "+
                 "BinaryOrInst.setSource; "+
                 "must be a legal variable or boolean constant"); }
  this.left = left;
    }

    @Override
    public final void setRight(String right) {
  // Same rule as setLeft, applied to the right operand.
  if (!TacInstruction.isQualifiedName(right) && !TacInstruction.isBoolean(right)) {
      throw new IllegalArgumentException("Bad right source operand '"+right+"' in "+
                 "BinaryOrInst.setSource; "+
                 "must be a legal variable or boolean constant"); }
  this.right = right;
    }
}
