package util;

// a node representing a class declaration: its source file, name, superclass and members
public final class ClassDecl extends AstNode {
  
    
    
    /**
     * class constructor
     *
     * @param      int line
     * @param      String fileName source file name
     * @param      String name class name
     * @param      String superName superclass name
     * @param      ClassBody the class members
     */
    public ClassDecl( int line, String fileName, String name, String 
            superName, ClassBody body ) {
        
        // Only the line goes to the superclass; file name, name, superclass and body live here.
        super( line );
        // ClassTree passes null as superName for Object and "Object" for the other built-ins.
        // Built-ins take SourceInfo.getSource() as file name.
        this.fileName = fileName;
        this.name = name;
        this.superName = superName;
        // The body may be shared with the caller, and nothing here checks it for null.
        this.body = body;             

    }
    private String fileName;
    private String name;
    private String superName;
    private ClassBody body;

    
    
    //~ Methods ...............................................................
    
    /** 
     * accessor method returns the source file name
     * @return  file name with value defined in constructor
     */
    public final String getFileName(){
        return fileName;
    }
    
    
    /**
     * accessor method of the class name
     * 
     * @return class name
     */
    public final String getName() 
    {
        // ClassNode.findClass matches on this name, so a second class of the same name is never
        // placed in the tree.
        return name;
    }
    
    /**
     * accessor to the superclass name
     * 
     * @return String
     */
    public final String getSuperName()
    {
        // When the tree is built, a superclass name that findClass cannot resolve leaves this
        // class pending, and it is reported as undefined.
        return superName;
    }
    
    /**
     * accessor to class body
     * 
     * @return a ClassBody containing the members
     */
    public final ClassBody getBody()
    {
        // ClassTree.addMethods reads this body's items directly, so it must not be null once the
        // class is placed.
        return body;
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
