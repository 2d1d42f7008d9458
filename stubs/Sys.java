// Stands in for the language's runtime library: the built-in class Sys that the Jasmin code
// from util.JasminCodeGen calls (new Sys, then invokevirtual Sys/<method>). It does the same
// work as Interpreter.callBuiltin does for Sys.

public class Sys {

    // exit(I)V
    public void exit(int value) {
        System.exit(value);
    }

    // time()I: whole seconds since the epoch
    public int time() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // random()I: 0 to 2147483646
    public int random() {
        return (int) (Math.random() * Integer.MAX_VALUE);
    }
}
