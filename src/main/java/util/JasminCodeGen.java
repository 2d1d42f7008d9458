/*
 * Translates one class's syntax tree into Jasmin assembly text printed to a PrintStream.
 * visitClassDecl drives the work: it prints the class headers and field directives, then the
 * constructor, a static main and possibly a clone method, and then visits the remaining members.
 * The statement and expression visits append instructions to a shared code buffer. The per-method
 * state (buffer, stack depth, local slot counters) is reset before each body and printed after it,
 * because .limit stack and .limit locals are known only once every instruction is emitted.
 * classEnv.symbols maps names to local slot numbers (Integer) or field types (String), while
 * localTypes maps names to type names; both get a scope per method and per block.
 */
package util;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Visit methods return null except visitFormalList, which returns the parameter descriptor string.
 * Labels come from one counter that is never reset here, so every label stays unique across all
 * methods of the class.
 */
public final class JasminCodeGen extends Visitor {
    /**
     * The class being compiled: decl supplies its name and file name, symbols holds slot or
     * field-type entries, methodTable and parent serve calls and super access, and findClass
     * resolves other class names.
     */
    private ClassNode classEnv;
    private PrintStream out;        // Destination for final Jasmin code
    private int nextLocal = 0;      // Tracks next free local var index
    /**
     * -1 means no slot used yet; allocateLocal raises it to the highest slot index handed out, so
     * .limit locals is maxLocal + 1.
     */
    private int maxLocal = - 1;     // Keeps track of max amount of locals
    private SymbolTable localTypes; // Maps variable names to types
    private int labelCount = 0;     // Counter for generating new labels
    /**
     * Running net stack height, updated by updateStackDepth and by visitCall; going below zero
     * makes generation throw.
     */
    private int stackDepth;         // For keeping track of  stack depth
    private int maxStack;           // For keeping track of max stack depth
    /**
     * Holds plain Strings (labels, directives, comments, bare instructions) or two-element Vectors
     * of instruction and operand; flush prints both kinds.
     */
    private Vector code;            // Contains current code emitted as strings
    private String loopEnd = "";    // Label to exit from current loop early
    /**
     * Read by discardResult after a statement to decide whether a call left a value to pop.
     */
    private boolean callHasResult = false; //Bookkeeping about call

    public JasminCodeGen(ClassNode classEnv, PrintStream out) {
        this.classEnv = classEnv;
        this.out = out;
    }

    /**
     * Output order is fixed: class headers, one .field line per field, the constructor, the static
     * main and optional clone, then the non-field members. Field directives and method headers go
     * straight to out, while bodies pass through the code buffer.
     */
    @Override
    public final Object visitClassDecl(ClassDecl classDecl) {

        String className = classDecl.getName();
        String superClassName = internalName(classDecl.getSuperName());
        String fileName = classDecl.getFileName();

        ClassBody body = classDecl.getBody();
        ClassBody attributes = new ClassBody(-1);
        ClassBody methods = new ClassBody(-1);
        // Every FieldDecl goes to attributes; anything else is treated as a method and is visited
        // later through methods.accept.
        for (Declaration child : (Vector<Declaration>) body.items) {
            if (child instanceof FieldDecl)
                attributes.addChild(child);
            else
                methods.addChild(child);
        }

        //Emit Jasmin file headers
        int i = fileName.lastIndexOf('/');
        // Keeps only the last path segment: "src/app/Foo.java" gives "Foo.java", and a name
        // without '/' is kept whole because lastIndexOf returns -1 and substring(0) is the full
        // string.
        fileName = fileName.substring(i + 1);
        out.print(".source " + fileName + "\n");
        out.print(".class public " + className + "\n");
        out.print(".super " + superClassName + "\n");
        out.print(".implements java/lang/Cloneable\n\n");

        localTypes = new SymbolTable(); //Local Type's parent is the symbol table of the superclass
        // The superclass name must resolve through findClass, or reading symbols here throws.
        SymbolTable parentTable = classEnv.findClass(classDecl.getSuperName()).symbols;
        localTypes.parent = parentTable;
        // A scope for this class's fields; method and block scopes are pushed above it later.
        localTypes.enterScope();

        //Generate the Jasmin fields and atttribute initialization code
        // & maintain local type environment
        for (FieldDecl attrAsn : (Vector<FieldDecl>) attributes.items) {
            // Each field is recorded both bare and under "this.name": visitName reads the bare key
            // for unqualified names and the "this." key for this-qualified access.
            localTypes.put(attrAsn.getVarName(), attrAsn.getTypeName());
            localTypes.put("this." + attrAsn.getVarName(), attrAsn.getTypeName());
            // visitFieldDecl prints the .field directive now, before the constructor is emitted.
            attrAsn.accept(this);
        }

        // Emit constructor for class
        emitConstructor(className, superClassName, attributes);
        
        // Emit main
        resetCode();
        // The static entry point builds a Main and calls its original_main; stack 2 covers the new
        // reference and its dup, and local 0 holds the String array argument.
        addLine(".method static public main([Ljava.lang.String;)V");
        addLine("\t.limit stack 2");
        addLine("\t.limit locals 1");
        addLine("\tnew Main");
        addLine("\tdup");
        addLine("\tinvokespecial Main/<init>()V");
        addLine("\tinvokevirtual Main/original_main()V");
        addLine("\treturn");
        addLine(".end method\n\n");
        // Object.clone is protected, so a root class that has no clone of its own gets a public
        // one: any class may then copy its objects, and subclasses inherit it.
        boolean ownClone = false;
        // A clone declared in this class suppresses the generated one.
        for (MethodDecl m : (Vector<MethodDecl>) methods.items)
            ownClone |= m.getName().equals("clone");
        if (superClassName.equals("java/lang/Object") && !ownClone) {
            addLine(".method public clone()Ljava/lang/Object;");
            addLine("\t.limit stack 1\n\t.limit locals 1\n\taload_0");
            addLine("\tinvokespecial java/lang/Object/clone()Ljava/lang/Object;\n\tareturn\n.end method\n");
        }
        // Prints main and the optional clone; the buffer is not cleared here, so each later method
        // calls resetCode first.
        flush();

        // Each visitMethodDecl prints its own header, limits and buffered body.
        methods.accept(this);
        return null;
    }

