/*
 * Shows the list of device brands from the model library as a grid and opens the next screen for
 * the brand the user taps. Brands are held in a static expiring cache shared by every instance of
 * this fragment. onShown reuses the cache while it is fresh and calls refresh() once it has
 * expired. loadInBackground fills the cache, and onLoadResult then copies the cache into the
 * adapter. Each row carries its brand as the view tag, so the fragment's single onClick decides
 * where to go from the brand's type.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DeviceList;

import app.permission.ExpiringValue;
import app.permission.ThemeAttrUtil;

import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;

import account.AccountInfo;
import account.AccountManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.SearchYourDeviceFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * 从型号库中获取品牌列表
 */
public class FromModelLibFindCommonDeviceBrandListFragment extends AbstractSimpleRecyclerViewRefreshFragment implements View.OnClickListener{
    /**
     * Static, so a brand list loaded by one instance is reused by later instances until
     * isExpired() reports true; it is written only after a successful load.
     */
    private static ExpiringValue<DeviceList.SpinnerItem> brandCache = new ExpiringValue<>();
    /**
     * Built in onCreate; onShown, onLoadResult and setupRecyclerView all use it, so they depend on
     * onCreate having run first.
     */
    private RecyclerBaseAdapter<DeviceList.SpinnerItem> adapter;

    /**
     * Row holder; it puts the bound brand into the row's tag so the fragment's onClick can tell
     * which brand was tapped.
     */
    private class BrandViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceList.SpinnerItem> {

        public TextView englishNameView, chineseNameView;

        public BrandViewHolder(View view) {
            super(view);
            englishNameView = (TextView) view.findViewById(R.id.title1);
            chineseNameView = (TextView) view.findViewById(R.id.title2);
        }

        @Override
        public void bindData(DeviceList.SpinnerItem item, int pos) {
            super.bindData(item, pos);
            // Listener and tag are set again on every bind because recycled rows are reused for
            // other brands, and the tag must always match the item now shown.
            getView().setOnClickListener(FromModelLibFindCommonDeviceBrandListFragment.this);
            getView().setTag(item);
            // name holds the server's pinpai_en and code holds pinpai_zh, so title1 shows the
            // English brand name and title2 the Chinese one.
            englishNameView.setText(item.name);
            chineseNameView.setText(item.code);
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (brandCache.isExpired()) {
            refresh();
        } else {
            adapter.replaceItems(brandCache.getList());
        }
    }

    @Override
    protected void onLoadResult(Object response) {
        // The refresh indicator is stopped whatever the outcome, including a result that is not an
        // ApiResponse.
        setRefreshing(false);
        if (response instanceof ApiResponse) {
            final ApiResponse apiResponse = (ApiResponse) response;
            if (apiResponse.isSuccess()) {
                // The list is read from brandCache, not from the response, because
                // loadInBackground stored the parsed brands there before returning.
                adapter.replaceItems(brandCache.getList());
            } else {
                SmartLinkApplication.current().showMessage(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "app.get.search.device.pinpai.list");
            JSONObject json = new JSONObject();
            final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            jsonRequest.put("para", json);

            FavorConfigImpl.getInstance().addCommonParams(jsonRequest, json);

            final ApiResponse apiResponse = GatewayRequestHelper.requestSync(true, jsonRequest);
            if (apiResponse.isSuccess()) {
                final int count = apiResponse.dataArray.length();
                List<DeviceList.SpinnerItem> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    JSONObject brand = apiResponse.dataArray.getJSONObject(i);
                    DeviceList.SpinnerItem brandItem = new DeviceList.SpinnerItem();
                    brandItem.name = brand.getString("pinpai_en");
                    brandItem.code = brand.getString("pinpai_zh");
                    // position is reused here as the brand's type flag; onClick branches on it.
                    brandItem.position = brand.getInt("type");
                    list.add(brandItem);
                }
                // Only a successful reply replaces the cache; a failed reply leaves the last good
                // list in place.
                brandCache.setList(list);
            }
            return apiResponse;
        } catch (Exception e) {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
            return apiResponse;
        }
    }

    @Override
    protected void setupRecyclerView(View root, QADKRecyclerView recyclerView) {
        recyclerView.initGridLayout(
                1,
                4,
                -1,
                1,
                1,
                ThemeAttrUtil.getColor(getContext(), 2130969490));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only rows bound by BrandViewHolder carry a SpinnerItem tag; any other view is ignored.
        if (view.getTag() instanceof DeviceList.SpinnerItem) {
            DeviceList.SpinnerItem brandItem = (DeviceList.SpinnerItem) view.getTag();
            DebugLog.debugPrint("FromModelLibFindCommonDeviceBrandListFragment", "onClick " + brandItem.name);
            // Type 0 opens the model list for this brand. The model list joins extra_brand_en and
            // extra_brand into its cache key and sends both in its request, so both must be set.
            if (brandItem.position == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", brandItem.name);
                bundle.putString("extra_brand_en", brandItem.name);
                bundle.putString("extra_brand", brandItem.code);
                bundle.putString("extra_className", FromModelLibFindCommonDeviceBrandModelListFragment.class.getName());
                bundle.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.startFragment(getActivity(), bundle);
            } else if (brandItem.position == 1){
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", getString(R.string.iclick_remoteai_match_result_title_01fd));
                bundle.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                bundle.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.startFragment(getActivity(), bundle);
            }
        }
    }

    private RecyclerBaseAdapter<DeviceList.SpinnerItem> createrRecyclerBaseAdapter() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return new RecyclerBaseAdapter<DeviceList.SpinnerItem>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return new BrandViewHolder(layoutInflater.inflate(R.layout.model_lib_common_brand_list_item, viewGroup, false));
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        adapter = createrRecyclerBaseAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id doubles as the menu item id, and onOptionsItemSelected checks
        // that same id.
        final MenuItem fakeSearchView = menu.add(Menu.NONE, R.string.menu_search, Menu.NONE, R.string.menu_search);
        fakeSearchView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens a separate search screen instead of filtering this list, and returns true
        // so the event is not passed on.
        if (item.getItemId() == R.string.menu_search) {
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.iclick_from_model_lib_find_common_d_title_0212));
            bundle.putString("extra_className", SearchYourDeviceFragment.class.getName());
            bundle.putInt("Intents:extra_theme", R.style.iCLICK);
            FragmentHostActivity.startFragment(getActivity(), bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
