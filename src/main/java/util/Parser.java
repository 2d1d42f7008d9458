package util;

/**
 * Recursive-descent parser over the static <tt>JavaTokenManager</tt>; builds the AST of one source
 * file. Every node's kind is the source line it starts on.
 */
public final class Parser
{
    // JavaTokenManager token kinds.
    private static final int EOF = 0, LPAREN = 11, RPAREN = 12, LBRACE = 13, RBRACE = 14, SEMI = 15,
        DOT = 16, COMMA = 17, EQ = 18, NE = 19, ASSIGN = 20, LT = 21, LE = 22, GT = 23, GE = 24,
        PLUS = 25, MINUS = 26, STAR = 27, SLASH = 28, PERCENT = 29, AND = 30, OR = 31, NOT = 32,
        CLASS = 33, ELSE = 34, EXTENDS = 35, IF = 36, WHILE = 37, NEW = 38, RETURN = 39,
        INSTANCEOF = 40, INT = 41, BOOL = 42, STRING = 43, IDENT = 44;

    // Printable images by token kind, for the messages of ParseException.
    private static final String[] tokenImage = {
        "<EOF>", null, null, null, null, null, null, null, "\"/*\"", "<STRING>", "<STRING>", "\"(\"",
        "\")\"", "\"{\"", "\"}\"", "\";\"", "\".\"", "\",\"", "\"==\"", "\"!=\"", "\"=\"", "\"<\"",
        "\"<=\"", "\">\"", "\">=\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"%\"", "\"&&\"", "\"||\"",
        "\"!\"", "\"class\"", "\"else\"", "\"extends\"", "\"if\"", "\"while\"", "\"new\"",
        "\"return\"", "\"instanceof\"", "<INT>", "<BOOLEAN>", "<STRING>", "<IDENTIFIER>", null, null,
        "<CHARACTER>"
    };

    /**
     * The last token taken; the tokens after it are chained through next as they are looked at.
     */
    private Token token = new Token();

    /**
     * program: classDecl* EOF. Returns the program root; a syntax error throws ParseException.
     */
    public Program parse() throws ParseException
    {
        // The program's line is that of its first token; for an empty file it is the line of EOF.
        int line = peek(1).beginLine;
        ClassList classes = new ClassList(line);
        // Classes are read until EOF; any other token at top level fails at classDecl's
        // take(CLASS).
        while (kind(1) != EOF)
        {
            classes.addChild(classDecl());
        }
        return new Program(line, classes);
    }

    /**
     * Returns the n-th token after the last one taken, reading it from the lexer when needed.
     */
    private Token peek(int n)
    {
        // Tokens already looked at stay chained after token, so lookahead never reads a token
        // twice.
        Token t = token;
        for (; n > 0; n--)
        {
            if (t.next == null)
            {
                t.next = JavaTokenManager.getNextToken();
            }
            t = t.next;
        }
        return t;
    }

    private int kind(int n)
    {
        return peek(n).kind;
    }

    /**
     * Takes the next token if it is of the given kind.
     */
    private boolean accept(int kind)
    {
        if (kind(1) != kind)
        {
            return false;
        }
        // kind(1) above has already filled token.next.
        token = token.next;
        return true;
    }

    /**
     * Takes the next token, which must be of the given kind.
     */
    private Token take(int kind) throws ParseException
    {
        if (!accept(kind))
        {
            throw error(new int[] {kind});
        }
        // After accept, token is the one just taken, so callers can read its image and line.
        return token;
    }

    /**
     * Builds the exception for a token that is none of the expected kinds. The rest of the file is
     * lexed first, so that the lexer reports its errors (and stops) at end of input before a syntax
     * error is reported.
     */
    private ParseException error(int[] expected)
    {
        // First go to the last token already read, then read on until EOF; if that last token is
        // EOF, nothing more is read.
        Token t = peek(1);
        while (t.next != null)
        {
            t = t.next;
        }
        while (t.kind != EOF)
        {
            t = JavaTokenManager.getNextToken();
        }
        int[][] sequences = new int[expected.length][];
        for (int i = 0; i < expected.length; i++)
        {
            sequences[i] = new int[] {expected[i]};
        }
        // ParseException gets the last token taken; the unexpected token is its next.
        return new ParseException(token, sequences, tokenImage);
    }