    /**
     * A parameterless void main in Main is emitted as original_main, the instance method the
     * generated static main calls; calls to it name it so too.
     */
    private static boolean isOriginalMain(String className, MethodDecl meth) {
        // All four checks are needed: a main with parameters or a non-void result keeps its own
        // name.
        return className.equals("Main") && meth.getName().equals("main") && meth.getParams().items.size() == 0 &&
                meth.getReturnType().equals("void");
    }

    /**
     * Fresh buffer per method; the previous one has already been flushed.
     */
    private void resetCode() {
        code = new Vector();
    }

    /**
     * The constructor takes no parameters and uses only slot 0 for this. The counters are reset
     * because this runs before any method body.
     */
    private void emitConstructor(String className, String superClassName, ClassBody fields) {
        nextLocal = 0;
        stackDepth = 0;
        maxLocal = -1;
        maxStack = -1;
        resetCode();

        // The header goes straight to out; the limit lines follow once the body is built, and
        // flush then prints the buffered body, so the limits sit between header and body.
        out.println("\n; " + className + " constructor");
        out.println(".method public <init>()V");
        // Stack trace: aload_0 gives 1, dup gives 2, the super <init> call gives 1; this extra
        // reference stays on the stack for the rest of the constructor.
        emit("\taload_0");

        emit("\tdup");
        emitWithOperand("\tinvokespecial", superClassName + "/<init>()V");
        // Each field adds aload_0, its value and putfield, a net of zero. A default value peaks at
        // depth 3, so a class with default-initialized fields gets limit stack 3 and one with no
        // fields gets 2.
        for (FieldDecl field : (Vector<FieldDecl>) fields.items) {
            String fieldName = field.getVarName();
            String fieldType = field.getTypeName();
            Expression initializer = field.getInitializer();
            addLine("\n\t; field initialization: " + fieldName);
            if (initializer != null) {
                emit("\taload_0");
                // The initializer runs with this already below it, so putfield finds the reference
                // and then the value.
                initializer.accept(this);
                emitWithOperand("\tputfield", internalName(className) + "/" + fieldName + " " + typeDescriptor(fieldType));
            } else {
                emit("\taload_0");
                // int and boolean defaults are both 0; every other type is a reference and gets
                // null.
                if (fieldType.equals("int"))
                    emit("\ticonst_0");
                else if (fieldType.equals("boolean"))
                    emit("\ticonst_0");
                else
                    emit("\taconst_null");
                emitWithOperand("\tputfield", internalName(className) + "/" + fieldName + " " + typeDescriptor(fieldType));
            }
        }
        emit("\treturn");
        addLine(".end method\n");
        // maxStack is final only now, which is why the body waits in the code buffer.
        out.println("\t.limit stack " + maxStack);
        out.println("\t.limit locals 1");
        flush();
    }

    @Override
    public final Object visitFieldDecl(FieldDecl attribute) {
        // Printed straight to out, not buffered; an int field x becomes ".field protected x I".
        String attrName = attribute.getVarName();
        String type = attribute.getTypeName();
        out.println(".field protected " + attrName + " " + typeDescriptor(type));
        return null;
    }

    /**
     * Builds one method: its header goes to out at once, its body goes into the buffer, and then
     * the limits and the body are printed. Slot 0 is this, parameters take the next slots through
     * visitFormalList, and locals follow. Example: parameters (int a, Foo b) give "(ILFoo;)" plus
     * the return descriptor, with a in slot 1 and b in slot 2; one local then lands in slot 3 and
     * .limit locals is 4.
     */
    @Override
    public final Object visitMethodDecl(MethodDecl meth) {
        String name = meth.getName();
        String returnType = meth.getReturnType();
        SymbolTable symbolTable = classEnv.symbols;
        StringBuffer headerBuf = new StringBuffer();
        // Both tables get a scope for this method and both are exited below, so its parameters and
        // locals are gone before the next method.
        symbolTable.enterScope();
        localTypes.enterScope();
        // maxStack of -1 is raised by the first instruction passing through emit or
        // emitWithOperand.
        stackDepth = 0;
        maxLocal = -1;
        maxStack = -1;
        resetCode();
        // The same isOriginalMain test renames calls in visitCall, so the header and the calls
        // agree.
        if (isOriginalMain(classEnv.decl.getName(), meth)) {
            headerBuf.append("\n.method public original_main()V");
            nextLocal = 0;
            // original_main has no parameters, so this in slot 0 is its only local besides those
            // declared in the body.
            symbolTable.put("this", new Integer(nextLocal));
            localTypes.put("this", classEnv.decl.getName());
            allocateLocal();
        } else {
            headerBuf.append("\n.method public " + name + "(");
            nextLocal = 0;
            localTypes.put("this", classEnv.decl.getName());
            symbolTable.put("this", new Integer(nextLocal));
            allocateLocal();
            // visitFormalList both assigns slots and returns the descriptor, so it must run after
            // this takes slot 0.
            headerBuf.append(meth.getParams().accept(this));
            headerBuf.append(")" + typeDescriptor(returnType));
        }
        // Every method header declares this exception, the generated original_main included.
        headerBuf.append("\n\t.throws java/lang/CloneNotSupportedException\n");
        out.println(headerBuf.toString());

        // After an expression statement, discardResult pops any value it left, so the stack
        // returns to its earlier depth between statements.
        for (Statement statement : meth.getBody().statements) {
            statement.accept(this);
            if (statement instanceof ExpressionStatementNode)
                discardResult(((ExpressionStatementNode) statement).getExpression());
        }
        // evaluate the return node
        meth.getReturnExpr().accept(this);

        symbolTable.exitScope();
        localTypes.exitScope();
        addLine(".end method");
        out.println("\t.limit stack " + maxStack);
        // maxLocal holds the highest slot index, so the slot count is one more.
        out.println("\t.limit locals " + (maxLocal + 1));
        flush();
        return null;
    }

