package util;

/*****************************************************************************
 * BinaryOrInst 
 * Binary instruction for the or operation  
 *****************************************************************************/

public final class BinaryOrInst extends BinaryInst {

    /**
     * The super constructor runs first, so an invalid operand is rejected only after the base
     * class has already received it.
     */
    public BinaryOrInst(String x, String y, String z) {
        super(20, x, y, z);
  // Each source must be a qualified variable name or a boolean constant. Anything else throws
  // IllegalArgumentException and no instance is created.
  if (!TacInstruction.isQualifiedName(y) && !TacInstruction.isBoolean(y)) {
      throw new IllegalArgumentException("Bad left source operand '"+y+"' in "+
                 "BinaryOrInst constructor; must be a legal variable "+
                 "or boolean constant"); }
  if (!TacInstruction.isQualifiedName(z) && !TacInstruction.isBoolean(z)) {
      throw new IllegalArgumentException("Bad right source operand '"+z+"' in "+
                 "BinaryOrInst constructor; must be a legal variable "+
                 "or boolean constant"); }
    }

    @Override
    public final void setLeft(String x) {
  // The setters apply the same rule as the constructor, so a source can never be changed to an
  // operand the constructor would refuse.
  if (!TacInstruction.isQualifiedName(x) && !TacInstruction.isBoolean(x)) {
      throw new IllegalArgumentException("Bad left source operand '"+x+"' in "+
                 "BinaryOrInst.setSource; "+
                 "must be a legal variable or boolean constant"); }
  // The field is assigned only after the check passes, so a rejected value leaves the old one in
  // place.
  left = x;
    }

    @Override
    public final void setRight(String x) {
  if (!TacInstruction.isQualifiedName(x) && !TacInstruction.isBoolean(x)) {
      throw new IllegalArgumentException("Bad right source operand '"+x+"' in "+
                 "BinaryOrInst.setSource; "+
                 "must be a legal variable or boolean constant"); }
  right = x;
    }
}
