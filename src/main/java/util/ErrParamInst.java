package util;

/**
 * Passes a value to a runtime error routine, opcode 6 and mnemonic "errparam". The kind says
 * which value it is: 0 the quoted file name, 1 the line number, 2 the object's class id,
 * 3 the class id it was tested against.
 */
public final class ErrParamInst extends ParamInst
{
    private int kind;

    public ErrParamInst(int kind, String operand)
    {
        super(6, "errparam", operand);
        this.kind = kind;
    }

    public final int getKind()
    {
        return kind;
    }

    @Override
    public final String getMnemonic()
    {
        // Kind 1 with operand 12 prints as "errparam 1, 12;".
        return "errparam " + kind + ", " + getOperand() + ";";
    }
}