    @Override
    public final Object visitFormalList(FormalList parameters) {
        SymbolTable symbolTable = classEnv.symbols;
        StringBuffer paramTypeBuf = new StringBuffer();
        // Slots are assigned in parameter order starting at nextLocal, which is 1 after this,
        // matching the JVM's argument layout; each int, boolean or reference takes one slot.
        for (Formal formal : (Vector<Formal>) parameters.items) {
            symbolTable.put(formal.getName(), new Integer(nextLocal));
            allocateLocal();
            localTypes.put(formal.getName(), formal.getType());
            paramTypeBuf.append(typeDescriptor(formal.getType()));
        }
        return paramTypeBuf.toString();
    }

    @Override
    public final Object visitReturn(ReturnExpr ret) {
        // With no expression, a plain return is emitted.
        if (ret.getExpression() != null) {
            // The return opcode is chosen from the returned expression's type, not the
            // method's declared return type.
            ret.getExpression().accept(this);
            Expression expr = ret.getExpression();
            String exprType = expr.type;
            // int and boolean both return as JVM ints through ireturn; any other type, String
            // included, is a reference.
            if (exprType.equals("int"))
                emit("\tireturn");
            else if (exprType.equals("boolean"))
                emit("\tireturn");
            else
                emit("\tareturn");
        } else {
            emit("\treturn");
        }
        return null;
    }

    @Override
    public final Object visitLocalDecl(LocalDecl localAsn) {
        String type = localAsn.getTypeName();
        String varName = localAsn.getName();
        Expression initializer = localAsn.getValue();
        SymbolTable symbolTable = classEnv.symbols;
        // The slot is nextLocal at this moment; allocateLocal claims it only after the store.
        addLine("\n\t; local variable declaration: " + varName + " at index " + nextLocal + "");
        // The name is bound before the initializer is visited.
        symbolTable.put(varName, new Integer(nextLocal));
        localTypes.put(varName, type);
        // The initializer is visited with no null check, so every local declaration must carry
        // one; its value is on the stack when the store runs.
        initializer.accept(this);
        if (type.equals("int"))
            emitWithOperand("\tistore", nextLocal + "");
        else if (type.equals("boolean"))
            emitWithOperand("\tistore", nextLocal + "");
        else
            emitWithOperand("\tastore", nextLocal + "");
        // Advances nextLocal and raises maxLocal; visitBlockStmt later rolls nextLocal back but
        // not maxLocal.
        allocateLocal();
        return null;
    }

    /**
     * Unqualified names resolve through classEnv.symbols: a String value is a field type and an
     * Integer is a local slot, after "this", "null" and "super" are handled first. Qualified names
     * are handled for the this and super qualifiers.
     */
    @Override
    public final Object visitName(NameExpr operand) {
        String qualifier = operand.getQualifier();
        String name = operand.getName();
        SymbolTable localST = localTypes;
        // The type is read before the branches and is used only for locals, to choose iload or
        // aload.
        String type = (String) localST.lookup(name);
        SymbolTable symbolTable = classEnv.symbols;
        Object value = symbolTable.lookup(name);
        if (qualifier == null) {
            // this and super both load slot 0; super differs only in the invoke opcode that
            // visitCall chooses.
            if (name.equals("this"))
                emit("\taload_0");
            else if (name.equals("null"))
                emit("\taconst_null");
            else if (name.equals("super"))
                emit("\taload_0");
            else {
                // A field read through this: aload_0 then getfield, a net change of +1.
                if (value instanceof String) {
                    emit("\taload_0");
                    emitWithOperand("\tgetfield", classEnv.decl.getName() + "/" + name + " " + typeDescriptor((String) value));
                } else {
                    // The value must be an Integer slot here.
                    int index = ((Integer) value).intValue();
                    if (isPrimitive(type))
                        emitWithOperand("\tiload", index + "");
                    else
                        emitWithOperand("\taload", index + "");
                }
            }

        } else {
            //find variable in post dot
            String decl = classEnv.decl.getName();
            if (qualifier.equals("this")) {
                // The "this." key written in visitClassDecl gives the field type for the
                // descriptor.
                String fieldType = (String) localTypes.lookup("this." + name);
                emit("\taload_0");
                emitWithOperand("\tgetfield", decl + "/" + name + " " + typeDescriptor(fieldType));

            } else if (qualifier.equals("super")) {
                String superDecl = classEnv.parent.decl.getName();
                // super fields are looked up in the parent class's table under the same "this."
                // key and read with the parent's class name in the getfield operand.
                String fieldType = (String) classEnv.parent.symbols.lookup("this." + name);
                emit("\taload_0");
                emitWithOperand("\tgetfield", superDecl + "/" + name + " " + typeDescriptor(fieldType));
            }
        }
        return null;
    }

    @Override
    public final Object visitIntLiteral(IntLiteral intConstant) {
        // parseInt throws NumberFormatException for text outside the int range. Values -1 to 5 use
        // one-byte iconst forms; for example 5 gives iconst_5, while 6 and -2 give ldc.
        int value = Integer.parseInt(intConstant.getValue());
        switch (value) {
            case -1:
                emit("\ticonst_m1");
                break;
            case 0:
                emit("\ticonst_0");
                break;
            case 1:
                emit("\ticonst_1");
                break;
            case 2:
                emit("\ticonst_2");
                break;
            case 3:
                emit("\ticonst_3");
                break;
            case 4:
                emit("\ticonst_4");
                break;
            case 5:
                emit("\ticonst_5");
                break;
            default:
                emitWithOperand("\tldc", value + "");
                break;
        }
        return null;
    }

