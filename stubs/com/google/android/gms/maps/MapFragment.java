// Stand-in for Google Play services maps: a framework fragment owning one GoogleMap, handed out synchronously.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.view = new FrameLayout(inflater.getContext());
    }

    /**
     * The map is always returned here, while the real getMap can give null before the map is
     * ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
