/*
 * Receives stream requests, each asking for a surface of a given resolution.
 */
package imaging;

import request.StreamRequest;

public interface StreamRequestHandler {
    void onRequest(StreamRequest request);
}
