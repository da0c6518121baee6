/*
 * An empty marker interface that adds no methods to its implementers.
 */
package results;

public interface ResultCollector {
}
