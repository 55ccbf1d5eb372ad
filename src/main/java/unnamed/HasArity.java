package unnamed;

/**
 * Adds only an operand count to Operation2.
 */
public interface HasArity extends Operation2 {

   /**
    * @return the total number of operands this operation requires
    */
   int getArity();
}
