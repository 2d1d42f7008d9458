package util;

/**
 * Base of the expression nodes.
 */
public abstract class Expression extends AstNode {

	/**
	 * The static type name of the expression, written by the type pass; null until then.
	 */
	public String type = null;
	
    public Expression (int line) {
        super(line);
    }

    /**
     * Each concrete expression must dispatch to its own visitor method.
     */
    @Override
    public abstract Object accept (Visitor visitor);
}
