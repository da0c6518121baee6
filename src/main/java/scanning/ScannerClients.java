/*
 * Builds a ScannerClient from the given options, since only this package can construct one.
 */
package scanning;

import scanoptions.ScannerOptions;

public final class ScannerClients {
    public static ScannerClient create(ScannerOptions options) {
        return new ScannerClient(options);
    }
}
