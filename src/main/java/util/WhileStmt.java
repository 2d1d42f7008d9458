package util;

/**
 * A while statement: a condition and the statement run while it holds. Visitors reach it through
 * visitWhileStmt, so a visitor that handles it must override that method.
 */
public final class WhileStmt extends Statement {
    /*************************************************************************/
    /** Constructs a node with given source line number and two children
      * @param lineno the source line number
      * @param t the condition
      * @param b the body
      */
    /*************************************************************************/
    public WhileStmt(int lineno, Expression t, Statement b) {
  // Both children are stored as given; nothing here checks them for null.
  super(lineno);
  this.test = t;
  this.body = b;
    }

    /* accessor methods to data members */
    public final Expression getCondition() { return test; }
    public final Statement getBody() { return body; }

    /** dynamic dispatch on visitor 
      * @param v visitor which visit method will be called on This expression node
      * @return result of calling visit method on parameter v
      */
    @Override
    public final Object accept(Visitor v) { return v.visitWhileStmt(this); } 

    /* data members */
    private Expression test;
    /**
     * Unlike an if statement's else part, the body is visited by TempDepthVisitor without a null
     * check, so it must be present.
     */
    private Statement body;
}
