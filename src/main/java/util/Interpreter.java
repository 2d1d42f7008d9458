/*
 * Interprets a parsed program by walking its tree; each runtime object is an Interpreter whose
 * SymbolTable env holds one scope per class in its inheritance chain, root ancestor first, then
 * method and block scopes. visitNew builds an object and calls visitClassDecl to fill those field
 * scopes. visitCall evaluates target and arguments in the caller, then either passes the arguments
 * to the receiver through actualArgs and runs its visitMethodDecl, or routes strings and built-in
 * classes to callBuiltin. Names resolve by comparing their scope depth with scopeDepth, choosing a
 * local binding or the field at frameDepth. Runtime errors go through fail, which exits the
 * process.
 */
package util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tree-walking interpreter. Values are kept as strings ("true", "0", "null",
 * quoted string literals) or as Interpreter instances for objects.
 */
final class Interpreter extends Visitor {

    /**
     * Maps each method node to the class node that declares it.
     */
    private Hashtable methodClasses = new Hashtable();

    /**
     * The class node of this object's own class; its parent chain is the inheritance chain used
     * for field scopes, method lookup and type tests.
     */
    private ClassNode objectClass;
    private boolean strictMode;

    //state
    private BufferedReader stdinReader;
    /**
     * Null unless the object's class is named TextIO or a writeStdout, writeStderr or writeFile
     * call has set it; putString and putInt print to it.
     */
    private PrintStream stdoutStream;
    /**
     * Holds the already evaluated arguments for the next visitMethodDecl call, whose size check
     * compares it with the parameter count.
     */
    Vector actualArgs = null;
    /**
     * The class whose code is currently running; fail takes its file name for error messages, so
     * it must be set before any check can fail.
     */
    private ClassDecl currentClass;
    /**
     * Number of ancestors of currentClass, so for C extends B extends A it is 2 in C's code and 0
     * in A's; unqualified field accesses and those with a qualifier other than super use it as the
     * scope level, super-qualified ones use one less.
     */
    private int frameDepth;
    /**
     * visitClassDecl enters one scope per class, root ancestor first, so this is the depth of the
     * object's own fields; names found deeper are parameters or locals (in a method, only those
     * of the running method: visitMethodDecl sets it to the depth below the method's scopes).
     */
    private int scopeDepth;
    /**
     * Scopes of this object: the class field scopes first, then those entered by running methods
     * and blocks.
     */
    private SymbolTable env;

    /**
     * Builds a fresh object with an empty env; visitNew fills in its fields by calling
     * visitClassDecl afterwards.
     */
    public Interpreter(ClassNode root, Hashtable methodClasses, boolean strict) {
        this.objectClass = root;
        this.methodClasses = methodClasses;
        this.strictMode = strict;
        this.env = new SymbolTable();
        // Only an object whose own class is named TextIO gets stdin and stdout here; a subclass of
        // it, like every other class, starts with both streams null.
        if (root.decl.getName().equals("TextIO")) {
            // TextIO objects start out reading stdin and writing stdout
            this.stdinReader = new BufferedReader(new InputStreamReader(System.in));
            this.stdoutStream = System.out;
        }
    }

    /**
     * Used by the clone builtin: the copy gets the same class node, method map and strict flag,
     * the result of env.clone() as its table, and the very same reader and stream objects as the
     * original.
     */
    private Interpreter(ClassNode root, Hashtable methodClasses, SymbolTable env,
                        BufferedReader in, PrintStream out, boolean strict) {
        this.objectClass = root;
        this.methodClasses = methodClasses;
        this.env = env.clone();
        this.stdinReader = in;
        this.stdoutStream = out;
        this.strictMode = strict;
    }

    /**
     * Finds the method with the given name in the named class or in one of
     * its ancestors. Returns null if no such method exists.
     *
     * @param name      the method name
     * @param className the class name
     */
    private MethodDecl findMethod(String name, String className) {
        ClassNode k;
        // Walks from the named class up through its parents and returns the first method whose
        // name matches, so a subclass method hides an ancestor's one of the same name; parameter
        // counts play no part in the match.
        for (k = objectClass.findClass(className); k != null; k = k.parent) {
            for (Enumeration e = k.decl.getBody().items.elements(); e.hasMoreElements(); ) {
                Declaration stmt;
                if ((stmt = (Declaration) e.nextElement()) instanceof MethodDecl)
                    if (((MethodDecl) stmt).getName().equals(name))
                        return (MethodDecl) stmt;
            }
        }
        return null;
    }

