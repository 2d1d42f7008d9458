package util;

// a node representing a method and its associated components
public final class ClassDecl extends Expr {
  
    
    
    /**
     * class constructor
     *
     * @param      int kind
     * @param      String name method name
     * @param      String descriptor method type signature
     * @param      String signature method signature
     * @param      ClassBody the method body
     */
    public ClassDecl( int kind, String name, String descriptor, String 
            signature, ClassBody body ) {
        
        // Only the kind goes to the superclass; name, descriptor, signature and body live here.
        super( kind );
        name2 = name;
        descriptor2 = descriptor;
        signature2 = signature;
        // The body may be shared with the caller, and nothing here checks it for null.
        body2 = body;             

    }
    private String name2;
    private String descriptor2;
    private String signature2;
    private ClassBody body2;

    
    
    //~ Methods ...............................................................
    
    /** 
     * accessor method returns ClassDecl name
     * @return  ClassDecl name with value defined in constructor
     */
    public final String getName(){
        return name2;
    }
    
    
    /**
     * accessor method of descriptor
     * 
     * @return descriptor
     */
    public final String getDescriptor() 
    {
        return descriptor2;
    }
    
    /**
     * accessor to method signature
     * 
     * @return String
     */
    public final String getSignature()
    {
        return signature2;
    }
    
    /**
     * accessor to method body
     * 
     * @return a ClassBody containing the method body
     */
    public final ClassBody getBody()
    {
        return body2;
    }

    /**
     * The accept method for this type of node.
     *
     * @param       v visitor object
     * @returns     result of the visitor's visitClassDecl method
     */
    public final Object accept( Visitor v ) {
        
        // Visitor.visitClassDecl walks the body through visitClassBody, so a null body fails there, not
        // here.
        return (v.visitClassDecl( this ));
    }
}
