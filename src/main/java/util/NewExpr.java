package util;

// name node representing an identifier
public final class NewExpr extends Operand {
    
    
    //~ Constructors ..........................................................

    /**
     * constructor
     *
     * @param      kind identifier node type
     * @param      text identifier string
     */
    public NewExpr (int kind, String text) {
        
        super (kind);
        // The text is kept as passed, so a null here comes back unchanged from getText.
        text2 = text;
    }
    
    
    private  String text2;
    
    //~ Methods ...............................................................


    /** 
     * accessor for identifier
     *
     * @return   identifier string
     */
    public final String getText() {
        
        return (text2);
    }
    
    
    /** 
     * passed by visitor
     *
     * @param    v visitor
     * @return   result of the visitor's visitNew method
     */
    public final Object accept(Visitor v) {
        
        // Double dispatch: the node picks visitNew, so a visitor needs no type checks to handle
        // identifiers.
        return (v.visitNew (this));
    }
}
