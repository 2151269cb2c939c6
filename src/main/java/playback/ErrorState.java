/*
 * Plain holder for one error report: two integer codes named like MediaPlayer's onError arguments,
 * and whether playback was running when the error happened. create fills all three fields in one
 * call, and the setters keep the object mutable afterwards.
 */
package playback;

public class ErrorState {
    private boolean isPlayingWhenError;
    private int what;
    private int extra;

    public static ErrorState create(boolean isPlayingWhenError, int what, int extra) {
        ErrorState errorState = new ErrorState();
        errorState.setPlayingWhenError(isPlayingWhenError);
        errorState.setWhat(what);
        errorState.setExtra(extra);
        return errorState;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getWhat() {
        return this.what;
    }

    public boolean isPlayingWhenError() {
        return this.isPlayingWhenError;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setPlayingWhenError(boolean playingWhenError) {
        this.isPlayingWhenError = playingWhenError;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    @Override
    public String toString() {
        return "ErrorState{isPlayingWhenError=" + this.isPlayingWhenError + ", what=" + this.what + ", extra=" + this.extra + '}';
    }
}
