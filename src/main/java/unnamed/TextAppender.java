/*
 * Contract for writing an object's text form into any Appendable.
 */
package unnamed;

public interface TextAppender {
	
	public void appendTo(Appendable buf);

}
