package util;

/**
 * An <code>Operand</code> can be an operand in a TAC statement.
 */
public abstract class Operand extends Expr {

	/**
	 * The static type name of the expression, written by the type pass; null until then.
	 */
	public String text = null;
	
    public Operand (int line) {
        super(line);
    }

    @Override
    public abstract Object accept (Visitor visitor);
}
