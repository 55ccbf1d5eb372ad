/*
 * Contract that produces a result object from an ElementSource for a given Job.
 */
package unnamed;

public interface Collector {

	public Object collect(ElementSource elementSource, Job operation);

}