    private static boolean isStringLiteral(Object o) {
        String s;
        if (!(o instanceof String)) return false;
        s = (String) o;
        // A value counts as a string only if it has at least two characters and starts and ends
        // with a double quote, e.g. "\"ab\"" is one, while "12", "true" and "null" are not.
        return (s.length() >= 2) && (s.charAt(0) == '"') && (s.charAt(s.length() - 1) == '"');
    }

    private static boolean isSubclassOf(ClassNode t, ClassNode s) {
        // A class counts as a subclass of itself; if s is null no class in the chain matches and
        // the result is false.
        while (t != null) {
            if (t == s) return true;
            t = t.parent;
        }
        return false;
    }

    /**
     * Returns the builtin flag of the nearest class declaring the method;
     * throws if no class in the chain declares it.
     */
    private static boolean isBuiltinMethod(ClassNode classNode, String methodName) {
        ClassNode k;
        // The first class up the chain that declares a method of that name decides, so a method
        // declared in a user class returns that class's flag even if a built-in ancestor also
        // declares it.
        for (k = classNode; k != null; k = k.parent) {
            for (Enumeration e = k.decl.getBody().items.elements(); e.hasMoreElements(); ) {
                Declaration stmt;
                if ((stmt = (Declaration) e.nextElement()) instanceof MethodDecl)
                    if (((MethodDecl) stmt).getName().equals(methodName))
                        return k.builtin;
            }
        }
        throw new RuntimeException("Method '" + methodName + "' wasn't found in class '" + classNode.decl.getName() + "'");
    }

    /**
     * Never returns, because it exits the process; callers rely on this to skip the code after a
     * failed check. currentClass must be set before it is used.
     */
    private void fail(String errMsg, int line) {
        // Prints the file name, a colon, the line number, a colon and the message on standard
        // error.
        System.err.println(currentClass.getFileName() + ':' + line + ": " + errMsg);
        // Exit status -1; since the process stops here, the code after a failed check in callers
        // is never reached.
        System.exit(-1);
    }

