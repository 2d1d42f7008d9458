/*
 * Static helpers for type checking: which names are primitive types or reserved words, and whether
 * one class is a subtype of another in the tree reached from rootClass.
 */
package util;

abstract class TypeChecks extends Visitor {

   public static boolean isPrimitiveType(String typeName) {
      if (typeName.equals("int") || typeName.equals("boolean")) {
         return true;
      }
      return false;
   }

   public static boolean isReservedWord(String word) {
      if (word.equals("this") || word.equals("super") || word.equals("null")) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * A class counts as its own subclass, since the parent walk starts at subType itself. "null" is
    * a subtype of every valid class and the only subtype of "null"; an unknown supertype throws
    * even when the subtype is "null", and an unknown subtype throws as well.
    */
   public static boolean isSubclassOf(
      ClassNode rootClass, String subclassName, String superClassName
   ) {
      if (superClassName.equals("null")) {
	 if (subclassName.equals("null")) {
	    return true;
	 } else {
	    return false;
	 }
      } else {
	 ClassNode superType = rootClass.findClass(superClassName);
	 if (superType == null) {
	    throw new IllegalArgumentException(
	       "Candidate supertype (" + superClassName
	       + ") must be a valid class name"
	    );
	 } else {
	    if (subclassName.equals("null")) {
	       return true;
	    } else {
	       ClassNode subType = rootClass.findClass(subclassName);
	       if (subType == null) {
		  throw new IllegalArgumentException(
		     "Candidate subtype (" + subclassName
		     + ") must be a valid class name"
		  );
	       } else {
		  // Walks parents up to the root: with C extends B extends A, C under A is true after two
		  // steps, and A under C is false once parent is null.
		  while (subType != null) {
		     if (subType == superType) {
			return true;
		     } else {
			subType = subType.parent;
		     }
		  }
		  return false;
	       }
	    }
	 }
      }
   }
}
