/*
 * Shows AI-matched cloud codes in a three-column grid and opens an image preview when a tile is
 * tapped. Items arrive through setItems, which can run before the fragment is created, and
 * onCreate pushes them into the adapter again so they show either way. The load hooks return
 * nothing. A tap does nothing until the item has an image URL and its tile image is cached. After
 * that, type 3 items open the BLE quick guide, items with a non-empty sub-code list show a chooser
 * that goes through startPreviewForCode, and all others open the preview directly.
 */
package com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan;

import app.util.DebugLog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;

import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

import holder.CloudCodeViewHolder;

import model.CloudCodeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.AlertDialogBuilder;
import com.jalrolor.app.smartlink.R;

/**
 * iCLICK智能遥控器增加品牌型号：智能匹配[AbstractSimpleRecyclerViewRefreshFragment]
 *
 */
public class iCLICKRemoteAIMatchResultFragment extends
        AbstractSimpleRecyclerViewRefreshFragment {
    /**
     * Last list passed to setItems. It stays null until then and is applied to the adapter again
     * in onCreate.
     */
    private List<CloudCodeItem> mItems = null;

    /**
     * The adapter is built together with the fragment, so setItems can fill it before any view
     * exists. Each row is a CloudCodeViewHolder.
     */
    private RecyclerBaseAdapter<CloudCodeItem> mAdapter = new RecyclerBaseAdapter<CloudCodeItem>() {
        @Override
        public QADKRecyclerView.BaseViewHolder<CloudCodeItem> onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return new CloudCodeViewHolder(CloudCodeViewHolder.inflateItem(
                    getContext(), parent, false));
        }
    };

    @Override
    protected void setupRecyclerView(View contentView,
                                     final QADKRecyclerView recyclerView) {
        actionButton.setEnabled(false);
        recyclerView.initGridLayout(1, 3, -1, 5, 5, -1);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final CloudCodeItem item = mAdapter.getItem(position);
                if (TextUtils.isEmpty(item.imageUrl)) {
                    // 没有url不能开始预览
                } else {
                    // The holder is looked up by position so the code can read its image view's
                    // cache state and use that view as the anchor for the scale-up animation.
                    final CloudCodeViewHolder viewHolder = (CloudCodeViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    // Taps on tiles whose image is not yet cached do nothing, so a preview only
                    // starts from an image that is already held.
                    if (viewHolder.imageView.isCached()) {
                        if (item.type == 3) {
                            //跳到蓝牙查码
                            Bundle bundle = new Bundle();
                            // These keys are read by FragmentHostActivity and the BLE guide, and
                            // the item's bleXyCode and bleCodeId are passed along. The return
                            // skips the image preview.
                            bundle.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                            bundle.putString("Intents:extra_title", getString(R.string.iclick_remoteai_match_result_title_01fd));
                            bundle.putString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_XYCODE", item.bleXyCode);
                            bundle.putString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_CODE_ID", item.bleCodeId);
                            FragmentHostActivity.startFragment(getContext(), bundle);
                            return;
                        }
                        // A non-empty subCodesJson is parsed as a JSON array of objects. Each
                        // object's name fills a dialog row, and the object itself is kept at the
                        // same index for startPreviewForCode. An empty array, or a parse error
                        // (which is only printed), falls through to the direct preview below.
                        if (!TextUtils.isEmpty(item.subCodesJson)) {
                            try {
                                JSONArray itemArray = new JSONArray(item.subCodesJson);
                                if (itemArray.length() > 0) {
                                    // For example, with [{name:A,code_id:x},{name:B,code_id:y}]
                                    // the rows are [A,B], and picking index 1 passes the object
                                    // whose code_id is y. A missing name shows as an empty row.
                                    String[] strings = new String[itemArray.length()];
                                    final JSONObject[] items = new JSONObject[itemArray.length()];
                                    for (int i = 0; i < itemArray.length(); i++) {
                                        JSONObject object = itemArray.getJSONObject(i);
                                        items[i] = object;
                                        strings[i] = object.optString("name", "");
                                    }
                                    new AlertDialogBuilder(getContext()).setTitle(R.string.iclick_remoteai_match_result_title_025a)
                                            .setItems(strings, (dialogInterface, index) ->
                                                    startPreviewForCode(item, items, viewHolder, dialogInterface, index)).setNegativeButton(android.R.string.cancel).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        DebugLog.debugPrint("iCLICKRemoteMatchResultFragment", "onItemClickListener startPreview code_id=" + item.codeId);
                        // The extras copy this fragment's arguments and add the item's query JSON,
                        // its title and an action string built from the package name, for the
                        // preview activity.
                        Bundle extras = new Bundle(getArguments());
                        extras.putString("CloudCodeDevice:extra_json_query", item.queryJson);
                        extras.putString("Intents:extra_title", item.title);
                        extras.putString("Intents:extra_action", getContext().getPackageName() + ".intent.action.CloudCodeRemoteViewUrlImage");
                        // The scale-up animation grows from a 0×0 size at the image view's centre.
                        // A 300×200 view starts growing from (150, 100).
                        ActivityOptionsCompat anim = ActivityOptionsCompat.makeScaleUpAnimation(
                                viewHolder.imageView, viewHolder.imageView.getWidth() / 2, viewHolder.imageView.getHeight() / 2, 0, 0);
                        // 查看云码图片
                        SupportDownloadSingleTouchImageViewActivity.startPreviewIntent(getContext(),
                                item.imageUrl, extras, null, anim.toBundle());
                    }
                }
            }
        });
    }

    /**
     * Replaces the code_id in the item's queryJson with the one from the chosen sub-code, then
     * opens the same preview as a direct tap, with a transparent-action-bar theme added. The
     * rewritten queryJson is stored back on the item, so it persists for later taps. A sub-code
     * without a code_id puts in an empty string. If queryJson is not valid JSON, the method stops
     * with the exception printed and no preview opens.
     */
    private void startPreviewForCode(CloudCodeItem item, JSONObject[] items, CloudCodeViewHolder viewHolder, DialogInterface dialogInterface, int index) {
        try {
            JSONObject codeJson = new JSONObject(item.queryJson);
            DebugLog.debugPrint("iCLICKRemoteMatchResultFragment", "onItemClickListener old code_id=" + item.codeId + ", new code_id=" + items[index].optString("code_id", ""));
            codeJson.put("code_id", items[index].optString("code_id", ""));
            item.queryJson = codeJson.toString();
            Bundle extras = new Bundle(getArguments());
            extras.putString("CloudCodeDevice:extra_json_query", item.queryJson);
            extras.putInt("Intents:extra_theme", R.style.AppKitTheme_Base_TransparentActionBar);
            extras.putString("Intents:extra_title", item.title);
            extras.putString("Intents:extra_action", getContext().getPackageName() + ".intent.action.CloudCodeRemoteViewUrlImage");
            ActivityOptionsCompat anim = ActivityOptionsCompat.makeScaleUpAnimation(
                    viewHolder.imageView, viewHolder.imageView.getWidth() / 2, viewHolder.imageView.getHeight() / 2, 0, 0);
            // 查看云码图片
            SupportDownloadSingleTouchImageViewActivity.startPreviewIntent(getContext(),
                    item.imageUrl, extras, null, anim.toBundle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoadResult(Object data) {
    }

    @Override
    protected Object loadInBackground() {
        return null;
    }

    /**
     * Keeps the list and swaps it into the adapter at once.
     */
    public void setItems(List<CloudCodeItem> items) {
        mItems = items;
        if (mAdapter != null) {
            mAdapter.replaceItems(mItems);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Applies any items set before creation. mItems may still be null at this point.
        mAdapter.replaceItems(mItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
