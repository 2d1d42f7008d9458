package util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Generates MIPS assembly code from the three-address code (3AC) of the
 * classes of a program and writes it to an assembly file.
 */
public class MipsCodeGenerator {

    /**
     * An (ordered) vector of ClassNodes containing information about all of the
     * classes to be used generating the MIPS assembly code.  The vector contains
     * the root class node as element 0 and all other elements are in order of
     * a depth-first traversal of the inheritance tree.
     */
    private Vector classList = new Vector();

    /**
     * A (name -> Integer) hash map providing a mapping from
     * classes to their index in the classList vector.
     */
    private Hashtable classIndexes = new Hashtable();

    /**
     * Stream to which generated MIPS assembly code is written
     */
    private PrintStream out;

    /**
     * Handles assembler emit commands (e.g., loading immediates, comparisons, etc.)
     */
    private MipsEmitter asm;

    /**
     * Maps string constants (Strings) to the index at which they appear
     * in the string constants section
     */
    private Hashtable stringIndexes = new Hashtable();

    /**
     * If true, code is generated from the control flow graphs stored in the
     * method symbol table of each class, and every temporary is given a
     * register or a frame slot.
     */
    private boolean compactLayout = false;

    /**
     * Value written to the gc_flag word: 1 if true, 0 otherwise.
     */
    private boolean gcEnabled = false;

    /**
     * If true, MIPS assembly code is written with a "# ..." comment containing
     * every source (3AC) instruction in the MIPS code stream, which makes it
     * a lot easier to step through and debug.
     */
    private boolean debugComments = false;

    /*
     * The last operand name loaded or stored and the register holding it,
     * used to skip redundant loads; reset to null whenever that register
     * may no longer hold the value.
     */
    private String lastSource = null, lastDestination = null;

    /**
     * Returns a new MIPS code generator for the given class tree.
     *
     * @param root     the tree of ClassNodes corresponding to the
     *                 parsed input program
     * @param fileName the assembly file to write
     */
    public MipsCodeGenerator(ClassNode root, String fileName,
                             boolean gcEnabled, boolean compactLayout, boolean debugComments) {
        this.gcEnabled = gcEnabled;
        this.compactLayout = compactLayout;
        this.debugComments = debugComments;

        // Traverse the class tree, adding ClassNodes from root to classList in
        // depth-first order, and record the index of each class
        classList.add(root);
        ClassNode current;
        for (int i = 0; i < classList.size(); i++) {
            // classList grows while this loop walks it, so every inserted subclass is visited
            // later in the same loop. Children go directly after their parent, ahead of the
            // parent's later siblings, which yields depth-first preorder: root R with children A
            // and B, where A has child C, gives [R, A, B] and then [R, A, C, B].
            current = (ClassNode) classList.elementAt(i);

            Iterator subClasses = current.subclasses.iterator();
            // A class's index is its position in classList, keyed by its descriptor; template
            // words and the class name table rely on this numbering.
            classIndexes.put(current.decl.getName(), new Integer(i));

            // Insert the subclasses directly after the current class, in order
            int insertPoint = 1 + i;
            while (subClasses.hasNext())
                classList.insertElementAt((ClassNode) subClasses.next(), insertPoint++);
        }

        try {
            out = new PrintStream(new FileOutputStream(fileName));
            asm = new MipsEmitter(out);
        } catch (IOException e) {
            System.err.println("Error: don't have permission to write to file '" + fileName + "'");
            System.exit(1);
        }

        // Empty the local and method symbol tables of every class
        if (!compactLayout) {
            // In this mode the tables start empty, so the single scope pushed later by
            // emitDispatchTables and emitInitMethods is the only one. In compact mode they are
            // kept, because they already hold the control flow graphs that emitCompactMethodBodies
            // looks up.
            for (int i = 0; i < classList.size(); i++) {
                current = (ClassNode) classList.elementAt(i);
                SymbolTable localTable = current.symbols;
                while (localTable.depth() > 0) localTable.exitScope();
                SymbolTable methodTable = current.methodTable;
                while (methodTable.depth() > 0) methodTable.exitScope();
            }
        }
    } // MipsCodeGenerator(ClassNode, String, boolean, boolean, boolean)

    /**
     * Defines the given string constant (iff the string constant does not
     * already exist) by giving it the next free index in the string
     * constants section.
     *
     * @param string the String constant whose index is to be assigned
     */
    private void defineStringConstant(String string) {
        Integer integer;
        // A duplicate string keeps its first index. Because the index is the map size before the
        // insert, indices stay dense from 0: "a", "b", "a" gives 0, 1.
        if ((integer = (Integer) stringIndexes.get(string)) == null) {
            // The number of existing string constants becomes the index
            int index = stringIndexes.size();
            stringIndexes.put(string, new Integer(index));
        }
    } // defineStringConstant(String)


    /**
     * Returns the index of the given string constant in the string constants
     * section of the .data section of the MIPS assembly file.
     *
     * @param string the String constant whose index is to be looked up
     * @return the index of the string constant in the constant pool
     */
    private int stringConstantIndex(String string) {
        Integer integer;
        // Every string must have been defined before code refers to it, so any index this returns
        // is never negative.
        if ((integer = (Integer) stringIndexes.get(string)) == null)
            throw new IllegalArgumentException("String constant \"" + string + " has not been added to the map");
        return integer.intValue();
    } // stringConstantIndex(String)


