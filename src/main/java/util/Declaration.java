package util;

// abstract declaration node (field, method or formal); subclasses provide their own accept method
public abstract class Declaration extends AstNode {
    
    //~ Constructors ..........................................................

    /** 
     * Create a new abstract node.
     *
     * @param line source line
     */
    protected Declaration(int line) {
        
        // No state of its own; the line is all the superclass gets.
        super(line);
    }


    //~ Methods ...............................................................

    /**
     * The accept method for this type of node.  All classes that
     * extend this class must provide an implementation that calls
     * some visitor method.
     *
     * @throws RuntimeException always, since the node is abstract
     */
    public Object accept(Visitor v) {
        
        // Subclasses that forget to override accept fail loudly at visit time rather than silently
        // skipping the node.
        throw new RuntimeException
            ("This visitor method should not be called " +
             "(node is abstract)");
    }
}
