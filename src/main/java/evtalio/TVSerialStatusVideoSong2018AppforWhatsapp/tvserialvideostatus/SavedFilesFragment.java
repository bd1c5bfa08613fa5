/*
 * Lists files the app saved in one of two folders under its external files directory. A boolean
 * argument set through of() chooses the folder, and the files go to the video adapter or the
 * picture adapter. The folder is read once when the view is created, so files saved later appear
 * only when the fragment is rebuilt.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved pictures (Images under the app's external files folder) or, with "videos" set,
 * the saved videos (Videos there).
 */
public final class SavedFilesFragment extends Fragment {

    /**
     * The choice travels in the arguments bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    static SavedFilesFragment of(boolean videos) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("videos", videos);
        SavedFilesFragment fragment = new SavedFilesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.videolist, container, false);
        // Nothing loads over the network here, so the shared layout's loader is hidden and
        // pull-to-refresh is turned off.
        rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        rootView.findViewById(R.id.refreshLayout).setEnabled(false);
        boolean videos = getArguments().getBoolean("videos");
        // listFiles returns null when the folder does not exist yet, for example before anything
        // has been saved; the list is then empty.
        File[] saved = new File(getActivity().getExternalFilesDir(null), videos ? "Videos" : "Images").listFiles();
        ArrayList<File> files = new ArrayList<>();
        if (saved != null) {
            // File ordering compares path names, so rows appear in alphabetical order of file
            // name.
            Arrays.sort(saved);
            files.addAll(Arrays.asList(saved));
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(videos ? new DownloadedVideoAdapter(files) : new VideoListAdapter3(files));
        return rootView;
    }
}
