/*
 * A non-final type for display state, with no members of its own.
 */
package imaging;

public class DisplayStateSource {
}
