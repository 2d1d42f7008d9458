package util;

/** Represents a load-constant instruction, where the source
 *  expression is a constant value.  This instruction can load
 *  integers, booleans, String literals, and null values.
 */
public final class LoadConstInst extends LoadInst {
    
    public LoadConstInst(String dest, String src) {
	super(8, dest, src);    
        // The comment is added before the source is checked, so it is attached even when the
        // constructor then throws.
        addComment("load constant instruction");
	// Checked after super, so a null source still reaches the superclass constructor before this
	// throws.
	if (src == null) {
	    throw new IllegalArgumentException
		("Bad source constant in LoadConstInst " +
		 "constructor; must be non-null");
	}
	
	// Order matters: the first matching test wins, so integer, boolean and string literal are
	// tried before the plain "null" word.
	if (TacInstruction.isInteger(src)) {
	    // Kind codes follow the order of the tests: 0 integer, 1 boolean, 2 string literal, 3
	    // null.
	    constantKind = 0;
	    return;
	}
	
	if (TacInstruction.isBoolean(src)) {
	    constantKind = 1;
	    return;
	}
	
	if (TacInstruction.isStringLiteral(src)) {
	    constantKind = 2;
	    return;
	}
	
	// Only the exact lowercase word "null" counts; any other text falls through to the exception.
	if (src.equals("null")) {
	    constantKind = 3;
	    return;
	}
	
	// Every accepted path returns early, so reaching here means no kind was set and constantKind
	// would stay -1.
	throw new IllegalArgumentException
	    ("Bad source constant '" + src + "' in " +
	     "LoadConstInst constructor; must be a " +
	     "legal constant (boolean, int, " +
	     "String, or null)");
    }

    
    // The kind of the constant being loaded.  The value of this
    // field is set in the constructor; it is -1 until then.
    public int constantKind = -1;
    
}
