/*
 * Runs programs through spim at -opt levels, checking that optimization leaves the output
 * unchanged. Other tests check that shadowed locals keep separate storage and that a value stays
 * correct across a constructor call. The last test reads the verbose listing of util.Main to
 * confirm that constants were folded and propagated in Main.main.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptimizerTest {

    @TempDir
    Path dir;

    @Test
    void optimizedProgramRunsAsInTheInterpreter() throws Exception {
        String program = ProgramRun.resource(dir, "shapes.src");
        for (String level : new String[] {"1", "4"}) {
            ProgramRun run = ProgramRun.spim(dir, program, InterpreterTest.SHAPES_INPUT, "-opt", level);
            assertEquals(0, run.status, run.err);
            assertEquals(InterpreterTest.SHAPES_OUTPUT, run.out, "-opt " + level);
        }
        // z comes from input, so even at level 4 the division must stay in the code and still stop
        // with the divide-by-zero message.
        ProgramRun run = ProgramRun.spim(dir, ProgramRun.failing(dir, InterpreterTest.ERRORS[0][0]), "0\n", "-opt", "4");
        assertEquals(255, run.status);
        assertEquals("p.src:8: divide by zero error\n", run.err);
    }

    @Test
    void localsInNestedBlocksKeepTheirOwnStorage() throws Exception {
        ProgramRun run = ProgramRun.spim(dir, ProgramRun.resource(dir, "shadow.src"), "", "-opt", "1");
        assertEquals("11 11 105 1 5\n", run.out, run.err);
    }

    @Test
    void valueKeptInARegisterOutlivesACall() throws Exception {
        // b = 41 is computed before new Foo(), whose field initializers evaluate q = 2 * 3 - (2 -
        // 5) * (2 + 7) = 6 + 27 = 33. That needs several temporaries, and b must survive them
        // until putInt.
        String program = ProgramRun.write(dir, "p.src", "class Foo {\n    int p = 2;\n"
            + "    int q = p * (p + 1) - (p - 5) * (p + 7);\n}\n"
            + "class Main {\n    void main() {\n        TextIO io = new TextIO();\n        int a = 39;\n"
            + "        int b = a + 2;\n        Foo f = new Foo();\n        io.putInt(b);\n    }\n}\n");
        assertEquals("41", ProgramRun.spim(dir, program, "", "-opt", "1").out);
    }

    @Test
    void verboseGraphShowsFoldedAndPropagatedConstants() throws Exception {
        // x = 2 + 3 * 4 = 14, then y = 14 - 4 = 10. So the listing should hold only the literal
        // values 14 and 10, and the value passed to putInt should be 10.
        String program = ProgramRun.write(dir, "p.src", "class Main {\n    TextIO io = new TextIO();\n"
            + "    void main() {\n        int x = 0;\n        x = 2 + 3 * 4;\n        int y = x - 4;\n"
            + "        io.putInt(y);\n    }\n}\n");
        // Assembly goes to out.s, so standard output holds only the verbose listing.
        ProgramRun run = ProgramRun.main(dir, "", "-opt", "4", "-v", "-o", "out.s", program);
        assertEquals(0, run.status, run.err);
        // If "Main.main:" is missing, indexOf returns -1 and substring throws, which also fails
        // the test.
        String graph = run.out.substring(run.out.indexOf("Main.main:"));
        assertTrue(graph.contains("x@l = 14;"), graph);
        assertTrue(graph.contains("y@l = 10;"), graph);
        assertTrue(graph.contains("stdparam 10;"), graph);
        // No multiplication or addition left in Main.main's listing means both expressions were
        // folded.
        assertTrue(!graph.contains(" * ") && !graph.contains(" + "), graph);
    }
}
