/*
 * Puts a SearchFragment into the shared single-fragment layout the first time the screen is
 * created; the fragment does the searching.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.fragment.SearchFragment;
import com.prisario.music.activity.base.BaseActivity;

/** Searches the library: hosts SearchFragment. */
public class ActivitySearch extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivitySearch.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // After a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            // replace, rather than add, leaves only this fragment in the container, tagged with
            // its class name so it can be found by that tag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .commit();
        }
    }
}
