/*
 * Flattens the class tree below rootClass into the static classList and gives each class method
 * indices and resolved implementation names. It then runs the field-name and flow-building
 * visitors over every class and, above level 2, rewrites each method's BasicBlock through the
 * optimization passes. optimize must run first, because getClassId, getMethodIdx and getMethodName
 * read the static tables it fills, and those tables are complete before runAnalyses starts the
 * visitors. Blocks are looked up in each class's methodTable and the optimized ones are written
 * back there. The other static helpers create temporary names and pull defined and read operand
 * names out of three-address instructions.
 */
package util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Collects all classes of the program, numbers their methods and
 * optimizes the basic blocks of each method.
 */
public final class Optimizer {

   private ClassNode rootClass;
   /**
    * List of all classes, including all subclasses.
    */
   private static Vector classList = new Vector();
   /**
    * Maps "Class.method" to the method's index within that class; filled by optimize.
    */
   private static Hashtable methodIds = new Hashtable();
   /**
    * Maps "Class.method" to "Declarer.method" of the implementation that class uses; there is no
    * entry when a subclass redeclares the method.
    */
   private static Hashtable methodNames = new Hashtable();
   /**
    * Above 2 methods are optimized: level 3 runs one local pass, and anything higher runs the full
    * rounds in optimizeMethod.
    */
   private int optLevel = 0;
   private boolean verbose = false;
   /**
    * Shared by all instances and never reset, so each temporary name is used once per run.
    */
   private static int tempCounter = 0;

   public Optimizer(ClassNode rootClass, int optLevel, boolean verbose) {
      this.rootClass=rootClass;
      this.optLevel=optLevel;
      this.verbose=verbose;
   }

   /**
    * The id is the class's position in the preorder classList, so it depends on the order optimize
    * built.
    */
   protected static int getClassId(String className) {
      for (int i=0;i<classList.size();i++) {
	 ClassNode theClass=(ClassNode)classList.elementAt(i);
	 if (theClass.decl.getName().equals(className)) {
	    return i;
	 }
      }
      throw new IllegalArgumentException(
	 "Class '" + className + "' not found in "
	 + "Optimizer.getClassID"
      );
   }

   /**
    * An unknown class and method pair throws instead of returning a default index.
    */
   protected static int getMethodIdx(String className, String methodName) {
      Integer methodIdx = (Integer)methodIds.get(className+"."+methodName);
      if (methodIdx == null) {
	 throw new IllegalArgumentException(
	    "Method '" + methodName + "' for class '" + className
	    + "' not found in Optimizer.getMethodIdx"
	 );
      } else {
	 return methodIdx.intValue();
      }
   }

   /**
    * Returns the name of the compiled method, or
    * {@code null} if the method is overridden.
    * @return the name of the compiled method
    */
   protected static String getMethodName(String className, String methodName) {
      return (String)methodNames.get(className+"."+methodName);
   }

   public final void optimize() {
      // Inserting each class's subclasses right after it gives a depth-first preorder: root R with
      // children A and B, where A has child C, ends as R, A, C, B.
      classList.add(rootClass);
      for (int i=0;i<classList.size();i++) {
	 ClassNode theClass=(ClassNode)classList.elementAt(i);
	 int j = i + 1;
	 for (
	    Iterator it = theClass.subclasses.iterator();
	    it.hasNext();
	 ) {
	    classList.insertElementAt((ClassNode)it.next(), j);
	    j++;
	 }
      }
      // Fresh tables replace any left by an earlier run.
      methodIds = new Hashtable();
      methodNames = new Hashtable();
      for (int i=0;i<classList.size();i++) {
	 ClassNode theClass=(ClassNode)classList.elementAt(i);
	 int methodCount = 0;
	 Vector superClasses = new Vector();
	 // Collects the ancestry with the root class first, so inherited methods are numbered before
	 // the ones the class adds.
	 for (
	    ClassNode cn = theClass;
	    cn != null;
	    cn = cn.parent
	 ) {
	    superClasses.add(0, cn);
	 }
	 for (int j = 0; j < superClasses.size(); j++) {
	    ClassNode cn = (ClassNode)superClasses.elementAt(j);
	    ClassDecl decl = cn.decl;
	    ClassBody body = decl.getBody();
	    for (Iterator it = body.items.iterator(); it.hasNext(); ) {
	       Declaration m = (Declaration)it.next();
	       if (m instanceof MethodDecl) {
		  MethodDecl md = (MethodDecl)m;
		  String methodName = md.getName();
		  String mangledName = theClass.decl.getName()
		     + "." + methodName;
		  // A name keeps the first index it gets, so overrides reuse the inherited slot: if A
		  // declares f and g, and B extends A declaring g and h, B gets f=0, g=1, h=2, matching
		  // A's f=0 and g=1.
		  if (methodIds.get(mangledName) == null) {
		     methodIds.put(mangledName, new Integer(methodCount++));
		  }
		  // Later ancestors overwrite earlier ones, so the most derived declaration wins; if any
		  // descendant of theClass redeclares the name, no entry is stored and getMethodName
		  // returns null.
		  if (!isOverriddenIn(theClass, methodName)) {
		     methodNames.put(
			mangledName,
			cn.decl.getName() + "." + methodName
		     );
		  }
	       }
	    }
	 }
      }
      runAnalyses();
      // Analyses always run; the method passes run only above level 2.
      if (optLevel > 2) {
	 optimizeAllMethods();
      }
   }

