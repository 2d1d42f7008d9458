package util;

import java.io.PrintStream;

/**
 * Writes SPIM-readable MIPS assembly (labels as "name:", tab-indented instructions and
 * directives, $-named registers) straight to the given stream, without a buffer of its own,
 * so lines printed directly on the same stream stay in order.
 */
final class MipsEmitter {

    /**
     * Stream to which the assembly is written
     */
    public PrintStream out;

    /**
     * MIPS register names, indexed by register number
     */
    public String[] registers = {
            "$zero", "$at", "$v0", "$v1", "$a0", "$a1", "$a2", "$a3",
            "$t0", "$t1", "$t2", "$t3", "$t4", "$t5", "$t6", "$t7",
            "$s0", "$s1", "$s2", "$s3", "$s4", "$s5", "$s6", "$s7",
            "$t8", "$t9", "$k0", "$k1", "$gp", "$sp", "$fp", "$ra"};

    /**
     * Next free frame slot (a byte offset from the frame pointer)
     */
    public int stackOffset = 0;

    /**
     * Number of labels handed out by newLabel
     */
    private int labelCount = 0;

    public MipsEmitter(PrintStream out) {
        this.out = out;
    }

    /**
     * Returns a new unique label; prints nothing.
     */
    public String newLabel() {
        // Labels run _L0, _L1, and so on per emitter, so two emitters writing one file can hand
        // out the same label.
        return "_L" + (labelCount++);
    }

    // Places the given label
    public void label(String label) {
        // Labels start in column one with no tab, unlike instructions and directives.
        out.println(label + ":");
    }

    public void declareGlobal(String label) {
        out.println("\t.globl " + label);
    }

    public void emitWord(String value) {
        out.println("\t.word " + value);
    }

    /**
     * Emits the characters of the string and a null byte, then aligns to the next word. SPIM
     * reads no escape for a backslash inside a string, so each backslash is its own byte.
     */
    public void emitAscii(String string) {
        // A backslash closes the open .ascii string, writes byte 92 itself and reopens the string;
        // e.g. a\b gives .ascii "a", .byte 92, .ascii "b".
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '"') text.append("\\\"");
            else if (c == '\\') text.append("\"\n\t.byte 92\n\t.ascii \"");
            else if (c == '\n') text.append("\\n");
            else if (c == '\t') text.append("\\t");
            else text.append(c);
        }
        // Quotes, newlines and tabs are written as escapes inside the .ascii operand; every other
        // character is copied unchanged.
        out.println("\t.ascii \"" + text + "\"");
        out.println("\t.byte 0");
        // .align 2 pads to a 4-byte boundary so whatever follows, such as a .word, starts aligned.
        out.println("\t.align 2");
    }

    // Unconditional jump
    public void jump(String label) {
        out.println("\tj " + label);
    }

    // Jump and link (call)
    public void jumpAndLink(String label) {
        out.println("\tjal " + label);
    }

    public void jumpAndLinkRegister(String register) {
        out.println("\tjalr " + register);
    }

    public void move(String destination, String source) {
        out.println("\tmove " + destination + ", " + source);
    }

    public void loadWord(String destination, int offset, String base) {
        out.println("\tlw " + destination + ", " + offset + "(" + base + ")");
    }

    public void storeWord(String source, int offset, String base) {
        out.println("\tsw " + source + ", " + offset + "(" + base + ")");
    }

    public void loadAddress(String destination, String label) {
        out.println("\tla " + destination + ", " + label);
    }

    public void loadImmediate(String destination, int value) {
        out.println("\tli " + destination + ", " + value);
    }

    public void addImmediate(String destination, String source, int value) {
        out.println("\taddiu " + destination + ", " + source + ", " + value);
    }

    // Subtracts the given amount (a push lowers the stack pointer)
    public void subtractImmediate(String destination, String source, int value) {
        // The emitted immediate is -value; e.g. 8 gives addiu $sp, $sp, -8.
        out.println("\taddiu " + destination + ", " + source + ", " + (-value));
    }

    public void multiplyImmediate(String destination, String source, int value) {
        out.println("\tmul " + destination + ", " + source + ", " + value);
    }

    public void add(String destination, String left, String right) {
        // addu and subu never trap on overflow, so results wrap like Java int.
        out.println("\taddu " + destination + ", " + left + ", " + right);
    }

    public void subtract(String destination, String left, String right) {
        out.println("\tsubu " + destination + ", " + left + ", " + right);
    }

    public void multiply(String destination, String left, String right) {
        out.println("\tmul " + destination + ", " + left + ", " + right);
    }

    public void divide(String destination, String left, String right) {
        // Three-operand div and rem are assembler pseudo-instructions that expand to the hardware
        // divide and a move from lo or hi.
        out.println("\tdiv " + destination + ", " + left + ", " + right);
    }

    public void remainder(String destination, String left, String right) {
        out.println("\trem " + destination + ", " + left + ", " + right);
    }

    public void bitAnd(String destination, String left, String right) {
        out.println("\tand " + destination + ", " + left + ", " + right);
    }

    public void bitOr(String destination, String left, String right) {
        out.println("\tor " + destination + ", " + left + ", " + right);
    }

    public void negate(String destination, String source) {
        out.println("\tnegu " + destination + ", " + source);
    }

    public void not(String destination, String source) {
        // not inverts every bit, so 1 becomes -2 and 0 becomes -1.
        out.println("\tnot " + destination + ", " + source);
    }

    // Branch if equal
    public void branchEqual(String left, String right, String label) {
        out.println("\tbeq " + left + ", " + right + ", " + label);
    }

    // Branch if not equal
    public void branchNotEqual(String left, String right, String label) {
        out.println("\tbne " + left + ", " + right + ", " + label);
    }

    // Branch if less than
    public void branchLessThan(String left, String right, String label) {
        // blt, ble, bgt and bge are pseudo-instructions the assembler expands through $at, so $at
        // must not hold a live value here.
        out.println("\tblt " + left + ", " + right + ", " + label);
    }

    public void branchLessEqual(String left, String right, String label) {
        out.println("\tble " + left + ", " + right + ", " + label);
    }

    // Branch if greater than
    public void branchGreaterThan(String left, String right, String label) {
        out.println("\tbgt " + left + ", " + right + ", " + label);
    }

    public void branchGreaterEqual(String left, String right, String label) {
        out.println("\tbge " + left + ", " + right + ", " + label);
    }
}
