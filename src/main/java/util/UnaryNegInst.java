/*
 * A negation instruction whose single source must be a qualified variable name or an int constant,
 * checked both in the constructor and in setSource.
 */
package util;

public final class UnaryNegInst extends UnaryInst {
    public UnaryNegInst(String destination, String source) {
        super(12, destination, source);
  if (!TacInstruction.isQualifiedName(source) && !TacInstruction.isInteger(source)) {
      throw new IllegalArgumentException("Bad source operand '"+source+"' in "+
                 "UnaryNegInst constructor; "+
                 "must be a legal variable or int constant"); }
    }

    @Override
    public final void setSource(String source) {
  // The check runs before the assignment, so a rejected source leaves the current one in place.
  if (!TacInstruction.isQualifiedName(source) && !TacInstruction.isInteger(source)) {
      throw new IllegalArgumentException("Bad source operand '"+source+"' in "+
                 "UnaryNegInst.setSource; "+
                 "must be a legal variable or int constant"); }
  this.source = source;
    }
}