    /**
     * classDecl: "class" Id ["extends" Id] "{" member* "}"
     */
    private ClassDecl classDecl() throws ParseException
    {
        int line = take(CLASS).beginLine;
        String name = take(IDENT).image;
        // A class without "extends" gets the parent "Object".
        String parent = accept(EXTENDS) ? take(IDENT).image : "Object";
        take(LBRACE);
        ClassBody members = new ClassBody(line);
        while (!accept(RBRACE))
        {
            members.addChild(member());
        }
        return new ClassDecl(line, SourceInfo.getSource(), name, parent, members);
    }

    /**
     * member: Type Id ["=" expression] ";"
     *       | Type Id "(" [Type Id ("," Type Id)*] ")" "{" statement* ["return" [expression] ";"] "}"
     */
    private Declaration member() throws ParseException
    {
        // Types are plain identifiers; a name followed by "(" makes a method, anything else a
        // field.
        Token type = take(IDENT);
        String name = take(IDENT).image;
        int line = type.beginLine;
        if (!accept(LPAREN))
        {
            Expression init = accept(ASSIGN) ? expression() : null;
            take(SEMI);
            return new FieldDecl(line, type.image, name, init);
        }
        FormalList params = new FormalList(line);
        if (!accept(RPAREN))
        {
            do
            {
                Token paramType = take(IDENT);
                params.addChild(new Formal(paramType.beginLine, paramType.image, take(IDENT).image));
            } while (accept(COMMA));
            take(RPAREN);
        }
        StatementList body = new StatementList(take(LBRACE).beginLine);
        // Statements run until "}" or "return", so a return can only be the last element of a
        // method body; inside a block or branch it is a syntax error.
        while (kind(1) != RBRACE && kind(1) != RETURN)
        {
            body.statements.add(statement());
        }
        Expression result = null;
        // The return's line is that of "return", or of the closing "}" when there is none.
        int resultLine = peek(1).beginLine;
        // Short-circuit: with no "return" the ";" check is skipped; with "return;" the ";" is
        // taken and result stays null.
        if (accept(RETURN) && !accept(SEMI))
        {
            result = expression();
            take(SEMI);
        }
        take(RBRACE);
        // Every method gets a ReturnExpr, with a null expression when nothing is returned.
        return new MethodDecl(line, type.image, name, params, body, new ReturnExpr(resultLine, result));
    }

    /**
     * statement: "{" statement* "}" | "if" "(" expression ")" statement ["else" statement]
     *          | "while" "(" expression ")" statement | Type Id "=" expression ";" | expression ";"
     */
    private Statement statement() throws ParseException
    {
        int line = peek(1).beginLine;
        if (accept(LBRACE))
        {
            StatementList block = new StatementList(line);
            while (!accept(RBRACE))
            {
                block.statements.add(statement());
            }
            return new BlockStmt(line, block);
        }
        // token.kind then tells which of the two keywords was taken.
        if (accept(IF) || accept(WHILE))
        {
            boolean isIf = token.kind == IF;
            take(LPAREN);
            Expression condition = expression();
            take(RPAREN);
            Statement body = statement();
            if (!isIf)
            {
                return new WhileStmt(line, condition, body);
            }
            // The body is parsed before looking for "else", so an else binds to the nearest if.
            return new IfStmt(line, condition, body, accept(ELSE) ? statement() : null);
        }
        // Two identifiers in a row start a local declaration, which must have an initializer.
        if (kind(1) == IDENT && kind(2) == IDENT)
        {
            String type = take(IDENT).image;
            String name = take(IDENT).image;
            take(ASSIGN);
            Expression value = expression();
            take(SEMI);
            return new LocalDecl(line, type, name, value);
        }
        Expression expression = expression();
        take(SEMI);
        return new ExpressionStatementNode(line, expression);
    }