    /**
     * Generates the MIPS assembly code and writes the instructions and other assembler directives
     * to the assembly file (divided into a .data and a .text section).
     */
    public final void generate() {
        asm.out.println("\t.data");

        /***************
         * Static data area
         ***************/
        // Garbage collector flag
        asm.declareGlobal("gc_flag");
        // All class names
        asm.declareGlobal("class_name_table");
        // Main class template
        asm.declareGlobal("Main_template");
        // String template and dispatch table
        asm.declareGlobal("String_template");
        asm.declareGlobal("String_dispatch_table");

        // gc_flag is a single word that holds 1 or 0 according to gcEnabled.
        asm.label("gc_flag");
        if (gcEnabled) asm.emitWord("1");
        else asm.emitWord("0");

        // Collect the string constants of every class, including its names
        ClassNode current;
        StringIndexer collector;
        for (int i = 0; i < classList.size(); i++) {
            current = (ClassNode) classList.elementAt(i);
            // The collector writes into the same stringIndexes map, so its constants share one
            // index space with the class names defined below.
            collector = new StringIndexer(stringIndexes);
            current.decl.accept(collector);
            // Class descriptors must be defined here because class_name_table refers to them by
            // index.
            defineStringConstant(current.decl.getFileName());
            defineStringConstant(current.decl.getName());
        } // for (class list)
        int stringLabelID, stringSize;
        // Hashtable order is arbitrary, but each label carries the string's own index, so the
        // emission order does not matter.
        Enumeration strings = stringIndexes.keys();

        // For every string in the table, emit its memory representation
        while (strings.hasMoreElements()) {
            String string = (String) strings.nextElement();
            stringLabelID = stringConstantIndex(string);
            // Four header words, the characters and a terminating null byte, word aligned
            stringSize = 4 * 4 + string.length() + 1;
            if (stringSize % 4 != 0) stringSize += 4 - stringSize % 4;
            asm.label("String_const_" + stringLabelID);
            // This expects a class whose descriptor is "String" to be in classIndexes; its index
            // becomes the class word of every string constant.
            asm.emitWord("" + classIndexes.get("String")); // The class index
            asm.emitWord("" + stringSize);                 // The object size in bytes
            asm.emitWord("String_dispatch_table"); // The dispatch table
            asm.emitWord("" + string.length());    // The number of characters in the String
            asm.emitAscii(string);
        } // while (strings left)


        emitClassNameTable();
        emitClassTemplates();
        // Dispatch tables also define each class's method indices in its method table, so this
        // must run before any method code is generated in either mode.
        emitDispatchTables();

        asm.out.println("\t.text");

        // Declare the entry points as global
        asm.declareGlobal("main");
        asm.declareGlobal("Main_init");
        asm.declareGlobal("Main.main");

        // Start up the program (jump to __start)
        asm.label("main");
        // The entry label does nothing but jump and link to __start.
        asm.jumpAndLink("__start");

        if (compactLayout) {
            emitCompactMethodBodies();
        } else {
            // Emit the init method of each class
            emitInitMethods();

            // Emit the method body of every non-builtin method
            emitMethodBodies();
        }
        out.close();
    } // generate()

    /**
     * Emits the class name table.  The label for the class name table is
     * "class_name_table" and the table holds, for every class in the order of
     * classList, a reference to the string constant with the class name:
     *
     * <pre>
     *   class_name_table:
     *      .word    String_const_&lt;index of the name of class 0&gt;
     *      .word    String_const_&lt;index of the name of class 1&gt;
     *      ...
     * </pre>
     */
    private void emitClassNameTable() {
        ClassNode current;
        asm.label("class_name_table");
        for (int i = 0; i < classList.size(); i++) {
            current = (ClassNode) classList.elementAt(i);
            // The entries follow classList order, so entry i holds the name of the class with
            // index i.
            asm.emitWord("String_const_" + stringConstantIndex(current.decl.getName()));
        } // for (classList)
    } // emitClassNameTable()


    /**
     * Emits the class templates for all classes.
     *
     */
    private void emitClassTemplates() {
        for (int i = 0; i < classList.size(); i++) {
            ClassNode current = (ClassNode) classList.elementAt(i);

            // Count the attributes of the class and all of its superclasses
            int size = 0;
            ClassNode ancestor = current;
            while (ancestor != null) {
                Iterator iter = ancestor.decl.getBody().items.iterator();
                Declaration node;
                while (iter.hasNext()) {
                    node = (Declaration) iter.next();
                    // Only attribute assignments take up a word size in the object
                    if (node instanceof FieldDecl) ++size;
                } // while (statements left)
                ancestor = ancestor.parent;
            } // while (class left)

            asm.label(current.decl.getName() + "_template");
            asm.emitWord(classIndexes.get(current.decl.getName()) + "");
            // Object size in bytes: three header words plus one word per attribute
            asm.emitWord("" + (((3 + size) << 2)));
            asm.emitWord(current.decl.getName() + "_dispatch_table");

            // One zero word per attribute
            for (int j = 0; j < size; j++)
                asm.emitWord("0");

        } // for (class list)
    } // emitClassTemplates()

    /**
     * Emits the dispatch tables for all classes.
     *
     */
    private void emitDispatchTables() {
        for (int i = 0; i < classList.size(); i++) {
            ClassNode current = (ClassNode) classList.elementAt(i);
            // Walk through the methods of this class and its superclasses, from
            // the root class down; a method whose name was already seen replaces
            // the earlier entry's class, a new name gets a new entry
            Vector superClasses = new Vector();
            Vector methodNames = new Vector();
            Vector methodClasses = new Vector();
            // After this walk superClasses holds the class itself at element 0 and the root last,
            // so the reverse loop below finishes with current set back to the class itself, and
            // line 339 uses its table.
            while (current != null) {
                superClasses.add(current);
                current = current.parent;
            }
            // Go through the superclasses in reverse (root class first)
            Iterator iter;
            int slot;
            // Because ancestors are visited first, an inherited method keeps its ancestor's slot
            // and an override only changes the class part of the label. A subclass table therefore
            // begins with the same slots as its parent's table, so the same index works for every
            // subclass.
            for (int j = superClasses.size() - 1; j >= 0; j--) {
                current = (ClassNode) superClasses.elementAt(j);
                iter = current.decl.getBody().items.iterator();
                Declaration node;
                while (iter.hasNext()) {
                    node = (Declaration) iter.next();
                    if (node instanceof MethodDecl) {
                        MethodDecl methodDecl = (MethodDecl) node;
                        slot = 0;
                        while (slot < methodNames.size()) {
                            if (methodDecl.getName().equals(methodNames.elementAt(slot))) {
                                // Overridden; use the most recently entered definition
                                methodClasses.setElementAt(current.decl.getName(), slot);
                                break;
                            } else ++slot;
                        } // while (names left to search)
                        // A new name; add it to the table
                        if (slot == methodNames.size()) {
                            methodNames.add(methodDecl.getName());
                            methodClasses.add(current.decl.getName());
                        } // if (new name)
                    } // if (is method)
                } // while (statements left)
            } // for (super classes)

            // Output the dispatch table labels and store the indices of the methods in
            // a symbol table (the name (string) on the left and its index (Integer) on the right)
            SymbolTable methodTable = current.methodTable;
            // The name-to-index entries go into a new scope of this class's method table.
            methodTable.enterScope();
            asm.label(current.decl.getName() + "_dispatch_table");
            // Entries are labeled Class.method
            for (int index = 0; index < methodNames.size(); index++) {
                asm.emitWord(methodClasses.elementAt(index) + "." + methodNames.elementAt(index));
                methodTable.put((String) methodNames.elementAt(index), new Integer(index));
            } // for (methods)
        } // for (class list)
    } // emitDispatchTables()

