/*
 * A bottom playback bar built on PlayerControlFragment. Once the player is ready, it sets the
 * button icons, wires the favourite and queue buttons, and tags views with theme keys. applyTheme
 * later matches those keys to style each view, and any key it does not handle goes to the parent
 * class. Each track change reloads the cover art and the favourite state.
 */
package app.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.image.CoverLoader;
import app.ui.util.PulseAnimator;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import theme.Theme;

import app.ui.util.ColorUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class ControlBarFragment
	extends PlayerControlFragment
{
	public static ControlBarFragment newInstance()
	{
		ControlBarFragment fragment = new ControlBarFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void onFavoriteClick(View view)
	{
		// The pulse runs only when toggleFavorite reports true for currentMusic; a false result
		// leaves the button still.
		if (AudioController.getInstance().toggleFavorite(currentMusic))
		{
			PulseAnimator.getInstance().pulse(view);
		}
	}

	private void onQueueClick(View view)
	{
		AndroidUtil.start(activity, ActivityPlayQueue.class);
	}

	@Override
	public boolean applyTheme(Theme theme, Object item, View view)
	{
		// Each matched key returns true so the parent's styling is skipped; unmatched keys fall
		// through to super.applyTheme.
		if ("seekBar".equals(item))
		{
			// Even when the view is not this SeekBar type, the branch still returns true, so the
			// view gets no styling at all.
			if (view instanceof com.prisario.music.view.SeekBar)
			{
				com.prisario.music.view.SeekBar seekBar = (com.prisario.music.view.SeekBar) view;
				// The track is translucent black on light themes and translucent white on dark
				// ones, while progress and thumb both use the accent color.
				int trackColor = theme.isLight() ? 0x33000000 : 0x33FFFFFF;
				int progressColor = theme.getAccentColor();
				seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(trackColor, progressColor, 4));
				seekBar.setThumbColor(theme.getAccentColor());
			}
			return true;
		}
		else if ("favoriteIcon".equals(item))
		{
			// The cast relies on the favoriteIcon key being set only on leftButton, which is an
			// ImageView.
			ImageView imageView = (ImageView) view;
			int normalColor = theme.isLight() ? 0xFF000000 : 0xFFFFFFFF;
			// The first tint color follows the theme; the second is fixed and does not change
			// between themes.
			androidx.core.widget.ImageViewCompat.setImageTintList(imageView, ColorUtils.createSelectorColors(normalColor, 0xFFFF5A5A));
			return true;
		}
		else if ("topDivider".equals(item))
		{
			// On dark themes the divider color is 0, which is fully transparent.
			int color = theme.isLight() ? 0x0D000000 : 0;
			ViewUtils.setBackground(view, new ColorDrawable(color));
			return true;
		}
		else if ("bottomControlContainer".equals(item))
		{
			ViewUtils.setBackground(view, theme.getBackgroundDrawable());
			return true;
		}
		return super.applyTheme(theme, item, view);
	}

	@Override
	protected void onMusicChanged2(Music music)
	{
		CoverLoader.loadCoverWithDefault(albumImage, music, R.drawable.vector_default_music);
		// The button's selected state mirrors the track's favourite flag, which the favourite
		// selector drawable assigned in onPlayerReady2 reads.
		leftButton.setSelected(music.isFavorite());
	}

	@Override
	protected void onPlayerReady2()
	{
		previousButton.setImageResource(R.drawable.vector_main_play_previous);
		playPauseButton.setImageResource(R.drawable.vector_main_play_pause_selector);
		nextButton.setImageResource(R.drawable.vector_main_play_next);
		leftButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
		// Listeners are attached here, so these buttons do nothing until the player is ready.
		leftButton.setOnClickListener(view -> onFavoriteClick(view));
		rightButton.setImageResource(R.drawable.vector_play_queue_menu);
		rightButton.setOnClickListener(view -> onQueueClick(view));
		// These keys are read by applyTheme; itemTextColor and itemTextExtraColor are not handled
		// here and reach the parent's applyTheme.
		contentView.setTag("bottomControlContainer");
		titleText.setTag("itemTextColor");
		artistText.setTag("itemTextExtraColor");
		previousButton.setTag("itemTextColor");
		playPauseButton.setTag("itemTextColor");
		nextButton.setTag("itemTextColor");
		leftButton.setTag("favoriteIcon");
		rightButton.setTag("itemTextColor");
		contentView.findViewById(R.id.main_control_back).setTag("itemTextColor");
	}
}
