/*
 * Rebuilds a class's symbol table so that its field names resolve to class-qualified names. It
 * runs once per class declaration and walks the class body.
 */
package util;

final class FieldNameMangler extends Visitor {

    private ClassNode classNode;
    private SymbolTable symbols;
    private SymbolTable methodTable;

    public FieldNameMangler(ClassNode c) {
        this.classNode = c;
        symbols = this.classNode.symbols;
        methodTable = this.classNode.methodTable;
    }

    @Override
    public final Object visitClassDecl(ClassDecl node) {
        // Both tables are emptied first, so no earlier entries survive; only the field mappings
        // added during the body walk remain, and the method table stays empty.
        this.symbols.clear();
        this.methodTable.clear();
        visitClassBody(node.getBody());
        return null;
    }

    // maps both "x" and "this.x" to the mangled field name "x@f_Class"
    @Override
    public final Object visitFieldDecl(FieldDecl node) {
        symbols.put(node.getVarName(), node.getVarName() + "@f_" +
                       this.classNode.decl.getName());
        symbols.put("this." + node.getVarName(), node.getVarName() + "@f_" +
                       this.classNode.decl.getName());
        return null;
    }
}
