/*
 * Checks a class's field and method declarations and reports each problem through the error
 * reporter. visitClassDecl sends every body item back through accept, which reaches visitFieldDecl
 * or visitMethodDecl. Fields are added to the context's symbols and methods to its methodTable, so
 * later items see earlier ones and a repeated name is caught as a duplicate. A field with an
 * unknown type is still recorded, as "Object", so the name resolves to some type.
 */
package util;

import java.util.Iterator;
import java.util.Vector;

final class DeclarationChecker extends TypeChecks {

    private ClassNode context;
    private ErrorReporter errors;

    public DeclarationChecker(ClassNode c, ErrorReporter errs) {
        this.context = c;
        this.errors = errs;
    }

    @Override
    public final Object visitClassDecl(ClassDecl node) {
        for (Declaration m : (Vector<Declaration>) node.getBody().items)
            m.accept(this);
        return null;
    }

    @Override
    public final Object visitFieldDecl(FieldDecl node) {
        SymbolTable fields = this.context.symbols;
        String fileName = this.context.decl.getFileName();
        int line = node.getLine();
        String name = node.getVarName();
        String type = node.getTypeName();

        // A field gets at most one error: the checks run in the order reserved word, duplicate,
        // unknown type. A reserved or duplicate name is not stored at all.
        if (isReservedWord(name)) {
            this.errors.reportError(
                2, fileName, line, "fields cannot be named '" +
                name + "'"
            );
        } else if (fields.find(name) != null) {
            this.errors.reportError(
                2, fileName, line, "field '" +
                name + "' is already defined in class '" +
                context.decl.getName() + "'"
            );
        } else if (!(isPrimitiveType(type) ||
                     this.context.findClass(type) != null)) {
            this.errors.reportError(
                2, fileName, line, "type '" +
                type + "' of field '" + name + "' is undefined"
            );
            // Stored under both "x" and "this.x" so that either spelling resolves.
            fields.put(name, "Object");
            fields.put("this." + name, "Object");
        } else {
            fields.put(name, type);
            fields.put("this." + name, type);
        }

        return null;
    }

    @Override
    public final Object visitMethodDecl(MethodDecl node) {
        boolean store = true;
        SymbolTable methods = this.context.methodTable;
        String fileName = this.context.decl.getFileName();
        int line = node.getLine();
        String name = node.getName();
        String rtype = node.getReturnType();
        FormalList formals = node.getParams();

        // The fallback to "Object" only changes the local rtype used in the override comparison
        // below; the stored node keeps its declared return type.
        if (!(isPrimitiveType(rtype) ||
              this.context.findClass(rtype) != null ||
              rtype.equals("void"))) {
            this.errors.reportError(
                2, fileName, line, "return type '" +
                rtype + "' of method '" + name + "' is undefined"
            );
            rtype = "Object";
        }

        if (isReservedWord(name)) {
            this.errors.reportError(
                2, fileName, line, "methods cannot be named '" +
                name + "'"
            );
            store = false;
        } else if (methods.find(name) != null) {
            this.errors.reportError(
                2, fileName, line, "method '" + name +
                "' is already defined in class '" +
                this.context.decl.getName() + "'"
            );
            store = false;
        } else {
            MethodDecl inherit;
            if ((inherit = (MethodDecl) methods.lookup(name)) != null) {
                // The return-type and formal checks are independent, so one override can report
                // both; e.g. inherited "int f(int)" against new "boolean f(int, int)" gives a
                // return-type error and a formal-count error.
                if (!rtype.equals(inherit.getReturnType())) {
                    this.errors.reportError(
                        2, fileName, line, "overriding method '" +
                        name + "' has return type '" + rtype + "', which " +
                        "differs from the inherited method's return type '" +
                        inherit.getReturnType() + "'"
                    );
                    store = false;
                }

                if (formals.items.size() != inherit.getParams().items.size()) {
                    this.errors.reportError(
                        2, fileName, line, "overriding method '" +
                        name + "' has " + formals.items.size() + " formals, which " +
                        "differs from the inherited method (" +
                        inherit.getParams().items.size() + ")"
                    );
                    store = false;
                } else {
                    // The counts match in this branch, so i2.next() never runs out. n numbers the
                    // formals from 1 for the message, and the types must match as exact strings.
                    Iterator<Formal> i1 = formals.items.iterator(), i2 =
                        inherit.getParams().items.iterator();
                    for (int n = 1; i1.hasNext(); ++n) {
                        Formal f1 = i1.next(), f2 = i2.next();
                        if (!f1.getType().equals(f2.getType())) {
                            this.errors.reportError(
                                2, fileName, line, "overriding " +
                                "method '" + name + "' has formal type '" +
                                f1.getType() + "' for formal " + n +
                                ", which differs from the inherited method's " +
                                "formal type '" + f2.getType() + "'"
                            );
                            store = false;
                        }
                    }
                }
            }
        }

        // Any failed check leaves the method out of the table, so the table holds only methods
        // that passed every check.
        if (store)
            methods.put(name, node);

        return null;
    }
}
