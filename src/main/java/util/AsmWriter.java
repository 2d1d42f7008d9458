package util;

import java.io.PrintStream;

/**
 * Writes the MIPS assembly (SPIM syntax) that CodeGenerator asks for. registers[0] holds every
 * expression's value, registers[1..4] are scratch (registers[3] takes a remainder), registers[5]
 * holds this and registers[6] is the frame base. $sp points at the next free word: a push stores
 * and then lowers it, so the first word pushed in a frame sits at 0(frame base).
 */
final class AsmWriter {

	/**
	 * multiply, divide and remainder name registers[0] and registers[3] directly, so reordering
	 * this array changes what they emit.
	 */
	public String[] registers = {"$v0", "$t1", "$t2", "$t3", "$t4", "$a0", "$fp"};
	public int frameOffset;

	private PrintStream out;
	private int labelCount = 0;

	public AsmWriter(PrintStream out) {
		this.out = out;
	}

	private void instruction(String text) {
		out.println("\t" + text);
	}

	// a new label
	public String newLabel() {
		// Labels run _L0, _L1 and so on per writer. Block labels start with _B, so the two kinds
		// never clash.
		return "_L" + labelCount++;
	}

	public void label(String label) {
		out.println(label + ":");
	}

	// load an immediate
	public void loadImmediate(int value, String dst) {
		instruction("li " + dst + ", " + value);
	}

	// copy a register, load a number given as text, or load a label's address
	public void copy(String src, String dst) {
		// The first character decides: '$' means a register, a digit a number, anything else a
		// label. An empty src throws StringIndexOutOfBoundsException.
		if (src.startsWith("$"))
			instruction("move " + dst + ", " + src);
		else if (Character.isDigit(src.charAt(0)))
			instruction("li " + dst + ", " + src);
		else
			instruction("la " + dst + ", " + src);
	}

	// store a word
	public void storeWord(String src, int offset, String base) {
		instruction("sw " + src + ", " + offset + "(" + base + ")");
	}

	/**
	 * Same as the other storeWord with the arguments in base-then-offset order.
	 */
	public void storeWord(String src, String base, int offset) {
		storeWord(src, offset, base);
	}

	// load a word
	public void loadWord(int offset, String base, String dst) {
		instruction("lw " + dst + ", " + offset + "(" + base + ")");
	}

	// conditional branches: ==, !=, <, <=, >, >=
	public void branchEqual(String a, String b, String label) {
		instruction("beq " + a + ", " + b + ", " + label);
	}

	public void branchNotEqual(String a, String b, String label) {
		instruction("bne " + a + ", " + b + ", " + label);
	}

	public void branchLessThan(String a, String b, String label) {
		instruction("blt " + a + ", " + b + ", " + label);
	}

	public void branchLessEqual(String a, String b, String label) {
		instruction("ble " + a + ", " + b + ", " + label);
	}

	public void branchGreaterThan(String a, String b, String label) {
		instruction("bgt " + a + ", " + b + ", " + label);
	}

	public void branchGreaterEqual(String a, String b, String label) {
		instruction("bge " + a + ", " + b + ", " + label);
	}

	// dst = dst op src: +, -, && and || (booleans are -1 and 0); + and - wrap around
	public void add(String src, String dst) {
		// addu and subu do not trap on overflow, so 2147483647 + 1 gives -2147483648.
		instruction("addu " + dst + ", " + dst + ", " + src);
	}

	public void subtract(String src, String dst) {
		instruction("subu " + dst + ", " + dst + ", " + src);
	}

	public void bitAnd(String src, String dst) {
		// With true as -1 (all bits set) and false as 0, bitwise and/or give the logical result.
		instruction("and " + dst + ", " + dst + ", " + src);
	}

	public void bitOr(String src, String dst) {
		instruction("or " + dst + ", " + dst + ", " + src);
	}

	// registers[0] = registers[0] * src, registers[0] / src, and registers[3] = registers[0] % src
	public void multiply(String src) {
		instruction("mul " + registers[0] + ", " + registers[0] + ", " + src);
	}

	public void divide(String src) {
		instruction("div " + registers[0] + ", " + registers[0] + ", " + src);
	}

	public void remainder(String src) {
		// The remainder goes to registers[3], so the dividend in registers[0] is left as it was.
		instruction("rem " + registers[3] + ", " + registers[0] + ", " + src);
	}

	// "neg" or "not" on a register, in place
	public void emitUnary(String mnemonic, String reg) {
		instruction(mnemonic + " " + reg + ", " + reg);
	}

	public void push(String reg) {
		// Store first, then lower $sp, so 0($sp) is always the next free word.
		instruction("sw " + reg + ", 0($sp)\t# push");
		instruction("subu $sp, $sp, 4");
	}

	public void pop(String reg) {
		// Mirror of push: raise $sp first, then load the word it now points at.
		instruction("addu $sp, $sp, 4\t# pop");
		instruction("lw " + reg + ", 0($sp)");
	}

	public void emitCall(String label) {
		instruction("jal " + label);
	}

	public void emitIndirectCall(String reg) {
		instruction("jalr " + reg);
	}

	public void jump(String label) {
		instruction("j " + label);
	}
}
