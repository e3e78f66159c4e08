/*
 * Hosts the media library as a two-page ViewPager, with videos on page 0 and audio on page 1, and
 * two radio buttons acting as tabs. Tapping a button moves the pager, and every page change checks
 * the matching button and swaps the tab text colours, so the tabs and pager stay in step whichever
 * one the user uses. The activity registers itself in MediaRegistry on creation, which lets the
 * players' home-key receivers finish it.
 */
package com.brinetix.sender.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.peldazo.eshowmedia.state.MediaRegistry;
import com.brinetix.sender.util.StatusBarUtil;
import com.example.MR.R;

public class MediaLibraryActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private RadioButton videoRadio;
    private RadioButton audioRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pager);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.head_color), 0);
        viewPager = (ViewPager) findViewById(R.id.pager);
        videoRadio = (RadioButton) findViewById(R.id.radio_video_file);
        audioRadio = (RadioButton) findViewById(R.id.radio_music_file);
        videoRadio.setOnClickListener(this);
        audioRadio.setOnClickListener(this);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        MediaRegistry.addActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Builds a new fragment on each getItem call: position 1 gives the audio list and any other
     * position gives the video list. The fragment field only holds the last one built.
     */
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        Fragment fragment = null;

        @Override
        public Fragment getItem(int position) {
            if (position != 1) {
                fragment = new FragmentVideo();
            } else {
                fragment = new FragmentAduio();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {


        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist, matching getCount of 2. Each case checks its own
            // button, gives it the checked colour and gives the other button the normal one.
            switch (position) {
                case 0:
                    videoRadio.setChecked(true);
                    videoRadio.setTextColor(getResources().getColor(R.color.tab_check));
                    audioRadio.setTextColor(getResources().getColor(R.color.tab_normal));
                    break;
                case 1:
                    audioRadio.setChecked(true);
                    videoRadio.setTextColor(getResources().getColor(R.color.tab_normal));
                    audioRadio.setTextColor(getResources().getColor(R.color.tab_check));
                    break;
            }

        }
    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.radio_video_file) {//视频点击
            // setCurrentItem fires onPageSelected when the page actually changes, and that is
            // where the button colours are updated.
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.radio_music_file) {//音乐
            viewPager.setCurrentItem(1);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Has the registry finish the activities of this class that it holds.
        MediaRegistry.finishActivitiesOfClass(MediaLibraryActivity.class);
    }
}
