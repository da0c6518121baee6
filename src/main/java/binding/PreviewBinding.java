/*
 * Ties a preview binding to the object that owns it, fixed at construction.
 */
package binding;

public final class PreviewBinding {
    public final Object owner;

    public PreviewBinding(Object owner) {
        this.owner = owner;
    }
}