    /**
     * Emits the init methods for all classes.
     *
     */
    private void emitInitMethods() {
        // No parameters in the init method
        ClassNode current, superClass;
        ClassDecl classDecl;
        for (int i = 0; i < classList.size(); i++) {
            current = (ClassNode) classList.elementAt(i);
            superClass = current.parent;
            classDecl = current.decl;

            // Count the attributes inherited from all superclasses
            int attrCount = 0;
            ClassBody body;
            ClassNode ancestor = superClass;
            while (ancestor != null) {
                Iterator iter = ancestor.decl.getBody().items.iterator();
                Declaration node;
                while (iter.hasNext()) {
                    node = (Declaration) iter.next();
                    // Only attribute assignments take up a word size in the object
                    if (node instanceof FieldDecl) ++attrCount;
                } // while (statements left)
                ancestor = ancestor.parent;
            } // while (class left)

            // Largest frame depth needed by any attribute assignment
            int maxDepth = 0;
            int methodDepth;
            body = classDecl.getBody();
            Iterator iter = body.items.iterator();
            TempDepthVisitor visitor;
            Declaration node;
            while (iter.hasNext()) {
                node = (Declaration) iter.next();
                if (node instanceof FieldDecl) {
                    visitor = new TempDepthVisitor();
                    methodDepth = ((Integer) node.accept(visitor)).intValue();
                    if (methodDepth > maxDepth) maxDepth = methodDepth;
                }
            }
            SymbolTable localTable = current.symbols;
            localTable.enterScope();
            asm.stackOffset = 0;
            // For init methods the frame size is 3 words plus the largest depth of any attribute
            // assignment.
            emitFunctionEntry(current.decl.getName() + "_init", maxDepth);
            if (superClass != null) {
                // The superclass init runs first, so inherited attributes are set before this
                // class's own ones. The entry code only copied register 4, so it still holds the
                // receiver for this call.
                asm.jumpAndLink(superClass.decl.getName() + "_init");
            } // if (super class != null)

            FrameCodeGenerator visitor2;
            iter = classDecl.getBody().items.iterator();
            int declarationCount = 0;
            // Generate code for each attribute assignment
            while (iter.hasNext()) {
                node = (Declaration) iter.next();
                if (node instanceof FieldDecl) {
                    // Attribute slot numbers continue after the inherited ones: with 2 inherited
                    // attributes, this class's first attribute is number 2.
                    visitor2 = new FrameCodeGenerator(current, classIndexes, stringIndexes, (3 + maxDepth) << 2,
                            attrCount + declarationCount++, asm);
                    visitor2.visitFieldDecl((FieldDecl) node);
                } // if (attribute assignment)
            } // while (statements left)

            // The init method returns the receiver in register 2, the register that returns and
            // call results use.
            asm.move(asm.registers[2], asm.registers[22]);
            emitFunctionExit(maxDepth, 0);
        } // for (classes)
    } // emitInitMethods()


    /**
     * Emits the method bodies for all classes.
     *
     */
    private void emitMethodBodies() {
        // Generate the methods of every non-builtin class
        ClassNode current;

        ClassDecl classDecl;

        for (int i = 0; i < classList.size(); i++) {
            current = (ClassNode) classList.elementAt(i);
            classDecl = current.decl;
            if (!current.builtin) {
                FrameCodeGenerator visitor2;
                Iterator iter = classDecl.getBody().items.iterator();
                Declaration node;
                MethodDecl methodDecl;
                int parameterCount;
                while (iter.hasNext()) {
                    node = (Declaration) iter.next();
                    if (node instanceof MethodDecl) {
                        methodDecl = (MethodDecl) node;
                        // Compute the parameter count in this method
                        parameterCount = methodDecl.getParams().items.size();

                        // Frame size: both depths plus three saved words
                        TempDepthVisitor tempVisitor = new TempDepthVisitor();
                        int tempDepth = ((Integer) methodDecl.accept(tempVisitor)).intValue();
                        LocalDepthVisitor localVisitor = new LocalDepthVisitor();
                        int localDepth = ((Integer) methodDecl.accept(localVisitor)).intValue();
                        // Addition binds tighter than the shift, so this is (tempDepth + localDepth +
                        // 3) * 4, the same frame size as emitFunctionEntry computes: depths 2 and
                        // 1 give 24 bytes.
                        int size = tempDepth + localDepth + 3 << 2;
                        // Reset the frame offset
                        asm.stackOffset = 0;
                        emitFunctionEntry(current.decl.getName() + "." + methodDecl.getName(), tempDepth + localDepth);
                        visitor2 = new FrameCodeGenerator(current, classIndexes, stringIndexes, size, 0, asm);
                        visitor2.visitMethodDecl(methodDecl);
                        // The exit code also pops the method's parameters, one word each.
                        emitFunctionExit(tempDepth + localDepth, parameterCount);
                    } // if (method declaration)
                } // while (statements left)
            } // if (not a builtin method)
        } // for (classes)
    } // emitMethodBodies()

