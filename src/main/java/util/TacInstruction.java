/*
 * Base for three-address instructions. It holds an opcode range-checked to 0 through 20 and an
 * optional trailing comment that toString appends to each subclass's mnemonic. It also provides
 * static classifiers for operand strings, which subclasses such as CondBranchInst call to validate
 * operands before storing them.
 */
package util;

public abstract class TacInstruction {
    protected int opcode;
    private String comment = "";

    public TacInstruction(int opcode) {
        this.opcode = opcode;
        if (opcode < 0 || opcode >= 21)
            throw new IllegalArgumentException(
                "Bad opcode (" + opcode + ") in TACInst constructor"
            );
    }

    public final int getOpcode() { return this.opcode; }
    public final String getOperator() {
        // Both 12 and 15 map to "-". Any opcode outside 12 to 20 throws instead of returning a
        // default, even though the constructor accepts 0 to 20.
        if (this.opcode == 12)
            return "-";
        else if (this.opcode == 13)
            return "!";
        else if (this.opcode == 14)
            return "+";
        else if (this.opcode == 15)
            return "-";
        else if (this.opcode == 16)
            return "*";
        else if (this.opcode == 17)
            return "/";
        else if (this.opcode == 18)
            return "%";
        else if (this.opcode == 19)
            return "&&";
        else if (this.opcode == 20)
            return "||";
        else
            throw new RuntimeException(
                "Bad opcode (" + this.opcode + ") in TACInst.getOp"
            );
    }
    public abstract String getMnemonic();
    @Override
    public abstract boolean equals(Object other);

    public final void addComment(String s) {
        if (this.comment.equals(""))
            this.comment = " # " + s;
        else {
            // continuation lines are indented to line up under the first comment
            String spaces = "";
            // The width is the mnemonic's length at this call; e.g. "x@l = 1;" has 8 characters,
            // so eight spaces come before " # ".
            for (int i = 0, j = getMnemonic().length(); i < j; ++i)
                spaces += " ";
            this.comment += "\n" + spaces + " # " + s;
        }
    }

    @Override
    public String toString() {
        return getMnemonic() + this.comment;
    }

    /**
     * A name is a label when it is not a literal and reads as an identifier once '_' and '.' are
     * treated as letters. For example, "a.b_c" passes, while "1x" and "true" do not.
     */
    public static boolean isLabel(String s) {
        if (s == null)
            return false;
        // isIdentifier rejects "true" and "false" but not "null", so this constant check is what
        // keeps "null" from counting as a label.
        if (isConstant(s))
            return false;
        // Replacing '_' and '.' with a letter lets a label start with '_' and contain dots; e.g.
        // "_x.y" is checked as "axay".
        s = s.replace('_', 'a').replace('.', 'a');
        if (isIdentifier(s))
            return true;
        return false;
    }

    // Accepts "this", "Class@l", "Class@p", "Class@f_field", "@tN" and "@oN".
    public static boolean isQualifiedName(String s) {
        // Three characters is the shortest accepted form, as in "A@l" or "@t1". "this" is accepted
        // before any '@' is required.
        if (!(s != null && s.length() >= 3))
            return false;
        if (s.equals("this"))
            return true;
        int i;
        // The split is at the first '@', so any later '@' stays in the suffix and fails the
        // identifier or number check.
        if ((i = s.indexOf("@")) < 0)
            return false;
        if (i == s.length() - 1)
            return false;
        String prefix = s.substring(0, i);
        String suffix = s.substring(i + 1, s.length());
        if (prefix.length() > 0) {
            if (!isIdentifier(prefix))
                return false;
            if (suffix.equals("l") || suffix.equals("p"))
                return true;
            // A field suffix needs "f_" plus at least one more character, and the rest must be an
            // identifier; e.g. "Foo@f_x" checks "x".
            if (!(suffix.length() >= 3 && suffix.charAt(0) == 'f' && suffix.charAt(1) == '_'))
                return false;
            if (!isIdentifier(suffix = suffix.substring(2)))
                return false;
            return true;
        } else {
            // With no class prefix, the suffix is 't' or 'o' followed by text that parses as an
            // int, e.g. "@t12".
            if (!(suffix.length() >= 2))
                return false;
            if (!(suffix.charAt(0) == 't' || suffix.charAt(0) == 'o'))
                return false;
            suffix = suffix.substring(1);
            try {
                Integer.parseInt(suffix);
            }
            catch (NumberFormatException e) {
                return false;
            }
            return true;
        }
    }

    public static boolean isInteger(String s) {
        if (s == null)
            return false;
        try {
            // Values outside the int range fail to parse, so "2147483648" is not an integer here.
            Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static boolean isBoolean(String s) {
        if (s == null)
            return false;
        if (!(s.equals("true") || s.equals("false")))
            return false;
        return true;
    }

    public static boolean isStringLiteral(String s) {
        if (s == null)
            return false;
        if (!(s.length() >= 2))
            return false;
        // Only the two end characters are checked, so the two-character empty literal passes.
        if (!(s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"'))
            return false;
        return true;
    }

    public static boolean isConstant(String s) {
        if (s == null)
            return false;
        // Constants are ints, "true", "false", quoted strings, and the literal "null".
        if (!(isInteger(s) || isBoolean(s) || isStringLiteral(s))) {
            if (!s.equals("null"))
                return false;
        }
        return true;
    }

    public static boolean isIdentifier(String s) {
        if (s == null || s.length() == 0)
            return false;
        if (s.equals("true") || s.equals("false"))
            return false;
        char c = s.charAt(0);
        // Only an ASCII letter may start a name; later characters may also be digits or '_'.
        if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')))
            return false;
        for (int i = 1; i < s.length(); ++i) {
            c = s.charAt(i);
            if (!((c >= 'a' && c <= 'z') ||
                  (c >= 'A' && c <= 'Z') ||
                  (c >= '0' && c <= '9') ||
                  c == '_'))
                return false;
        }
        return true;
    }
}