    @Override
    public final Object visitNegate(NegateOp ng) {
        // ineg replaces the top int, so depth is unchanged; negating Integer.MIN_VALUE yields
        // itself through JVM wrap-around.
        ng.getOperand().accept(this);
        emit("\tineg");
        return null;
    }

    @Override
    public final Object visitNot(NotOp node) {
        // Not is computed as 1 - b, which relies on booleans being 0 or 1: true gives 1 - 1 = 0,
        // false gives 1 - 0 = 1.
        emit("\ticonst_1");
        node.getOperand().accept(this);
        emit("\tisub");
        return null;
    }

    @Override
    public final Object visitBoolLiteral(BoolLiteral node) {
        String value = node.getValue();
        if (value.equals("true"))
            emit("\ticonst_1");
        else
            emit("\ticonst_0");
        return null;
    }

    @Override
    public final Object visitStringLiteral(StringLiteral node) {
        String text = node.getValue();
        // Line breaks are escaped so that the text fits in a single-line quoted Jasmin string. A
        // line break becomes backslash-n. Quotes arrive escaped, since escapes are kept raw.
        text = text.replaceAll("\n", "\\\\n");
        // The whole text is one quoted ldc operand, raising depth by one.
        emitWithOperand("\tldc", "\"" + text + "\"");
        return null;
    }

    @Override
    public final Object visitBlockStmt(BlockStmt block) {
        SymbolTable symbolTable = classEnv.symbols;
        symbolTable.enterScope();
        localTypes.enterScope();
        // Saved so that slots declared inside the block are reused after it.
        int localCount = nextLocal;
        for (Statement statement : block.getBody().statements) {
            statement.accept(this);
            if (statement instanceof ExpressionStatementNode)
                discardResult(((ExpressionStatementNode) statement).getExpression());
        }
        symbolTable.exitScope();
        localTypes.exitScope();
        // Example: with nextLocal 3 on entry and two locals declared inside (slots 3 and 4),
        // nextLocal is back to 3 afterwards and the next local reuses slot 3, while maxLocal stays
        // 4 so .limit locals still covers both.
        nextLocal = localCount; //Collapse Stack on exit
        return null;
    }

    /**
     * Assignment is an expression: each branch leaves a copy of the assigned value on the stack,
     * which discardResult pops when it is used as a statement.
     */
    @Override
    public final Object visitAssign(AssignExpr node) {
        String qualifier = node.getQualifier();
        String name = node.getName();
        Expression initializer = node.getValue();
        SymbolTable symbolTable = classEnv.symbols;
        String dotName = qualifier == null ? name : qualifier + "." + name;
        addLine("\n\t; variable assignment: " + dotName);
        if (qualifier != null) { // Variable is field
            emit("\taload_0");
            initializer.accept(this);
            // The stack goes from this, value to value, this, value, so putfield consumes the top
            // two and the copy remains beneath.
            emit("\tdup_x1");
            String objType;
            String fieldType;
            if (qualifier.equals("this")) {
                objType = classEnv.decl.getName();
                fieldType = (String) symbolTable.lookup("this." + name);

            } else if (qualifier.equals("super")) {
                objType = classEnv.parent.decl.getName();
                fieldType = (String) classEnv.parent.symbols.lookup("this." + name);
            } else {
                // Only the this and super qualifiers are accepted.
                throw new RuntimeException("Internal compiler error: expecting either this or super");
            }
            emitWithOperand("\tputfield", objType + "/" + name + " " + typeDescriptor(fieldType));
        } else { //local variable or attribute

            // Unqualified names follow the same String or Integer convention as visitName.
            Object obj = symbolTable.lookup(name);
            if (obj instanceof String) { //Type String ==> attributes
                emit("\taload_0"); // Put this pointer on stack
                initializer.accept(this); // Get expression value onto stack
                emit("\tdup_x1"); // DUP THE VALUE TO PUT ON TOP
                String type = (String) obj;
                emitWithOperand("\tputfield", classEnv.decl.getName() + "/" + name + " " + typeDescriptor(type));
            } else { //Integer ==> local variable
                int index = ((Integer) obj).intValue(); // Get index of local var
                String type = (String) localTypes.lookup(name);
                initializer.accept(this); // Get value on stack
                // The dup before the store leaves one copy as the expression's value; for x = 5
                // the stack holds 5, then 5 5, then 5 after istore.
                emit("\tdup"); // Dup the value to put on top

                if (isPrimitive(type)) // Store int or boolean
                    emitWithOperand("\tistore", index + "");
                else                    // Store object
                    emitWithOperand("\tastore", index + "");
            }
        }

        return null;
    }

    @Override
    public final Object visitNew(NewExpr expr) {
        String className = expr.getTypeName();
        String classJavaName = internalName(className);
        addLine("\t; object instantiation: " + className);
        // Only no-argument constructors are called. Stack: new gives +1, dup +2, invokespecial +1,
        // leaving one initialized reference.
        emitWithOperand("\tnew", classJavaName);
        emit("\tdup");
        emitWithOperand("\tinvokespecial", classJavaName + "/<init>()V");
        return null;
    }

