package util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The front end's class tree: one ClassNode per class, the built-in classes included, and the
 * passes that fill and check it. Run build, then declare, then type, and stop after any of them
 * that reported errors.
 */
final class ClassTree {

    /**
     * The built-in classes, Object first, each with its methods as "return-type name formal-types",
     * the types the Interpreter's callBuiltin implies.
     */
    private static final String[][] BUILTINS = {
        {"Object", "Object clone", "boolean equals Object", "String toString"},
        {"String", "int length", "String substring int int", "String concat String"},
        {"TextIO", "TextIO putString String", "TextIO putInt int", "String getString", "int getInt",
            "void readStdin", "void readFile String", "void writeStdout", "void writeStderr",
            "void writeFile String"},
        {"Sys", "void exit int", "int time", "int random"}};

    /**
     * Builds the tree and returns its root, Object. Every class of the program goes under its
     * superclass; a class whose superclass is not a class, and a second class of one name, are
     * reported as semantic errors. methodClasses gets every method's MethodDecl mapped to its class.
     */
    public static ClassNode build(Program program, ErrorReporter errors, Hashtable methodClasses) {
        ClassNode root = null;
        // Object comes first in BUILTINS, so root is set on the first pass and each later built-in
        // gets it as parent.
        for (int i = 0; i < BUILTINS.length; i++) {
            ClassBody body = new ClassBody(0);
            for (int j = 1; j < BUILTINS[i].length; j++) {
                String[] m = BUILTINS[i][j].split(" ");
                FormalList params = new FormalList(0);
                // Words from index 2 on are formal types, named p1, p2 and so on. "String
                // substring int int" gives int p1, int p2.
                for (int k = 2; k < m.length; k++)
                    params.addChild(new Formal(0, m[k], "p" + (k - 1)));
                // Each stub has an empty statement list and a return of null.
                body.addChild(new MethodDecl(0, m[0], m[1], params, new StatementList(0), new ReturnExpr(0, null)));
            }
            ClassNode node = new ClassNode(new ClassDecl(0, SourceInfo.getSource(), BUILTINS[i][0],
                    root == null ? null : "Object", body), root, true);
            if (root == null) root = node;
            addMethods(node, methodClasses);
        }
        // A class is placed once its superclass is in the tree, so the order in the file does not
        // matter; what is left at the end has no superclass in the tree.
        Vector pending = new Vector(program.getBody().items);
        boolean placed = true;
        // The loop repeats until a round places nothing, so n classes take at most n + 1 rounds.
        while (placed) {
            placed = false;
            for (int i = 0; i < pending.size(); i++) {
                ClassDecl decl = (ClassDecl) pending.elementAt(i);
                // A null or unknown superclass name gives null, which leaves the class pending for
                // a later round.
                ClassNode parent = root.findClass(decl.getSuperName());
                if (parent == null) continue;
                // i-- keeps the index on the element that slides into the freed slot.
                pending.removeElementAt(i--);
                placed = true;
                // A duplicate leaves pending without being placed, so it is reported once and not
                // also as undefined. A program class named like a built-in lands here too.
                if (root.findClass(decl.getName()) != null)
                    errors.reportError(2, decl.getFileName(), decl.getLine(),
                            "class '" + decl.getName() + "' is already defined");
                else
                    addMethods(new ClassNode(decl, parent, false), methodClasses);
            }
        }
        // This also catches classes whose superclass chain forms a cycle, since none of them can
        // be placed first.
        for (Enumeration e = pending.elements(); e.hasMoreElements(); ) {
            ClassDecl decl = (ClassDecl) e.nextElement();
            errors.reportError(2, decl.getFileName(), decl.getLine(), "superclass '" + decl.getSuperName()
                    + "' of class '" + decl.getName() + "' is undefined");
        }
        return root;
    }

    private static void addMethods(ClassNode node, Hashtable methodClasses) {
        for (Enumeration e = node.decl.getBody().items.elements(); e.hasMoreElements(); ) {
            Object member = e.nextElement();
            if (member instanceof MethodDecl) methodClasses.put(member, node);
        }
    }

    /** Runs DeclarationChecker on every class, parents first. */
    public static void declare(ClassNode root, ErrorReporter errors) {
        for (Enumeration e = preorder(root).elements(); e.hasMoreElements(); ) {
            ClassNode c = (ClassNode) e.nextElement();
            // Parents go first, so a subclass is declared after the superclass tables its tables
            // link to.
            new DeclarationChecker(c, errors).visitClassDecl(c.decl);
        }
    }

    /** Runs the type pass on every class of the program; needs the tables declare filled. */
    public static void type(ClassNode root, ErrorReporter errors) {
        for (Enumeration e = preorder(root).elements(); e.hasMoreElements(); ) {
            ClassNode c = (ClassNode) e.nextElement();
            // Built-in classes are declared but never typed, so their stub bodies are not checked.
            if (!c.builtin) new TypeChecker(c, errors).visitClassDecl(c.decl);
        }
    }

    /** The class and all classes below it, each class before its subclasses. */
    static Vector preorder(ClassNode root) {
        Vector list = new Vector();
        list.add(root);
        // list.size() grows as subclasses are inserted right after i, giving depth-first preorder.
        // Object with subclasses A and B, and C under A, gives Object, A, C, B.
        for (int i = 0; i < list.size(); i++)
            list.addAll(i + 1, ((ClassNode) list.elementAt(i)).subclasses);
        return list;
    }
}
