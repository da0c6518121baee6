/*
 * Plain state for the TextureView path: the request being served, the texture behind it and a
 * pending release action.
 */
package preview;

import android.graphics.SurfaceTexture;

import request.StreamRequest;

/**
 * Shows the preview on a TextureView: surfaceRequest is the request served, hostSurface its texture.
 */
public final class TextureViewBridge {
    public StreamRequest surfaceRequest;
    public SurfaceTexture hostSurface;
    public ReleaseTask releaseTask;
}
