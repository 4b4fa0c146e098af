/*
 * Only the callbacks are declared; onEncodingStarted carries the frame total and onEncodingUpdate
 * one frame's index.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main.creator;

/**
 * Progress of GifView's encoding of its frames into a GIF file.
 */
public interface GifViewListener {

    void onEncodingStarted(int frameCount);

    void onEncodingUpdate(int frameIndex);

    void onEncodingFinished();
}