   /**
    * Prints every class's init block first, then each declared method of non-builtin classes,
    * separated by blank lines; each block is looked up by name in the class's methodTable.
    */
   public static void printMethods() {
      for (int i=0; i < classList.size(); i++) {
	 ClassNode theClass=(ClassNode)classList.elementAt(i);
	 SymbolTable symbolTable = theClass.methodTable;
	 String initName = theClass.decl.getName() + "_init";
	 BasicBlock bb = (BasicBlock)symbolTable.lookup(initName);
	 if (i > 0) {
	    System.out.println("\n\n");
	 }
	 System.out.println(initName + ":");
	 bb.print();
      }
      for (int i=0; i < classList.size(); i++) {
	 ClassNode theClass=(ClassNode)classList.elementAt(i);
	 SymbolTable symbolTable = theClass.methodTable;
	 if (!theClass.builtin) {
	    for (
	       Iterator it = theClass.decl.getBody().items.iterator();
	       it.hasNext();
	    ) {
	       Declaration m = (Declaration)it.next();
	       if (m instanceof MethodDecl) {
		  MethodDecl md = (MethodDecl)m;
		  String methodName = theClass.decl.getName() + "." + md.getName();
		  BasicBlock bb = (BasicBlock)symbolTable.lookup(methodName);
		  System.out.println("\n\n");
		  System.out.println(methodName + ":");
		  bb.print();
	       }
	    }
	 }
      }
   }

   /**
    * Searches breadth first through theClass and all its descendants; a declaration in theClass
    * itself (i == 0) does not count, only one in a descendant does.
    */
   private static boolean isOverriddenIn(ClassNode theClass, String methodName) {
      // A class with no subclasses has nothing that could redeclare the method.
      if (theClass.subclasses.isEmpty()) {
         return false;
      }
      Vector classes = new Vector();
      classes.add(theClass);
      for (int i = 0; i < classes.size(); i++) {
         ClassNode cn = (ClassNode)classes.elementAt(i);
         ClassDecl decl = cn.decl;
         ClassBody body = decl.getBody();
         for (Iterator it = body.items.iterator(); it.hasNext(); ) {
            Declaration m = (Declaration)it.next();
            if (m instanceof MethodDecl) {
               MethodDecl md = (MethodDecl)m;
               if (md.getName().equals(methodName)) {
                  if (i != 0) {
                     return true;
                  }
               }
            }
         }
         for (
            Iterator it = cn.subclasses.iterator();
            it.hasNext();
         ) {
            classes.add((ClassNode)it.next());
         }
      }
      return false;
   }

   /**
    * Every class gets FieldNameMangler before any class gets FlowBuilder.
    */
   private void runAnalyses() {
      for (int i=0; i < classList.size(); i++) {
         ClassNode theClass=(ClassNode)classList.elementAt(i);
         FieldNameMangler visitor = new FieldNameMangler(theClass);
         visitor.visitClassDecl(theClass.decl);
     }
     for (int i=0;i<classList.size();i++) {
        ClassNode theClass=(ClassNode)classList.elementAt(i);
        FlowBuilder visitor = new FlowBuilder(theClass,optLevel);
        visitor.visitClassDecl(theClass.decl);
      }
   }

   /**
    * Init blocks of all classes, builtin ones included, are optimized before the declared methods,
    * which are skipped for builtin classes.
    */
   private void optimizeAllMethods() {
      for (int i=0; i < classList.size(); i++) {
         ClassNode theClass=(ClassNode)classList.elementAt(i);
	 SymbolTable symbolTable = theClass.methodTable;
	 String initName = theClass.decl.getName() + "_init";
	 optimizeMethod(initName, symbolTable);
      }
      for (int i=0;i<classList.size();i++) {
         ClassNode theClass=(ClassNode)classList.elementAt(i);
         SymbolTable symbolTable = theClass.methodTable;
	 if (!theClass.builtin) {
	    for (
	       Iterator it = theClass.decl.getBody().items.iterator();
	       it.hasNext();
	    ) {
	       Declaration m = (Declaration)it.next();
	       if (m instanceof MethodDecl) {
		  MethodDecl md = (MethodDecl)m;
		  String methodName = theClass.decl.getName() +
		     "." + md.getName();
		  optimizeMethod(methodName, symbolTable);
	       }
	    }
         }
      }
   }

