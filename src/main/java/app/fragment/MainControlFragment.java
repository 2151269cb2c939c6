/*
 * A compact playback panel that shows tracks in a looping pager, along with a progress bar and
 * next, play/pause and queue buttons. musicList is a padded copy of the controller's playlist, and
 * the pager adapter reads it by page position. onPlayerReady rebuilds that copy, onMusicChanged
 * scrolls to the current track and rebinds the visible pages, and a page the user swipes to
 * becomes the playing track. initViews must run first, because the progress bar and pause button
 * are used without null checks.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.MusicUtils;

import app.image.CoverLoader;

import app.ui.util.MusicPreferences;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter.ItemHolder;

import events.ModeEvent;
import events.PositionEvent;

import util.DrawableUtil;

import dialog.MusicPopupDialog;

import dialog2.QueueListDialog;

import theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment
	extends MusicPopupDialog
	implements View.OnClickListener, LoopViewPager.OnPageChangeListener
{
	/**
	 * Can differ from the real playlist: it may hold a placeholder track or duplicated entries, so
	 * pager positions must be mapped back before they are sent to the controller.
	 */
	private final List<Music> musicList = new ArrayList<>();
	private ControlPagerAdapter pagerAdapter;
	private LoopViewPager pager;
	private SeekBar progressBar;
	private ImageView pauseButton;
	private Music currentMusic;
	private boolean swipeEnabled;

	public static MainControlFragment newInstance()
	{
		return new MainControlFragment();
	}

	/**
	 * Starts from the controller's getCurrentIndex value as the candidate page. It falls back to
	 * indexOf only when that candidate is in range but holds a different track. The jump is made
	 * without animation.
	 */
	private void scrollToCurrentMusic()
	{
		int index = AudioController.getInstance().getCurrentIndex();
		// Example: with the list [A, B, C], a controller index of 1 and currentMusic C, indexOf
		// gives 2. When the index is out of range, including negative, it reaches the pager
		// unchanged.
		if (index >= 0 && index < musicList.size() && !musicList.get(index).equals(currentMusic))
		{
			index = musicList.indexOf(currentMusic);
		}
		pager.setCurrentItem(index, false);
	}

	@Override
	public void onObjectChanged(Object object)
	{
		super.onObjectChanged(object);
		if (object instanceof PositionEvent)
		{
			// A position event reloads the whole list and scrolls the pager again.
			onPlayerReady();
		}
		else if (object instanceof ModeEvent)
		{
			// The flag is stored even before the views exist; the pager and the hint text update
			// only once initViews has created them.
			swipeEnabled = ((ModeEvent) object).isEnabled();
			if (pager != null)
			{
				pager.setEnabled(swipeEnabled);
				pagerAdapter.refreshItems();
			}
		}
	}

	@Override
	public void onPositionChanged(int position)
	{
		// progressBar is null until initViews runs.
		progressBar.setProgress(position);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_main_control;
	}

	@Override
	public boolean applyTheme(Theme theme, Object item, View view)
	{
		if ("seekBar".equals(item))
		{
			int trackColor = theme.isDark() ? 0x20FFFFFF : 0x20000000;
			int progressColor = theme.getAccentColor();
			((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(trackColor, progressColor, 0));
			return true;
		}
		// Every other key returns false here, without calling the parent.
		return false;
	}

	@Override
	public void onMusicChanged(Music music)
	{
		if (music != null)
		{
			this.currentMusic = music;
			// Setting the max to the track duration means positions from onPositionChanged are
			// measured against the track length.
			progressBar.setMax(music.getDuration());
			// A track with id -1 has its progress reset to 0 rather than keeping the previous
			// value.
			if (music.getId() == -1)
			{
				progressBar.setProgress(0);
			}
			scrollToCurrentMusic();
			// Each visible holder is rebound from its own pager position, and canSwipe decides
			// whether it shows the swipe hint or the artist.
			for (ItemHolder item : pagerAdapter.getActiveViews())
			{
				((ControlPageHolder) item).bindMusic(musicList.get(item.getPosition()), pagerAdapter.canSwipe());
			}
		}
	}

	@Override
	public void onPlayerReady()
	{
		// With an empty playlist, a single default track is added so the pager never has zero
		// pages. With exactly two tracks, both are appended again, so [A, B] becomes [A, B, A, B]
		// and the pager has four pages.
		musicList.clear();
		musicList.addAll(AudioController.getInstance().getPlayList(false));
		if (musicList.isEmpty())
		{
			musicList.add(Music.createDefault());
		}
		else if (musicList.size() == 2)
		{
			musicList.add(musicList.get(0));
			musicList.add(musicList.get(1));
		}
		// The adapter is null only when this runs before initViews; in that case only the list is
		// filled.
		if (pagerAdapter != null)
		{
			pagerAdapter.notifyDataSetChanged();
			scrollToCurrentMusic();
			onPositionChanged(AudioController.getInstance().getCurrentPosition());
		}
	}

	@Override
	public void onPageSelected(int index, boolean byUser)
	{
		if (byUser)
		{
			// The first swipe by the user turns the hint preference off for good and replaces the
			// hint text on visible pages.
			if (pagerAdapter.swipeActive)
			{
				MusicPreferences.getInstance().setSlidingSwitch(false);
				pagerAdapter.setSwipeActive(false);
			}
			// The page's track is looked up in the controller's full playlist, because musicList
			// positions can be shifted by duplicates or the default entry.
			int playIndex = MusicUtils.indexOfMusic(AudioController.getInstance().getPlayList(true), musicList.get(index));
			AudioController.getInstance().setMusicList(null, playIndex);
		}
	}

	@Override
	protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState)
	{
		// Defaults to true when the preference has never been stored, and is read before the pager
		// is created so setEnabled uses it.
		swipeEnabled = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
		Log.d("TAG", "onBindView: "+swipeEnabled);
		currentMusic = AudioController.getInstance().getCurrentMusic();
		pager = (LoopViewPager) contentView.findViewById(R.id.main_control_pager);
		pagerAdapter = new ControlPagerAdapter(layoutInflater);
		pager.setAdapter(pagerAdapter);
		pager.setEnabled(swipeEnabled);
		pager.addOnPageChangeListener(this);
		progressBar = (SeekBar) contentView.findViewById(R.id.main_music_progress);
		contentView.findViewById(R.id.main_control_next).setOnClickListener(this);
		contentView.findViewById(R.id.main_control_queue).setOnClickListener(this);
		pauseButton = (ImageView) contentView.findViewById(R.id.main_control_pause);
		pauseButton.setOnClickListener(this);
		onEnabledChanged(AudioController.getInstance().isPlaying());
		// The adapter already exists at this point, so this call also scrolls the pager and sets
		// the progress.
		onPlayerReady(); // Initialize music list and pager data
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.main_control_next:
				AudioController.getInstance().next();
				break;
			case R.id.main_control_pause:
				AudioController.getInstance().playOrPause();
				break;
			case R.id.main_control_queue:
				QueueListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reads the current track and position again from the controller so the panel matches
		// playback whenever the fragment resumes.
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
		onPositionChanged(AudioController.getInstance().getCurrentPosition());
	}

	@Override
	public void onEnabledChanged(boolean enabled)
	{
		// The pause button's selected state follows the playing flag passed in; initViews supplies
		// isPlaying.
		pauseButton.setSelected(enabled);
	}

	@Override
	public void applyTheme(Theme theme)
	{
		super.applyTheme(theme);
		if (pagerAdapter != null)
		{
			// The pages are refreshed so that populateItem applies the new theme to each page view
			// it fills.
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private class ControlPagerAdapter
		extends RecyclingPagerAdapter
	{
		private LayoutInflater inflater;
		/**
		 * Starts from the stored preference and is cleared after the user's first swipe.
		 */
		private boolean swipeActive; // Cached user setting

		ControlPagerAdapter(LayoutInflater layoutInflater)
		{
			this.inflater = layoutInflater;
			swipeActive = MusicPreferences.getInstance().isSlidingSwitch();
		}

		private boolean canSwipe()
		{
			// Example: a single default track gives a count of 1, so no hint is shown even when
			// both flags are on.
			return swipeActive && swipeEnabled && getCount() > 1;
		}

		@Override
		public int getCount()
		{
			return musicList.size();
		}

		@Override
		public boolean isViewForItem(ItemHolder holder)
		{
			Music music = musicList.get(holder.getPosition());
			ControlPageHolder controlItem = (ControlPageHolder) holder;
			// A page is treated as still valid only while it shows a track equal to the one now at
			// its position.
			return music.equals(controlItem.music);
		}

		@Override
		public void populateItem(ItemHolder holder)
		{
			// The theme is applied before binding so that the newly filled text and image follow
			// the current theme.
			ThemeManager.getInstance().applyTheme(holder.view);
			Music music = musicList.get(holder.getPosition());
			((ControlPageHolder) holder).bindMusic(music, canSwipe());
		}

		@Override
		public ItemHolder createItem(int position)
		{
			return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
		}

		public void refreshItems()
		{
			for (ItemHolder item : getActiveViews())
			{
				((ControlPageHolder) item).updateArtistText(canSwipe());
			}
		}

		public void setSwipeActive(boolean active)
		{
			this.swipeActive = active;
			refreshItems();
		}
	}

	private class ControlPageHolder
		extends ItemHolder
		implements View.OnClickListener
	{
		ImageView artwork;
		MarqueeTextView titleView, artistView;
		Music music;

		ControlPageHolder(View view)
		{
			super(view);
			artwork = (ImageView) view.findViewById(R.id.artwork);
			titleView = (MarqueeTextView) view.findViewById(R.id.item_main_control_title);
			artistView = (MarqueeTextView) view.findViewById(R.id.item_main_control_artist);
			titleView.setHorizontalScrollable(false);
			artistView.setHorizontalScrollable(false);
			view.setOnClickListener(this);
		}

		void bindMusic(Music music, boolean showSwipeHint)
		{
			this.music = music;
			CoverLoader.loadCover(artwork, music);
			titleView.setText(music.getTitle());
			if (showSwipeHint)
			{
				artistView.setText(R.string.sliding_to_swtich);
			}
			else
			{
				artistView.setText(music.getArtist());
			}
		}

		void updateArtistText(boolean showSwipeHint)
		{
			if (showSwipeHint)
			{
				artistView.setText(R.string.sliding_to_swtich);
			}
			else
			{
				// If no track has been bound yet, the literal text "Artist" is shown instead.
				artistView.setText(music != null ? music.getArtist() : "Artist");
			}
		}

		@Override
		public void onClick(View view)
		{
			// Tapping any page opens MainTestActivity, whichever track it shows.
			Intent intent = new Intent(activity, MainTestActivity.class);
			startActivity(intent);
		}
	}
}