    /**
     * expression: [("this" | "super") "."] Id "=" expression | or
     */
    private Expression expression() throws ParseException
    {
        Expression left = or();
        // Only a plain name is assigned: the last token taken must be an identifier, so "(x) = 1"
        // (last token ")") and "f() = 1" return here and then fail on the "=".
        if (kind(1) != ASSIGN || token.kind != IDENT || !(left instanceof NameExpr))
        {
            return left;
        }
        take(ASSIGN);
        NameExpr target = (NameExpr) left;
        // The assignment takes its target's line; the recursive call makes a = b = c assign b = c
        // first.
        return new AssignExpr(left.getLine(), target.getQualifier(), target.getName(), expression());
    }

    /**
     * or: and ("||" and)*
     */
    private Expression or() throws ParseException
    {
        Expression left = and();
        // Each loop builds left-nested trees, a || b || c being (a || b) || c, and each node takes
        // its operator's line.
        while (accept(OR))
        {
            left = new OrOp(token.beginLine, left, and());
        }
        return left;
    }

    /**
     * and: equality ("&&" equality)*
     */
    private Expression and() throws ParseException
    {
        Expression left = equality();
        while (accept(AND))
        {
            left = new AndOp(token.beginLine, left, equality());
        }
        return left;
    }

    /**
     * equality: relational (("==" | "!=") relational)*
     */
    private Expression equality() throws ParseException
    {
        Expression left = relational();
        while (true)
        {
            if (accept(EQ))
            {
                left = new EqualOp(token.beginLine, left, relational());
            }
            else if (accept(NE))
            {
                left = new NotEqualOp(token.beginLine, left, relational());
            }
            else
            {
                return left;
            }
        }
    }

    /**
     * relational: additive (("<" | "<=" | ">" | ">=") additive | "instanceof" Id)*
     */
    private Expression relational() throws ParseException
    {
        Expression left = additive();
        while (true)
        {
            if (accept(LT))
            {
                left = new LessOp(token.beginLine, left, additive());
            }
            else if (accept(LE))
            {
                left = new LessEqualOp(token.beginLine, left, additive());
            }
            else if (accept(GT))
            {
                left = new GreaterOp(token.beginLine, left, additive());
            }
            else if (accept(GE))
            {
                left = new GreaterEqualOp(token.beginLine, left, additive());
            }
            else if (accept(INSTANCEOF))
            {
                // instanceof takes a class name, not an expression, and may be followed by further
                // comparisons.
                left = new InstanceOfExpr(token.beginLine, left, take(IDENT).image);
            }
            else
            {
                return left;
            }
        }
    }

    /**
     * additive: multiplicative (("+" | "-") multiplicative)*
     */
    private Expression additive() throws ParseException
    {
        Expression left = multiplicative();
        while (true)
        {
            if (accept(PLUS))
            {
                left = new AddOp(token.beginLine, left, multiplicative());
            }
            else if (accept(MINUS))
            {
                left = new SubtractExpr(token.beginLine, left, multiplicative());
            }
            else
            {
                return left;
            }
        }
    }

    /**
     * multiplicative: unary (("*" | "/" | "%") unary)*
     */
    private Expression multiplicative() throws ParseException
    {
        Expression left = unary();
        while (true)
        {
            if (accept(STAR))
            {
                left = new MulOp(token.beginLine, left, unary());
            }
            else if (accept(SLASH))
            {
                left = new IntDivideNode(token.beginLine, left, unary());
            }
            else if (accept(PERCENT))
            {
                left = new RemainderOp(token.beginLine, left, unary());
            }
            else
            {
                return left;
            }
        }
    }

