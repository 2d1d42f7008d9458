package util;

/**
 * The program: the list of its class declarations.
 */
public final class Program extends AstNode {
    private ClassList body;  // the nested body


    /**
     * The parser gives the line of the first token, and an empty file yields an empty class list.
     */
    public Program(int line, ClassList body) {
        super(line);
        this.body = body;
    }

    public final ClassList getBody() {
        return body;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitProgram rather than to a method named for this class.
        return v.visitProgram(this);
    }
}