    /**
     * The method is found in the static type's method table; invokevirtual then picks any override
     * at run time.
     */
    @Override
    public final Object visitCall(DynamicDispatch call) {
        int sourceLine = call.getLine();
        Expression target = call.getTarget();
        String methodName = call.getMethodName();
        ExprList args = call.getArgs();

        addLine("\n\t; method call: " + methodName);
        //Get a ClassNode representing the class against which the method is being dispatched.
        String refTypeName;
        if (target == null) { //owner class is "this" type for no explicit target
            refTypeName = classEnv.decl.getName();
        } else {
            // target.type must already be set on the expression before code generation.
            refTypeName = target.type;
        }
        ClassNode refTypeNode = classEnv.findClass(refTypeName);
        if (refTypeNode == null) {

            throw new RuntimeException("Reference type class lookup failed in code generation of dispatch to "
                    + methodName + " at line " + sourceLine + " in file " + classEnv.decl.getFileName());
        }

        //Find the method defintion within the reference type class.
        SymbolTable symbolTable = refTypeNode.methodTable;
        MethodDecl method = (MethodDecl) symbolTable.lookup(methodName);

        if (target == null) //handle this as implicit target
            emit("\taload_0");
        else
            target.accept(this); //push target reference

        //push the actual call parameters
        for (Expression actualParam : (Vector<Expression>) args.items)
            actualParam.accept(this);

        //Create a Java method descriptor and generate call to method
        String refTypeJavaName = internalName(refTypeName);
        // The descriptor is built from the declared method; int f(Foo x) declared in class Bar
        // gives "Bar/f(LFoo;)I".
        String formalParamTypes = paramDescriptor(method.getParams());
        String returnType = typeDescriptor(method.getReturnType());
        // Set only after the target and arguments are visited, so nested calls among them cannot
        // overwrite it.
        callHasResult = !method.getReturnType().equals("void");

        //If the call statement contains a "super" target, emit special invoke-operator

        boolean isSuperTarget =
                target instanceof NameExpr
                        && ((NameExpr) target).getQualifier() == null
                        && ((NameExpr) target).getName().equals("super");
        // For a super target, invokespecial runs the named class's implementation directly instead
        // of dispatching on the receiver.
        String callOp = "\t" + (isSuperTarget ? "invokespecial" : "invokevirtual");
        // Calls to Main's parameterless void main go to original_main, matching the header
        // visitMethodDecl gives it.
        if (isOriginalMain(refTypeName, method))
            methodName = "original_main";
        String signature = refTypeJavaName + "/" + methodName + "(" + formalParamTypes + ")" + returnType;
        // Example: a target and two arguments with an int result give 1 + 2 - 1 = 2, so depth
        // drops by 2 and the result remains; a void call drops all 3.
        int popCount = 1                                          // 1 value of target pointer
                + args.items.size()                                // refs for each parameter
                - (returnType.equals("V") ? 0 : 1);        // minus 1 if a return value remains on stack
        // addInstruction is used instead of emitWithOperand because updateStackDepth has no
        // invokevirtual entry and counts invokespecial as -1, which fits only a receiver-only void
        // call.
        addInstruction(callOp, signature);
        stackDepth -= popCount;
        // popCount is at least 0, so a call never raises the depth and maxStack needs no update.
        if (stackDepth < 0)
            throw new RuntimeException("Internal error: "
                    + "Stack underflow during code generation: " + trimInstruction(callOp));
        return null;
    }

    @Override
    public final Object visitInstanceOf(InstanceOfExpr instance) {
        Expression operand = instance.getOperand();
        String clazz = internalName(instance.getTypeName());
        operand.accept(this);
        // instanceof replaces the reference with 0 or 1, leaving depth unchanged; a null operand
        // gives 0.
        emitWithOperand("\tinstanceof", clazz);
        return null;
    }

    @Override
    public final Object visitCast(CastExpr assertExpr) {
        Expression operand1 = assertExpr.getOperand();
        String clazz = internalName(assertExpr.getTypeName());
        operand1.accept(this);
        // checkcast leaves the reference in place and throws ClassCastException at run time when
        // it does not fit; null passes.
        emitWithOperand("\tcheckcast", clazz);
        return null;
    }

    @Override
    public final Object visitOr(OrOp orOp) {
        // Short-circuit: the right operand runs only when the left is 0. The labels are reserved
        // before the operands are visited, so labels taken inside them come after these three.
        String trueLabel = "L" + labelCount;
        String falseLabel = "L" + (labelCount + 1);
        String doneLabel = "L" + (labelCount + 2);
        labelCount += 3;

        //Emit: if first operand is true, jump to the true result
        orOp.getLeft().accept(this);
        emitWithOperand("\tifne", trueLabel);

        //Emit: if second operand is true, jump to the true result
        orOp.getRight().accept(this);
        emitWithOperand("\tifne", trueLabel);

        //Emit: both false, jump to the false result
        emitWithOperand("\tgoto", falseLabel);

        //Emit: true
        addLine("   " + trueLabel + ":");
        emit("\ticonst_1");
        emitWithOperand("\tgoto", doneLabel);

        //Emit: false
        addLine("   " + falseLabel + ":");
        emit("\ticonst_0");

        //Finish up
        addLine("   " + doneLabel + ":");
        // Both arms push a constant, so the tracker counts two pushes where only one value exists
        // at run time. From depth d: left then ifne return to d, right then ifne return to d,
        // iconst_1 gives d+1, iconst_0 gives d+2, and this decrement restores d+1.
        stackDepth--;
        return null;
    }

    @Override
    public final Object visitAnd(AndOp andOp) {
        // The right operand runs only when the left is nonzero.
        String trueLabel = "L" + labelCount;
        String falseLabel = "L" + (labelCount + 1);
        String doneLabel = "L" + (labelCount + 2);
        labelCount += 3;

        //Emit: if first operand is false, jump to false
        andOp.getLeft().accept(this);
        emitWithOperand("\tifeq", falseLabel);

        //Emit: if second operand is false, jump to false
        andOp.getRight().accept(this);
        emitWithOperand("\tifeq", falseLabel);

        //Emit: jump to true
        emitWithOperand("\tgoto", trueLabel);

        //Emit: true
        addLine("   " + trueLabel + ":");
        emit("\ticonst_1");
        emitWithOperand("\tgoto", doneLabel);

        //Emit: false
        addLine("   " + falseLabel + ":");
        emit("\ticonst_0");

        //Done
        addLine("   " + doneLabel + ":");
        // The same double-push correction as in visitOr.
        stackDepth--;
        return null;
    }

    @Override
    public final Object visitIntDivide(IntDivideNode divOp) {
        //Emit left, Emit right, Emit  div operation

        divOp.getLeft().accept(this);
        divOp.getRight().accept(this);
        // idiv truncates toward zero, so -7 / 2 is -3; a zero divisor throws ArithmeticException
        // at run time.
        emit("\tidiv");
        return null;
    }

