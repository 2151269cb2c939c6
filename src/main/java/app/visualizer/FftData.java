/*
 * Holds the latest magnitude and waveform snapshot in two arrays allocated once. setData copies
 * into them under one lock per array, but the getters return the live arrays, so readers see later
 * writes without holding a lock.
 */
package app.visualizer;

public class FftData {

    //----------------------------------------
    // Members
    //----------------------------------------

    private final float[] magnitudes;
    private final float[] waveform;


    //----------------------------------------
    // initialization
    //----------------------------------------

    public FftData(int numFloats) {
        magnitudes = new float[numFloats];
        waveform = new float[numFloats];
    }

    //----------------------------------------
    // data transfer
    //----------------------------------------

    public float[] getMagnitudes() {
        synchronized(magnitudes) {
            return magnitudes;
        }
    }
    public float[] getWaveform() {
        synchronized(waveform) {
            return waveform;
        }
    }

    public void setData(float[] magnitudes, float[] waveform) {
        synchronized(this.magnitudes) {
            // Copies the source's full length, so a source longer than numFloats throws
            // ArrayIndexOutOfBoundsException, and a shorter one leaves the tail from earlier
            // calls.
            System.arraycopy(magnitudes, 0, this.magnitudes, 0, magnitudes.length);
        }
        synchronized(this.waveform) {
            System.arraycopy(waveform, 0, this.waveform, 0, waveform.length);
        }
    }

}
