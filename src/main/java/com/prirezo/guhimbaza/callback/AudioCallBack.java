/*
 * Declares one hook that tells a listener audio playback has finished.
 */
package com.prirezo.guhimbaza.callback;

public interface AudioCallBack {

    void onFinishPlaying();
}
