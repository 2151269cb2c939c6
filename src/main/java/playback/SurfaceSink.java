/*
 * VideoSink backed by an optional Surface, with factories that pair each kind of output with an
 * integer type from 0 to 4. Only fromSurface and fromSurfaceOverlay carry a surface. The other
 * factories attach null, which leaves the player without a video surface.
 */
package playback;

import android.media.MediaPlayer;
import android.view.Surface;

public class SurfaceSink implements VideoSink {
    private final Surface surface;
    private final int type;

    public static SurfaceSink createDetached() {
        return new SurfaceSink(null, 4);
    }

    public static SurfaceSink createNone() {
        return new SurfaceSink(null, 0);
    }

    public static SurfaceSink fromSurface(Surface surface) {
        return new SurfaceSink(surface, 1);
    }

    public static SurfaceSink createNullDisplay() {
        return new SurfaceSink(null, 3);
    }

    public static SurfaceSink fromSurfaceOverlay(Surface surface) {
        return new SurfaceSink(surface, 2);
    }

    public SurfaceSink(Surface surface, int type) {
        this.surface = surface;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void attachTo(MediaPlayer mediaPlayer) {
        mediaPlayer.setSurface(this.surface);
    }

    @Override
    public void detachFrom(MediaPlayer mediaPlayer) {
        // Clears the output through setDisplay(null) rather than setSurface, whichever surface was
        // attached.
        mediaPlayer.setDisplay(null);
    }
}
