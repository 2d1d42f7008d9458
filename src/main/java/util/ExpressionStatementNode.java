package util;

// A node for expression statements
public final class ExpressionStatementNode extends Statement {
 
    
    //~ Constructors ..........................................................

    /** Creates a new instance of ExpressionStatementNode */
    public ExpressionStatementNode(int line, Expression expression) {
        super( line );
        // The expression is stored as given; the default visitor calls accept on it without a null
        // check.
        this.expression = expression;
    }

    
    
    //~ Instance/static variables .............................................
    
    //the expression contained in this node
    private Expression expression;
    
    
    //~ Methods ...............................................................
    
    /**
     * accessor method for the expression
     *
     * @return type Expression, the expression contained in this node
     * set in the constructor
     */
    public final Expression getExpression(){
        
        return expression;
    }
   
    /**
     * accept method per visitor interface
     * 
     * @param v
     * @return an Object, a return type is defined for every type of node in the package
     */
    public final Object accept( Visitor v ) {
        
        // Routes to visitExpressionStatement, which by default visits only the wrapped expression.
        return (v.visitExpressionStatement( this ));
    }
    
}
