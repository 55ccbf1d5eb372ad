/*
 * Contract for testing part of a CharSequence between a start and an end index.
 */
package unnamed;

public interface CharMatcher {

   public boolean matches(CharSequence sequence, int start, int end);
}
