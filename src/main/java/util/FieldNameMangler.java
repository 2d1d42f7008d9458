package util;

/**
 * Records mangled field names for one class. It writes into the ClassNode's own field and method
 * tables, so anything visited earlier in those tables is lost.
 */
final class FieldNameMangler extends Visitor {

    private ClassNode context;
    private SymbolTable fieldScope;
    private SymbolTable methodScope;

    public FieldNameMangler(ClassNode c) {
        this.context = c;
        fieldScope = this.context.symbols;
        methodScope = this.context.methodTable;
    }

    @Override
    public final Object visitClassDecl(ClassDecl node) {
        // Both shared tables are cleared before the body is walked, so entries from an earlier
        // pass do not mix with these mappings.
        this.fieldScope.clear();
        this.methodScope.clear();
        visitClassBody(node.getBody());
        return null;
    }

    // maps both "x" and "this.x" to the mangled field name "x@f_Class"
    @Override
    public final Object visitFieldDecl(FieldDecl node) {
        fieldScope.put(node.getVarName(), node.getVarName() + "@f_" +
                       this.context.decl.getName());
        fieldScope.put("this." + node.getVarName(), node.getVarName() + "@f_" +
                       this.context.decl.getName());
        return null;
    }
}
