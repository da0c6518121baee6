/*
 * An empty data type handed to capture listeners when a capture completes.
 */
package model;

public class CaptureInfo {
}
