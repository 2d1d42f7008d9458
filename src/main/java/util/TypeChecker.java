package util;

/**
 * The type pass of one class. It writes every expression's static type name into its type field:
 * "int", "boolean" or "String" for literals and operators, the class name for this, new C() and a
 * cast, the superclass name for super, "null" for null, and a call's return type ("void" for a
 * void method). It reports as semantic errors only what keeps a type from being known: undefined
 * variables, methods and classes. It runs after DeclarationChecker, whose tables hold the field
 * types and the methods.
 */
final class TypeChecker extends TypeChecks {

    private ClassNode context;
    private ErrorReporter errors;
    /** Parameter and local types; a miss falls through to the field types of the class tables. */
    private SymbolTable vars = new SymbolTable();

    public TypeChecker(ClassNode c, ErrorReporter errs) {
        this.context = c;
        this.errors = errs;
        // Chains this table to the class table, so an unqualified name not bound as a parameter or
        // local resolves to a field.
        vars.parent = c.symbols;
    }

    private void undefined(AstNode node, String what) {
        errors.reportError(2, context.decl.getFileName(), node.getLine(), what + " is undefined");
    }

    private void checkClass(AstNode node, String type) {
        if (context.findClass(type) == null) undefined(node, "class '" + type + "'");
    }

    /** The type of the variable q.name, where q is null, "this" or "super"; null if undefined. */
    private String typeOf(AstNode node, String q, String name) {
        // A super qualifier searches only the parent class's table, skipping locals and this
        // class's fields; any other qualifier searches the local chain.
        SymbolTable table = "super".equals(q) ? context.parent.symbols : vars;
        // Qualified names are looked up under "this." plus the name, so this.x and super.x find
        // fields stored as "this.x", never a local x.
        String type = (String) table.lookup(q == null ? name : "this." + name);
        // The null result becomes the node's type; visitCall stops on a null target type, so one
        // undefined name is not reported twice.
        if (type == null) undefined(node, "variable '" + name + "'");
        return type;
    }

    private Object operator(BinaryExpr node) {
        node.getLeft().accept(this);
        node.getRight().accept(this);
        // Operands are typed first; their types are not compared here, and the result type comes
        // from the node alone.
        node.type = node.resultType();
        return null;
    }

    private Object operator(UnaryOp node) {
        node.getOperand().accept(this);
        node.type = node.resultType();
        return null;
    }

    @Override
    public Object visitMethodDecl(MethodDecl node) {
        // Parameters and body locals live in this scope and are dropped when the method ends.
        vars.enterScope();
        super.visitMethodDecl(node);
        vars.exitScope();
        return null;
    }

    @Override
    public Object visitFormal(Formal node) {
        // Primitive types need no class lookup; any other type must name a known class.
        if (!isPrimitiveType(node.getType())) checkClass(node, node.getType());
        vars.put(node.getName(), node.getType());
        return null;
    }

    @Override
    public Object visitLocalDecl(LocalDecl node) {
        // The value is typed before the name is bound, so a use of the name in its own initializer
        // resolves to an outer binding or is reported undefined.
        node.getValue().accept(this);
        if (!isPrimitiveType(node.getTypeName())) checkClass(node, node.getTypeName());
        vars.put(node.getName(), node.getTypeName());
        return null;
    }

    @Override
    public Object visitBlockStmt(BlockStmt node) {
        // Locals declared in the block are removed at its end, so later statements can't see them.
        vars.enterScope();
        visitStatementList(node.getBody());
        vars.exitScope();
        return null;
    }

    @Override
    public Object visitCall(DynamicDispatch node) {
        // The target and arguments are typed first; the method lookup needs the target's type
        // field.
        super.visitCall(node);
        String type = node.getTarget().type;
        if (type == null) return null; // the target is already reported
        ClassNode k = context.findClass(type);
        // Methods are found by name only, with no argument types; a target of a primitive type
        // such as int has no class, so the call is reported as an undefined method.
        MethodDecl m = k == null ? null : (MethodDecl) k.methodTable.lookup(node.getMethodName());
        if (m == null) undefined(node, "method '" + node.getMethodName() + "' of type '" + type + "'");
        else node.type = m.getReturnType();
        return null;
    }

    @Override
    public Object visitNew(NewExpr node) {
        checkClass(node, node.getTypeName());
        node.type = node.getTypeName();
        return null;
    }

    @Override
    public Object visitInstanceOf(InstanceOfExpr node) {
        node.getOperand().accept(this);
        // Unlike a cast, instanceof always checks the type name as a class.
        checkClass(node, node.getTypeName());
        node.type = "boolean";
        return null;
    }

    @Override
    public Object visitCast(CastExpr node) {
        node.getOperand().accept(this);
        if (!isPrimitiveType(node.getTypeName())) checkClass(node, node.getTypeName());
        node.type = node.getTypeName();
        return null;
    }

    @Override
    public Object visitAssign(AssignExpr node) {
        node.getValue().accept(this);
        node.type = typeOf(node, node.getQualifier(), node.getName());
        return null;
    }

    @Override
    public Object visitName(NameExpr node) {
        String name = node.getName();
        // this, super and null are special only when unqualified; a qualified name with that
        // spelling is looked up as a variable.
        if (node.getQualifier() == null && name.equals("this"))
            node.type = context.decl.getName();
        else if (node.getQualifier() == null && name.equals("super"))
            node.type = context.parent.decl.getName();
        else if (node.getQualifier() == null && name.equals("null"))
            node.type = "null";
        else
            node.type = typeOf(node, node.getQualifier(), name);
        return null;
    }

    @Override
    public Object visitIntLiteral(IntLiteral node) {
        node.type = "int";
        return null;
    }

    @Override
    public Object visitBoolLiteral(BoolLiteral node) {
        node.type = "boolean";
        return null;
    }

    @Override
    public Object visitStringLiteral(StringLiteral node) {
        node.type = "String";
        return null;
    }

    @Override
    public Object visitEqual(EqualOp node) { return operator(node); }

    @Override
    public Object visitNotEqual(NotEqualOp node) { return operator(node); }

    @Override
    public Object visitLess(LessOp node) { return operator(node); }

    @Override
    public Object visitLessEqual(LessEqualOp node) { return operator(node); }

    @Override
    public Object visitGreater(GreaterOp node) { return operator(node); }

    @Override
    public Object visitGreaterEqual(GreaterEqualOp node) { return operator(node); }

    @Override
    public Object visitAdd(AddOp node) { return operator(node); }

    @Override
    public Object visitSubtract(SubtractExpr node) { return operator(node); }

    @Override
    public Object visitMultiply(MulOp node) { return operator(node); }

    @Override
    public Object visitIntDivide(IntDivideNode node) { return operator(node); }

    @Override
    public Object visitRemainder(RemainderOp node) { return operator(node); }

    @Override
    public Object visitAnd(AndOp node) { return operator(node); }

    @Override
    public Object visitOr(OrOp node) { return operator(node); }

    @Override
    public Object visitNegate(NegateOp node) { return operator(node); }

    @Override
    public Object visitNot(NotOp node) { return operator(node); }
}
