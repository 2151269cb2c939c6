/*
 * A side menu panel whose entries open activities and dialogs, change the play mode, start the ad
 * and gift-wall flows, or shut down services. It also shows the current play mode, the time left
 * on the sleep timer and the active equalizer effect name. initViews seeds these displays by
 * calling the same handlers used for later updates. It then registers with the sleep timer, the
 * drawer and the event bus, and onDestroyView removes those registrations before the view is
 * destroyed.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.AppInitializer;
import app.equalizer.EqualizerDataHelper;
import app.playback.AudioController;
import app.playback.MusicUtils;
import app.playback.SleepTimer;
import app.theme.ViewThemeApplier;
import app.ui.util.AdHelper;
import app.ui.util.MusicPreferences;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.video.activity.VideoMainActivity;
import com.lb.library.AndroidUtil;

import dialog.MusicPopupDialog;

import dialog2.SleepTimerDialog;

import events.EffectGroupChangedEvent;
import events.ToggleEvent;

import playmode.PlayMode;
import playmode.PlayModes;

import util.ViewUtils;

import bus.EventBus;

import adsdk.AdSdk;

import theme.Theme;
import app.theme.ThemeManager;

import bus.Subscribe;

public class SlidingMenuFragment
	extends MusicPopupDialog
	implements View.OnClickListener, SleepTimer.SleepTimerListener, DrawerLayout.DrawerListener
{
	private TextView sleepTimeText, playModeText, equalizerTips;
	private ImageView shuffleImage, albumImage;
	private DrawerLayout drawerLayout;
	private AppWallSidebarAnimLayout appWallLayout;

	@Override
	public void onObjectChanged(Object object)
	{
		super.onObjectChanged(object);
		if (object instanceof ToggleEvent)
		{
			// Guarded because the event can arrive before initViews or after the view is gone;
			// when the event is disabled, the hidden-folders entry is hidden.
			if (contentView != null)
			{
				ViewUtils.setGone(contentView.findViewById(R.id.slidingmenu_hidden_folders), !((ToggleEvent) object).isEnabled());
			}
		}
	}

	@Override
	public void onRefresh()
	{
		PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
		// The icon and label are both taken from the controller's current play mode each time the
		// panel refreshes.
		shuffleImage.setImageResource(PlayModes.modeIcon(playMode));
		playModeText.setText(PlayModes.modeLabel(playMode, playMode));
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_more;
	}

	@Override
	public boolean applyTheme(Theme theme, Object item, View view)
	{
		// Each matched key returns true at the end; any unmatched key returns false.
		if ("leftBackgroundColor".equals(item))
		{
			((ImageView) view).setImageDrawable(theme.getMenuBackground());
		}
		else if ("leftMenuTextColor".equals(item))
		{
			// On light themes, images and the app-wall title get a fixed grey; text views always
			// get the theme's text color.
			int color = theme.isLight() ? 0xFF606060 : theme.getTextColor();
			if (view instanceof TextView)
			{
				((TextView) view).setTextColor(theme.getTextColor());
			}
			else if (view instanceof ImageView)
			{
				((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
			}
			else if (view instanceof AppWallAnimLayout)
			{
				((ViewThemeApplier) ThemeManager.getInstance().getBindingCallback()).applyTitleColor(view, color);
			}
		}
		else if ("sliddingMenuAlbum".equals(item))
		{
			// Draws a faint translucent backdrop, dark on light themes and light on dark ones.
			view.setBackgroundColor(theme.isLight() ? 0x0d000000 : 0x0dffffff);
		}
		else
		{
			return false;
		}
		return true;
	}

	@Override
	protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState)
	{
		shuffleImage = (ImageView) contentView.findViewById(R.id.slidingmenu_shuffle_image);
		appWallLayout = (AppWallSidebarAnimLayout) contentView.findViewById(R.id.appwall_anim_layout);
		// A drawer listener is added only when the host is MainTestActivity; otherwise
		// drawerLayout stays null, which onDestroyView checks.
		if (activity instanceof MainTestActivity)
		{
			drawerLayout = ((MainTestActivity) activity).getDrawerLayout();
			drawerLayout.addDrawerListener(this);
		}
		equalizerTips = (TextView) contentView.findViewById(R.id.sliding_menu_equalizer_tips);
		playModeText = (TextView) contentView.findViewById(R.id.play_mode_text);

		albumImage = (ImageView) contentView.findViewById(R.id.sliddingmenu_album);
		contentView.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_video).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_shuffle).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_giftwall).setOnClickListener(this);
		contentView.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
		sleepTimeText = (TextView) contentView.findViewById(R.id.slidingmenu_sleep_surplus_time);
		// Sends a ToggleEvent built from the preference, defaulting to true, to set the
		// hidden-folders entry's initial visibility.
		onObjectChanged(new ToggleEvent(MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)));
		onRefresh();
		SleepTimer.getInstance().addListener(this);
		// Seeds the text with the timer's current state so it is correct before the first callback
		// arrives.
		onStateChanged2(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemainingMillis());
		// A locally built event with FLAG_ENABLED runs the same tip update a bus event would.
		onEffectGroupChanged(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_ENABLED));
		// Registration comes last, after every display has its initial value.
		EventBus.getInstance().register(this);
	}

	@Override
	public void onStateChanged2(int state, long remainingMs)
	{
		// State 2 clears the text, state 0 shows the formatted remaining time and state 1 shows an
		// end message. Any other state leaves the text unchanged.
		switch (state)
		{
			case 2:
				sleepTimeText.setText("");
				break;

			case 0:
				sleepTimeText.setText(MusicUtils.formatDuration(remainingMs));
				break;

			case 1:
				// An after-timer operation of 0 selects sleep_end_stop; any other value selects
				// sleep_end_exit.
				if (MusicPreferences.getInstance().getAfterTimerOperation() == 0)
				{
					sleepTimeText.setText(R.string.sleep_end_stop);
				}
				else
				{
					sleepTimeText.setText(R.string.sleep_end_exit);
				}
				break;
		}
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
		// Resets the app wall animation each time the drawer closes.
		appWallLayout.reset();
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
	}

	@Override
	public void onDrawerStateChanged(int newState)
	{
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.slidingmenu_queue:
				// The queue screen is opened only from inside the Runnable handed to the ad
				// helper, not directly from the click.
				AdHelper.showFeatureAdWithCallback(activity, true, new Runnable()
				{
					@Override
					public void run()
					{
						AndroidUtil.start(activity, ActivityPlayQueue.class);
					}
				});
				break;

			case R.id.slidingmenu_video:
				VideoMainActivity.start(activity);
				break;

			case R.id.slidingmenu_equalizer:
				AndroidUtil.start(activity, ActivityEqualizer.class);
				break;

			case R.id.slidingmenu_shuffle:
				// Each tap advances to the next combined mode instead of toggling a single
				// setting.
				AudioController.getInstance().setAudioMode(PlayModes.nextCombinedMode());
				break;

			case R.id.slidingmenu_scan:
				ScanMusicActivity.start(activity, true);
				break;

			case R.id.slidingmenu_sleep:
				SleepTimerDialog.newInstance().show(getActivityFragmentManager(), null);
				break;

			case R.id.slidingmenu_drive:
				ActivityDriveMode.start(activity);
				break;

			case R.id.slidingmenu_hidden_folders:
				AdHelper.showFeatureAdWithCallback(activity, true, new Runnable()
				{
					@Override
					public void run()
					{
						ActivityHiddenFolders.start(activity);
					}
				});
				break;

			case R.id.slidingmenu_widget:
				AndroidUtil.start(activity, ActivityWidget.class);
				break;

			case R.id.slidingmenu_skin:
				AndroidUtil.start(activity, ActivityTheme.class);
				break;

			case R.id.slidingmenu_setting:
				AndroidUtil.start(activity, ActivitySetting.class);
				break;

			case R.id.slidingmenu_giftwall:
				AdSdk.getInstance().openGiftWall(getContext());
				break;

			case R.id.slidingmenu_quit:
				// Services are shut down only from inside the callback passed to showOpenAd.
				AdHelper.showOpenAd(activity, new Runnable()
				{
					@Override
					public void run()
					{
						new AppInitializer().shutdownServices();
					}
				});
				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		// Reverses every registration made in initViews, and does so before super tears the view
		// down.
		EventBus.getInstance().unregister(this);
		SleepTimer.getInstance().removeListener(this);
		if (drawerLayout != null)
		{
			drawerLayout.removeDrawerListener(this);
		}
		super.onDestroyView();
	}

	@Subscribe
	public void onEffectGroupChanged(EffectGroupChangedEvent event)
	{
		// Only the enabled and equalizer flags update the tip. It stays empty unless both the
		// effect group and the enhancer are on.
		if (event.isEnabledChanged() || event.isEqualizerChanged())
		{
			equalizerTips.setText(
				EqualizerDataHelper.getInstance().isEffectGroupEnabled() && EqualizerDataHelper.getInstance().isEnhancerOn()
					? EqualizerDataHelper.getInstance().getEqualizerEffect().getDisplayName(activity)
					: "");
		}
	}

	@Override
	public void applyTheme(Theme theme)
	{
		super.applyTheme(theme);
		// Guarded because the theme can be applied before initViews has found the album image.
		if (albumImage != null)
		{
			androidx.core.widget.ImageViewCompat.setImageTintList(albumImage, ColorStateList.valueOf(theme.getTintColor()));
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
	}
}
