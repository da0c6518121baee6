/*
 * Holds the options a scanner was built with; its constructor is package-private.
 */
package scanning;

import scanoptions.ScannerOptions;

public final class ScannerClient {
    public final ScannerOptions options;

    ScannerClient(ScannerOptions options) {
        this.options = options;
    }
}