    @Override
    public final Object visitAdd(AddOp addOp) {
        //Emit left, Emit right, Emit  add operation

        addOp.getLeft().accept(this);
        addOp.getRight().accept(this);
        // iadd wraps on overflow, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        emit("\tiadd");
        return null;
    }

    @Override
    public final Object visitSubtract(SubtractExpr subOp) {
        //Emit left, Emit right, Emit  sub operation

        subOp.getLeft().accept(this);
        subOp.getRight().accept(this);
        emit("\tisub");
        return null;
    }

    @Override
    public final Object visitMultiply(MulOp mulOp) {
        //Emit left, Emit right, Emit mul operation

        mulOp.getLeft().accept(this);
        mulOp.getRight().accept(this);
        // imul wraps on overflow in the same way.
        emit("\timul");
        return null;
    }

    @Override
    public final Object visitRemainder(RemainderOp remOp) {
        //Emit left, Emit right, Emit rem operation

        remOp.getLeft().accept(this);
        remOp.getRight().accept(this);
        // irem takes the dividend's sign, so -7 % 2 is -1; a zero divisor throws
        // ArithmeticException.
        emit("\tirem");
        return null;
    }

    //Handles all comparison operations (==, !=, <, >, <=, >=)
    private void emitComparison(RelationalExpr node, String op) {
        //Emit left, Emit right ops
        node.getLeft().accept(this);
        node.getRight().accept(this);

        //Jump to the true label if the comparison holds
        if (op.equals("eq") || op.equals("ne")) {
            // For == and != the right operand's type picks int or reference comparison; the
            // ordered operators always compare ints.
            Expression rtOperand = node.getRight();
            if (isPrimitive(rtOperand.type)) {
                //eq or ne on ints or booleans
                emitWithOperand("\tif_icmp" + op, "L" + labelCount);
            } else {
                //Compare as references
                emitWithOperand("\tif_acmp" + op, "L" + labelCount);
            }
        } else {
            // op is appended to form the opcode, so "lt" gives if_icmplt.
            emitWithOperand("\tif_icmp" + op, "L" + labelCount);
        }
        // Execution falls through to push 0 when the test fails, and the jump target pushes 1.
        // With labelCount 10 the true label is L10 and the end label L11, and labelCount becomes
        // 12. The labels are read after the operands are visited, so any labels the operands took
        // are already past.
        emit("\ticonst_0");
        emitWithOperand("\tgoto", "L" + (labelCount + 1));
        addLine("   L" + labelCount + ":");
        emit("\ticonst_1");
        addLine("   L" + (labelCount + 1) + ":");
        labelCount += 2;
        // The same double-push correction as in visitOr.
        stackDepth--;
    }

    @Override
    public final Object visitEqual(EqualOp eqOp) {
        emitComparison(eqOp, "eq");
        return null;
    }

    @Override
    public final Object visitNotEqual(NotEqualOp neOp) {
        emitComparison(neOp, "ne");
        return null;
    }

    @Override
    public final Object visitLess(LessOp ltOp) {
        emitComparison(ltOp, "lt");
        return null;
    }

    @Override
    public final Object visitLessEqual(LessEqualOp leOp) {
        emitComparison(leOp, "le");
        return null;
    }

    @Override
    public final Object visitGreater(GreaterOp gtOp) {
        emitComparison(gtOp, "gt");
        return null;
    }

    @Override
    public final Object visitGreaterEqual(GreaterEqualOp geOp) {
        emitComparison(geOp, "ge");
        return null;
    }

    @Override
    public final Object visitIfStmt(IfStmt iff) {
        // Layout: the test jumps to the then block when true; otherwise control falls into the
        // else code, which jumps past the then block to the end label.
        addLine("\n\t; if statement: boolean expression");
        Expression cond = iff.getCondition();

        //Allocate two labels: for tBody and end
        String tBodyLabel = "L" + labelCount;
        String endLabel = "L" + (labelCount + 1);
        labelCount += 2;

        // Relational conditions become a direct compare-and-jump instead of first computing 0 or
        // 1.
        if (cond instanceof RelationalExpr) {
            Expression left = ((RelationalExpr) cond).getLeft();
            Expression right = ((RelationalExpr) cond).getRight();
            left.accept(this);
            right.accept(this);
            Expression operand = left;
            if (!isPrimitive(operand.type)) {
                //Emit reference comparison jump to tBody
                if (cond instanceof EqualOp)
                    emitWithOperand("\tif_acmpeq", tBodyLabel);
                else if (cond instanceof NotEqualOp)
                    emitWithOperand("\tif_acmpne", tBodyLabel);
                else System.out.println("Should never get here thanks to  type-checking.");
            } else {
                //Emit proper jump (primitive) to tBody
                String jumpOp;
                if (cond instanceof EqualOp)
                    jumpOp = "ifeq";
                else if (cond instanceof NotEqualOp)
                    jumpOp = "ifne";
                else if (cond instanceof GreaterOp)
                    jumpOp = "ifgt";
                else if (cond instanceof GreaterEqualOp)
                    jumpOp = "ifge";
                else if (cond instanceof LessOp)
                    jumpOp = "iflt";
                else jumpOp = "ifle";
                // Dropping "if" keeps the condition suffix, so "ifge" gives "ge" and the opcode
                // if_icmpge. Any relational node not matched above ends up as le.
                emitWithOperand("\tif_icmp" + jumpOp.substring(2), tBodyLabel);
            }
        } else if (cond instanceof BoolLiteral) {
            // For if(true) the then block is always reached and the else code is never run.
            if (((BoolLiteral) cond).getValue().equals("true"))
                // Emit constant always jump
                emitWithOperand("\tgoto", tBodyLabel);
                // Nothing to generate for if(false)
        } else if (cond instanceof Expression) { //Boolean variable or expression
            cond.accept(this);
            // A nonzero value means true.
            emitWithOperand("\tifne", tBodyLabel);
        } else {
            throw new RuntimeException("Internal compiler error: Unknown type of boolean expression"
                    + " as condition of if statement: " + cond.getClass().getName());
        }

        //Everything is setup for tBody and end. Generate the operations for eBody if necessary
        Statement eBody = iff.getElse();
        if (eBody != null) {
            addLine("\n\t; else block");
            eBody.accept(this);
            if (eBody instanceof ExpressionStatementNode)
                discardResult(((ExpressionStatementNode) eBody).getExpression());
        }
        // Reached after the else code, or directly when there is none.
        emitWithOperand("\tgoto", endLabel);

        //Emit the operations of tBody
        addLine("\n\t; then block");
        addLine("   " + tBodyLabel + ":");
        iff.getThen().accept(this);
        if (iff.getThen() instanceof ExpressionStatementNode)
            discardResult(((ExpressionStatementNode) iff.getThen()).getExpression());

        //Emit end
        addLine("   " + endLabel + ":");
        return null;
    }

