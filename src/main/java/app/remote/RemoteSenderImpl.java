/*
 * Publishes playback state and track metadata to a media session and forwards media button presses
 * to MediaButtonReceiver. The constructor builds the session; if that throws, active stays false
 * and every later call does nothing. start activates the session, setPlaying and updateMetadata
 * push state and metadata, and stop deactivates and releases it, after which active stays false.
 * Artwork is limited by a class-wide size that the static block computes once.
 */
package app.remote;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.service.MediaButtonReceiver;

import app.image.ArtworkDefaults;
import util.AppContext;
import util.DensityUtil;
import util.DeviceUtils;
import util.Logger;
import util.PendingIntentFlags;
import util.ScreenUtils;

import java.lang.ref.SoftReference;

public class RemoteSenderImpl extends MediaSessionCompat.Callback implements RemoteSender {

	/// 图片
	private SoftReference<Bitmap> artCache;


	private Context context;
	public static int maxArtHeight;
	public static int maxArtWidth;
	private MediaSessionCompat session;
	/**
	 * Gates every public method; it is false after a failed construction or after stop.
	 */
	private boolean active;
	static {
		// Computes the largest artwork size once per process. On Lollipop or later it reads the
		// framework dimension config_mediaMetadataBitmapMaxSize, and falls back to 320 dp
		// converted to pixels when that dimension is absent or the lookup throws. Earlier versions
		// use the screen width for both sides.
		final Context context = AppContext.getInstance().getContext();

		if (DeviceUtils.isLollipopOrLater()) {
			int maxSize = 0;
			Resources resources = context.getResources();
			try {
				int identifier =
					resources.getIdentifier(
						"config_mediaMetadataBitmapMaxSize", "dimen", "android");
				if (identifier != 0) {
					maxSize = resources.getDimensionPixelSize(identifier);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Logger.enabled) {
				Log.i("RemoteImageTarget", "size:" + maxSize);
			}
			if (maxSize == 0) {
				maxSize = DensityUtil.dip2px(context, 320);
			}
			maxArtWidth = maxSize;
			maxArtHeight = maxSize;
		} else {
			maxArtWidth = ScreenUtils.getScreenWidth(context);
			maxArtHeight = maxArtWidth;
		}
	}

	/**
	 * The PendingIntent targets MediaButtonReceiver so that media buttons reach it through the
	 * session. Any exception here is swallowed and leaves active false.
	 */
	public RemoteSenderImpl(final Context context) {
		this.context = context;
		try {
			ComponentName mbrName = new ComponentName(context, MediaButtonReceiver.class);
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(mbrName);
			PendingIntent mbrIntent =
				PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntentFlags.getFlags());
			session =
				new MediaSessionCompat(context, "MusicPlayService", mbrName, mbrIntent);
			session.setCallback(this);
			session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
				| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			active = true;
		} catch (Exception e) {
			active = false;
		}
	}

	@Override
	public void setPlaying(boolean playing) {
		if (active) {
			// Position 0 and playback speed 0 are reported with either state; the action mask
			// offers play, pause, toggle, next, previous and stop.
			int status = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
			try {
				PlaybackStateCompat.Builder playState =
					new PlaybackStateCompat.Builder()
						.setActions(
							PlaybackStateCompat.ACTION_PLAY
								| PlaybackStateCompat.ACTION_PAUSE
								| PlaybackStateCompat.ACTION_PLAY_PAUSE
								| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
								| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
								| PlaybackStateCompat.ACTION_STOP)
						.setState(status, 0, 0F);
				session.setPlaybackState(playState.build());
			} catch (Exception e) {
				if (Logger.enabled) {
					Log.e("RemoteSenderImpl", e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void updateMetadata(MediaItem music, Bitmap art) {
		if (active) {
			try {
				// A missing image is replaced with the default artwork, which is decoded once and
				// kept behind a SoftReference. It is decoded again only after the reference is
				// cleared or the bitmap is recycled.
				if (art == null) {
					Bitmap soft = artCache == null ? null : artCache.get();
					if (soft == null || soft.isRecycled()) {
						int defaultArtworkResId = ArtworkDefaults.getDefaultArtworkResId();

						soft = BitmapFactory.decodeResource(context.getResources(), defaultArtworkResId);
						artCache = new SoftReference<Bitmap>(soft);
					}
					art = soft;
				}

				// Art larger than the allowed size is left out of the metadata
				art = art != null && !art.isRecycled()
					&& art.getWidth() <= maxArtWidth && art.getHeight() <= maxArtHeight ? art : null;

				// Images beyond the limit are dropped, not scaled. A null music throws here and is
				// caught below, so no metadata is sent.
				final MediaMetadataCompat metadata =
					new MediaMetadataCompat.Builder()
						.putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle())
						.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getArtist())
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.getAlbum())
						.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, music.getDuration())
						.putString(MediaMetadataCompat.METADATA_KEY_GENRE, music.getGenre())
						.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art)
						.build();
				session.setMetadata(metadata);

				if (Logger.enabled) {
					Log.e("RemoteSenderImpl", "setRemote");
				}
			} catch (Exception e) {
				if (Logger.enabled) {
					Log.e("RemoteSenderImpl", e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
		// The base callback's default handling is not called; the intent goes straight to
		// MediaButtonReceiver, and returning true reports the event as handled.
		MediaButtonReceiver.handleIntent(context, mediaButtonEvent);
		return true;
	}

	@Override
	public void start() {
		if (active) {
			try {
				session.setActive(true);
			} catch (Exception e) {
				if (Logger.enabled) {
					Log.e("RemoteSenderImpl", e.getMessage());
				}
			}
		}
	}

	@Override
	public void stop() {
		// If setActive or release throws, active stays true and the catch only logs the error.
		if (active) {
			try {
				session.setActive(false);
				session.release();
				active = false;
			} catch (Exception e) {
				if (Logger.enabled) {
					Log.e("RemoteSenderImpl", e.getMessage());
				}
			}
		}
	}
}