    /**
     * receiver is either an Interpreter (an object) or a quoted string value; any other type fails
     * the cast below.
     */
    private Object callBuiltin(Object receiver, String className, String mName, Vector args, int line) {
        // Built-in names are matched as class name, dot, method name, where className is the
        // static type of the call target; clone, equals and toString match on the method name
        // alone.
        String methodName = className + '.' + mName;
        PrintStream out;
        Interpreter receiverObject = null;
        String receiverString = null;
        BufferedReader in;
        if (receiver instanceof Interpreter) receiverObject = (Interpreter) receiver;
        else {
            receiverString = (String) receiver;
        }
        // Only valid when the receiver is an object, since receiverObject stays null for strings.
        if (mName.equals("clone"))
            return new Interpreter(receiverObject.objectClass, receiverObject.methodClasses, receiverObject.env,
                    receiverObject.stdinReader, receiverObject.stdoutStream, receiverObject.strictMode);
        else if (mName.equals("equals")) {
            Object eq = args.elementAt(0);
            if (eq.equals("null"))
                fail("null argument in method equals", line);
            // The raw values are compared, so two strings are equal when their quoted texts match,
            // e.g. "\"ab\"" and "\"ab\""; a "null" argument ends the program first.
            if (receiver.equals(eq)) return "true";
            else return "false";
        } else if (mName.equals("toString")) {
            String text = receiver.toString();
            if (receiver instanceof Interpreter) { // show the interpreted class name instead of the Java one
                // Keeps the text from its '@' onward and puts the interpreted class name in front
                // of it.
                className += text.substring(text.indexOf("@"));
                text = className;
            }
            // The result is always a string value: a string receiver is returned as it is,
            // anything else gets quotes added around its text.
            return isStringLiteral(receiver) ? receiver : '"' + text + '"';
        } else if (methodName.equals("String.length")) {// Built-in methods for class String:
            // Stored strings carry their two quotes, so they are subtracted, e.g. "\"abc\"" has
            // five characters and yields "3".
            return "" + (receiverString.length() - 2);
        } else if (methodName.equals("String.substring")) {
            int startIndex = Integer.parseInt((String) args.elementAt(0));
            int endIndex = Integer.parseInt((String) args.elementAt(1));
            // Indices refer to the unquoted text; for receiver "\"hello\"" with arguments "1" and
            // "3" the checks pass and the result is "\"el\"".
            String str3 = receiverString.substring(1, receiverString.length() - 1);
            // The checks run in this order and each failure exits, so the substring call below
            // only sees 0 <= start <= end <= length.
            if (startIndex < 0)
                fail("string index error: start index (" + startIndex + ") < 0 in string \"" + str3 + '"', line);
            else if (startIndex > endIndex)
                fail("string index error: start index (" + startIndex + ") > end index (" + endIndex + ") in string \"" + str3 + '"', line);
            else if (endIndex > str3.length())
                fail("string index error: end index (" + endIndex + ") > string length (" + str3.length() + ") in string \"" + str3 + '"', line);
            return '"' + str3.substring(startIndex, endIndex) + '"';
        } else if (methodName.equals("String.concat")) {
            String c = (String) args.elementAt(0);
            if (c.equals("null"))
                fail("null pointer error", line);
            // Both operands lose their quotes and the joined text gets one new pair, e.g. "\"ab\""
            // concat "\"cd\"" gives "\"abcd\"".
            c = c.substring(1, c.length() - 1);
            String str2 = receiverString.substring(1, receiverString.length() - 1);
            return '"' + str2.concat(c) + '"';
        } else if (methodName.equals("TextIO.putString")) {
            out = receiverObject.stdoutStream;//to display
            String toPrint = (String) args.elementAt(0);
            if (toPrint.equals("null"))
                fail("null pointer error", line);
            toPrint = toPrint.substring(1, toPrint.length() - 1);
            // String values keep escapes as a backslash plus a character; each recognised pair is
            // printed as the character it stands for and i skips its second half, e.g. a,
            // backslash, n, b prints a, a newline and b. A backslash at the end or before any
            // other character prints unchanged.
            for (int i = 0; i < toPrint.length(); i++) {
                if ((i < toPrint.length() - 1) && toPrint.substring(i, i + 2).equals("\\n")) {
                    out.print("\n");
                    i++;
                } else if ((i < toPrint.length() - 1) && toPrint.substring(i, i + 2).equals("\\t")) {
                    out.print("\t");
                    i++;
                } else if ((i < toPrint.length() - 1) && toPrint.substring(i, i + 2).equals("\\f")) {
                    out.print("\f");
                    i++;
                } else if ((i < toPrint.length() - 1) && toPrint.substring(i, i + 2).equals("\\r")) {
                    out.print("\r");
                    i++;
                } else if ((i < toPrint.length() - 1) && toPrint.substring(i, i + 2).equals("\\\"")) {
                    out.print("\"");
                    i++;
                } else if ((i < toPrint.length() - 1) && toPrint.substring(i, i + 2).equals("\\\\")) {
                    out.print("\\");
                    i++;
                } else out.print(toPrint.charAt(i));
            }
            // Returns the TextIO object itself, so the call's value is its receiver.
            return receiverObject;
        } else if (methodName.equals("TextIO.putInt")) {
            out = receiverObject.stdoutStream;
            // The argument is already the decimal text of the int, so it prints as is.
            out.print((String) args.elementAt(0));
            return receiverObject;
        } else if (methodName.equals("TextIO.getString")) {
            in = receiverObject.stdinReader;
            String inputLine;
            try {
                inputLine = in.readLine();
                // End of input yields the "null" value rather than a string; otherwise the line is
                // quoted to become a string value.
                if (inputLine == null)
                    return "null";
                else
                    return '"' + inputLine + '"';
            } catch (IOException e) {
                fail("I/O error occurred", line);
            }
        } else if (methodName.equals("TextIO.getInt")) {
            in = receiverObject.stdinReader;
            String result = null;
            try {
                result = in.readLine();
            } catch (IOException e) {
                fail("I/O error occurred", line);
            }
            // A line that is not a decimal int yields "0", and so does end of input, where
            // readLine gives null and parseInt throws NumberFormatException.
            int i = 0;//default
            try {
                i = Integer.parseInt(result);
            } catch (NumberFormatException e) {
            }
            return "" + i;
        } else if (methodName.equals("TextIO.readStdin")) {
            in = new BufferedReader(new InputStreamReader(System.in));
            // This and the other stream-switching calls fall through to the end and return Java
            // null, not the "null" value.
            receiverObject.stdinReader = in;
        } else if (methodName.equals("TextIO.readFile")) {
            String inputFile = (String) args.elementAt(0);
            if (inputFile.equals("null"))
                fail("null pointer error", line);
            inputFile = inputFile.substring(1, inputFile.length() - 1);
            try {
                in = new BufferedReader(new FileReader(inputFile));
                receiverObject.stdinReader = in;
            } catch (FileNotFoundException e) {
                fail("file '" + inputFile + "' not found", line);
            }
        } else if (methodName.equals("TextIO.writeStdout")) {
            out = System.out;
            receiverObject.stdoutStream = out;
        } else if (methodName.equals("TextIO.writeStderr")) {
            out = System.err;
            receiverObject.stdoutStream = out;
        } else if (methodName.equals("TextIO.writeFile")) {
            String outputFile = (String) args.elementAt(0);
            if (outputFile.equals("null"))
                fail("null pointer error", line);
            outputFile = outputFile.substring(1, outputFile.length() - 1);
            try {
                // FileOutputStream creates the file or truncates an existing one; later putString
                // and putInt calls on this object write there.
                out = new PrintStream(new FileOutputStream(outputFile));
                receiverObject.stdoutStream = out;
            } catch (FileNotFoundException e) {
                fail("can't write to file '" + outputFile + "'", line);
            }
        } else if (methodName.equals("Sys.exit")) {
            int exitValue = Integer.parseInt((String) args.elementAt(0));
            System.exit(exitValue);
        } else if (methodName.equals("Sys.time")) {
            long timeValue = System.currentTimeMillis();
            // Milliseconds since the epoch are divided down to whole seconds and then narrowed to
            // int.
            timeValue /= 1000;//seconds
            int result = (int) timeValue;
            return "" + result;
        } else if (methodName.equals("Sys.random")) {
            double value = Math.random() * Integer.MAX_VALUE;
            // Math.random lies in [0, 1), so the truncated product lies between 0 and
            // Integer.MAX_VALUE - 1.
            int i = (int) value;
            return "" + i;
        } else
            throw new RuntimeException("Unknown built-in method: " + methodName);
        // Reached only by the calls that return nothing, such as the stream switches.
        return null;
    }

