/*
 * An immutable holder of format flags; combine several with bitwise OR before passing them.
 */
package scanoptions;

/**
 * formats is the OR of the barcode format flags to scan for.
 */
public final class ScannerOptions {
    public final int formats;

    public ScannerOptions(int formats) {
        this.formats = formats;
    }
}