    @Override
    public final Object visitWhileStmt(WhileStmt wh) {
        addLine("\n\t; while statement: boolean expression");
        //Allocate two labels: for cond, and end
        String condLabel = "L" + labelCount;
        String endLabel = "L" + (labelCount + 1);
        // Saved and restored at the end so that, after a nested loop, the enclosing loop's end
        // label is current again.
        String prevloopEnd = loopEnd;
        loopEnd = endLabel;
        labelCount += 2;

        //Emit operation for the condition
        addLine("   " + condLabel + ":");
        // The condition is tested again at the top of every iteration, since the body ends with a
        // jump back to condLabel.
        Expression cond = wh.getCondition();
        if (cond instanceof RelationalExpr) {
            Expression left = ((RelationalExpr) cond).getLeft();
            Expression right = ((RelationalExpr) cond).getRight();
            left.accept(this);
            right.accept(this);
            Expression operand = left;
            if (!isPrimitive(operand.type)) {
                //Emit negated reference comparison jump to end
                if (cond instanceof EqualOp)
                    emitWithOperand("\tif_acmpne", endLabel);
                else if (cond instanceof NotEqualOp)
                    emitWithOperand("\tif_acmpeq", endLabel);
                else System.out.println("Should never get here thanks to  type-checking.");
            } else {
                //Emit negated jump (primitive) to end
                String jumpOp;
                // Each jump is the opposite of its counterpart in visitIfStmt. For a < b, the
                // loop exits when a >= b.
                if (cond instanceof EqualOp)
                    jumpOp = "ifne";
                else if (cond instanceof NotEqualOp)
                    jumpOp = "ifeq";
                else if (cond instanceof GreaterOp)
                    jumpOp = "ifle";
                else if (cond instanceof GreaterEqualOp)
                    jumpOp = "iflt";
                else if (cond instanceof LessOp)
                    jumpOp = "ifge";
                else jumpOp = "ifgt";
                // The same suffix trick as visitIfStmt; for a > b jumpOp is "ifle", so the exit
                // test is if_icmple.
                emitWithOperand("\tif_icmp" + jumpOp.substring(2), endLabel);
            }
        } else if (cond instanceof BoolLiteral) {
            // while(false) jumps straight to the end, and the body, still emitted, is never
            // reached.
            if (((BoolLiteral) cond).getValue().equals("false"))
                // Emit constant always jump
                emitWithOperand("\tgoto", endLabel);
                // Nothing to generate for while(true)
        } else if (cond instanceof Expression) { //Boolean variable or expression
            cond.accept(this);
            // A zero value leaves the loop.
            emitWithOperand("\tifeq", endLabel);
        } else {
            throw new RuntimeException("Internal compiler error: Unknown type of boolean expression"
                    + " as condition of if statement: " + cond.getClass().getName());
        }

        //Emit code for body
        addLine("\n\t; while statement: body");
        wh.getBody().accept(this);
        if (wh.getBody() instanceof ExpressionStatementNode)
            discardResult(((ExpressionStatementNode) wh.getBody()).getExpression());
        // The back edge to the condition test.
        emitWithOperand("\tgoto", condLabel);

        //Emit end
        addLine("   " + endLabel + ":");
        loopEnd = prevloopEnd;
        return null;
    }

    /**
     * "String" gives "Ljava/lang/String;" and a class Foo gives "LFoo;"; anything other than int,
     * boolean or void is treated as a class name.
     */
    private String typeDescriptor(String type) {
        if (type.equals("int")) return "I";
        if (type.equals("boolean")) return "Z";
        if (type.equals("void")) return "V";
        return ("L" + internalName(type) + ";");
    }

    /**
     * Produces the same descriptors as visitFormalList without touching slots, so it can describe
     * another class's method at a call site.
     */
    private String paramDescriptor(FormalList parameters) {
        String paramTypes = "";
        for (Formal formal : (Vector<Formal>) parameters.items) {
            paramTypes = paramTypes + typeDescriptor(formal.getType());
        }
        return paramTypes;
    }

    /**
     * nextLocal is the next free slot and maxLocal the highest slot ever used.
     */
    private void allocateLocal() {
        if (nextLocal > maxLocal)
            maxLocal = nextLocal;
        nextLocal++;
    }

    /**
     * int and boolean share the JVM's int instructions: iload, istore, ireturn and if_icmp.
     */
    private static boolean isPrimitive(String type) {
        return type.equals("int") || type.equals("boolean");
    }

    /**
     * Only Object and String map to java/lang; other names pass through unchanged, as classes in
     * the unnamed package.
     */
    private static String internalName(String className) {
        if (className.equals("Object"))
            return "java/lang/Object";
        if (className.equals("String"))
            return "java/lang/String";
        return className;
    }

    /**
     * Assignments and object creations always leave a value; calls leave one only when non-void,
     * as recorded in callHasResult. Other expression statements are not popped.
     */
    private void discardResult(Expression result) {
        if (result instanceof AssignExpr
                || result instanceof NewExpr
                || (result instanceof DynamicDispatch && callHasResult)) {
            emit("\tpop");
        }
    }