    /**
     * Initializes an object's fields for the given class.
     */
    @Override
    public final Object visitClassDecl(ClassDecl classDecl) {
        ClassNode k;
        currentClass = classDecl;
        // frameDepth counts the ancestors of classDecl and scopeDepth those of the object's class;
        // for a C object with C extends B extends A, the call for B gives frameDepth 1 and
        // scopeDepth 2.
        frameDepth = -1;
        for (k = objectClass.findClass(classDecl.getName()); k != null; k = k.parent)
            ++frameDepth;
        scopeDepth = -1;
        for (k = objectClass; k != null; k = k.parent)
            ++scopeDepth;

        // initialize the superclass part first; the recursion covers further ancestors
        k = objectClass.findClass(classDecl.getName());
        if (k.parent != null) {
            // The parent's fields are set up before this class's scope is entered, so in that
            // example the scopes end up ordered A, B, C, matching each class's frameDepth.
            visitClassDecl(k.parent.decl);
            currentClass = classDecl; // the recursion left the parent's call and depth behind
            // The parent's ancestor count is exactly one less, so incrementing gives this class's
            // count back.
            ++frameDepth;
        }

        env.enterScope(); // new scope for the declarations below
        return visitClassBody(classDecl.getBody());
    }

    @Override
    public final Object visitClassBody(ClassBody blk) {
        // Only field declarations (FieldDecl) are evaluated; method declarations are skipped.
        Declaration st;
        // Fields are initialised in declaration order; methods are found later through findMethod
        // and never stored in env.
        for (Enumeration e = blk.items.elements(); e.hasMoreElements(); ) {
            st = (Declaration) e.nextElement();
            if (st instanceof FieldDecl)
                visitFieldDecl((FieldDecl) st);
        }
        return null;
    }

