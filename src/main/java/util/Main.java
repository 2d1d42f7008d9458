/*
 * Reads the command line, parses the source file, then runs the class-tree passes build, declare
 * and type in that order, flushing errors after each so that a pass only sees a program its
 * earlier stages accepted. It then checks for a class Main with a method main. The typed tree goes
 * to one back end: the interpreter, one Jasmin file per class, or the optional optimizer followed
 * by MIPS generation.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The start of the compiler and interpreter: reads the options and the
 * source file, runs the front end (parser, class tree, declaration and
 * type passes), then the one back end the options choose.
 */
public final class Main {

    private static final String USAGE =
        "usage: java util.Main [-int | -jvm | -mips] [-o OUT] [-opt N] [-v] [-gc] [-dd] FILE";

    public static void main(String[] args) {
        // With no mode flag the MIPS back end runs; a later mode flag overrides an earlier one, so
        // "-int -jvm" selects -jvm.
        String mode = "-mips", out = null, file = null;
        int optLevel = 0;
        boolean verbose = false, gcEnabled = false, debugComments = false;

        try {
            for (int i = 0; i < args.length; i++) {
                // Options that take a value advance i past it; a second file name or any unknown
                // dash option goes to usage, which exits with status 1.
                String arg = args[i];
                if (arg.equals("-int") || arg.equals("-jvm") || arg.equals("-mips"))
                    mode = arg;
                else if (arg.equals("-o"))
                    out = args[++i];
                else if (arg.equals("-opt"))
                    optLevel = Integer.parseInt(args[++i]);
                else if (arg.equals("-v"))
                    verbose = true;
                else if (arg.equals("-gc"))
                    gcEnabled = true;
                else if (arg.equals("-dd"))
                    debugComments = true;
                else if (!arg.startsWith("-") && file == null)
                    file = arg;
                else
                    usage("unknown option '" + arg + "'");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only args[++i] can run past the end, so the option lacking a value is always the
            // last argument.
            usage("option " + args[args.length - 1] + " needs a value");
        } catch (NumberFormatException e) {
            usage("option -opt needs a number");
        }
        if (file == null)
            usage("no source file given");

        // Front end: each stage stops the run (exit status 1) when it reported errors
        ErrorReporter errors = new ErrorReporter();
        Program program = null;
        // Set before parsing because classDecl stores SourceInfo.getSource() in every ClassDecl it
        // builds.
        SourceInfo.setSource(file);
        try {
            // The instance is not kept, since Parser reads tokens through the static
            // JavaTokenManager.getNextToken.
            new JavaTokenManager(new PositionedCharStream(new FileInputStream(file), null, 1, 1));
            program = new Parser().parse();
        } catch (IOException e) {
            usage("can't read file '" + file + "'");
        } catch (ParseException e) {
            // Parser builds the exception with the last taken token as currentToken, so its next
            // token is the offending one and gives the reported line.
            errors.reportError(1, file, e.currentToken.next.beginLine, e.getMessage());
        } catch (TokenMgrError e) {
            errors.reportError(0, file, 0, e.getMessage());
        }
        // Past this flush program is non-null: an unreadable file already exited in usage, and a
        // parse or lexer error stops the run here.
        errors.flushErrors();

        // Filled by ClassTree.build and later handed to the interpreter.
        Hashtable methodClasses = new Hashtable();
        ClassNode root = ClassTree.build(program, errors, methodClasses);
        errors.flushErrors();
        ClassTree.declare(root, errors);
        errors.flushErrors();
        ClassTree.type(root, errors);
        errors.flushErrors();

        ClassNode mainClass = root.findClass("Main");
        // mainClass is null when no class Main exists, so the lookup is guarded.
        Object mainMethod = mainClass == null ? null : mainClass.methodTable.lookup("main");
        // instanceof is also false for null, so a missing class or method and a main that is not a
        // method all take this branch.
        if (!(mainMethod instanceof MethodDecl)) {
            errors.reportError(2, file, 0, "class 'Main' with a method 'main' is undefined");
            errors.flushErrors();
        }

        if (mode.equals("-int")) {
            // The class declaration is visited first, then main runs with an empty argument list.
            Interpreter obj = new Interpreter(mainClass, methodClasses, false);
            obj.visitClassDecl(mainClass.decl);
            obj.actualArgs = new Vector();
            obj.visitMethodDecl((MethodDecl) mainMethod);
        } else if (mode.equals("-jvm")) {
            // Without -o the .j files go to the current directory.
            writeJasmin(root, new File(out == null ? "." : out));
        } else {
            // Only the MIPS mode uses -opt and -v; the generator also receives optLevel > 0 as a
            // flag.
            if (optLevel > 0) {
                new Optimizer(root, optLevel, verbose).optimize();
                if (verbose)
                    Optimizer.printMethods();
            }
            new MipsCodeGenerator(root, out == null ? "out.s" : out,
                                  gcEnabled, optLevel > 0, debugComments).generate();
        }
    }

    /**
     * Writes one Jasmin file C.j into the directory for every user class C
     * below the given class.
     */
    private static void writeJasmin(ClassNode root, File dir) {
        // Built-in classes in the preorder are skipped; each user class is written by a
        // JasminCodeGen visiting its declaration.
        for (Enumeration e = ClassTree.preorder(root).elements(); e.hasMoreElements(); ) {
            ClassNode node = (ClassNode) e.nextElement();
            if (node.builtin)
                continue;
            File j = new File(dir, node.decl.getName() + ".j");
            try {
                PrintStream ps = new PrintStream(new FileOutputStream(j));
                node.decl.accept(new JasminCodeGen(node, ps));
                ps.close();
            } catch (IOException ex) {
                // The run stops at the first failed write, leaving the files of earlier classes in
                // place.
                System.err.println("Error: can't write to file '" + j + "'");
                System.exit(1);
            }
        }
    }

    /**
     * Always exits, so code after a call to usage never runs.
     */
    private static void usage(String problem) {
        System.err.println("Error: " + problem + "; " + USAGE);
        System.exit(1);
    }
}
