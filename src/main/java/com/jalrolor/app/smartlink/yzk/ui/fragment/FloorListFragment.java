/*
 * Lists floor names and puts a check mark on the selected one. The selection starts from the
 * stored "key_default_floor" preference. Tapping a different floor stores it, redraws the list and
 * notifies the listener. Floors can be given before or after onCreate: setFloors keeps the list
 * and hands it to the adapter once the adapter exists, and onCreate passes on any list given
 * earlier.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.List;

import app.command.AppPreferenceManager;
import com.jalrolor.app.smartlink.R;

public class FloorListFragment extends QADKFragment implements AdapterView.OnItemClickListener {
    private FloorAdapter floorAdapter;
    private ListView floorListView;
    private List<String> floors;
    private OnFloorSelectedListener floorListener;
    private String selectedFloor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floorAdapter = new FloorAdapter();
        // Defaults to "" so the equals checks never see null.
        selectedFloor = AppPreferenceManager.getInstance().getString("key_default_floor", "");
        floorAdapter.setData(floors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_floor_list, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        floorListView = (ListView)root.findViewById(R.id.listview);
        floorListView.setAdapter(floorAdapter);
        floorListView.setOnItemClickListener(this);
    }

    public void setFloors(List<String> floors) {
        this.floors = floors;
        // Before onCreate there is no adapter yet; onCreate picks up the stored list.
        if (floorAdapter != null) {
            floorAdapter.setData(floors);
        }
    }

    public void setOnFloorSelectedListener(OnFloorSelectedListener listener) {
        this.floorListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // Reads the floor from the row's holder; tapping the floor already selected does nothing.
        if (!selectedFloor.equals(viewHolder.floor)) {
            selectedFloor = viewHolder.floor;
            // Redraws so the check mark moves to the new floor, then saves it as the default
            // before notifying the listener.
            floorAdapter.notifyDataSetChanged();
            AppPreferenceManager.getInstance().putString3("key_default_floor", selectedFloor);
            if (floorListener != null) {
                floorListener.onFloorSelected(selectedFloor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnFloorSelectedListener {
        void onFloorSelected(String floor);
    }

    private class FloorAdapter extends BaseAdapter {

        List<String> floors = null;

        /**
         * Keeps the caller's list reference and redraws the list.
         */
        public synchronized void setData(List<String> appInfoList) {
            this.floors = appInfoList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as empty.
            return floors == null ? 0 : floors.size();
        }

        @Override
        public String getItem(int position) {
            return floors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their holder, and only new rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_remoter_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.title1);
                viewHolder.checkView = (ImageView) convertView.findViewById(R.id.checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.floor = getItem(position);
            viewHolder.nameView.setText(viewHolder.floor);
            // The check is hidden first so a recycled row does not keep an earlier row's mark.
            viewHolder.checkView.setVisibility(View.GONE);
            if (selectedFloor.equals(viewHolder.floor)) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the row's floor so onItemClick can read the tapped floor straight from the view.
     */
    private static class ViewHolder {
        private String floor;
        private TextView nameView;
        private ImageView checkView;
    }
}