    @Override
    public final Object visitFieldDecl(FieldDecl fieldDecl) {
        Expression i;
        if (fieldDecl.getInitializer() != null) {
            i = fieldDecl.getInitializer();
            // The initializer is evaluated by this object's interpreter before the name is stored.
            Object expression = i.accept(this);
            env.put(fieldDecl.getVarName(), expression);
        } else {
            // no initializer: use the type's default value
            String typeName;
            if ((typeName = fieldDecl.getTypeName()).equals("int")) {
                env.put(fieldDecl.getVarName(), "0");
            } else if (typeName.equals("boolean")) {
                env.put(fieldDecl.getVarName(), "false");
            } else {
                // Any type other than int and boolean, String and class types included, defaults
                // to the "null" value.
                env.put(fieldDecl.getVarName(), "null");
            }
        }
        return null;
    }

    /**
     * Runs a user method. methodClasses maps the method to its declaring class, so an inherited method
     * uses its declaring class's field depth, not the object's.
     */
    @Override
    public final Object visitMethodDecl(MethodDecl method) {
        // The caller's class, field level and scope boundary are saved because a call on the same
        // object, such as this.m() or super.m(), runs in this very interpreter.
        ClassDecl callerClass = currentClass;
        int callerDepth = frameDepth, callerScope = scopeDepth;
        // methodClasses needs an entry for every method that can run; the declaring class node
        // gives the field level, e.g. a method of A running in a C object gets frameDepth 0.
        currentClass = ((ClassNode) methodClasses.get(method)).decl;
        frameDepth = -1;
        for (ClassNode k = ((ClassNode) methodClasses.get(method)); k != null; k = k.parent)
            ++frameDepth;
        scopeDepth = env.depth() - 1; // a caller's locals in this object stay below the method's own
        env.enterScope();// new scope for parameters and locals
        // visitCall sets actualArgs just before this call; a missing or wrong-sized vector stops
        // with an exception rather than through fail.
        if (actualArgs == null || actualArgs.size() != method.getParams().items.size())
            throw new RuntimeException("Actual parameters wasn't set properly before visiting method "
                    + objectClass.decl.getName() + '.' + method.getName());

        // Parameters are bound in the new scope, then the body runs, then the return expression is
        // evaluated while the locals are still visible.
        method.getParams().accept(this);
        method.getBody().accept(this);
        Object result = method.getReturnExpr().accept(this);
        // Leaving the scope drops the parameters and locals before the caller's state is put back.
        env.exitScope();
        currentClass = callerClass; // a caller in this object (this.m(), super.m()) goes on at its own class level
        frameDepth = callerDepth;
        scopeDepth = callerScope;
        return result;
    }

    @Override
    public final Object visitFormalList(FormalList params) {
        int i = 0;
        for (Enumeration e = params.items.elements(); e.hasMoreElements(); ++i) {
            // The i-th formal gets the i-th evaluated argument; visitMethodDecl has already
            // checked that the counts agree.
            env.put(((Formal) e.nextElement()).getName(), actualArgs.elementAt(i));
        }
        return null;
    }

    @Override
    public final Object visitFormal(Formal expr) {
        return null;
    }

    @Override
    public final Object visitStatementList(StatementList st) {
        Statement s;
        for (Enumeration e = st.statements.elements(); e.hasMoreElements(); ) {
            s = (Statement) e.nextElement();
            s.accept(this);
        }
        return null;
    }

    @Override
    public final Object visitLocalDecl(LocalDecl st) {
        // The initializer is evaluated before the name is stored, so it still reads any earlier
        // binding of that name.
        Object expressionValue = st.getValue().accept(this);
        env.put(st.getName(), expressionValue);
        return null;
    }

    @Override
    public final Object visitExpressionStatement(ExpressionStatementNode st) {
        return st.getExpression().accept(this);
    }

