package util;

/**
 * The type pass of one class. It writes every expression's static type name into its text:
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
        vars.parent = c.symbols;
    }

    private void undefined(Expr node, String what) {
        errors.reportError(2, context.decl.getName(), node.getLabel(), what + " is undefined");
    }

    private void checkClass(Expr node, String type) {
        if (context.findClass(type) == null) undefined(node, "class '" + type + "'");
    }

    /** The type of the variable q.name, where q is null, "this" or "super"; null if undefined. */
    private String typeOf(Expr node, String q, String name) {
        SymbolTable table = "super".equals(q) ? context.parent.symbols : vars;
        String type = (String) table.lookup(q == null ? name : "this." + name);
        if (type == null) undefined(node, "variable '" + name + "'");
        return type;
    }

    private Object operator(BinaryExpr node) {
        node.getLeft().accept(this);
        node.getRight().accept(this);
        node.text = node.resultType();
        return null;
    }

    private Object operator(UnaryOp node) {
        node.getOperand().accept(this);
        node.text = node.resultType();
        return null;
    }

    @Override
    public Object visitIfStmt(Choice node) {
        vars.enterScope();
        super.visitIfStmt(node);
        vars.exitScope();
        return null;
    }

    @Override
    public Object visitDeclaration(Declaration node) {
        if (!isPrimitiveType(node.getType())) checkClass(node, node.getType());
        vars.put(node.getName(), node.getType());
        return null;
    }

    @Override
    public Object visitThrowStmt(Assign node) {
        node.getValue().accept(this);
        if (!isPrimitiveType(node.getTypeName())) checkClass(node, node.getTypeName());
        vars.put(node.getName(), node.getTypeName());
        return null;
    }

    @Override
    public Object visitEvalStmt(TypedNode node) {
        vars.enterScope();
        visitBlockStmt(node.getType());
        vars.exitScope();
        return null;
    }

    @Override
    public Object visitSwitchStmt(DynamicDispatch node) {
        super.visitSwitchStmt(node);
        String type = node.getTarget().text;
        if (type == null) return null; // the target is already reported
        ClassNode k = context.findClass(type);
        Choice m = k == null ? null : (Choice) k.methodTable.lookup(node.getMethodName());
        if (m == null) undefined(node, "method '" + node.getMethodName() + "' of type '" + type + "'");
        else node.text = m.getReturnType();
        return null;
    }

    @Override
    public Object visitIdent(IdentNode node) {
        checkClass(node, node.getText());
        node.text = node.getText();
        return null;
    }

    @Override
    public Object visitLocalAssign(LocalAssignNode node) {
        node.getValue().accept(this);
        checkClass(node, node.getName());
        node.text = "boolean";
        return null;
    }

    @Override
    public Object visitAssert(Assert node) {
        node.getOperand().accept(this);
        if (!isPrimitiveType(node.getTypeName())) checkClass(node, node.getTypeName());
        node.text = node.getTypeName();
        return null;
    }

    @Override
    public Object visitPrint(SymbolRef node) {
        node.getOperand().accept(this);
        node.text = typeOf(node, node.getName(), node.getTypeName());
        return null;
    }

    @Override
    public Object visitLiteral(PairInst node) {
        String name = node.getRight();
        if (node.getLeft() == null && name.equals("this"))
            node.text = context.decl.getDescriptor();
        else if (node.getLeft() == null && name.equals("super"))
            node.text = context.parent.decl.getDescriptor();
        else if (node.getLeft() == null && name.equals("null"))
            node.text = "null";
        else
            node.text = typeOf(node, node.getLeft(), name);
        return null;
    }

    @Override
    public Object visitEmpty(Action node) {
        node.text = "int";
        return null;
    }

    @Override
    public Object visitComment(LabelDef node) {
        node.text = "boolean";
        return null;
    }

    @Override
    public Object visitNop(VarLabelRef node) {
        node.text = "String";
        return null;
    }

    @Override
    public Object visitAssign(Alternation node) { return operator(node); }

    @Override
    public Object visitCompare(NotEqualOp node) { return operator(node); }

    @Override
    public Object visitAdd(Add node) { return operator(node); }

    @Override
    public Object visitMultiply(Divide node) { return operator(node); }

    @Override
    public Object visitSubtract(GreaterOp node) { return operator(node); }

    @Override
    public Object visitOr(GreaterEqualOp node) { return operator(node); }

    @Override
    public Object visitAnd(Add2 node) { return operator(node); }

    @Override
    public Object visitEquality(SubtractExpr node) { return operator(node); }

    @Override
    public Object visitRelational(MulOp node) { return operator(node); }

    @Override
    public Object visitIntDivide(IntDivideNode node) { return operator(node); }

    @Override
    public Object visitShift(RemainderOp node) { return operator(node); }

    @Override
    public Object visitBitOr(AndOp node) { return operator(node); }

    @Override
    public Object visitBitAnd(BitAnd node) { return operator(node); }

    @Override
    public Object visitNegate(NegateOp node) { return operator(node); }

    @Override
    public Object visitParenthesized(Not node) { return operator(node); }
}
