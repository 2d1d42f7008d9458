/*
 * Compiles small source programs in a JUnit temporary directory through ProgramRun with the "-int"
 * flag. It checks the exit status, the text on standard error and the text on standard output. The
 * errors are expected as "p.src:line:kind error: message".
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontEndTest {

    @TempDir
    Path dir;

    /**
     * Writes the text to p.src in the temporary directory and compiles that file, so every error
     * names p.src.
     */
    private ProgramRun compile(String text) throws Exception {
        return ProgramRun.main(dir, "", "-int", ProgramRun.write(dir, "p.src", text));
    }

    @Test
    void syntaxErrorStopsWithLine() throws Exception {
        ProgramRun run = compile("class Main {\n    void main() {\n        int x = ;\n    }\n}\n");
        assertEquals(1, run.status);
        assertTrue(run.err.startsWith("p.src:3:syntactic error: Encountered \";\""), run.err);
        assertTrue(run.out.isEmpty());
    }

    @Test
    void declarationErrorsStopWithLine() throws Exception {
        ProgramRun run = compile("class Main {\n    int x;\n    boolean x;\n    Nope y;\n    void main() { }\n}\n");
        assertEquals(1, run.status);
        assertTrue(run.err.contains("p.src:3:semantic error: field 'x' is already defined in class 'Main'"), run.err);
        assertTrue(run.err.contains("p.src:4:semantic error: type 'Nope' of field 'y' is undefined"), run.err);
        assertTrue(run.err.contains("2 error(s)"), run.err);
    }

    @Test
    void unknownSuperclassAndUndefinedNamesAreSemanticErrors() throws Exception {
        ProgramRun run = compile("class Main extends Nope {\n    void main() { }\n}\n");
        assertEquals(1, run.status);
        assertTrue(run.err.startsWith("p.src:1:semantic error: superclass 'Nope' of class 'Main' is undefined"), run.err);

        run = compile("class Main {\n    void main() {\n        int a = b;\n        a.m();\n        new C();\n    }\n}\n");
        assertEquals(1, run.status);
        assertTrue(run.err.contains("p.src:3:semantic error: variable 'b' is undefined"), run.err);
        assertTrue(run.err.contains("p.src:4:semantic error: method 'm' of type 'int' is undefined"), run.err);
        assertTrue(run.err.contains("p.src:5:semantic error: class 'C' is undefined"), run.err);
    }

    @Test
    void typePassGivesTypesOfTextIoVariablesAndSuperCalls() throws Exception {
        // super.name() returns "parent", and its length 6 is printed first. The unqualified name()
        // dispatches to Main's override and prints "main", so the expected output is "6main".
        // Chaining putString onto putInt needs putInt's result to be typed as TextIO.
        ProgramRun run = compile(
            "class P {\n    String name() { return \"parent\"; }\n}\n"
            + "class Main extends P {\n    String name() { return \"main\"; }\n"
            + "    void main() {\n        TextIO io = new TextIO();\n"
            + "        io.putInt(super.name().length()).putString(name());\n    }\n}\n");
        assertEquals(0, run.status, run.err);
        assertEquals("6main", run.out);
    }

    @Test
    void badCommandLinesPrintUsage() throws Exception {
        // A file that does not exist and, below, a flag with no file both end with status 1 and
        // print the usage text.
        ProgramRun run = ProgramRun.main(dir, "", "-int", "missing.src");
        assertEquals(1, run.status);
        assertTrue(run.err.startsWith("Error: can't read file 'missing.src'; usage:"), run.err);
        run = ProgramRun.main(dir, "", "-opt");
        assertEquals(1, run.status);
        assertTrue(run.err.contains("usage:"), run.err);
    }
}
