/*
 * Timer task that, on each run, reads 1024 bytes from a BASS channel and derives 513 magnitude and
 * 513 waveform values from them. It then copies both into one FftData and posts that object to the
 * handler as message 0. The same FftData and work arrays are reused on every run, so the handler
 * always receives the same instance. A static lock serializes runs across all instances.
 */
package app.visualizer;

import android.os.Handler;

import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;
import java.util.TimerTask;

public class FftTask extends TimerTask
{
    //--------------------------------------------------
    // Members
    //--------------------------------------------------

    /** Spectrum stream */
    private int channelHandle;

    /** Out data */
    private final ByteBuffer buffer;

    /** Byte data */
    private byte[] rawBytes;
    private byte[] fftBytes;

    /** Float data */
    private float[] magnitudes;
    private float[] waveform;

    /** Synchronization */
    private static final Object LOCK = new Object();

    /** Out object */
    private final FftData data;

    /** Out handler */
    private Handler handler;


    //--------------------------------------------------
    // Initialization
    //--------------------------------------------------
    public FftTask(Handler handler, int channelHandle) {
        this.handler        = handler;
        this.channelHandle  = channelHandle;

        buffer = ByteBuffer.allocate(1024);

        rawBytes     = new byte[buffer.capacity()];
        fftBytes     = new byte[buffer.capacity()];
        // 513 = 1024 / 2 + 1; the bar renderer's resample treats this length as spectrum input.
        magnitudes   = new float[513];
        waveform     = new float[513];
        data         = new FftData(magnitudes.length);
    }

    //--------------------------------------------------
    // TimerTask
    //--------------------------------------------------

    @Override
    public void run() {
        // lock
        synchronized(LOCK) {
            // get sample data
            BASS.BASS_ChannelGetData(channelHandle, buffer, buffer.capacity());

            for (int i = 0; i < buffer.capacity(); ++i)
                rawBytes[i] = buffer.get(i);

            FftUtil.fft(fftBytes, rawBytes);

            magnitudes[0] = Math.max(0, fftBytes[0] / 128f);
            // Bin a combines bytes 2a and 2a+1 for a from 1 to 511; index 512 is never written and
            // stays 0.
            for(int a = 1; a < magnitudes.length - 1; a += 1) {
                int i = 2 * a;
                magnitudes[a] = FftUtil.magnitude(fftBytes[i], fftBytes[i + 1]);
            }
            for (int i = 0; i < magnitudes.length; ++i) {
                // Every second byte is sampled, and index 2i wraps at 1024, so i = 512 reads byte
                // 0.
                waveform[i] = rawBytes[i * 2 % 1024] / 128f;
            }
            data.setData(magnitudes, waveform);
            // data available
            handler.obtainMessage(0, data).sendToTarget();
        }

    }
}
