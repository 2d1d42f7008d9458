package util;

/**
 * Holds two operand strings and an opcode; visitors receive it through visitName.
 */
public final class NameExpr extends Operand
{
    private String left, right;

    public NameExpr( int opcode, String left, String right )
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
	    return visitor.visitName(this);
	}

}