    /**
     * Lines added here bypass stack tracking; they are used for labels, comments and directives.
     */
    private void addLine(String str) {
        code.add(str);
    }

    /**
     * Keyed by the bare opcode, each entry is the net change that instruction makes. Unknown
     * opcodes throw, so any newly emitted instruction must be listed. invokespecial counts as -1,
     * which fits only the receiver-only <init>()V calls emitted in this class.
     */
    private void updateStackDepth(String instruction) {
        if (instruction.equals("aconst_null")) stackDepth++;
        else if (instruction.equals("aload")) stackDepth++;
        else if (instruction.equals("aload_0")) stackDepth++;
        else if (instruction.equals("areturn")) stackDepth--;
        else if (instruction.equals("astore")) stackDepth--;
        else if (instruction.equals("checkcast")) stackDepth += 0;
        else if (instruction.equals("dup")) stackDepth++;
        else if (instruction.equals("dup_x1")) stackDepth++;
        else if (instruction.equals("getfield")) stackDepth += 0;
        else if (instruction.equals("goto")) stackDepth += 0;
        else if (instruction.equals("iadd")) stackDepth--;
        else if (instruction.equals("iand")) stackDepth--;
        else if (instruction.equals("i2l")) stackDepth += 0;
        else if (instruction.equals("iconst_0")) stackDepth++;
        else if (instruction.equals("iconst_1")) stackDepth++;
        else if (instruction.equals("iconst_2")) stackDepth++;
        else if (instruction.equals("iconst_3")) stackDepth++;
        else if (instruction.equals("iconst_4")) stackDepth++;
        else if (instruction.equals("iconst_5")) stackDepth++;
        else if (instruction.equals("iconst_m1")) stackDepth++;
        else if (instruction.equals("idiv")) stackDepth--;
        else if (instruction.equals("ifeq")) stackDepth--;
        else if (instruction.equals("ifne")) stackDepth--;
        else if (instruction.equals("ifgt")) stackDepth--;
        else if (instruction.equals("ifge")) stackDepth--;
        else if (instruction.equals("iflt")) stackDepth--;
        else if (instruction.equals("ifle")) stackDepth--;
        else if (instruction.equals("if_acmpeq")) stackDepth -= 2;
        else if (instruction.equals("if_acmpne")) stackDepth -= 2;
        else if (instruction.equals("if_icmpeq")) stackDepth -= 2;
        else if (instruction.equals("if_icmpge")) stackDepth -= 2;
        else if (instruction.equals("if_icmpgt")) stackDepth -= 2;
        else if (instruction.equals("if_icmple")) stackDepth -= 2;
        else if (instruction.equals("if_icmplt")) stackDepth -= 2;
        else if (instruction.equals("if_icmpne")) stackDepth -= 2;
        else if (instruction.equals("iload")) stackDepth++;
        else if (instruction.equals("imul")) stackDepth--;
        else if (instruction.equals("ineg")) stackDepth += 0;
        else if (instruction.equals("instanceof")) stackDepth += 0;
        else if (instruction.equals("invokespecial")) stackDepth--;
        else if (instruction.equals("ior")) stackDepth--;
        else if (instruction.equals("irem")) stackDepth--;
        else if (instruction.equals("ireturn")) stackDepth--;
        else if (instruction.equals("istore")) stackDepth--;
        else if (instruction.equals("isub")) stackDepth--;
        else if (instruction.equals("lcmp")) stackDepth--;
        else if (instruction.equals("ldc")) stackDepth++;
        else if (instruction.equals("new")) stackDepth++;
        else if (instruction.equals("pop")) stackDepth--;
        else if (instruction.equals("putfield")) stackDepth -= 2;
        else if (instruction.equals("return")) stackDepth += 0;
        else
            throw new RuntimeException(
                    "Internal error: The JVM instruction '" + instruction + "' needs to be processed "
                            + " by the CodeGenVisitor/output method"
            );
        // Underflow means the emitted sequence pops more than it pushed.
        if (stackDepth < 0) {
            throw new RuntimeException(
                    "Internal error: " +
                            "Stack underflow during code generation: " + instruction
            );
        }
        // Tracks the high-water mark printed as .limit stack.
        if (stackDepth > maxStack)
            maxStack = stackDepth;
    }


    /**
     * Skips leading two-character backslash escapes and then trims whitespace, so a real tab
     * before "iload" gives "iload".
     */
    private static String trimInstruction(String instruction) {
        int i = 0;
        while (instruction.charAt(i) == '\\') i += 2;
        return instruction.substring(i).trim();
    }

    // Update stack and emit (instr., operand)
    private void emitWithOperand(String instruction, String operand) {
        // The opcode alone decides the depth change; the operand is ignored.
        addInstruction(instruction, operand);
        updateStackDepth(trimInstruction(instruction));
    }

    // Update stack and emit instruction with null operand
    private void emit(String instruction) {
        addInstruction(instruction, null);
        updateStackDepth(trimInstruction(instruction));
    }

    //Emit either a single instruction, or an instruction + operand pair
    private void addInstruction(String instruction, String operand) {
        if (operand == null)
            code.add(instruction);
        else {
            // Kept as a pair so that flush prints the instruction and the operand separated by a
            // space.
            Vector instr = new Vector();
            instr.add(instruction);
            instr.add(operand);
            code.add(instr);
        }
    }

    //"Flush" the code we've emitted so far to the out stream
    private void flush() {
        // Each entry prints on its own line; a pair prints as instruction, space, operand, space,
        // such as a tab then "iload 2 ". The buffer is left unchanged.
        for (int i = 0; i < code.size(); i++) {
            if (code.elementAt(i) instanceof String)
                out.println((String) code.elementAt(i));
            else {
                Vector pair = (Vector) code.elementAt(i);
                for (int j = 0; j < pair.size(); j++) {
                    out.print((String) pair.elementAt(j) + " ");
                }
                out.println();
            }
        }
    }
}
