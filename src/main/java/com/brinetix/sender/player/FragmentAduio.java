/*
 * Lists the audio tracks supplied by MediaLoader in a ListView and opens the player for a tapped
 * track. onCreateView asks MediaLoader for the audio list, and the callback wraps the delivered
 * list in AudioAdapter. onItemClick reads the track back from that adapter and starts
 * VlcAudioActivity with the track and its row position. The static formatDuration turns
 * millisecond durations into minute:second text and is also used by FragmentVideo.
 */
package com.brinetix.sender.player;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.MR.R;
import com.lorvilia.a.MediaLoader;
import com.lorvilia.b.ResultCallback;
import com.lorvilia.c.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class FragmentAduio extends Fragment implements AdapterView.OnItemClickListener {


    protected ListView listView;

    private AudioAdapter adapter;

    String simpleClassName = FragmentAduio.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_file, container, false);
        listView = (ListView) rootView.findViewById(R.id.audio_list);
        listView.setOnItemClickListener(this);
        MediaLoader.getInstance().loadAudio(new ResultCallback<List<AudioInfo>>() {
            @Override
            public void onResult(List<AudioInfo> list) {
                // The callback can arrive after the fragment has left its activity; without an
                // activity there is no context for the adapter, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                adapter = new AudioAdapter(getActivity(),list);
                listView.setAdapter(adapter);
            }
        });
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter exists once the list has loaded, and rows exist only through it, so position
        // indexes the same list the tapped row was drawn from.
        AudioInfo audioInfo = adapter.getAudio(position);
        Intent intent = new Intent(getActivity(), VlcAudioActivity.class);
        // VlcAudioActivity reads these back under the same keys, the track through
        // getSerializableExtra and the position with a default of 0.
        intent.putExtra("musicModel", audioInfo);
        intent.putExtra("position",position);
        startActivity(intent);

    }

    /**
     * Holds its own ArrayList of the loaded tracks; a null list gives an empty adapter, and item
     * ids are simply the row positions.
     */
    private class AudioAdapter extends BaseAdapter{

        protected ArrayList<AudioInfo> items = new ArrayList<AudioInfo>();
        protected LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getAudio(position);
        }

        public AudioAdapter(Context context, List<AudioInfo> audioInfos){
            if(audioInfos != null){
                items.addAll(audioInfos);
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        public AudioInfo getAudio(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            AudioInfo audioInfo = getAudio(position);
            // A recycled row keeps its inflated layout; the texts and artwork below are reset on
            // every call.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.fragment_audio_file_item, null);
            }

            TextView title = (TextView) view.findViewById(R.id.music_title);
            title.setText(audioInfo.getTitle());

            TextView artistText = (TextView) view.findViewById(R.id.music_Artist);
            artistText.setText(audioInfo.getArtist());

            TextView durationText = (TextView) view.findViewById(R.id.music_duration);
            durationText.setText(formatDuration(audioInfo.getDuration()));

            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            // Album art is looked up through the media album-art content URI with the track's
            // albumId appended. Glide shows the default album image while loading and when no art
            // is found.
            Uri uri = ContentUris.withAppendedId(sArtworkUri, audioInfo.albumId);
            Glide.with(FragmentAduio.this.getActivity())
                    .load(uri)
                    .placeholder(R.mipmap.default_music_album)
                    .error(R.mipmap.default_music_album)
                    .into((ImageView) view.findViewById(R.id.albumImage));

            return view;

        }

    }

    /**
     * Formats a duration in milliseconds as "mm:ss".
     */
    public static String formatDuration(long time) {
        // Whole minutes are padded to two digits below 10 and left as they are from 10 up, e.g.
        // 6,000,000 ms gives "100".
        long minute = time / 60000;
        String minuteCount = minute + "";
        // The millisecond remainder within the minute is left-padded to five digits, and its first
        // two digits, the whole seconds, are kept. For example, 125000 ms gives minute 2 and
        // remainder 5000, which pads to "05000", so the result is "02:05"; zero gives "00:00".
        long second = time % 60000;
        String secondCount = second + "";
        if (minuteCount.length() < 2) {
            minuteCount = "0" + minute;
        } else {
            minuteCount = minute + "";
        }
        if (secondCount.length() == 4) {
            secondCount = "0" + second;
        } else if (secondCount.length() == 3) {
            secondCount = "00" + second;
        } else if (secondCount.length() == 2) {
            secondCount = "000" + second;
        } else if (secondCount.length() == 1) {
            secondCount = "0000" + second;
        }

        return minuteCount + ":" + secondCount.trim().substring(0, 2);
    }
}
