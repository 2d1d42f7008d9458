package util;

/**
 * One formal parameter <code>type name</code> of a method.
 */
public final class Formal extends Declaration {
    private String type;
    private String name;

    /**
     * Type and name are stored unchecked; FrameCodeGenerator binds the name to a frame slot.
     */
    public Formal(int line, String type, String name) {
        super(line);
        this.type = type;
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final Object accept(Visitor v) {
        // Dispatches to visitFormal.
        return v.visitFormal(this);
    }
}