    @Override
    public final Object visitIfStmt(IfStmt st) {
        String test;
        // Only the exact value "true" takes the then branch; anything else goes to the else branch
        // if there is one.
        if ((test = (String) st.getCondition().accept(this)).equals("true"))
            st.getThen().accept(this);
        else if (st.getElse() != null)
            st.getElse().accept(this);
        return null;
    }

    @Override
    public final Object visitWhileStmt(WhileStmt st) {
        String test;
        // The condition is evaluated again after each pass of the body; the loop adds no scope of
        // its own.
        for (test = (String) st.getCondition().accept(this); test.equals("true"); test = (String) st.getCondition().accept(this))
            st.getBody().accept(this);
        return null;
    }

    @Override
    public final Object visitBlockStmt(BlockStmt st) {
        // Names declared inside the block are dropped at exitScope, so they are not visible after
        // it.
        env.enterScope();
        visitStatementList(st.getBody());
        env.exitScope();
        return null;
    }

    @Override
    public final Object visitReturn(ReturnExpr st) {
        // Without an expression the result is Java null, not the "null" value.
        if (st.getExpression() != null)
            return st.getExpression().accept(this);//return result...
        else return null;
    }

    @Override
    public final Object visitExprList(ExprList arr) {
        Vector argsList = new Vector();
        // Arguments are evaluated left to right in the current object's env.
        for (Enumeration e = arr.items.elements(); e.hasMoreElements(); ) {
            argsList.add(((Expression) e.nextElement()).accept(this));
        }
        return argsList;
    }

    @Override
    public final Object visitCall(DynamicDispatch call) {
        boolean isSuperCall = false;
        // Only a bare super target counts; a super call has no receiver value, so its target is
        // never evaluated.
        if (call.getTarget() instanceof NameExpr && ((NameExpr) call.getTarget()).getName().equals("super"))
            isSuperCall = true;

        Object object = null;
        // For an object receiver the comparison with "null" is false and the call goes on; only
        // the "null" value fails.
        if (!isSuperCall && (object = call.getTarget().accept(this)).equals("null")) {
            fail("null pointer error", call.getLine());
        }
        // Arguments are evaluated here, in the caller, before any switch to the receiver's env.
        Vector args = (Vector) visitExprList(call.getArgs());
        if (isSuperCall){
            // super.method(args): run the inherited method on this object
            MethodDecl method;
            // The lookup starts at the super target's static type, so with target type B the
            // search begins at B and climbs its ancestors.
            if ((method = findMethod(call.getMethodName(), call.getTarget().type)) == null)
                throw new RuntimeException("Method '" + call.getMethodName() + "' (called via super) not found " +
                        "in class '" + objectClass.parent.decl.getName() + '\'');
            if (((ClassNode) methodClasses.get(method)).builtin) // e.g. super.equals(o): a method of a built-in class
                return callBuiltin(this, call.getTarget().type, call.getMethodName(), args, call.getLine());

            // visitMethodDecl reads actualArgs, and nested calls overwrite it, so the caller's value
            // is saved and restored. A super call runs in this object and its env.
            Vector oldAA = actualArgs;
            actualArgs = args;
            Object result = visitMethodDecl(method);
            actualArgs = oldAA;
            return result;
        }
        MethodDecl method;
        Interpreter o = null;
        if (object instanceof Interpreter) {
            o = (Interpreter) object;
        }
        // A string receiver short-circuits here, leaving o unused; an object goes to user code
        // only if its class is not built-in and the nearest declaration of the method lies in a
        // non-built-in class.
        if (!isStringLiteral(object) && !o.objectClass.builtin && !isBuiltinMethod(o.objectClass, call.getMethodName())) {
            // user-defined method: run it in the receiving object
            if ((method = o.findMethod(call.getMethodName(), o.objectClass.decl.getName())) == null)
                throw new RuntimeException("Method '" + call.getMethodName() + "' not found in class '" + o.objectClass.decl.getName() + '\'');
            // When the receiver is this object, o.actualArgs and actualArgs are the same field, so
            // the saved value is put back after the call.
            Vector oldActualArgs = actualArgs;
            o.actualArgs = args;
            // The method runs inside the receiver, with its env, its class and its field levels.
            Object result = o.visitMethodDecl(method);
            //restore old state
            actualArgs = oldActualArgs;
            return result;
        }
        // strings and methods of built-in classes
        return callBuiltin(object, call.getTarget().type, call.getMethodName(), args, call.getLine());
    }

