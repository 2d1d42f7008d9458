package util;

// node creating an object of the named class
public final class NewExpr extends Expression {
    
    
    //~ Constructors ..........................................................

    /**
     * constructor
     *
     * @param      line source line
     * @param      typeName class name
     */
    public NewExpr (int line, String typeName) {
        
        super (line);
        // The name is kept as passed, so a null here comes back unchanged from getTypeName.
        this.typeName = typeName;
    }
    
    
    /**
     * Only the class name is stored: the parser accepts just "new" Id "(" ")", so object creation
     * never carries arguments.
     */
    private  String typeName;
    
    //~ Methods ...............................................................


    /** 
     * accessor for the class name
     *
     * @return   class name
     */
    public final String getTypeName() {
        
        return (typeName);
    }
    
    
    /** 
     * passed by visitor
     *
     * @param    v visitor
     * @return   result of the visitor's visitNew method
     */
    public final Object accept(Visitor v) {
        
        // Double dispatch: the node picks visitNew, so a visitor needs no type checks to handle
        // object creation.
        return (v.visitNew (this));
    }
}
