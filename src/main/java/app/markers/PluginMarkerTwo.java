/*
 * Declares an empty final class that only implements Marker.
 */
package app.markers;

import common.Marker;

public final class PluginMarkerTwo implements Marker {
}