    private void emitCompactMethodBodies() {
        ClassNode current;
        ClassDecl classDecl;
        // Emit the init methods
        for (int i = 0; i < classList.size(); i++) {
            current = (ClassNode) classList.elementAt(i);
            SymbolTable methodTable = current.methodTable;
            SymbolTable localTable = current.symbols;
            String methodName = current.decl.getName() + "_init";

            // Count the inherited attributes, and the class itself plus each ancestor
            Declaration node;
            int numAttributes = 0;
            int classDepth = 1;
            int ancestorAttrNum;
            Iterator iter;
            ClassNode ancestor = current.parent;
            while (ancestor != null) {
                iter = ancestor.decl.getBody().items.iterator();
                ancestorAttrNum = 0;
                while (iter.hasNext()) {
                    node = (Declaration) iter.next();
                    // Only attribute assignments take up a word size in the object
                    if (node instanceof FieldDecl) ancestorAttrNum++;
                } // while (statements left)
                numAttributes += ancestorAttrNum;
                classDepth++;
                ancestor = ancestor.parent;
            } // while (class left)

            // The method table is required to hold more scopes than the count of the class plus
            // its ancestors; hitting that count exactly is reported as a missing graph.
            if (methodTable.depth() == classDepth)
                throw new RuntimeException("Didn't add control flow graph for " + methodName + " to method symbol table");

            if (!(methodTable.lookup(methodName) instanceof BasicBlock))
                throw new RuntimeException("Not a correct control flow graph for " + methodName + " in method symbol table");

            iter = current.decl.getBody().items.iterator();
            // The attributes of this class follow the three header words and the inherited attributes
            int index = 3 + numAttributes;
            FieldDecl fieldDecl;
            // For every attribute assignment, define its location relative to the receiver
            while (iter.hasNext()) {
                node = (Declaration) iter.next();
                if (node instanceof FieldDecl) {
                    fieldDecl = (FieldDecl) node;
                    localTable.put(fieldDecl.getVarName() + "@f_" + current.decl.getName(), new StorageLocation(asm.registers[22], (index++) << 2));
                }
            } // while (attribute assign statements left)

            // Temporaries go into a new scope, so exitScope at the end drops them while the
            // attribute entries stay.
            localTable.enterScope();
            asm.stackOffset = -16;
            BasicBlock graph = (BasicBlock) methodTable.lookup(methodName);
            // Assign storage locations and compute the frame depth
            int depth = assignFrameSlots(graph, localTable);

            String exitLabel = asm.newLabel();
            // Emit the function setup code (reserve frame space, save registers, etc.)
            emitFunctionEntry(methodName, depth);

            // Generate code for all blocks
            emitBlocks(methodName, graph, localTable, exitLabel);

            // Emit the exit label
            asm.label(exitLabel);

            emitFunctionExit(depth, 0);
            localTable.exitScope();
        } // for (classes)
        // Emit the methods of every non-builtin class
        for (int j = 0; j < classList.size(); j++) {
            current = (ClassNode) classList.elementAt(j);
            classDecl = current.decl;

            if (!(current.builtin)) {
                SymbolTable methodTable = current.methodTable;
                SymbolTable localTable = current.symbols;
                Iterator iter = classDecl.getBody().items.iterator();
                Declaration node;
                MethodDecl methodDecl;
                int parameterCount;
                while (iter.hasNext()) {
                    node = (Declaration) iter.next();
                    if (node instanceof MethodDecl) {
                        methodDecl = (MethodDecl) node;
                        String methodName = current.decl.getName() + "." + methodDecl.getName();

                        if (!(methodTable.lookup(methodName) instanceof BasicBlock))
                            throw new RuntimeException("Not a correct control flow graph for " + methodName + " in method symbol table");
                        // A new scope per method keeps one method's temporaries and parameters
                        // from being seen by the next method.
                        localTable.enterScope();
                        BasicBlock graph = (BasicBlock) methodTable.lookup(methodName);

                        // Assign storage locations and compute the frame depth
                        int depth = assignFrameSlots(graph, localTable);

                        Vector params = new Vector();
                        Iterator paramIter;
                        int offset;
                        int i;
                        // Put the parameters in a vector so they can be defined from last to first
                        for (paramIter = methodDecl.getParams().items.iterator(); paramIter.hasNext(); ) {
                            Declaration temp = (Declaration) paramIter.next();
                            params.add((Formal) temp);
                        }
                        // Parameters lie above the frame (depth slots plus three saved words), one word each
                        offset = (depth + 3) << 2;
                        for (i = params.size() - 1; i >= 0; i--) {
                            Formal p = (Formal) params.elementAt(i);
                            localTable.put(p.getName() + "@p", new StorageLocation(asm.registers[30], offset));
                            offset += 4;
                        }

                        asm.stackOffset = -16;

                        String exitLabel = asm.newLabel();
                        // Emit the function setup code (reserve frame space, save registers, etc.)
                        emitFunctionEntry(methodName, depth);

                        // Generate code for all blocks
                        emitBlocks(methodName, graph, localTable, exitLabel);

                        // Emit the exit label
                        asm.label(exitLabel);

                        emitFunctionExit(depth, params.size());
                        localTable.exitScope();
                    } // if (method declaration)
                } // while (statements left)
            } // if (not a builtin method)
        } // for (classes)
    } // emitCompactMethodBodies()

