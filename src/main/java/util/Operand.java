package util;

/**
 * An <code>Operand</code> can be an operand in a TAC statement.
 */
public abstract class Operand extends Expr {

	/**
	 * Starts null for every operand; the shown code never assigns it.
	 */
	public String text = null;
	
    public Operand (int type) {
        super(type);
    }

    @Override
    public abstract Object accept (Visitor visitor);
}
