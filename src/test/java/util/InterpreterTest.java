/*
 * Runs util.Main with -int in a child JVM on sample programs and checks its exit status, standard
 * output and standard error. The expected texts and the ERRORS table are package-visible because
 * JvmTest, MipsTest and OptimizerTest compare their backends against the same strings. Each test
 * gets its own temporary directory, where ProgramRun writes the program and the captured streams.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InterpreterTest {

    /**
     * Two input lines, a name and then a number. With 5 the expected text shows area 25 (5 * 5)
     * and a sum of squares below 5 of 0 + 1 + 4 + 9 + 16 = 30.
     */
    static final String SHAPES_INPUT = "Ann\n5\n";
    static final String SHAPES_OUTPUT = "Your name? Hello, Ann!\nA number? big square of area 25\n"
        + "sum of squares below n: 30\nnonzero\nsides: 25\ninter 11\n";

    static final String BUILTINS_OUTPUT = "2: 3 4 4\nequals\nsame text\ntab\there \"quoted\"|\r\n42\n";

    /** Runtime errors: the statement (line 8 of the program) and the message it stops with. */
    static final String[][] ERRORS = {
        {"int z = io.getInt(); io.putInt(7 / z);", "divide by zero error"},
        {"Other o = null; o.m();", "null pointer error"},
        {"Object o = new TextIO(); Other m = (Other) o;", "class cast error: can't cast TextIO to Other"},
        {"String s = \"abc\"; io.putString(s.substring(2, 1));",
         "string index error: start index (2) > end index (1) in string \"abc\""}};

    /**
     * JUnit injects a fresh directory for each test method, so runs never see each other's files.
     */
    @TempDir
    Path dir;

    @Test
    void runsProgramWithInheritanceStringsAndInput() throws Exception {
        ProgramRun run = ProgramRun.main(dir, SHAPES_INPUT, "-int", ProgramRun.resource(dir, "shapes.src"));
        assertEquals(0, run.status, run.err);
        assertEquals(SHAPES_OUTPUT, run.out);
    }

    @Test
    void subclassUsesInheritedAndSuperFields() throws Exception {
        ProgramRun run = ProgramRun.main(dir, "", "-int", ProgramRun.resource(dir, "fields.src"));
        assertEquals("274 7 16\n", run.out, run.err);
    }

    @Test
    void builtInMethodsCloneCompareReadWriteFilesAndExit() throws Exception {
        ProgramRun run = ProgramRun.main(dir, "41\n", "-int", ProgramRun.resource(dir, "builtins.src"));
        assertEquals(3, run.status, run.err);
        assertEquals(BUILTINS_OUTPUT, run.out);
    }

    @Test
    void runtimeErrorsStopWithFileLineAndMessage() throws Exception {
        for (String[] error : ERRORS) {
            ProgramRun run = ProgramRun.main(dir, "0\n", "-int", ProgramRun.failing(dir, error[0]));
            assertEquals(255, run.status, error[1]);
            // The "start" line is printed before the failing statement, so output written before
            // the error must still appear.
            assertEquals("start\n", run.out);
            assertEquals("p.src:8: " + error[1] + "\n", run.err);
        }
    }
}