    @Override
    public final Object visitNew(NewExpr expr) {
        String name = expr.getTypeName();
        // Strings are plain values, not interpreters; new String gives the quoted empty string.
        if (name.equals("String"))
            return "\"\""; // empty string.
        ClassNode classNode = objectClass.findClass(name);
        // Each new object gets its own interpreter; visitClassDecl runs its field initializers.
        Interpreter o = new Interpreter(classNode,methodClasses,strictMode);
        // The initializers run in the new object's interpreter, so they see its env, not the
        // creator's.
        o.visitClassDecl(classNode.decl);
        return o;
    }

    @Override
    public final Object visitInstanceOf(InstanceOfExpr expr) {
        Object o;
        // The "null" value passes every instanceof test here.
        if ((o = expr.getOperand().accept(this)).equals("null"))
            return "true";
        // A string value is an instance only of String and Object; an object is an instance of
        // each class in its own ancestor chain, its own class included.
        if (!isStringLiteral(o)) {
            Interpreter in = (Interpreter) o;
            ClassNode targetClass = objectClass.findClass(expr.getTypeName());
            if (isSubclassOf(in.objectClass, targetClass))
                return "true";
        } else {
            if (expr.getTypeName().equals("String") || expr.getTypeName().equals("Object")) return "true";
        }
        return "false";
    }

    @Override
    public final Object visitCast(CastExpr expr) {
        Object o;
        // Casting "null" always succeeds and yields "null".
        if ((o = expr.getOperand().accept(this)).equals("null"))
            return "null";
        if (!isStringLiteral(o)) {
            Interpreter in = (Interpreter) o;
            ClassNode targetClass = objectClass.findClass(expr.getTypeName());
            // A successful cast returns the same value unchanged.
            if (isSubclassOf(in.objectClass, targetClass))
                return o;
        } else {
            if (expr.getTypeName().equals("String") || expr.getTypeName().equals("Object"))
                return o;// case like String z = (String)"abc"
            fail("class cast error: can't cast String to " + expr.getTypeName(), expr.getLine());
        }
        // Reached only for objects whose class chain lacks the target; fail exits, so the return
        // below is never used.
        fail("class cast error: can't cast " + ((Interpreter) o).objectClass.decl.getName()
                + " to " + expr.getTypeName(), expr.getLine());
        return null;
    }

    @Override
    public final Object visitAssign(AssignExpr expr) {
        String varName;
        int depth;
        Object o;
        // The right side is evaluated first, so it reads the target's old value; an unqualified
        // name deeper than scopeDepth is a parameter or local and updated where it is found, any
        // other is a field written at frameDepth.
        o = expr.getValue().accept(this);
        if (expr.getQualifier() != null) { // explicit (target.)
            varName = expr.getQualifier();
            // super writes one level up, at the parent class's field scope; any other qualifier
            // writes at the running class's level.
            if (varName.equals("super")) {
                depth = frameDepth - 1;
                env.assign(expr.getName(), o, depth);
            } else
                env.assign(expr.getName(), o, frameDepth);
        } else if (env.depthOf(expr.getName()) > scopeDepth)
            env.update(expr.getName(), o);
        else env.assign(expr.getName(), o, frameDepth);
        // Returns the assigned value, so the assignment expression has that value.
        return o;
    }

    @Override
    public final Object visitEqual(EqualOp expr) {
        // Values are compared with equals, so ints and booleans compare by text, e.g. "3" and "3"
        // are equal, and strings by their quoted text.
        return (expr.getLeft().accept(this).equals(expr.getRight().accept(this))) ? "true" : "false";
    }

    @Override
    public final Object visitNotEqual(NotEqualOp expr) {
        return (expr.getLeft().accept(this).equals(expr.getRight().accept(this))) ? "false" : "true";
    }

    @Override
    public final Object visitLess(LessOp expr) {
        // The left operand is evaluated first; both are parsed as decimal ints.
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        return leftInt < rightInt ? "true" : "false";
    }

