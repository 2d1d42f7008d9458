package util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of the class tree, one per class, built-in classes included. Its variable table and
 * method table reach the superclass's tables through their parent links.
 */
public class ClassNode {
    /** The class declaration: getName() is the class name, getFileName() the file name. */
    public ClassDecl decl;
    /** The superclass, null at the root. */
    public ClassNode parent;
    /** The direct subclasses (ClassNode). */
    public Vector subclasses = new Vector();
    public boolean builtin;
    /** The number of descendant classes. */
    public int descendantCount;
    /** Variables: field types, then field locations or mangled names, and locals. */
    public SymbolTable symbols = new SymbolTable();
    /** Methods: MethodDecl declarations, dispatch slots and flow graphs. */
    public SymbolTable methodTable = new SymbolTable();

    public ClassNode(ClassDecl decl, ClassNode parent, boolean builtin) {
        this.decl = decl;
        this.parent = parent;
        this.builtin = builtin;
        // With the tables' parents linked, lookups fall through to the superclass. The root's
        // tables have no parent.
        if (parent != null) {
            parent.subclasses.add(this);
            symbols.parent = parent.symbols;
            methodTable.parent = parent.methodTable;
        }
        // Every ancestor counts the new class. Adding C under B under Object raises both B's count
        // and Object's by 1.
        for (ClassNode k = parent; k != null; k = k.parent) k.descendantCount++;
        // Each class opens its own scope in both tables before any entry is made.
        symbols.enterScope();
        methodTable.enterScope();
    }

    /** The class of the whole tree with the given name, or null. */
    public ClassNode findClass(String name) {
        // Searching from the root gives the same answer whichever node of the tree is asked.
        ClassNode root = this;
        while (root.parent != null) root = root.parent;
        return root.search(name);
    }

    private ClassNode search(String name) {
        // Depth-first: if two nodes shared a name, the one found first in subclass order would
        // win.
        if (decl.getName().equals(name)) return this;
        for (Enumeration e = subclasses.elements(); e.hasMoreElements(); ) {
            ClassNode found = ((ClassNode) e.nextElement()).search(name);
            if (found != null) return found;
        }
        return null;
    }
}
