/*
 * Holds a parameter instruction's mnemonic and single operand, and checks in both the constructor
 * and setOperand that the operand is a qualified name or a constant, otherwise throwing
 * IllegalArgumentException. Two instances are equal when opcode and operand match, and getMnemonic
 * renders the instruction text.
 */
package util;

/**
 * Base of the parameter pushes "mnemonic operand;": stdparam (opcode 4) pushes an argument,
 * refparam (5) the receiver and errparam (6) a value for a runtime error routine.
 */
public abstract class ParamInst extends TacInstruction
{
    private String mnemonic;
    private String operand;

    public ParamInst(int opcode, String mnemonic, String operand)
    {
        super(opcode);
        this.mnemonic = mnemonic;
        this.operand = operand;

        // The fields are set before this check, but a throw discards the half-built object.
        if (!isQualifiedName(operand) && !isConstant(operand))
        {
            throw new IllegalArgumentException("Bad operand '" + operand +
                    "' in " + mnemonic + " constructor; " +
                    "must be a legal variable or constant");
        }
    }

    public final String getOperand()
    {
        return operand;
    }

    public final void setOperand(String operand)
    {
        // Checked before assigning, so a rejected operand leaves the old one in place;
        // LocalOptimizer's constant propagation writes constants through here.
        if (!isQualifiedName(operand) && !isConstant(operand))
        {
            throw new IllegalArgumentException("Bad operand '" + operand +
                    "' in " + mnemonic + ".setOperand; " +
                    "must be a legal variable or constant");
        }

        this.operand = operand;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ParamInst))
        {
            return false;
        }

        ParamInst p = (ParamInst)o;
        // The mnemonic is not compared; a stdparam and a refparam with the same operand still
        // differ by opcode.
        return opcode == p.getOpcode() && operand.equals(p.operand);
    }

    @Override
    public String getMnemonic()
    {
        // Mnemonic m with operand 5 gives "m 5;".
        return mnemonic + " " + operand + ";";
    }
}
