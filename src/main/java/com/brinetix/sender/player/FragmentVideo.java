/*
 * Shows the video list supplied by MediaLoader as a grid and opens VlcVideoActivity for a tapped
 * video. onCreateView registers the click listener and requests the list, and the callback wraps
 * the delivered list in VideoAdapter. The adapter draws each cell with the name, duration or size,
 * resolution and a thumbnail. onItemClick fetches the VideoInfo from that adapter and passes it to
 * the player under "videoModel".
 */
package com.brinetix.sender.player;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldazo.eshowmedia.util.FormatUtils;
import com.bumptech.glide.Glide;
import com.example.MR.R;
import com.lorvilia.a.MediaLoader;
import com.lorvilia.b.ResultCallback;
import com.lorvilia.c.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentVideo extends Fragment implements AdapterView.OnItemClickListener {


    protected GridView gridView;

    private VideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_file, container, false);
        gridView = (GridView) rootView.findViewById(R.id.video_grid);
        gridView.setOnItemClickListener(this);
        MediaLoader.getInstance().loadVideo(new ResultCallback<List<VideoInfo>>() {
            @Override
            public void onResult(List<VideoInfo> list) {
                // A library left before the list arrives has no screen to show it on.
                if (getActivity() == null) {
                    return;
                }
                adapter = new VideoAdapter(getActivity(), list);
                gridView.setAdapter(adapter);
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
        // Clicks can only come from cells the adapter has drawn, so the adapter is set by then and
        // the position is valid for its list.
        VideoInfo videoInfo = adapter.getVideo(position);
        Intent intent = new Intent(getActivity(), VlcVideoActivity.class);
        intent.putExtra("videoModel",videoInfo);
        // Unlike the audio list, no row position is passed; the player receives only the
        // VideoInfo.
        startActivity(intent);
    }

    /**
     * Keeps its own ArrayList of the loaded videos; a null list gives an empty grid, and item ids
     * are the positions.
     */
    private class VideoAdapter extends BaseAdapter {

        protected ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();
        protected LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getVideo(position);
        }

        public VideoAdapter(Context context, List<VideoInfo> videoInfos) {
            if (videoInfos != null) {
                items.addAll(videoInfos);
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        public VideoInfo getVideo(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            VideoInfo videoInfo = getVideo(position);
            // Only a missing view is inflated. A recycled cell is reused, so every field below is
            // overwritten, including the resolution text, which is cleared when unknown.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.fragment_video_file_item, null);
            }

            TextView title = (TextView) view.findViewById(R.id.ml_item_title);
            title.setText(videoInfo.displayName);

            // Show the duration when known, otherwise the file size
            String subtitle = videoInfo.duration != 0 ? FragmentAduio.formatDuration(videoInfo.duration) : FormatUtils.formatSize(videoInfo.size);
            ((TextView) view.findViewById(R.id.ml_item_subtitle)).setText(subtitle);
            // A zero width or height means the resolution is unknown. For example, 1920 and 1080
            // give "    1920x1080", while 0 and 720 leave the text empty.
            if (videoInfo.width * videoInfo.height != 0) {
                subtitle = "    " + videoInfo.width + "x" + videoInfo.height;
                ((TextView) view.findViewById(R.id.ml_item_subtitle_ex)).setText(subtitle);
            } else {
                ((TextView) view.findViewById(R.id.ml_item_subtitle_ex)).setText("");
            }
            ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            // Glide loads the thumbnail from the file path, with one image shown while loading and
            // another on failure.
            Glide.with(FragmentVideo.this.getActivity())
                    .load(Uri.fromFile(new File(videoInfo.path)))
                    .placeholder(R.mipmap.default_thumbnail)
                    .error(R.mipmap.error_thumbnail)
                    .into(thumbnail);
            return view;
        }

    }
}
