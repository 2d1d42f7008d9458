/*
 * Defines the instruction type that Optimizer treats as writing no variable and reading no
 * operands; it is built with code 11 and overrides equality and the mnemonic.
 */
package util;

public final class ArrayStore extends TacInstruction {

   public ArrayStore() {
      super(11);
   }

   @Override
   public final boolean equals(Object o) {
      // Anything that is not an ArrayStore, including null, is unequal.
      if(!(o instanceof ArrayStore))
         return false;

      // the operand names are null here
      return (((String)null).equals(null) && ((String)null).equals(null) &&
         ((String)null).equals(null));
   }

   @Override
   public final String getMnemonic() {
      return (String)null + "[" + (String)null + "] = " + (String)null + ";";
   }
}
