package util;

// an integer division node representing the / operation
public final class IntDivideNode extends ArithmeticExpr {
    
    //~ Constructors ..........................................................

    /**
     * constructor
     *
     * @param      int line
     * @param      Expression left of operation
     * @param      Expression right of operation
     */
    public IntDivideNode(int line, Expression left, Expression right) {
        
        // The operator and types are fixed by this class, so only the line and the two operands
        // vary.
        super(line, left, right);
    }


    //~ Methods ...............................................................

    /** 
     * accessor to operator
     *  
     * @return String operator
     */
    public final String symbol() {  return ( "/" );  }


    /** 
     * operand type accessor
     * 
     * @return String operand type
     */
    public final String operandType() {  return ( "int" );  }


    /**
     * result type accessor
     * 
     * @return String result type
     */   
    public final String resultType() {  return ( "int" );  }


    /**
     * visitor method
     * 
     * @param v visitor to carry out subclass specific visit operation
     * @return an Object
     */
    public final Object accept(Visitor v) {
        
        // The default visitIntDivide visits the left operand before the right one.
        return (v.visitIntDivide(this));
    }
}
