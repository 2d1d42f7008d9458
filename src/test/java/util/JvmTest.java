/*
 * Checks the -jvm backend by running its output on a real JVM: util.Main writes Jasmin files,
 * javac compiles the stub TextIO and Sys classes into the same directory, jasmin assembles each .j
 * file, and java runs Main. The results must match InterpreterTest's expected status and output. A
 * runtime failure ends differently here, with the JVM's own exception.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JvmTest {

    @TempDir
    Path dir;

    /** Compiles the program to Jasmin, assembles it and runs it with the runtime stand-ins. */
    private ProgramRun compileAndRun(String program, String input) throws Exception {
        // Files.createDirectory fails if the directory already exists, so compileAndRun can run
        // only once per test's temporary directory.
        Path classes = Files.createDirectory(dir.resolve("classes"));
        ProgramRun compile = ProgramRun.main(dir, "", "-jvm", "-o", "classes", program);
        assertEquals(0, compile.status, compile.err);
        assertTrue(Files.exists(classes.resolve("Main.j")));
        // Resolved against the test JVM's working directory and made absolute, because the child
        // processes run inside the temporary directory.
        String stubs = Path.of("stubs").toAbsolutePath().toString();
        ProgramRun javac = ProgramRun.command(dir, "", "javac", "-d", "classes",
                                              stubs + "/TextIO.java", stubs + "/Sys.java");
        assertEquals(0, javac.status, javac.err);
        try (var files = Files.list(classes)) {
            // The stream's iterator is cast to Iterable so that for-each can be used.
            // Try-with-resources closes the directory listing. Every generated class file is
            // assembled, not just Main.j.
            for (Path j : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".j"))::iterator) {
                ProgramRun jasmin = ProgramRun.command(dir, "", "jasmin", "-d", "classes", j.toString());
                assertEquals(0, jasmin.status, jasmin.err);
            }
        }
        // The final run's status is not asserted here, so each caller decides what counts as
        // success.
        return ProgramRun.command(dir, input, "java", "-cp", "classes", "Main");
    }

    @Test
    void compiledProgramPrintsWhatTheInterpreterPrints() throws Exception {
        ProgramRun run = compileAndRun(ProgramRun.resource(dir, "shapes.src"), InterpreterTest.SHAPES_INPUT);
        assertEquals(0, run.status, run.err);
        assertEquals(InterpreterTest.SHAPES_OUTPUT, run.out);
    }

    @Test
    void stubBuiltInsActAsInTheInterpreter() throws Exception {
        ProgramRun run = compileAndRun(ProgramRun.resource(dir, "builtins.src"), "41\n");
        assertEquals(3, run.status, run.err);
        assertEquals(InterpreterTest.BUILTINS_OUTPUT, run.out);
    }

    @Test
    void failedCastStopsWithTheJvmError() throws Exception {
        // ERRORS[2] is the failing cast statement. The code has no check of its own, so the JVM
        // throws its exception instead of printing the interpreter's message.
        ProgramRun run = compileAndRun(ProgramRun.failing(dir, InterpreterTest.ERRORS[2][0]), "");
        assertEquals("start\n", run.out);
        assertTrue(run.err.contains("java.lang.ClassCastException"), run.err);
        // An uncaught exception makes the java launcher exit with status 1, not the 255 the
        // interpreter uses.
        assertEquals(1, run.status);
    }
}