    @Override
    public final Object visitLessEqual(LessEqualOp expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        return leftInt <= rightInt ? "true" : "false";
    }

    @Override
    public final Object visitGreater(GreaterOp expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        return leftInt > rightInt ? "true" : "false";
    }

    @Override
    public final Object visitGreaterEqual(GreaterEqualOp expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        return leftInt >= rightInt ? "true" : "false";
    }

    @Override
    public final Object visitAdd(AddOp expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        // Java int arithmetic wraps on overflow, e.g. 2147483647 + 1 gives "-2147483648".
        return "" + (leftInt + rightInt);
    }

    @Override
    public final Object visitSubtract(SubtractExpr expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        return "" + (leftInt - rightInt);
    }

    @Override
    public final Object visitMultiply(MulOp expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        return "" + leftInt * rightInt;
    }

    @Override
    public final Object visitIntDivide(IntDivideNode expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        // fail exits, so a zero divisor never reaches the Java operator.
        if (rightInt == 0) {
            fail("divide by zero error", expr.getLine());
        }
        // Java division truncates toward zero, e.g. -7 / 2 gives "-3".
        return "" + leftInt / rightInt;
    }

    @Override
    public final Object visitRemainder(RemainderOp expr) {
        int leftInt = Integer.parseInt((String) expr.getLeft().accept(this));
        int rightInt = Integer.parseInt((String) expr.getRight().accept(this));
        if (rightInt == 0) {
            fail("divide by zero error", expr.getLine());
        }
        // The remainder takes the sign of the left operand, e.g. -7 % 2 gives "-1".
        return "" + leftInt % rightInt;
    }

    @Override
    public final Object visitAnd(AndOp expr) {
        String left;
        String right;
        left = (String) expr.getLeft().accept(this);
        // Both operands are always evaluated, so the right side's effects happen even when the
        // left is "false".
        right = (String) expr.getRight().accept(this);
        String ans = "false";
        if (left.equals("true") && right.equals("true"))
            ans = "true";
        return ans;
    }

    @Override
    public final Object visitOr(OrOp expr) {
        String left;
        String right;
        left = (String) expr.getLeft().accept(this);
        right = (String) expr.getRight().accept(this);
        // Only two "false" operands give "false"; any other pair gives "true".
        String ans = "true";
        if (left.equals("false") && right.equals("false"))
            ans = "false";
        return ans;
    }

    @Override
    public final Object visitNegate(NegateOp expr) {
        int num = Integer.parseInt((String) expr.getOperand().accept(this));
        // Negating -2147483648 wraps back to the same value.
        return "" + -num;
    }

    @Override
    public final Object visitNot(NotOp expr) {
        String val = (String) expr.getOperand().accept(this);
        String ans = "true";
        // Any value other than "true" becomes "true".
        if (val.equals("true"))
            ans = "false";
        return ans;
    }

    @Override
    public final Object visitName(NameExpr expr) {
        // Unqualified names deeper than scopeDepth are parameters or locals of the running method
        // and are found by lookup; other unqualified names are read at frameDepth, the running
        // class's field level.
        if (expr.getQualifier() != null) {// explicit (target.name)
            if (expr.getQualifier().equals("super")) {
                // super reads one class level up, e.g. level 1 from C's code in a C extends B
                // extends A object.
                int superDepth = frameDepth - 1;
                return env.read(expr.getName(), superDepth);
            }
            return env.read(expr.getName(), frameDepth);
        } else if (expr.getName().equals("null"))
            return "null";
        else if (expr.getName().equals("this")) {
            // this evaluates to the interpreter itself, which is the object value.
            return this;
        } else if (env.depthOf(expr.getName()) > scopeDepth)
            return env.lookup(expr.getName());
        else
            return env.read(expr.getName(), frameDepth); //local var or arg
    }

    @Override
    public final Object visitIntLiteral(IntLiteral expr) {
        return expr.getValue();
    }

    @Override
    public final Object visitBoolLiteral(BoolLiteral expr) {
        return expr.getValue();
    }

    @Override
    public final Object visitStringLiteral(StringLiteral expr) {
        // Wraps the text in the double quotes that mark a string value; the String builtins and
        // putString strip them again.
        return '"' + expr.getValue() + '"';
    }
}
