package util;

public final class UnaryNegInst extends UnaryInst {
    public UnaryNegInst(String x, String y) {
        super(12, x, y);
  // The source must be a qualified variable name or an int constant.
  if (!TacInstruction.isQualifiedName(y) && !TacInstruction.isInteger(y)) {
      throw new IllegalArgumentException("Bad source operand '"+y+"' in "+
                 "UnaryNegInst constructor; "+
                 "must be a legal variable or int constant"); }
    }

    @Override
    public final void setSource(String x) {
  if (!TacInstruction.isQualifiedName(x) && !TacInstruction.isInteger(x)) {
      throw new IllegalArgumentException("Bad source operand '"+x+"' in "+
                 "UnaryNegInst.setSource; "+
                 "must be a legal variable or int constant"); }
  // Assigned only after validation, so a rejected value leaves the previous source unchanged.
  source = x;
    }
}
