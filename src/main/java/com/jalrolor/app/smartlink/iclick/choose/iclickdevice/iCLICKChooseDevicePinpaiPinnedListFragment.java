/*
 * Shows a brand list fetched from the gateway for the current category, grouped into letter
 * sections with a pinned header, a letter side bar for jumping, and a search filter.
 * loadInBackground builds BrandRecord objects off the UI thread. onLoadResult stores the snapshot
 * in cacheMap, copies it into displayData and calls updatePinnedIndex, which sorts the records and
 * fills brandNames, devicesByBrand, brandIndexes and brandIndexMap. PinnedAdapter, ItemViewHolder
 * and the side bar read those index fields from displayData, so each change to displayData.devices
 * here is followed by updatePinnedIndex before the adapter gets the list. Typing a query runs
 * FilterTask against the cached snapshot, and an empty query restores the cached list.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import app.device.command.BrandRecord;

import dialog.DialogHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.LetterSideBar;
import com.melritor.app.kit.widget.PinnedHeaderRecyclerView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.device2.DeviceListSnapshot;
import app.device2.ImageDeviceAdapter;

import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;

import app.util.RequestHelper;

import org.json.JSONObject;

public class iCLICKChooseDevicePinpaiPinnedListFragment extends iCLICKChooseDevicePinpaiListFragment {

    /**
     * Set only when pinning is enabled and the recycler view is a PinnedHeaderRecyclerView;
     * otherwise it stays null, which setupRecyclerView checks before adding the pinned header.
     */
    protected PinnedHeaderRecyclerView pinnedRecyclerView;
    private LetterSideBar sideBar;

    /**
     * Holds the filter started last, so startFilter and an emptied query can cancel it through
     * TaskCanceller before its result is applied.
     */
    private FilterTask filterTask2;
    /**
     * Cancels any running filter before starting the next, so only the latest query's task is left
     * running.
     */
    private void startFilter(String text) {
        TaskCanceller.cancelIfRunning(filterTask2);
        filterTask2 = new FilterTask();
        filterTask2.execute(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_pinnedlist;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // The side bar is wired only when grouping is on, because the brandIndexMap it reads is
        // built only by updatePinnedIndex.
        if (isPinnedEnabled()) {
            sideBar = (LetterSideBar) rootView.findViewById(R.id.sidebar);
            if (sideBar != null) {
                sideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // brandIndexMap is null until updatePinnedIndex has run, and a letter with
                        // no brands has no entry. Example: sections "#" with 2 rows and "A" with 3
                        // give {#:0, A:2}; touching "A" puts row 2 at the top, touching "B" does
                        // nothing.
                        if (displayData.brandIndexMap != null) {
                            Integer integer = displayData.brandIndexMap.get(s);
                            if (integer != null) {
                                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(integer, 0);
                            }
                        }

                    }
                });
                // The side bar is given the letter_dialog TextView from the same root view.
                sideBar.setTextView((TextView) rootView.findViewById(R.id.letter_dialog));
            }
        }
    }

    @Override
    protected void onLoadResult(Object result) {
        // Any result that is not an ApiResponse is ignored.
        if (result instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) result;
            if (apiResponse.isSuccess()) {
                DeviceListSnapshot cached = (DeviceListSnapshot)apiResponse.result;
                // The snapshot is stamped with the current time as it goes into the cache.
                cached.sequenceId = new Date().getTime();
                // The full, unfiltered list is kept under getCacheKey so FilterTask and an emptied
                // query can start again from it.
                cacheMap.put(getCacheKey(), cached);

                // displayData is what the adapter, header and side bar read; the cached snapshot
                // stays the source for later filtering.
                displayData.copyFrom(cached);
                if (displayData.devices != null) {
                    updatePinnedIndex(displayData);
                }
                // Clearing needRefresh marks this list as current after a successful load.
                needRefresh = false;
                recyclerView.scheduleLayoutAnimation();
                listAdapter.replaceItems(displayData.devices);
                // Without this, a query already typed would be ignored and the full list would
                // show.
                if (!TextUtils.isEmpty(filterText)) {
                    startFilter(filterText);
                }
            } else {
                // On failure the server message is shown and the current list is left as it was.
                DialogHelper.show(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        // This default is what gets returned if the request itself throws before a response is
        // assigned.
        ApiResponse apiResponse = new ApiResponse();
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", account.uid);
            obj.put("pwd", account.pwd);
            obj.put("category_id", categoryObject.protocolType);
            obj.put("protocol_type", categoryObject.protocolType);
            obj.put("recordId", 0);
            // requestSync blocks, which is allowed here because loadInBackground runs off the UI
            // thread.
            apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.pinpai.get", obj));
            if (apiResponse.isSuccess()) {
                int count = apiResponse.dataArray.length();
                List<BrandRecord> devices = new ArrayList<>(count);
                // One JSONObject is reused for every record; each pass overwrites all nine keys
                // before loadFromJson reads them.
                obj = new JSONObject();
                // pinpai lives outside the loop, so a record with neither "brand" nor
                // "device_pinpai" gets the previous record's brand, and gets an empty string if it
                // comes first.
                String pinpai = "";
                for (int i = 0; i < count; i++) {
                    JSONObject object = apiResponse.dataArray.getJSONObject(i);
                    BrandRecord device = new BrandRecord();
                    obj.put("protocol_type", object.optString("protocol_type", ""));
                    obj.put("protocol_index", object.optString("protocol_index", ""));
                    String name = object.optString("name", "");
                    // A record with no name is shown with the category's deviceName.
                    if (TextUtils.isEmpty(name)) {
                        name = categoryObject.deviceName;
                    }
                    obj.put("device_name", name);
                    obj.put("device_setname", name);

                    if (object.has("brand")) {
                        pinpai = object.optString("brand", "").trim();
                    }
                    else if (object.has("device_pinpai")) {
                        pinpai = object.optString("device_pinpai", "").trim();
                    }
                    obj.put("device_pinpai", pinpai);
                    // A filter typed before the load completes is applied in onLoadResult by
                    // FilterTask, once the full list is cached.

                    String iconUrl = object.optString("device_icon", "");
                    // A record with no icon falls back to the category's deviceIcon.
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconUrl = categoryObject.deviceIcon;
                    }
                    obj.put("device_icon", iconUrl);
                    // The same recordId is written under record_id, AviableDeviceId and
                    // pinpai_index.
                    obj.put("record_id", object.optString("recordId", ""));
                    obj.put("AviableDeviceId",  object.optString("recordId", ""));
                    obj.put("pinpai_index",  object.optString("recordId", ""));


                    device.loadFromJson(obj);
                    // Records for which isItemVisible returns false are dropped, so the list can
                    // be shorter than count.
                    if (isItemVisible(device)) {
                        devices.add(device);
                    }
                }
                DeviceListSnapshot snapshot = new DeviceListSnapshot();
                snapshot.devices = devices;
                apiResponse.result = snapshot;
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return apiResponse;
    }


    @Override
    protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
        super.setupRecyclerView(rootView, recyclerView);
        recyclerView.initLinearLayout(LinearLayout.VERTICAL, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isPinnedEnabled()) {
            // A recycler view that is not a PinnedHeaderRecyclerView gets the plain
            // ImageDeviceAdapter, and pinnedRecyclerView stays null, so no pinned header is set
            // up.
            if (recyclerView instanceof PinnedHeaderRecyclerView) {
                // ItemViewHolder.bind casts listAdapter to PinnedAdapter, which holds because only
                // PinnedAdapter creates those holders.
                listAdapter = new PinnedAdapter(getActivity());
                pinnedRecyclerView = (PinnedHeaderRecyclerView)recyclerView;
                pinnedRecyclerView.setAdapter(listAdapter);
            } else {
                listAdapter = new ImageDeviceAdapter(getActivity());
            }
        } else {
            listAdapter = new ImageDeviceAdapter(getActivity());
        }

        // When pinning is active this is the same view as pinnedRecyclerView, so the adapter is
        // simply set again.
        recyclerView.setAdapter(listAdapter);
        if (isPinnedEnabled() && pinnedRecyclerView != null) {
            // Inflated against pinnedRecyclerView for its layout params but not attached;
            // setPinnedHeaderView takes it from here.
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.pinned_listview_header, pinnedRecyclerView, false);
            pinnedRecyclerView.setPinnedHeaderView(headerView);
            pinnedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // On every scroll the first visible row is passed to updatePinnedHeader, which
                    // uses PinnedAdapter's header state and binding for that row.
                    if (recyclerView instanceof PinnedHeaderRecyclerView) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        ((PinnedHeaderRecyclerView)recyclerView).updatePinnedHeader(layoutManager.findFirstVisibleItemPosition());
                    }
                }
            });
        }
    }

    @Override
    public void addSearchMenuItem(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.add(Menu.NONE, R.string.menu_search, Menu.NONE, R.string.menu_search);
        // Inflated with no parent because it becomes the menu item's action view below.
        SearchView searchView = (SearchView) (LayoutInflater.from(getContext()).inflate(R.layout.search_view, null));

        searchView.setIconifiedByDefault(true);

        int inputType = InputType.TYPE_TEXT_VARIATION_FILTER;

        searchView.setInputType(inputType);

        searchView.setQueryHint(getString(R.string.description_app_search));

        try {
            // Reads the private field mSearchSrcTextView of the appcompat SearchView by reflection
            // to set its auto-complete threshold to one character. Any failure is only logged and
            // the search box works with its default threshold.
            Field mSearchSrcTextViewField = SearchView.class.getDeclaredField("mSearchSrcTextView");
            mSearchSrcTextViewField.setAccessible(true);
            SearchView.SearchAutoComplete mSearchSrcTextView = (SearchView.SearchAutoComplete) mSearchSrcTextViewField.get(searchView);
            mSearchSrcTextView.setThreshold(1);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Apostrophes are removed from the query, so "O'Ne" is filtered as "ONe".
                filterText = newText.replaceAll("[']", "");
                DeviceListSnapshot cached = getCachedData();
                // Before the first load finishes, cached.devices is null and nothing is filtered,
                // but filterText is still kept for onLoadResult to apply.
                if (cached.devices != null) {
                    if (filterText.length() == 0) {
                        // The running filter is cancelled so its result cannot replace the
                        // restored full list.
                        TaskCanceller.cancelIfRunning(filterTask2);
                        displayData.copyFrom(cached);
                        updatePinnedIndex(displayData);
                        listAdapter.replaceItems(displayData.devices);
                        // Pull-to-refresh returns to whatever isLoadEnabled allows once the query
                        // is cleared, and is disabled while a filter is active.
                        swipeRefreshLayout.setEnabled(isLoadEnabled());
                    } else {
                        startFilter(filterText);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting changes nothing because filtering already happens on each text
                // change.
                return true;
            }
        };
        searchView.setOnQueryTextListener(listener);
        searchItem.setActionView(searchView);
        searchItem.collapseActionView();
        searchItem.setIcon(R.drawable.ic_action_search1);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    private class FilterTask extends BaseAsyncTask<String, Void, List<BrandRecord>> {

        @Override
        protected List<BrandRecord> doInBackground(String... contents) {
            // Only the first argument is used; startFilter always passes exactly one.
            String content = contents[0];
            DeviceListSnapshot cached = getCachedData();
            // Expects cached.devices to be non-null; both callers only start a filter after a list
            // is cached.
            List<BrandRecord> filtered = new ArrayList<>(cached.devices.size());
            for (BrandRecord device : cached.devices) {
                // Case-insensitive substring match on brand, so the query "PH" keeps a brand
                // "Alpha".
                if (device.brand.toLowerCase().contains(content.toLowerCase())) {
                    filtered.add(device);
                }
            }
            return filtered;
        }

        @Override
        protected void onPostExecute(List<BrandRecord> result) {
            super.onPostExecute(result);
            // Sets displayData and rebuilds the section index on the UI thread, before the
            // adapter gets the list, so the index is ready before rows bind against it.
            displayData.devices = result;
            updatePinnedIndex(displayData);
            listAdapter.replaceItems(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for addSearchMenuItem to be reached through the options menu.
        setHasOptionsMenu(true);
        // If displayData already holds a list when the fragment is created, its section index is
        // built now so the adapter and side bar can use it before any new load.
        if (displayData.devices != null) {
            updatePinnedIndex(displayData);
        }
    }

    /**
     * 需要分组才打开这个开关
     */
    protected boolean isPinnedEnabled() {
        // A subclass returning false gets no side bar listener and the plain ImageDeviceAdapter,
        // and updatePinnedIndex returns at once.
        return true;
    }

    /**
     * Sorts devices by brandPinyin, groups them by the uppercased first character, puts
     * non-letters under "#", then records each section's start row. Example: pinyins "bo", "an",
     * "1x", "bei" sort to "1x", "an", "bei", "bo"; brandNames becomes [#, A, B], brandIndexes [0,
     * 1, 2], and devices is reordered to match. Expects devices to be non-null and every
     * brandPinyin to be non-empty, because substring(0, 1) throws on an empty string.
     */
    protected void updatePinnedIndex(DeviceListSnapshot deviceListSnapshot) {
        if (!isPinnedEnabled()) {
            return;
        }
        // Fresh containers on each call, so sections from an earlier list never carry over.
        deviceListSnapshot.brandNames = new ArrayList<String>();
        deviceListSnapshot.devicesByBrand = new HashMap<String, List<BrandRecord>>();
        deviceListSnapshot.brandIndexes = new ArrayList<Integer>();
        deviceListSnapshot.brandIndexMap = new HashMap<>();

        // Sorts the list in place, so whatever list displayData.devices refers to is reordered.
        Collections.sort(deviceListSnapshot.devices,
                new Comparator<BrandRecord>() {
                    @Override
                    public int compare(BrandRecord lhs, BrandRecord rhs) {
                        // String.compareTo orders by character code, so uppercase pinyin sorts
                        // before lowercase.
                        return lhs.brandPinyin.compareTo(rhs.brandPinyin);
                    }
                });

        List<BrandRecord> elseItems = new ArrayList<BrandRecord>(100);
        for (BrandRecord item : deviceListSnapshot.devices) {
            String letter = item.brandPinyin.substring(0, 1).toUpperCase();
            DebugLog.debugPrint("iCLICKChooseDevicePinpaiPinnedListFragment", "updatePinnedParams item " + item.brandPinyin);
            // Only A to Z start a letter section; digits, symbols and any other first character go
            // to elseItems.
            if (letter.matches("[A-Z]")) {
                if (deviceListSnapshot.brandNames.contains(letter)) {
                    deviceListSnapshot.devicesByBrand.get(letter).add(item);
                } else {
                    deviceListSnapshot.brandNames.add(letter);
                    List<BrandRecord> list = new ArrayList<BrandRecord>();
                    list.add(item);
                    deviceListSnapshot.devicesByBrand.put(letter, list);
                }

            } else {
                elseItems.add(item);
            }
        }

        // "#" is inserted after the letters are sorted so it stays first.
        Collections.sort(deviceListSnapshot.brandNames);
        // "#" exists only when at least one item falls outside A to Z.
        if (elseItems.size() > 0) {
            deviceListSnapshot.brandNames.add(0, "#");
            deviceListSnapshot.devicesByBrand.put("#", elseItems);
        }

        // Running row offset: each section starts where the previous one's rows end.
        int sectionStart = 0;
        List<BrandRecord> ordered = new ArrayList<BrandRecord>(deviceListSnapshot.devices.size());
        for (int i = 0; i < deviceListSnapshot.brandNames.size(); i++) {
            String letter = deviceListSnapshot.brandNames.get(i);
            deviceListSnapshot.brandIndexMap.put(letter, sectionStart);
            deviceListSnapshot.brandIndexes.add(sectionStart);
            sectionStart += deviceListSnapshot.devicesByBrand.get(letter).size();
            ordered.addAll(deviceListSnapshot.devicesByBrand.get(letter));
        }
        // The list is put in section order, so rows match the start offsets above even when a
        // non-letter pinyin sorts after "Z".
        deviceListSnapshot.devices.clear();
        deviceListSnapshot.devices.addAll(ordered);
    }

    /**
     * Section lookups read displayData rather than the adapter's own items, so they are correct
     * only while displayData.devices matches the list last given to replaceItems.
     */
    public class PinnedAdapter extends RecyclerBaseAdapter<BrandRecord> implements SectionIndexer, PinnedHeaderRecyclerView.PinnedHeaderAdapter {

        private LayoutInflater inflater;
        private Context context;

        public PinnedAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getPositionForSection(int i) {
            // Out-of-range sections return -1, which getPinnedHeaderState reads as "no next
            // section".
            if (i < 0 || i >= displayData.brandNames.size()) {
                return -1;
            }
            if (i >= displayData.brandIndexes.size()) {
                return -1;
            }
            return displayData.brandIndexes.get(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            // brandIndexes is strictly increasing because every section has at least one row, so
            // the binary search below finds at most one exact match.
            if (i < 0 || i >= getItemCount()) {
                return -1;
            }
            int index = Arrays.binarySearch(displayData.brandIndexes.toArray(), i);
            /*
             * Consider this example: section positions are 0, 3, 5; the supplied
			 * position is 4. The section corresponding to position 4 starts at
			 * position 3, so the expected return value is 1. Binary search will not
			 * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
			 * To get from that number to the expected value of 1 we need to negate
			 * and subtract 2.
			 */
            return index >= 0 ? index : -index - 2;
        }

        private int lastSection = -1;
        @Override
        public int getPinnedHeaderState(int i) {
            if (i < 0) {
                return 0;
            }

            if (lastSection != -1 && lastSection == i) {
                return 0;
            }

            lastSection = -1;
            int section = getSectionForPosition(i);

            int nextSectionPosition = getPositionForSection(section + 1);
            if (nextSectionPosition != -1 && i == nextSectionPosition - 1) {
                return 2;
            }

            return 1;
        }

        @Override
        public void bindPinnedHeader(View viewHeader, int position, int alpha) {
            // A negative section leaves the header text unchanged.
            int sectionPosition = getSectionForPosition(position);

            if (sectionPosition >= 0) {
                String section = (String) getSections()[sectionPosition];
                TextView txtHeader = (TextView) viewHeader
                        .findViewById(R.id.text_section);
                txtHeader.setText(section);
            }
        }

        @Override
        public Object[] getSections() {
            // Built from brandNames on each call, so it always follows the latest index.
            return displayData.brandNames.toArray();
        }

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.row_pinned_device, parent, false));
        }
    }

    public class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<BrandRecord> {
        public CachedAspectRatioImageView icon;
        public RelativeLayout sectionLayout;
        public TextView sectionText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (CachedAspectRatioImageView) itemView.findViewById(R.id.icon);
            sectionLayout = (RelativeLayout)itemView.findViewById(R.id.section_layout);
            sectionText = (TextView)itemView.findViewById(R.id.text_section);
        }

        @Override
        public void bind(BrandRecord item, int position) {
            super.bind(item, position);

            // Falls back to deviceName when the record has no brand.
            if (!TextUtils.isEmpty(item.brand)) {
                textView.setText(item.brand);
            } else {
                textView.setText(item.deviceName);
            }
            // When allowsSelection() is false the icon's visibility is not touched here.
            if (allowsSelection()) {
                if (TextUtils.isEmpty(item.deviceIcon)) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.loadImage(item.deviceIcon);
                }
            }

            // Reset first because holders are recycled; otherwise a section label could remain on
            // a row that no longer starts a section.
            sectionLayout.setVisibility(View.GONE);
            PinnedAdapter adapter = (PinnedAdapter)listAdapter;
            int sectionPosition = adapter.getSectionForPosition(position);
            // The label shows only on the first row of a section. With section starts 0, 3, 5, row
            // 3 is in section 1, whose start is 3, so it shows brandNames.get(1).
            if (adapter.getPositionForSection(sectionPosition) == position) {
                sectionLayout.setVisibility(View.VISIBLE);
                sectionText.setText(displayData.brandNames.get(sectionPosition));
            }
        }
    }
}
