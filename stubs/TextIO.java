// Stands in for the language's runtime library: the built-in class TextIO that the Jasmin code
// from util.JasminCodeGen calls (new TextIO, then invokevirtual TextIO/<method>). It does the
// same work as Interpreter.callBuiltin does for TextIO.

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class TextIO {
    private BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    private PrintStream out = System.out;

    // putString(Ljava/lang/String;)LTextIO;
    public TextIO putString(String s) {
        if (s == null)
            fail("null pointer error");
        out.print(s);
        return this;
    }

    // putInt(I)LTextIO;
    public TextIO putInt(int i) {
        out.print(i);
        return this;
    }

    // getString()Ljava/lang/String; null at end of input
    public String getString() {
        try {
            return in.readLine();
        } catch (IOException e) {
            fail("I/O error occurred");
            return null;
        }
    }

    // getInt()I; 0 for input that is not a number and at end of input
    public int getInt() {
        try {
            return Integer.parseInt(getString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // readStdin()V
    public void readStdin() {
        in = new BufferedReader(new InputStreamReader(System.in));
    }

    // readFile(Ljava/lang/String;)V
    public void readFile(String file) {
        if (file == null)
            fail("null pointer error");
        try {
            in = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            fail("file '" + file + "' not found");
        }
    }

    // writeStdout()V
    public void writeStdout() {
        out = System.out;
    }

    // writeStderr()V
    public void writeStderr() {
        out = System.err;
    }

    // writeFile(Ljava/lang/String;)V
    public void writeFile(String file) {
        if (file == null)
            fail("null pointer error");
        try {
            out = new PrintStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            fail("can't write to file '" + file + "'");
        }
    }

    private static void fail(String errMsg) {
        System.err.println("TextIO: " + errMsg);
        System.exit(-1);
    }
}
