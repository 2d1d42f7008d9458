package util;

// instanceof node holding an operand and the name of the type
// it is tested against
public final class InstanceOfExpr extends Expression {
    
   
    
    //~ Constructors ..........................................................

    /**
     * Constructor initializes operand and type name
     * 
     * @param line
     * @param operand
     * @param typeName
     */
    public InstanceOfExpr(int line, Expression operand, String typeName) {
        
        super(line);
        // Operand and type name are stored as given; visitInstanceOf calls accept on the operand without a
        // null check.
        this.operand = operand;
        // The type name is kept as plain text; this node neither resolves nor checks it.
        this.typeName = typeName;
   }
    
    
    //~ Instance/static variables .............................................
    /**
     * The operand tested
     */
    private  Expression operand;
    
    /**
     * The name of the type
     */
    private  String typeName;
    
    /**
     * whether the test is trusted: known to hold, so no check is emitted
     */
    private boolean trusted = false;
    
    
    //~ Methods ...............................................................

    /** 
     * getter method for the operand tested
     * 
     * @return Expression
     */
    public final Expression getOperand() {
        
        // Returns the stored operand itself, so changes made through it change this node.
        return (operand);
    }
 
     /**
     * getter method for the name of the type
     * 
     * @return type name
     */
    public final String getTypeName( ) {
   
      return ( typeName );
    }
    
    
    /**
     * check for whether the test is trusted
     * 
     * @return whether the test is known to hold
     */
    public final boolean isTrusted(){
        
        return ( trusted );
    }
    
    /**
     * marks the test as trusted or not
     * 
     * @param b whether the test is known to hold
     */
    public final void setTrusted ( boolean b ) {
        
        // Any value is taken as is; the flag starts false and only this method changes it.
        trusted = b;
    }
 
 
    /**
     * accept method per visitor interface
     * 
     * @param v
     * @return an Object, a return type is defined for every type of node in the package
     */
    public final Object accept (Visitor v) {

        // The default visitInstanceOf visits the operand but not the type name.
        return ( v.visitInstanceOf( this ) );
    }
}
