/*
 * Keeps one shared instance in INSTANCE and carries no state.
 */
package lang;

/**
 * The value returned by a function that has nothing to return.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();
}