    /**
     * unary: "-" unary | "!" unary | "(" Id ")" unary | postfix. A parenthesized name is a cast
     * only when an operand (not "-") follows it, so "(x) - 1" stays a subtraction.
     */
    private Expression unary() throws ParseException
    {
        // A prefix operator's node takes the operator's line.
        int line = peek(1).beginLine;
        if (accept(MINUS))
        {
            return new NegateOp(line, unary());
        }
        if (accept(NOT))
        {
            return new NotOp(line, unary());
        }
        // Four tokens of lookahead: "(" Id ")" and then the start of an operand. "-" is not an
        // operand start, so "(T) -x" is a subtraction, not a cast.
        if (kind(1) == LPAREN && kind(2) == IDENT && kind(3) == RPAREN && startsOperand(kind(4)))
        {
            take(LPAREN);
            String type = take(IDENT).image;
            take(RPAREN);
            // The cast applies to the whole following unary, calls included: (T) a.f() casts the
            // call's result.
            return new CastExpr(line, type, unary());
        }
        Expression target = primary();
        // Every "." must be followed by a call; a.f().g() is a chain of DynamicDispatch nodes,
        // each with the line of its method name.
        while (accept(DOT))
        {
            Token name = take(IDENT);
            target = new DynamicDispatch(name.beginLine, target, name.image, arguments());
        }
        return target;
    }

    private static boolean startsOperand(int kind)
    {
        return kind == IDENT || kind == INT || kind == BOOL || kind == STRING || kind == LPAREN
            || kind == NEW || kind == NOT;
    }

    /**
     * primary: Int | Bool | String | "new" Id "(" ")" | "(" expression ")" | Id arguments
     *        | ("this" | "super") "." Id | Id. A call without a target is called on this.
     */
    private Expression primary() throws ParseException
    {
        Token t = peek(1);
        int line = t.beginLine;
        if (accept(INT))
        {
            // A literal too large for an int is a lexical error, reported at the end of input.
            return new IntLiteral(line, new java.math.BigInteger(t.image).intValue());
        }
        if (accept(BOOL))
        {
            return new BoolLiteral(line, t.image);
        }
        if (accept(STRING))
        {
            // The quotes are dropped; escapes stay as written.
            return new StringLiteral(line, t.image.substring(1, t.image.length() - 1));
        }
        if (accept(NEW))
        {
            String type = take(IDENT).image;
            take(LPAREN);
            take(RPAREN);
            // Only "new" Id "()" with no arguments is accepted.
            return new NewExpr(line, type);
        }
        if (accept(LPAREN))
        {
            Expression inner = expression();
            take(RPAREN);
            // No node is made for parentheses; the inner expression itself is returned.
            return inner;
        }
        if (!accept(IDENT))
        {
            // Reached on any token that cannot start an operand.
            throw error(new int[] {IDENT, INT, BOOL, STRING, NEW, LPAREN, MINUS, NOT});
        }
        if (kind(1) == LPAREN)
        {
            // A call without a target, f(x), becomes a call on a NameExpr for "this".
            return new DynamicDispatch(line, new NameExpr(line, null, "this"), t.image, arguments());
        }
        // this.x or super.x becomes a qualified name only when no "(" follows x; this.f() falls
        // through and unary's "." loop makes it a call on "this".
        if ((t.image.equals("this") || t.image.equals("super")) && kind(1) == DOT && kind(3) != LPAREN)
        {
            take(DOT);
            return new NameExpr(line, t.image, take(IDENT).image);
        }
        return new NameExpr(line, null, t.image);
    }

    /**
     * arguments: "(" [expression ("," expression)*] ")"
     */
    private ExprList arguments() throws ParseException
    {
        // The list takes the line of "("; "()" gives an empty list.
        ExprList args = new ExprList(take(LPAREN).beginLine);
        if (!accept(RPAREN))
        {
            do
            {
                args.addChild(expression());
            } while (accept(COMMA));
            take(RPAREN);
        }
        return args;
    }
}