    /**
     * Assigns a storage location to every temporary used by the control flow graph and adds it
     * to the given symbol table.
     *
     * @param graph the head of the control flow graph
     * @param table the table receiving the storage locations
     * @return the number of frame slots used
     */
    private int assignFrameSlots(BasicBlock graph, SymbolTable table) {
        int frameSlot = 0;
        BasicBlock current;
        Iterator iter;
        TacInstruction inst;

        // uses maps each name to the instructions ("block:index") that take it as an operand;
        // defs maps each name to the instructions that define it
        Hashtable uses = new Hashtable(), defs = new Hashtable();

        iter = graph.blockIterator();
        while (iter.hasNext()) {
            current = (BasicBlock) iter.next();
            for (int instIndex = 0; instIndex < current.instructionCount(); instIndex++) {
                inst = current.getInstruction(instIndex);
                String operand = null;
                if (inst instanceof LoadInst)
                    operand = ((LoadInst) inst).getSource();
                else if (inst instanceof UnaryInst)
                    operand = ((UnaryInst) inst).getSource();
                else if (inst instanceof BinaryInst)
                    operand = ((BinaryInst) inst).getLeft();
                else if (inst instanceof CondBranchInst)
                    operand = ((CondBranchInst) inst).getLeft();
                else if (inst instanceof ReturnInst)
                    operand = ((ReturnInst) inst).getSource();
                    // Indirect call: the receiver
                else if (inst.getOpcode() == 1)
                    operand = ((IndirectCallInst) inst).getTarget();
                else if ((inst.getOpcode() == 4) || (inst.getOpcode() == 5))
                    operand = ((ParamInst) inst).getOperand();
                if (operand != null) {
                    LinkedList instructions;
                    if ((instructions = (LinkedList) uses.get(operand)) == null) {
                        // A name can collect several entries, one per instruction that uses it,
                        // including both operands of the same instruction.
                        instructions = new LinkedList();
                        uses.put(operand, instructions);
                    }
                    instructions.add(current.toString() + ":" + instIndex);
                }
                // Binary instructions also have a second operand
                if (inst instanceof BinaryInst)
                    operand = ((BinaryInst) inst).getRight();
                else if (inst instanceof CondBranchInst)
                    operand = ((CondBranchInst) inst).getRight();
                else
                    operand = null;

                if (operand != null) {
                    LinkedList instructions;
                    if ((instructions = (LinkedList) uses.get(operand)) == null) {
                        instructions = new LinkedList();
                        uses.put(operand, instructions);
                    }
                    instructions.add(current.toString() + ":" + instIndex);
                }

                // The name defined by this instruction
                String defined = definedName(inst);
                if (defined != null) {
                    LinkedList instructions;
                    if ((instructions = (LinkedList) defs.get(defined)) == null) {
                        instructions = new LinkedList();
                        defs.put(defined, instructions);
                    }
                    instructions.add(current.toString() + ":" + instIndex);
                }
            } // for (instructions)
        } // for (blocks)

        // Give every defined temporary a register or a frame slot
        int lastR11Use;
        iter = graph.blockIterator();
        String destination, reg = null;
        while (iter.hasNext()) {
            current = (BasicBlock) iter.next();
            // lastR11Use holds the index of the last use handed register 11 in this block. It is
            // reset for each block because the whole lifetime must lie inside one block.
            lastR11Use = 0;
            for (int instIndex = 0; instIndex < current.instructionCount(); instIndex++) {
                inst = current.getInstruction(instIndex);
                // Skip names that are not temporaries or already have a location
                if ((destination = definedName(inst)) == null ||
                        destination.indexOf("@") < 0 || destination.charAt(0) == '"' ||
                        destination.indexOf("@f") >= 0 || destination.indexOf("@p") >= 0 ||
                        destination.equals("this") || destination.equals("null") ||
                        table.lookup(destination) != null)
                    continue;
                // Keep the value in a register only if it is defined once and used once,
                // all within this block: register 2 when the use directly follows the
                // definition, register 11 when the definition comes after the last use
                // that register 11 was given to and no call, which may change register 11,
                // lies between them
                boolean allInBlock = true, inRegister = false;
                LinkedList occs;
                String occ, block;

                occs = (LinkedList) defs.get(destination);
                for (int i = 0; i < occs.size(); i++) {
                    occ = (String) occs.get(i);
                    block = occ.substring(0, occ.indexOf(":"));
                    if (!block.equals(current.toString())) allInBlock = false;
                } // for (defs)

                occs = (LinkedList) uses.get(destination);
                if (occs != null) {
                    for (int i = 0; i < occs.size(); i++) {
                        occ = (String) occs.get(i);
                        block = occ.substring(0, occ.indexOf(":"));
                        if (!block.equals(current.toString())) allInBlock = false;
                    } // for (uses)
                } // if (uses exist)

                if (allInBlock && occs != null && occs.size() == 1) {
                    LinkedList defList;
                    if ((defList = (LinkedList) defs.get(destination)) != null && defList.size() == 1) {
                        occ = (String) occs.get(0);
                        int useIndex = Integer.parseInt(occ.substring(occ.indexOf(":") + 1));
                        occ = (String) defList.get(0);
                        int defIndex = Integer.parseInt(occ.substring(occ.indexOf(":") + 1));
                        boolean callBetween = false;
                        for (int i = defIndex + 1; i < useIndex; i++)
                            if (current.getInstruction(i) instanceof CallInst) callBetween = true;

                        // Register 2 holds every instruction's result until the next instruction,
                        // so a use directly after its definition can read it there. For example, a
                        // definition at index 3 used at index 4.
                        if (useIndex == defIndex + 1) {
                            inRegister = true;
                            reg = asm.registers[2];
                        } else if (useIndex > defIndex &&
                                defIndex > lastR11Use && !callBetween) {
                            inRegister = true;
                            reg = asm.registers[11];
                            lastR11Use = useIndex;
                        }
                    }
                } // if (definition and use in same block)

                if (inRegister)
                    table.put(destination, new StorageLocation(reg));
                else {
                    // Otherwise give it the next frame slot
                    int offset;
                    // Addition binds tighter than the shift, so slots are at offsets 0, 4, 8 and
                    // so on from register 30. These lie below the saved words that
                    // emitFunctionEntry puts at the top of the frame.
                    offset = 0 + (frameSlot++) << 2;
                    table.put(destination, new StorageLocation(asm.registers[30], offset));
                }
            } // for (instructions)
        } // for (blocks)
        return frameSlot;
    }

    /**
     * Returns the destination of the given instruction, or null if it has none.
     *
     * @param instruction the instruction
     * @return the name the instruction defines, or null
     */
    private static String definedName(TacInstruction instruction) {
        String name = null;
        // Only loads, unary and binary operations and calls define a name; branches, returns and
        // parameter pushes give null.
        if (instruction instanceof LoadInst)
            name = ((LoadInst) instruction).getDestination();
        else if (instruction instanceof UnaryInst)
            name = ((UnaryInst) instruction).getDestination();
        else if (instruction instanceof BinaryInst)
            name = ((BinaryInst) instruction).getDestination();
            // Indirect call
        else if (instruction.getOpcode() == 1)
            name = ((IndirectCallInst) instruction).getDest();
            // Direct call
        else if (instruction.getOpcode() == 2)
            name = ((DirectCallInst) instruction).getDest();
        return name;
    } // definedName(TacInstruction)

