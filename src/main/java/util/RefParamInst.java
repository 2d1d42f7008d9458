package util;

/**
 * Pushes the receiver of a call, opcode 5 and mnemonic "refparam"; it is pushed before the
 * arguments and counted with them.
 */
public final class RefParamInst extends ParamInst
{
    public RefParamInst(String receiver)
    {
        // The receiver must be a qualified name or a constant, else ParamInst throws
        // IllegalArgumentException.
        super(5, "refparam", receiver);
    }
}
