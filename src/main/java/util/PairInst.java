package util;

/**
 * Holds two operand strings and an opcode; visitors receive it through visitLiteral.
 */
public final class PairInst extends Operand
{
    private String left, right;

    public PairInst( int opcode, String left, String right )
    {
		super(opcode);
		this.left = left;
		this.right = right;
    }

    public final String getLeft() { return left; }
    public final String getRight() { return right; }   
	
	@Override
	public final Object accept(Visitor visitor)
	{
	    return visitor.visitLiteral(this);
	}

}
