package util;

// assignment node holding a value and the name of the local
// variable it is assigned to
public final class InstanceOfExpr extends Operand {
    
   
    
    //~ Constructors ..........................................................

    /**
     * Constructor initializes value and name
     * 
     * @param kind, of InstanceOfExpr
     * @param value
     * @param name
     */
    public InstanceOfExpr(int kind, Operand value, String name) {
        
        super(kind);
        // Value and name are stored as given; visitInstanceOf calls accept on the value without a
        // null check.
        value2 = value;
        name2 = name;
   }
    
    
    //~ Instance/static variables .............................................
    /**
     * The value assigned to the local
     */
    private  Operand value2;
    
    /**
     * The name of the local
     */
    private  String name2;
    
    /**
     * whether InstanceOfExpr been used
     */
    private boolean assigned = false;
    
    
    //~ Methods ...............................................................

    /** 
     * getter method for the value assigned to the local
     * 
     * @return Operand
     */
    public final Operand getValue() {
        
        return (value2);
    }
 
     /**
     * getter method for name of InstanceOfExpr
     * name initialized name of InstanceOfExpr local variable value
     * 
     * @return name
     */
    public final String getName( ) {
   
      return ( name2 );
    }
    
    
    /**
     * check for whether Node has been called before
     * 
     * @return whether node has been assigned
     */
    public final boolean isAssigned(){
        
        return ( assigned );
    }
    
    /**
     * node no longer unassigned
     * 
     * @param b whether node is now assigned
     */
    public final void setAssigned ( boolean b ) {
        
        assigned = b;
    }
 
 
    /**
     * accept method per visitor interface
     * 
     * @param v
     * @return an Object, a return type is defined for every type of node in the package
     */
    public final Object accept (Visitor v) {

        // The default visitInstanceOf visits the assigned value but not the name.
        return ( v.visitInstanceOf( this ) );
    }
}
