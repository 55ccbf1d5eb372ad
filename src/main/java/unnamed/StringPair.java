/*
 * Two strings assigned once at construction and exposed as final public fields.
 */
package unnamed;

public class StringPair {
	public StringPair(String value1, String value2) {
		this.first = value1;
		this.second = value2;
	}

	public final String first;
	public final String second;
}