    /**
     * Generates code for all blocks of a method.
     *
     * @param methodName the name of the method (for error messages)
     * @param graph      the head of the control flow graph representing the method to be added
     * @param table      storage locations
     * @param endLabel   the label that returns jump to
     */
    private void emitBlocks(String methodName, BasicBlock graph, SymbolTable table, String endLabel) {

        // Verify and collect the blocks
        Iterator iter = graph.blockIterator();
        BasicBlock current;
        Vector blocks = new Vector();
        while (iter.hasNext()) {
            current = (BasicBlock) iter.next();
            // Every block is checked before any code is emitted, so a bad graph stops the program
            // without leaving a partly generated method.
            try {
                current.verify();
            } catch (Exception e) {
                System.err.println("Error with control flow graph in " + methodName + ":");
                e.printStackTrace();
                System.exit(1);
            }
            // Blocks are emitted in blockIterator order, and the fall-through checks below depend
            // on that same order.
            blocks.add(current);
        }

        BasicBlock block, next;
        TacInstruction inst;
        String source, right;
        String destName;
        LoadConstInst loadConstInst;
        IndexedLoadInst twoOpInst;
        BasicBlock successor;

        for (int i = 0; i < blocks.size(); i++) {
            block = (BasicBlock) blocks.elementAt(i);
            out.println(block.toString() + ":");
            // Another block may jump to this label, so no register can be assumed to still hold a
            // value from earlier code.
            lastSource = null;
            for (int j = 0; j < block.instructionCount(); j++) {
                try {
                    inst = block.getInstruction(j);
                    if (debugComments) asm.out.println("\t# " + inst.toString());
                    if (inst instanceof CondBranchInst) {
                        CondBranchInst binInst = (CondBranchInst) inst;
                        loadOperand(binInst.getLeft(), asm.registers[8], inst, table);
                        loadOperand(binInst.getRight(), asm.registers[9], inst, table);

                        // The branch depends on the condition kind
                        if (binInst.getConditionKind() == 0)
                            asm.branchEqual(asm.registers[8], asm.registers[9], binInst.getTrueTarget().toString());
                        else if (binInst.getConditionKind() == 1)
                            asm.branchNotEqual(asm.registers[8], asm.registers[9], binInst.getTrueTarget().toString());
                        else if (binInst.getConditionKind() == 2)
                            asm.branchLessThan(asm.registers[8], asm.registers[9], binInst.getTrueTarget().toString());
                        else if (binInst.getConditionKind() == 3)
                            asm.branchLessEqual(asm.registers[8], asm.registers[9], binInst.getTrueTarget().toString());
                        else if (binInst.getConditionKind() == 4)
                            asm.branchGreaterThan(asm.registers[8], asm.registers[9], binInst.getTrueTarget().toString());
                        else if (binInst.getConditionKind() == 5)
                            asm.branchGreaterEqual(asm.registers[8], asm.registers[9], binInst.getTrueTarget().toString());
                        else
                            throw new RuntimeException("Bad type '" + binInst.getConditionKind() + "' in if instruction: " + binInst.toString());

                        // No reusable register values
                        lastSource = null;
                    } else if (inst instanceof CallInst) {
                        CallInst call = (CallInst) inst;
                        String destination = call.getDest();
                        String target = call.getTarget();
                        int numParams = call.numParams;

                        // Indirect (1) or direct (2) call
                        if (((inst.getOpcode() == 1) || (inst.getOpcode() == 2))) {
                            // An indirect call needs at least the receiver parameter.
                            if (numParams < 0)
                                throw new RuntimeException("Can't have <0 parameters in (indirect/direct) call: " + inst.toString());

                            if ((numParams <= 0) && (inst.getOpcode() == 1))
                                throw new RuntimeException("Need at least 1 parameter (refparam) in an indirect (dispatch) call: " + inst.toString());

                            // An indirect call jumps through the register holding the target
                            if (inst.getOpcode() == 1)
                                loadOperand(target, asm.registers[8], inst, table);

                            // Load the first pushed parameter (the receiver) into register 4
                            if (numParams > 0)
                                asm.loadWord(asm.registers[4], (numParams - 1) << 2, asm.registers[29]);
                            if (inst.getOpcode() == 1)
                                asm.jumpAndLinkRegister(asm.registers[8]);
                            else {
                                // The error routines take their arguments from $t4 and $t5
                                if (target.equals("_class_cast_error") ||
                                        target.equals("_array_index_error") ||
                                        target.equals("_array_size_error")) {
                                    // The values that errparam loaded into $t4 and $t5 are copied
                                    // into registers 8 and 9 before the jump.
                                    asm.move(asm.registers[8], asm.registers[12]);
                                    asm.move(asm.registers[9], asm.registers[13]);
                                }
                                asm.jumpAndLink(target);
                            } // if (direct call)
                            if (numParams > 0)
                                asm.addImmediate(asm.registers[29], asm.registers[29], 4);
                            // The callee leaves its result in register 2, which storeOperand
                            // writes to the destination. Without a destination, the call may have
                            // changed any register, so the cache is cleared.
                            if (destination != null) storeOperand(destination, inst, table);
                            else lastSource = null;
                        } else
                            throw new RuntimeException("Unknown call instruction '" + inst.toString() + "'");
                    } else if (inst instanceof ReturnInst) {
                        String returnTemporary;
                        if ((returnTemporary = ((ReturnInst) inst).getSource()) != null)
                            loadOperand(returnTemporary, asm.registers[2], inst, table);
                        // Every return jumps to the shared exit label, where the epilogue restores
                        // the saved registers.
                        asm.jump(endLabel);
                        // Return temporaries can't extend past a return
                        lastSource = null;
                    } else if (inst instanceof ParamInst) {
                        source = ((ParamInst) inst).getOperand();
                        if ((inst.getOpcode() == 4) || (inst.getOpcode() == 5)) {
                            // Push the value onto the stack
                            loadOperand(source, asm.registers[2], inst, table);
                            asm.storeWord(asm.registers[2], -4, asm.registers[29]);
                            asm.subtractImmediate(asm.registers[29], asm.registers[29], 4);
                        } else if (inst.getOpcode() == 6) {
                            int kind = ((ErrParamInst) inst).getKind();
                            if (kind == 0) {
                                // Must be a string, which we'll strip of the quotes
                                if ((source.length() < 2) || (source.charAt(0) != '"') || (source.charAt(source.length() - 1) != '"'))
                                    throw new RuntimeException("Malformed string '" + source + "' in errparam (for filename): " + inst.toString());

                                // This removes the surrounding quotes, so "\"a.txt\"" becomes
                                // "a.txt", which must already be a defined string constant.
                                source = source.substring(1, source.length() - 1);
                                int stringID;
                                if ((stringID = stringConstantIndex(source)) < 0)
                                    throw new RuntimeException("String constant for file '" + source + "' not found: " + inst.toString());
                                // Load in new file name
                                asm.loadAddress(asm.registers[6], "String_const_" + stringID);

                            } // if (filename)
                            else if (kind == 1)
                                // Line number, an integer literal
                                asm.loadImmediate(asm.registers[5], Integer.parseInt(source));
                            else if (kind == 2)
                                loadOperand(source, asm.registers[12], inst, table);
                            else if (kind == 3)
                                loadOperand(source, asm.registers[13], inst, table);
                            else if (kind == 5)
                                loadOperand(source, asm.registers[14], inst, table);
                            else if (kind == 4)
                                loadOperand(source, asm.registers[15], inst, table);
                            else
                                throw new RuntimeException("Bad type in errparam instruction;  does not correspond to one of " + "\"filename\", \"linenum\", \"objectid\", or \"targetid\"");
                        } else throw new RuntimeException("Unknown parameter instruction '" + inst.toString() + "'");
                        lastSource = null;
                    } else if (inst.getOpcode() == 7) {
                        source = ((LoadVarInst) inst).getSource();   // The source
                        destName = ((LoadVarInst) inst).getDestination();

                        // Load the source into register 2 and store it in the destination
                        loadOperand(source, asm.registers[2], inst, table);
                        storeOperand(destName, inst, table);
                    } else if (inst.getOpcode() == 8) {
                        source = ((LoadConstInst) inst).getSource();   // The source
                        destName = ((LoadConstInst) inst).getDestination();   // The destination

                        loadConstInst = (LoadConstInst) inst;
                        int constantKind = loadConstInst.constantKind;
                        // Check that the constant matches its kind
                        if (constantKind == 0) {
                            if (!TacInstruction.isInteger(source))
                                throw new RuntimeException("Bad int constant ('" + source + "') in loadconst (of int)");
                        }
                        else if (constantKind == 1) {
                            if (!TacInstruction.isBoolean(source))
                                throw new RuntimeException("Bad boolean constant ('" + source + "') in loadconst (of boolean)");
                        }
                        else if (constantKind == 2) {
                            if (!TacInstruction.isStringLiteral(source))
                                throw new RuntimeException("Bad String constant (" + source + ") in loadconst (of String)");
                        }
                        else if (constantKind == 3) {
                            if (!source.equals("null"))
                                throw new RuntimeException("Bad null constant ('" + source + "') in loadconst (of null)");
                        } 
                        else
                            throw new RuntimeException("Bad load constant type ('" + constantKind + "') in loadconst");

                        loadOperand(source, asm.registers[2], inst, table);
                        storeOperand(destName, inst, table);
                    } else if (inst.getOpcode() == 9) {
                        source = ((LoadAddrInst) inst).getSource();   // The source
                        destName = ((LoadAddrInst) inst).getDestination();

                        // Load in the address
                        asm.loadAddress(asm.registers[2], source);
                        storeOperand(destName, inst, table);
                    } else if (inst.getOpcode() == 10) {
                        source = ((IndexedLoadInst) inst).getSource();
                        destName = ((IndexedLoadInst) inst).getDestination();
                        twoOpInst = (IndexedLoadInst) inst;

                        String index = twoOpInst.indexOperand;
                        // Load the reference into register 2
                        loadOperand(source, asm.registers[2], inst, table);
                        // A constant index gives a fixed offset
                        if (TacInstruction.isInteger(index)) {
                            int elementIndex = Integer.parseInt(index);
                            // A constant index n reads the word at byte offset n * 4 from the
                            // reference.
                            asm.loadWord(asm.registers[2], elementIndex << 2, asm.registers[2]);
                        } else {  // Non-constant offset
                            loadOperand(index, asm.registers[8], inst, table);
                            asm.multiplyImmediate(asm.registers[8], asm.registers[8], 4);
                            asm.add(asm.registers[2], asm.registers[8], asm.registers[2]);
                            asm.loadWord(asm.registers[2], 0, asm.registers[2]);
                        }
                        storeOperand(destName, inst, table);
                    } else if (inst.getOpcode() == 11) {
                        ArrayStore arrayStore = (ArrayStore) inst;
                        source = null;
                        String index = null;

                        loadOperand(source, asm.registers[8], inst, table);
                        loadOperand(source, asm.registers[9], inst, table);
                        // A constant index gives a fixed offset
                        if (TacInstruction.isInteger(index)) {
                            int elementIndex = Integer.parseInt(index);
                            asm.storeWord(asm.registers[8], elementIndex << 2, asm.registers[9]);
                        } else { // non-constant offset
                            loadOperand(index, asm.registers[2], inst, table);
                            asm.multiplyImmediate(asm.registers[2], asm.registers[2], 4);
                            asm.add(asm.registers[2], asm.registers[9], asm.registers[2]);
                            asm.storeWord(asm.registers[8], 0, asm.registers[2]);
                        }
                        // Register 2 was overwritten, so forget the last operand
                        lastSource = null;
                    } else if (inst instanceof UnaryInst) {
                        source = ((UnaryInst) inst).getSource();
                        destName = ((UnaryInst) inst).getDestination();

                        // Load in the operand
                        loadOperand(source, asm.registers[8], inst, table);

                        if (inst.getOpcode() == 12)
                            asm.negate(asm.registers[2], asm.registers[8]);
                        else if (inst.getOpcode() == 13)
                            asm.not(asm.registers[2], asm.registers[8]);
                        else
                            throw new RuntimeException("Non-supported unary op (" +
                                    inst.getOpcode() + ") in MipsCodeGenerator.genInst");
                        storeOperand(destName, inst, table);
                    } else if (inst instanceof BinaryInst) {
                        source = ((BinaryInst) inst).getLeft();
                        right = ((BinaryInst) inst).getRight();
                        destName = ((BinaryInst) inst).getDestination();

                        // Load in the two operands
                        loadOperand(source, asm.registers[8], inst, table);
                        loadOperand(right, asm.registers[9], inst, table);

                        // Use the operation specified in the opcode of the instruction
                        if (inst.getOpcode() == 14)
                            asm.add(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else if (inst.getOpcode() == 15)
                            asm.subtract(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else if (inst.getOpcode() == 16)
                            asm.multiply(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else if (inst.getOpcode() == 17)
                            asm.divide(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else if (inst.getOpcode() == 18)
                            asm.remainder(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else if (inst.getOpcode() == 19)
                            asm.bitAnd(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else if (inst.getOpcode() == 20)
                            asm.bitOr(asm.registers[2], asm.registers[8], asm.registers[9]);
                        else
                            throw new RuntimeException("Bad opcode (" + inst.getOpcode() + ") in " + "MipsCodeGenerator.genInst");
                        storeOperand(destName, inst, table);
                    }
                } catch (RuntimeException e) {
                    // This adds the source line to the error and rethrows it, so the first bad
                    // instruction still stops generation.
                    System.err.println("An error occurred from generated 3-AC code near source line " + block.getSourceLine());
                    throw e;
                }
            } // for (instructions)
            next = null;
            if (i < blocks.size() - 1) next = (BasicBlock) blocks.elementAt(i + 1);
            // A block with two out edges must end with an if; jump to its
            // target unless that is the next block
            if (block.successorCount() == 2) {
                TacInstruction lastInst = null;
                if (block.instructionCount() > 0) lastInst = block.getInstruction(block.instructionCount() - 1);
                if ((lastInst != null) && (lastInst instanceof CondBranchInst)) {
                    BasicBlock falseTarget = ((CondBranchInst) lastInst).getFalseTarget();
                    // After the conditional branch, control continues to the instruction's target
                    // block; the jump is left out when that block is emitted next.
                    if (next != falseTarget) {
                        asm.jump(falseTarget.toString());
                    }
                } // if (last instruction is an if instruction)
                else
                    throw new RuntimeException("Bad block; has more than 1 out edge and does not end with an if:\n" + block.dump());
            } else if (block.successorCount() == 1) {
                successor = block.getSuccessor(0);

                // If it's not a fall through, jump to the destination
                if ((successor != next)) asm.jump(successor.toString());
            } else if (block.successorCount() > 2)
                throw new RuntimeException("Bad block; has bad # of out edges:\n" + block.dump());
        } // for (control flow blocks)
    } // emitBlocks(String, BasicBlock, SymbolTable, String)

    /**
     * Loads the given operand (a constant, a label or a temporary) into the
     * given register.
     *
     * @param source      the operand to load
     * @param destination the register into which the operand is loaded
     * @param inst        the instruction to which the source and destination belong (for exceptions)
     * @param table       the table storing storage locations for temporaries
     * @throws RuntimeException if the operand has no storage location
     */
    private void loadOperand(String source, String destination, TacInstruction inst, SymbolTable table) {
        if (TacInstruction.isBoolean(source)) {
            // true is loaded as -1, with all bits set, and false as 0.
            if (source.equals("true")) asm.loadImmediate(destination, -1);
            else if (source.equals("false")) asm.loadImmediate(destination, 0);
        } else if (TacInstruction.isStringLiteral(source)) {
            // Strip the quotes to find the string constant
            String string = source.substring(1, source.length() - 1);
            asm.loadAddress(destination, "String_const_" + stringConstantIndex(string));

        } else if (TacInstruction.isInteger(source))
            asm.loadImmediate(destination, Integer.parseInt(source));

        else if (source.equals("null"))
            asm.loadImmediate(destination, 0);

        else if (source.equals("this"))
            asm.move(destination, asm.registers[22]);
        else if (TacInstruction.isLabel(source))
            asm.loadAddress(destination, source);
            // The operand is still in the register it was last loaded into or stored from
        else if ((lastSource != null) && source.equals(lastSource)) {
            // A name stays cached in the register it was last loaded into or stored from, so a
            // repeat costs at most a move. Every place that may overwrite that register must clear
            // lastSource.
            if (!lastDestination.equals(destination))
                asm.move(destination, lastDestination);
        }
        else {
            StorageLocation loc;
            // At this point, only temporaries should be left
            if ((loc = (StorageLocation) table.lookup(source)) == null)
                throw new RuntimeException("Operand '" + source + "' was never defined " + "in instruction: " + inst.toString());

            // Locations in memory are read relative to their base register; register locations are
            // copied only when they differ from the target.
            if (loc.inMemory)
                asm.loadWord(destination, loc.getOffset(), loc.getBaseRegister());
            else if (!loc.getRegister().equals(destination)) asm.move(destination, loc.getRegister());
        }

        // Constants and labels are recorded too, so loading the same literal twice in a row
        // becomes a move.
        lastSource = source;
        lastDestination = destination;
    } // loadOperand(String, String, TacInstruction, SymbolTable)


    /**
     * Stores register 2 into the storage location of the given variable or temporary.
     *
     * @param variable the variable or temporary to store into
     * @param inst     the instruction to which the variable belongs (for exceptions)
     * @param table    the table storing storage locations for temporaries
     * @throws RuntimeException if the given temporary has not been defined
     */
    private void storeOperand(String variable, TacInstruction inst, SymbolTable table) {
        StorageLocation loc;
        // Every destination must have a location by now; in compact mode assignFrameSlots gives
        // one to each temporary.
        if ((loc = (StorageLocation) table.lookup(variable)) == null)
            throw new RuntimeException("Destination's ('" + variable + "') location not found " + "in instruction: " + inst.toString());

        if (loc.inMemory)
            asm.storeWord(asm.registers[2], loc.getOffset(), loc.getBaseRegister());
        else if (!loc.getRegister().equals(asm.registers[2]))
            asm.move(loc.getRegister(), asm.registers[2]);

        // After a store, register 2 still holds the value, so for t1 = a + b followed by t2 = t1 *
        // c, t1 is moved from register 2 rather than loaded from memory.
        lastSource = variable;
        lastDestination = asm.registers[2];
    } // storeOperand(String, TacInstruction, SymbolTable)

    /*
     * Emits the function label, allocates a frame of numSlots slots plus three
     * saved words, saves the linkage registers in it, sets register 30 to the
     * new frame and moves the receiver from register 4 into register 22.
     */
    private void emitFunctionEntry(String function, int numSlots) {
        // The frame is numSlots words plus 3 saved words. With 2 slots it is 20 bytes: return
        // address at 16, old register 30 at 12, old register 22 at 8, slots at 0 and 4.
        int frameSize = (3 + numSlots) << 2;
        asm.label(function);
        // Allocate the frame on the stack
        asm.addImmediate(asm.registers[29], asm.registers[29], -frameSize);
        // Save register 31 (return address)
        asm.storeWord(asm.registers[31], frameSize - 4, asm.registers[29]);
        // Save register 30 (frame pointer)
        asm.storeWord(asm.registers[30], frameSize - 8, asm.registers[29]);
        // Save register 22 (receiver object pointer)
        asm.storeWord(asm.registers[22], frameSize - 12, asm.registers[29]);
        // Old register 30 and register 22 are saved before being overwritten. Register 30 is set
        // to the frame base, so slot offsets from it are not negative.
        asm.move(asm.registers[30], asm.registers[29]);
        // The receiver is passed in register 4
        asm.move(asm.registers[22], asm.registers[4]);
    } // emitFunctionEntry(String, int)

    // Restores the saved registers, pops the frame and the parameters and returns
    private void emitFunctionExit(int numSlots, int numParams) {
        // The size must match the one given to emitFunctionEntry, and register 29 must be back at
        // the frame base, because the saved words are read relative to it.
        int frameSize = (3 + numSlots) << 2;

        // Restore the saved registers
        asm.loadWord(asm.registers[22], frameSize - 12, asm.registers[29]);
        asm.loadWord(asm.registers[30], frameSize - 8, asm.registers[29]);
        asm.loadWord(asm.registers[31], frameSize - 4, asm.registers[29]);
        // Pop the frame and the parameters
        asm.addImmediate(asm.registers[29], asm.registers[29], frameSize + (numParams << 2));
        // The return address is reloaded before this jump, so the jump returns to the caller.
        asm.out.println("\tjr " + asm.registers[31]);
    } // emitFunctionExit(int, int)


}
