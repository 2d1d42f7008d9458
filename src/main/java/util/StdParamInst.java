/*
 * A ParamInst fixed to opcode 4 and the "stdparam" keyword.
 */
package util;

public final class StdParamInst extends ParamInst {
    public StdParamInst(String operand) {
        super(4, "stdparam", operand);
    }
}