   private void optimizeMethod(String methodName, SymbolTable symbolTable) {
      BasicBlock bb = (BasicBlock)symbolTable.lookup(methodName);
      if (verbose) {
	 System.out.println("Optimizing method " + methodName);
      }
      // Level 3 runs a single LocalOptimizer pass.
      if (optLevel == 3) {
	 LocalOptimizer localOpt = new LocalOptimizer(bb, verbose);
	 localOpt.run();
	 bb = localOpt.getResult();
      } else if (optLevel > 3) {
	 // Above level 3, each of three rounds runs three folding-and-propagation passes and then
	 // local optimization and a peephole pass, so there are nine folding passes in all; each
	 // pass's result feeds the next.
	 for (int i=0;i<3;i++) {
	    if (verbose) {
	       System.out.println("Round " + (i+1) + " of optimization (3 rounds total)");
	    }
	    for (int j=0;j<3;j++) {
	       ConstantFolder constantFolder = new ConstantFolder(bb, verbose);
	       if (constantFolder.verbose) {
		  System.out.println("Performing constant folding data flow analysis (nothing to do)");
	       }
	       bb = constantFolder.foldConstants();
	       ConstantPropagator propagator = new ConstantPropagator(bb, verbose);
	       propagator.analyze();
	       bb = propagator.transform();
	    }
	    LocalOptimizer localOpt = new LocalOptimizer(bb, verbose);
	    localOpt.run();
	    bb = localOpt.getResult();
	    Peephole peephole = new Peephole(bb, verbose);
	    peephole.run();
	    bb = peephole.getResult();
	 }
      }
      // Store the result back into the method table
      symbolTable.put(methodName, bb);
      if (verbose) {
         System.out.println("\n\n");
      }
   }

   public static String newTempName() {
      return "@t" + (tempCounter++);
   }

   /**
    * Returns the variable an instruction writes, or null for ArrayStore and for any instruction
    * type not listed here.
    */
   public static String getDefinedName(TacInstruction source) {
      if (source instanceof LoadInst) {
         // Nodes defining the LHS of an AssignInstruction define the target
         return ((LoadInst)source).getDestination();
      } else if (source instanceof ArrayStore) {
	 return null;
      } else if (source instanceof UnaryInst) {
         return ((UnaryInst)source).getDestination();
      } else if (source instanceof BinaryInst) {
         return ((BinaryInst)source).getDestination();
      } else if (source instanceof Phi) {
         return ((Phi)source).getVariable();
      } else {
         return null;
      }
   }

   /**
    * Returns the first variable an instruction reads; parameter instructions give their operand,
    * branches their left side and returns their source; anything else gives null.
    */
   public static String getFirstOperand(TacInstruction source) {
      if (source instanceof LoadInst) {
         // Nodes defining the RHS of an AssignInstruction reference the operand
         return ((LoadInst)source).getSource();
      } else if (source instanceof ArrayStore) {
	 return null;
      } else if (source instanceof UnaryInst) {
         return ((UnaryInst)source).getSource();
      } else if (source instanceof BinaryInst) {
         // Nodes defining a binary expression reference the left operand
         return ((BinaryInst)source).getLeft();
      } else if (source instanceof Phi) {
         return ((Phi)source).getResult();
      } else if (
         source instanceof StdParamInst
         || source instanceof RefParamInst
      ) {
         // Nodes representing variables reference the variable
         ParamInst ref = (ParamInst)source;
         return ref.getOperand();
      } else if (source instanceof CondBranchInst) {
         // Nodes representing binary operations reference the left operand
         return ((CondBranchInst)source).getLeft();
      } else if (source instanceof ReturnInst) {
         return ((ReturnInst)source).getSource();
      } else {
         return null;
      }
   }

   /**
    * Return the second operand of this node, or null if it
    * has none.
    */
   public static String getSecondOperand(TacInstruction source) {
      if (source instanceof BinaryInst) {
         return ((BinaryInst)source).getRight();
      } else if (source instanceof CondBranchInst) {
         return ((CondBranchInst)source).getRight();
      } else if (source instanceof IndexedLoadInst) {
         // For an indexed load the index counts as the second operand.
         return ((IndexedLoadInst)source).indexOperand;
      } else if (source instanceof ArrayStore) {
	 return null;
      } else {
         return null;
      }
   }

   /**
    * Accepts "this" and names of the form field@f_Class where both parts pass isIdentifier; e.g.
    * "x@f_A" has '@' at index 1 in length 5, suffix "f_A" and class "A".
    */
   public static boolean isFieldRef(String var) {
      if (var == null) {
         return false;
      } else if (!TacInstruction.isQualifiedName(var)) {
         return false;
      }
      if (var.equals("this")) {
         return true;
      }
      // A field reference has the form <field>@f_<class>
      int atPos = var.indexOf("@");
      // Rejects a missing or leading '@' and fewer than two characters after it; the suffix must
      // still reach three characters, so "x@f_" fails below. Only the first '@' is used, so a
      // later one must pass isIdentifier as part of the class name.
      if (atPos <= 0 || atPos >= var.length() - 2) {
         return false;
      } else {
         String fieldName = var.substring(0, atPos);
         String suffix = var.substring(atPos + 1, var.length());
         if (!TacInstruction.isIdentifier(fieldName)) {
            return false;
         } else if (
            suffix.length() >= 3
            && suffix.charAt(0) == 'f'
            && suffix.charAt(1) == '_'
         ) {
            String className = suffix.substring(2);
            if (!TacInstruction.isIdentifier(className)) {
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      }
   }
}
