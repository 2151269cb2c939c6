package app.videocut;

/**
 * Receives a cut's progress, a fraction from 0 to 1, and its end: the saved file's path, or null
 * when the cut failed. Both are called on the main thread.
 */
public interface CutCallback {
    void onCutProgress(float progress);

    void onCutPathReady(String path);
}
