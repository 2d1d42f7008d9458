package util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command (util.Main in a child JVM, spim, jasmin, java) and keeps
 * its exit status and output; the lexers are static, so every compile runs
 * in a JVM of its own.
 */
final class ProgramRun {

    final int status;
    final String out, err;

    private ProgramRun(int status, String out, String err) {
        this.status = status;
        this.out = out;
        this.err = err;
    }

    /** Runs the command in dir with the given standard input. */
    static ProgramRun command(Path dir, String input, String... command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile());
        // Every call reuses the same file names in dir, so each run overwrites the previous output
        // before reading it.
        File outFile = dir.resolve("stdout.txt").toFile(), errFile = dir.resolve("stderr.txt").toFile();
        // Input is passed through a file, so an empty input string gives immediate end of input.
        pb.redirectInput(Files.writeString(dir.resolve("stdin.txt"), input).toFile());
        Process p = pb.redirectOutput(outFile).redirectError(errFile).start();
        // After 120 seconds the child is killed and the run fails with an exception, not a status.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IOException("timed out: " + Arrays.toString(command));
        }
        return new ProgramRun(p.exitValue(), Files.readString(outFile.toPath()), Files.readString(errFile.toPath()));
    }

    /** Runs util.Main with the given arguments in dir. */
    static ProgramRun main(Path dir, String input, String... args) throws Exception {
        // The child uses this JVM and its class path, so util.Main and its classes are found.
        List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "util.Main"));
        command.addAll(Arrays.asList(args));
        return command(dir, input, command.toArray(new String[0]));
    }

    /** Compiles the program to MIPS with the given options and runs it in spim with the runtime stand-in. */
    static ProgramRun spim(Path dir, String program, String input, String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(List.of("-o", "out.s", program));
        ProgramRun compile = main(dir, "", args.toArray(new String[0]));
        // A failed compile is returned as is, so status and err come from the compiler.
        if (compile.status != 0)
            return compile;
        // runtime.s is resolved from the working directory and placed after the generated code.
        Files.write(dir.resolve("all.s"), concat(dir.resolve("out.s"), Path.of("stubs", "runtime.s").toAbsolutePath()));
        ProgramRun run = command(dir, input, "spim", "-notrap", "-file", "all.s");
        // spim prints a banner of four lines before the program's output
        String[] banner = run.out.split("\n", 5);
        // With a limit of 5, the fifth part keeps the rest of the output unchanged. If there are
        // fewer than five lines, the result is "".
        return new ProgramRun(run.status, banner.length == 5 ? banner[4] : "", run.err);
    }

    /** Copies a test resource into dir and returns its file name. */
    static String resource(Path dir, String name) throws IOException {
        // Files.copy throws if the file is already in dir, so each resource is copied once per
        // test.
        Files.copy(Path.of("src", "test", "resources", name), dir.resolve(name));
        return name;
    }

    /** Writes a program text into dir and returns its file name. */
    static String write(Path dir, String name, String text) throws IOException {
        Files.writeString(dir.resolve(name), text);
        return name;
    }

    /** Writes p.src: a Main whose main prints "start" and then runs the given statement. */
    static String failing(Path dir, String statement) throws IOException {
        return write(dir, "p.src", "class Other {\n    int m() { return 1; }\n}\n"
            + "class Main {\n    TextIO io = new TextIO();\n    void main() {\n"
            + "        io.putString(\"start\\n\");\n        " + statement + "\n    }\n}\n");
    }

    private static byte[] concat(Path a, Path b) throws IOException {
        byte[] x = Files.readAllBytes(a), y = Files.readAllBytes(b);
        byte[] all = Arrays.copyOf(x, x.length + y.length);
        System.arraycopy(y, 0, all, x.length, y.length);
        return all;
    }
}
