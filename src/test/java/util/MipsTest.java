/*
 * Compiles each program to MIPS and runs it in spim. ProgramRun.spim appends the runtime assembly
 * file and strips spim's banner. It then compares status, output and error text with
 * InterpreterTest's constants, including the 255 status for runtime errors.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MipsTest {

    @TempDir
    Path dir;

    @Test
    void programRunsInSpimAsInTheInterpreter() throws Exception {
        ProgramRun run = ProgramRun.spim(dir, ProgramRun.resource(dir, "shapes.src"), InterpreterTest.SHAPES_INPUT);
        assertEquals(0, run.status, run.err);
        assertEquals(InterpreterTest.SHAPES_OUTPUT, run.out);
    }

    @Test
    void runtimeBuiltInsActAsInTheInterpreter() throws Exception {
        ProgramRun run = ProgramRun.spim(dir, ProgramRun.resource(dir, "builtins.src"), "41\n");
        assertEquals(3, run.status, run.err);
        assertEquals(InterpreterTest.BUILTINS_OUTPUT, run.out);
    }

    @Test
    void runtimeErrorsStopAsInTheInterpreter() throws Exception {
        for (String[] error : InterpreterTest.ERRORS) {
            ProgramRun run = ProgramRun.spim(dir, ProgramRun.failing(dir, error[0]), "0\n");
            assertEquals(255, run.status, error[1]);
            assertEquals("start\n", run.out);
            assertEquals("p.src:8: " + error[1] + "\n", run.err);
        }
        // B and D both extend A, but D is not a subclass of B. The cast fails even though the two
        // classes share a parent, and the message must name the object's actual class D.
        String cast = ProgramRun.write(dir, "cast.src", "class A {} class B extends A {} class C extends B {}\n"
            + "class D extends A {} class Main { void main() { A a = new D(); B b = (B) a; } }\n");
        assertEquals("cast.src:2: class cast error: can't cast D to B\n", ProgramRun.spim(dir, cast, "").err);
    }
}
