package util;

/**
 * An <code>Operand</code> is an expression node.
 */
public abstract class Operand extends Expr {

	/**
	 * The static type name of the expression, written by the type pass; null until then.
	 */
	public String type = null;
	
    public Operand (int line) {
        super(line);
    }

    @Override
    public abstract Object accept (Visitor visitor);
}
