/*
 * Shows the brand records of one category, loaded from the gateway, as a list grouped under letter
 * sections with a pinned header and a letter side bar, and sends a tapped record to a test-code,
 * study-code or RF panel screen through ICLICKAddDeviceHelper. Loaded lists are kept per protocol
 * type in a static cache shared by every instance and reused for ten minutes, so onCreate decides
 * whether onStart loads. loadInBackground builds a snapshot, onLoadResult copies it into
 * currentSnapshot and buildPinnedIndex sorts and indexes it, and the adapters and view holder read
 * section data from whichever snapshot is current. Typing in the search view runs SearchTask on
 * the cached list and swaps in a filtered snapshot; clearing the query swaps the cached one back.
 * Two overlay panels, one for a study type and one for a study device, hold the chosen record in
 * their tags until a button on them is tapped.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;
import handler.BackKeyHandler;
import app.command.StudyCodeCodec;
import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.edit.GatewayRequestHelper;
import app.device.edit.ICLICKAddDeviceHelper;
import app.device2.DeviceItemHolder;
import app.device2.DeviceListSnapshot;
import dialog.DialogHelper;
import app.permission.ThemeAttrUtil;
import app.util.ApiResponse;
import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.jalrolor.app.swiperefreshlibrary.SimpleRefreshFragment;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base class supplies swipeRefreshLayout, refresh() and the loadInBackground/onLoadResult
 * pair; handleBackKey forwards to onBackPressed so the back key first closes an open panel.
 */
@Deprecated
public class iCLICKChoosePinnedPinpaiListFragment extends SimpleRefreshFragment implements View.OnClickListener, BackKeyHandler {


  /**
   * May be absent from the layout; setupViews only wires it when found.
   */
  private LetterSideBar letterSideBar;
  /**
   * Same object as recyclerView when the layout's list view is a PinnedHeaderRecyclerView; it
   * stays null otherwise, and then no pinned header view or scroll listener is installed.
   */
  protected PinnedHeaderRecyclerView pinnedRecyclerView;
  /**
   * Static, so it is shared by every instance and outlives any one fragment; keyed by category
   * protocolType. The map keeps insertion order, and removeEldestEntry drops the first-inserted
   * key when a 21st is added, so at most 20 lists stay cached.
   */
  private static HashMap<String, DeviceListSnapshot> snapshotCache =
          new LinkedHashMap<String, DeviceListSnapshot>(20) {
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
      return (size() > 20);
    }
  };
  private LayoutInflater inflater;

  /**
   * Replaced in onCreate by the argument value; -1 there means the user must pick a type on
   * primaryPanel first.
   */
  public  int studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
  // The type picked on primaryPanel for the study device picked next on secondaryPanel; -1 when
  // secondaryPanel was opened without that choice.
  protected int pendingStudyType = -1;
  /**
   * Cleared when a cached list younger than ten minutes exists, after a successful load, or when
   * no category was passed; onStart only loads while it is true.
   */
  protected boolean shouldReload = true;
  /**
   * Parsed from the arguments; its protocolType keys the cache and the request, and its brandName
   * and icon fill in blank item names and icons.
   */
  protected BrandRecord category;
  protected QADKRecyclerView recyclerView;
  protected RecyclerBaseAdapter<BrandRecord> adapter;
  /**
   * Current account whose uid and pwd are sent with the list request.
   */
  protected Account account;
  /**
   * The first-study button; D-only records hide it so only the second and third choices show.
   */
  protected View studyOptionsView;
  /**
   * The snapshot the adapters, view holder and side bar read: the cached one after loading, or the
   * filtered searchSnapshot while a query is active.
   */
  protected DeviceListSnapshot currentSnapshot;
  protected DeviceListSnapshot searchSnapshot;
  /**
   * Chooses goToStudyCode over goToTestCode when a panel button is tapped; item taps reset it and
   * onBrandSelected sets it per record.
   */
  protected boolean useStudyCode = false;
  /**
   * Set only from the arguments; -1 means no study device, so secondaryPanel asks for one.
   */
  protected int studyDeviceId = -1;
  protected boolean showStudyMenu = false;
  /**
   * View id of the control that opened this list; the help and action ids force study mode in
   * onBrandSelected.
   */
  protected int fromType = -1;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_choose_pinned_xiaolei_list;
  }

  @Override
  protected void initViews(View v) {
    super.initViews(v);
    swipeRefreshLayout.setEnabled(isRefreshEnabled());
    setupViews(v);
    // When onCreate found a fresh cached list, the adapter is filled here at once, because onStart
    // will not load.
    if (!shouldReload && (adapter != null && currentSnapshot!= null)) {
      adapter.replaceItems(currentSnapshot.devices);
    }
  }

  @Override
  public boolean handleBackKey() {
    return onBackPressed();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    String title = getArguments().getString("Intents:extra_title", "");
    if (!TextUtils.isEmpty(title)) {
      getActivity().setTitle(title);
    }
  }

  @Override
  public void onClick(final View v) {
    int id = v.getId();
    if (id == R.id.layout_primary_panel) {
      primaryPanel.setVisibility(View.GONE);
    } else if (id == R.id.btn_first_study || id == R.id.btn_second_study || id == R.id.btn_third_study) {
      primaryPanel.setVisibility(View.GONE);
      BrandRecord device = (BrandRecord) primaryPanel.getTag();
      // This local studyType hides the field. A choice made here is used for this tap, and is kept
      // in pendingStudyType only when the secondary panel has to use it.
      int studyType = -1;
      if (id == R.id.btn_first_study) {
        studyType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
      } else if (id == R.id.btn_second_study) {
        studyType = StudyCodeModePanelFragment.STUDY_TYPE_SECOND;
      } else if (id == R.id.btn_third_study) {
        studyType = StudyCodeModePanelFragment.STUDY_TYPE_THIRD;
      }
      // Without a study device the choice is parked in pendingStudyType and the same record moves
      // to secondaryPanel, whose buttons later read both.
      if (hasNoStudyDevice()) {
        pendingStudyType = studyType;
        secondaryPanel.setTag(device);
        secondaryPanel.setVisibility(View.VISIBLE);
      } else {
        if (!useStudyCode) {
          ICLICKAddDeviceHelper.goToTestCode(getActivity(), studyDeviceId, device);
        } else {
          ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType, false, device);
        }
      }
    } else if (id == R.id.layout_secondary_panel) {
      secondaryPanel.setVisibility(View.GONE);
    } else if (id == R.id.studyDevice_iCLICK || id == R.id.studyDevice_PelriRo) {
      secondaryPanel.setVisibility(View.GONE);
      if (!useStudyCode) {
        BrandRecord category = (BrandRecord) secondaryPanel.getTag();
        ICLICKAddDeviceHelper.goToTestCode(getActivity(), id, category);
      } else {
        BrandRecord category = (BrandRecord) secondaryPanel.getTag();
        // The local studyType is out of scope in this branch, so this reads the field, the
        // argument value, whenever no type was picked on primaryPanel.
        ICLICKAddDeviceHelper.goToStudyCode(getActivity(), id, pendingStudyType != -1 ? pendingStudyType : studyType, false, category);
      }
    }
  }

  /**
   * 是否尚未选择对码器
   *
   * @return
   */
  protected boolean hasNoStudyDevice() {
    // studyDeviceId is only assigned in onCreate, so in this class the answer is fixed for the
    // fragment's life.
    return (studyDeviceId == -1);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inflater = LayoutInflater.from(getContext());
    setHasOptionsMenu(true);
    String category_json = getArguments().getString("iCLICKAddDeviceHelper:extra_dalei_json", "");
    if (!TextUtils.isEmpty(category_json)) {
      category = new BrandRecord();
      category.loadFromJson(category_json);
    }
    // Without a category the activity is finished and the method returns before the other
    // arguments are read, so those fields keep their defaults.
    if (category == null) {
      shouldReload = false;
      DebugLog.logMessage("iCLICKChoosePinnedPinpaiListFragment", "XiaoleiFragment DaleiFragment.categoryObject == null, getActivity().finish()");
      getActivity().finish();
      return;
    }
    studyDeviceId = getArguments().getInt("iCLICKAddDeviceHelper:extra_studyDeviceId", -1);
    studyType = getArguments().getInt("extra_study_type", -1);
    showStudyMenu = getArguments().getBoolean("iCLICKChoosePinnedXiaoleiListFragment:extra_show_study_menu", false);
    fromType = getArguments().getInt("iCLICKChoosePinnedXiaoleiListFragment:extra_from", -1);
    account = AccountManager.getInstance().getCurrentAccount();


    // Looks up the shared snapshot for this protocol type, creating and caching an empty one, so
    // currentSnapshot is non-null and the cache holds the same object.
    currentSnapshot = snapshotCache.get(category.protocolType);
    if (currentSnapshot == null) {
      currentSnapshot = new DeviceListSnapshot();
      snapshotCache.put(category.protocolType, currentSnapshot);
    }
    searchSnapshot = new DeviceListSnapshot();

    if (currentSnapshot.devices != null){
      //10分钟之内不再刷新列表
      if (Math.abs(new Date().getTime()-currentSnapshot.sequenceId)<600000L){
        shouldReload = false;
      }
    }
  }
  
  @Override
  @SuppressLint("RestrictedApi")
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Both actions use their string resource id as the item id, which onOptionsItemSelected
    // compares against; the study action shows only when showStudyMenu was passed in.
    MenuItem item = menu.add(0, R.string.menu_ir_device_study, 1, R.string.menu_ir_device_study);
    
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    item.setVisible(showStudyMenu);

    MenuItem searchItem = menu.add(0, R.string.action_bar_search_title, 0, R.string.action_bar_search_title);
    SearchView searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.my_search_view, null);
    //设置默认使用搜索框
    searchView.setIconifiedByDefault(true);
    //SearchView的inputType属性设置
    searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
    searchView.setQueryHint(getString(R.string.hints_searchKey));
    //SearchView获取推荐搜索词
    try {
      // mSearchSrcTextView is a private field of the appcompat SearchView, read by reflection so
      // suggestions start after one character; if it cannot be read, the exception is only printed
      // and the search box still works without that threshold.
      Field field = SearchView.class.getDeclaredField("mSearchSrcTextView");
      //设置权限
      field.setAccessible(true);
      SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) field.get(searchView);
      //设置字符开始搜索的阈值
      searchAutoComplete.setThreshold(1);

    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Apostrophes are stripped from the query. Nothing happens until a list has loaded; an
        // empty query cancels any search, restores the cached snapshot and refresh setting, while
        // a non-empty one starts a filter and turns pull-to-refresh off so a reload cannot replace
        // the filtered view.
        searchKeyword = newText.replaceAll("[']","");
        if (currentSnapshot.devices != null){
          if (searchKeyword.length()==0){
            TaskCanceller.cancelIfRunning(searchTask);
            currentSnapshot = snapshotCache.get(category.protocolType);
            adapter.replaceItems(currentSnapshot.devices);
            swipeRefreshLayout.setEnabled(isRefreshEnabled());
          }else {
            searchByKeyword(searchKeyword);
            swipeRefreshLayout.setEnabled(false);
          }

        }
        return true;
      }
    });
    searchItem.setActionView(searchView);
    searchItem.collapseActionView();
    searchItem.setIcon(R.drawable.ic_action_search);
    searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
  }

  @Override
  public void onDestroy() {
    // Detaches the adapter, whose inner-class view holders refer to this fragment, from the list
    // view.
    super.onDestroy();
    if (recyclerView != null) {
      recyclerView.setAdapter(null);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.string.menu_ir_device_study) {//进入学码模式
      useStudyCode = true;
      pendingStudyType = -1;
      if (studyType == -1) {
        primaryPanel.setTag(category);
        primaryPanel.setVisibility(View.VISIBLE);
        studyOptionsView.setVisibility(View.VISIBLE);
      } else {
        if (hasNoStudyDevice()) {
          secondaryPanel.setTag(category);
          secondaryPanel.setVisibility(View.VISIBLE);
        } else {
          ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType, true, category);
        }
      }
      return true;
    }else if (item.getItemId()==R.string.action_bar_search_title){
      //搜索
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Loads through the base class's refresh() only when no fresh cached list was found and no
    // load has yet succeeded.
    if (shouldReload) {
      refresh();
    }
  }

  @Override
  public boolean onBackPressed() {
    if (primaryPanel.getVisibility() == View.VISIBLE) {
      primaryPanel.setVisibility(View.GONE);
      return true;
    } else if (secondaryPanel.getVisibility() == View.VISIBLE) {
      secondaryPanel.setVisibility(View.GONE);
      return true;
    }
    return false;
  }

  @Override
  protected void onLoadResult(Object jo) {
    if (jo instanceof ApiResponse == false) {
      return;
    }
    ApiResponse response = (ApiResponse) jo;
    if (response.isSuccess()) {
      DeviceListSnapshot pinnedSnapshot = (DeviceListSnapshot) response.result;
      // The loaded list is copied into currentSnapshot, then buildPinnedIndex sorts it into
      // section order and fills the section tables the adapter reads.
      currentSnapshot.copyFrom(pinnedSnapshot);
      buildPinnedIndex(currentSnapshot);
      shouldReload = false;

      recyclerView.scheduleLayoutAnimation();
      adapter.replaceItems(currentSnapshot.devices);
      // A query typed while loading is applied to the freshly loaded list.
      if (!TextUtils.isEmpty(searchKeyword)) {
        searchByKeyword(searchKeyword);
        swipeRefreshLayout.setEnabled(false);
      }
    } else {
      // On failure only the message is shown; shouldReload stays true, so the next onStart tries
      // again.
      DialogHelper.showMessage(getActivity(), response.message);
    }

  }

  @Override
  protected Object loadInBackground() {
    ApiResponse apiResponse = new ApiResponse();
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("uid", account.uid);
      jsonObject.put("pwd", account.pwd);
      // category_id and protocol_type both carry the category's protocolType.
      jsonObject.put("category_id", category.protocolType);
      //协议类型
      jsonObject.put("protocol_type", category.protocolType);
      jsonObject.put("recordId", 0);

      apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.pinpai.get", jsonObject));
      if (apiResponse.isSuccess()) {
        JSONArray jsonArray = apiResponse.dataArray;
        int size = jsonArray.length();
        List<BrandRecord> list = new ArrayList<BrandRecord>(size);

        String tempBrandName = "";
        // One JSONObject is reused for every entry; each key is written again on each pass before
        // loadFromJson reads it.
        jsonObject = new JSONObject();
        for (int i = 0; i < size; i++) {

          JSONObject device_json_object = jsonArray.getJSONObject(i);
          BrandRecord item = new BrandRecord();
          jsonObject.put("protocol_type", device_json_object.optString("protocol_type", ""));
          jsonObject.put("protocol_index", device_json_object.optString("protocol_index", ""));

          String name = device_json_object.optString("name", "");
          // A blank name falls back to the category's brandName, and a blank icon below falls back
          // to its icon.
          if (TextUtils.isEmpty(name)) {
            name = this.category.brandName;
          }
          jsonObject.put("device_name", name);
          jsonObject.put("device_setname", name);

          //品牌
          if (device_json_object.has("brand")) {
            tempBrandName = device_json_object.optString("brand", "").trim();
          } else if (device_json_object.has("device_pinpai")) {
            tempBrandName = device_json_object.optString("device_pinpai", "").trim();
          }

          // tempBrandName lives outside the loop, so an entry with neither brand nor device_pinpai
          // keeps the previous entry's brand; if the first entry has neither, it gets an empty
          // string.
          jsonObject.put("device_pinpai", tempBrandName);
          // The full list is always loaded so it can be cached. A typed query is applied
          // afterwards by SearchTask.
          boolean match = true;

          if (match) {
            String deviceIcon = device_json_object.optString("device_icon", "");
            if (TextUtils.isEmpty(deviceIcon)){
              deviceIcon = this.category.icon;
            }
            jsonObject.put("device_icon", deviceIcon);

            jsonObject.put("record_id", device_json_object.optString("recordId", ""));
            //给品牌型号生成一个唯一id
            jsonObject.put("AviableDeviceId", device_json_object.optString("recordId", ""));
            // recordId fills record_id, AviableDeviceId and pinpai_index alike.
            jsonObject.put("pinpai_index", device_json_object.optString("recordId", ""));
            item.loadFromJson(jsonObject);
            // Filter hook; this class accepts every record.
            if (isBrandAllowed(item)) {
              list.add(item);
            }
          }
        }
        DeviceListSnapshot deviceListSnapshot = new DeviceListSnapshot();
        deviceListSnapshot.devices = list;
        // This load time is what onCreate compares with the ten-minute window.
        deviceListSnapshot.sequenceId = new Date().getTime();
        apiResponse.result = deviceListSnapshot;
      }
    } catch (Exception e) {
      e.printStackTrace();
      apiResponse.code = -1;
      apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
    }
    return apiResponse;
  }

  /**
   * 是否允许此数据显示在此列表
   *
   * @param item
   * @return
   */
  protected boolean isBrandAllowed(BrandRecord item) {
    return true;
  }

  /**
   * Overridable switch; when false, bindData leaves icon visibility untouched.
   */
  protected boolean isIconEnabled() {
    return true;
  }

  /**
   * Overridable switch read in initViews and again when a query is cleared.
   */
  protected boolean isRefreshEnabled() {
    return true;
  }

  /**
   * Overridable switch; when false, buildPinnedIndex leaves the snapshot unsorted and unindexed
   * and setupViews uses ListAdapter.
   */
  protected boolean usePinnedHeader() {
    return true;
  }

  /**
   * Cancels any running search before starting a new one, and starts one only when the cached list
   * for this protocol type has items; otherwise the shown list stays as it is.
   */
  private void searchByKeyword(String cpt) {
    TaskCanceller.cancelIfRunning(searchTask);
    if (snapshotCache.get(category.protocolType).devices!= null && snapshotCache.get(category.protocolType).devices.size()>0){
      searchTask = new SearchTask();
      searchTask.execute(cpt);
    }

  }

  /**
   * All section answers come from currentSnapshot's brandNames and brandIndexes, so
   * buildPinnedIndex must have run on whichever snapshot is current before these are asked.
   */
  public class PinnedAdapter extends RecyclerBaseAdapter<BrandRecord>
          implements SectionIndexer, PinnedHeaderRecyclerView.PinnedHeaderAdapter {

    private int pinnedPosition = -1;

    private LayoutInflater inflater;
    private Context context;

    public PinnedAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.device_list_section_item, parent, false);
      return new ItemViewHolder(view);
    }

    @Override
    public void bindPinnedHeader(View headerView, int sectionIndex, int listItemPosition) {
      // The index passed in is treated as a list position and mapped to its section, whose letter
      // is set on the pinned header view.
      int section = getSectionForPosition(sectionIndex);
      String title = (String) getSections()[section];
      ((TextView) (headerView.findViewById(R.id.item_section_title))).setText(title);
    }

    @Override
    public int getPinnedHeaderState(int sectionIndex) {
      if (sectionIndex < 0) {
        return 0;
      }
      if (pinnedPosition != -1 && pinnedPosition == sectionIndex) {
        return 0;
      }
      pinnedPosition = -1;
      int section = getSectionForPosition(sectionIndex);
      int nextSectionPosition = getPositionForSection(section + 1);
      return (nextSectionPosition != -1 && sectionIndex == nextSectionPosition - 1) ? 2 : 1;
    }

    @Override
    public Object[] getSections() {
      // Section letters in display order, with # first when present.
      return currentSnapshot.brandNames.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
      // Out-of-range sections give -1, which getPinnedHeaderState reads as no next section.
      if (section < 0 || section >= currentSnapshot.brandNames.size()) {
        return -1;
      }
      if (section >= currentSnapshot.brandIndexes.size()) {
        return -1;
      }

      return currentSnapshot.brandIndexes.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
      // Positions outside the list give -1.
      if (position < 0 || position >= getItemCount()) {
        return -1;
      }
      // brandIndexes holds ascending start positions. A hit is the section itself; a miss returns
      // -(insertion point) - 1, and -index - 2 turns that into insertion point - 1, the last
      // section starting before the position. Example: starts [0, 3, 7], position 5 gives -3, then
      // 1.
      int index = Arrays.binarySearch(currentSnapshot.brandIndexes.toArray(), position);
      return index >= 0 ? index : -index - 2;
    }
  }

  /**
   * Plain adapter used when pinned headers are off or the list view cannot pin; its rows come from
   * DeviceItemHolder and carry no section labels.
   */
  public class ListAdapter extends RecyclerBaseAdapter<BrandRecord> {

    private Context context;

    public ListAdapter(Context context) {
      this.context = context;
    }

    @Override
    public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return DeviceItemHolder.createImageTextViewHolder(context, parent);
    }
  }


  /**
   * Row holder created only by PinnedAdapter, which bindData relies on when it casts adapter; the
   * first item of each section also draws that section's title.
   */
  public class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<BrandRecord> {

    public CachedAspectRatioImageView icon;
    public RelativeLayout sectionLayout;
    public TextView sectionTitle;

    public ItemViewHolder(View itemView) {
      super(itemView);
      icon = (CachedAspectRatioImageView) itemView.findViewById(R.id.icon);
      sectionLayout = (RelativeLayout) itemView.findViewById(R.id.item_section_layout);
      sectionTitle = (TextView) itemView.findViewById(R.id.item_section_title);
    }


    @Override
    public void bindData(BrandRecord brandRecord, final int position) {
      super.bindData(brandRecord, position);
      // Shows brand, or brandName when brand is empty.
      if (!TextUtils.isEmpty(brandRecord.brand)) {
        textView.setText(brandRecord.brand);
      } else {
        textView.setText(brandRecord.brandName);
      }

      if (isIconEnabled()) {
        if (TextUtils.isEmpty(brandRecord.icon)) {
          icon.setVisibility(View.GONE);
        } else {
          icon.setVisibility(View.VISIBLE);
          icon.loadImage(brandRecord.icon);
        }
      }

      // The title is hidden first because holders are recycled and may still show an earlier row's
      // title. The start of the row's own section is then compared with its position. Example:
      // starts [0, 3]; position 3 is section 1 starting at 3, so its title shows, while position 4
      // is in section 1 too but does not match.
      sectionLayout.setVisibility(View.GONE);
      PinnedAdapter listAdapter = (PinnedAdapter) adapter;
      int section = listAdapter.getSectionForPosition(position);
      int nextSectionPosition = listAdapter.getPositionForSection(section);
      if (nextSectionPosition == position) {
        sectionLayout.setVisibility(View.VISIBLE);
        sectionTitle.setText(currentSnapshot.brandNames.get(section));
      }


    }
  }
  /**
   * Builds the list, its tap handling, both overlay panels and the optional pinned header and side
   * bar; initViews calls it each time the view is created.
   */
  protected void setupViews(View view) {
    recyclerView = (QADKRecyclerView) view.findViewById(R.id.p_listView);
    recyclerView.initLinearLayout(LinearLayoutManager.VERTICAL, -1, RecyclerView.VERTICAL, ThemeAttrUtil.getColor(getContext(), R.attr.customLinesColor));
    // PinnedAdapter is used only when pinning is on and the layout's list view can pin.
    if (usePinnedHeader()) {
      if (recyclerView instanceof PinnedHeaderRecyclerView) {
        adapter = new PinnedAdapter(getActivity());
        pinnedRecyclerView = (PinnedHeaderRecyclerView) recyclerView;
        pinnedRecyclerView.setAdapter((PinnedAdapter) adapter);
      } else {
        adapter = new ListAdapter(getActivity());
      }
    } else {
      adapter = new ListAdapter(getActivity());
    }
    recyclerView.setAdapter(adapter);
    recyclerView.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(recyclerView) {
      @Override
      public void onItemClick(RecyclerView.ViewHolder vh) {
        // Every item tap starts in test-code mode; onBrandSelected switches to study mode for
        // records that need it.
        useStudyCode = false;
        BrandRecord device = adapter.getItem(vh.getAdapterPosition());
        onBrandSelected(device);
      }

      @Override
      public void onItemLongClick(RecyclerView.ViewHolder vh) {

      }
    });

    // Both panels start hidden, and their clicks go to onClick, which closes a panel when its
    // backdrop is tapped.
    primaryPanel = view.findViewById(R.id.layout_primary_panel);
    primaryPanel.setOnClickListener(this);
    primaryPanel.setVisibility(View.GONE);
    secondaryPanel = view.findViewById(R.id.layout_secondary_panel);
    secondaryPanel.setOnClickListener(this);
    secondaryPanel.setVisibility(View.GONE);
    view.findViewById(R.id.studyDevice_iCLICK).setOnClickListener(this);
    view.findViewById(R.id.studyDevice_PelriRo).setOnClickListener(this);
    studyOptionsView = view.findViewById(R.id.btn_first_study);
    studyOptionsView.setOnClickListener(this);

    view.findViewById(R.id.btn_second_study).setOnClickListener(this);

    view.findViewById(R.id.btn_third_study).setOnClickListener(this);

    if (usePinnedHeader()) {
      if (pinnedRecyclerView != null) {
        pinnedRecyclerView.setPinnedHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.device_list_section_pinned_header, pinnedRecyclerView, false));
        pinnedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView instanceof  PinnedHeaderRecyclerView){
              PinnedHeaderRecyclerView pinnedHeaderRecyclerView = (PinnedHeaderRecyclerView) recyclerView;
              LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
              int position = layoutManager.findFirstVisibleItemPosition();
              // Passes the first visible row's position to the pinned header on every scroll.
              pinnedHeaderRecyclerView.updatePinnedHeader(position);
            }
          }

          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
          }
        });
      }
    }

    letterSideBar = (LetterSideBar) view.findViewById(R.id.sidebar);
    if (letterSideBar != null) {
      letterSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
          // Jumps to the first row of the touched letter's section; letters with no section have
          // no entry and are ignored.
          if (currentSnapshot.brandIndexMap.get(s) != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentSnapshot.brandIndexMap.get(s), 0);
          }
        }
      });
      letterSideBar.setTextView((TextView) view.findViewById(R.id.dialog));
    }
  }
  /**
   * 选择品牌型号,如果有必要,进入学码界面
   *
   * @param item
   */
  protected void onBrandSelected(BrandRecord item) {
    // Clears any type parked by an earlier panel choice so it cannot carry over to this record.
    pendingStudyType = -1;
    AddressInfo addressInfo = AddressInfo.current;
    // A selected home address is required before anything opens.
    if (addressInfo == null || addressInfo.homeId == -1) {
      DialogHelper.showMessage(getActivity(), getString(R.string.error_alert_no_address_selected));
      return;
    }
    // The record's protocol type and index are decoded, and the flag checks on the type choose the
    // path below.
    int deviceType = StudyCodeCodec.parseProtocolType(item.protocolType);
    int prtocol_index = StudyCodeCodec.parseProtocolIndex(item);
    boolean is_flag_C = StudyCodeCodec.isFlagC(deviceType);
    boolean is_flag_D = StudyCodeCodec.isFlagD(deviceType);
    final boolean is_flag_B = StudyCodeCodec.isFlagB(deviceType);


    // From the help or action controls every record goes to study mode: C with D and D alone ask
    // for a type unless one was given, C alone uses the first study type, and a record with
    // neither returns without opening anything.
    if (fromType == R.id.tvHelp || fromType == R.id.tvHelp_second || fromType == R.id.btn_action
            ){
      useStudyCode = true;
        if (is_flag_C && is_flag_D){
          if (studyType == -1) {
            primaryPanel.setTag(item);
            primaryPanel.setVisibility(View.VISIBLE);
            return;
          }else {
            if (hasNoStudyDevice()) {
              secondaryPanel.setTag(item);
              secondaryPanel.setVisibility(View.VISIBLE);
            }else {
              ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType, false, item);
            }
          }
        }else if (is_flag_C){
          if (hasNoStudyDevice()) {
            // C records hand the category, not the tapped record, to secondaryPanel and to
            // goToStudyCode.
            secondaryPanel.setTag(category);
            secondaryPanel.setVisibility(View.VISIBLE);
            return;
          }else{
            //C的对码器默认设置
            ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, category);
          }
        }else if (is_flag_D){

          if (studyType == -1) {
            primaryPanel.setTag(item);
            primaryPanel.setVisibility(View.VISIBLE);
          } else {
            if (hasNoStudyDevice()) {
              secondaryPanel.setTag(item);
              secondaryPanel.setVisibility(View.VISIBLE);
            } else {
              ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType, false, item);
            }
          }
        }

        return;
    }
    // Outside that path, these type and index pairs open the RF panel directly, before any flag
    // check.
    if (deviceType == 6 && (prtocol_index == 1 || prtocol_index == 2)){
      ICLICKAddDeviceHelper.goToRfPanel(getActivity(), item);
      return;
    }else if (deviceType == 5 && (prtocol_index == 1)){
      ICLICKAddDeviceHelper.goToRfPanel(getActivity(), item);
      return;
    }else if (deviceType == 3000){
      if (prtocol_index == 3003){
        ICLICKAddDeviceHelper.goToRfPanel(getActivity(), item);
        return;
      }else  if (prtocol_index == 3005){
        ICLICKAddDeviceHelper.goToRfPanel(getActivity(), item);
        return;
      }
    }


    // B records use code testing and ask for a study device first when none is set.
    if (is_flag_B) {
      useStudyCode = false;
      if (hasNoStudyDevice()) {
        secondaryPanel.setTag(item);
        secondaryPanel.setVisibility(View.VISIBLE);
      } else {
        ICLICKAddDeviceHelper.goToTestCode(getActivity(), studyDeviceId, item);
      }
    } else {
      // Other records use study mode; a record with neither C nor D sets the mode and opens
      // nothing.
      useStudyCode = true;
      if (is_flag_C && is_flag_D) {
        if (studyType == -1) {
          primaryPanel.setTag(item);
          primaryPanel.setVisibility(View.VISIBLE);
          studyOptionsView.setVisibility(View.VISIBLE);
        } else {
          if (hasNoStudyDevice()) {
            secondaryPanel.setTag(item);
            secondaryPanel.setVisibility(View.VISIBLE);
          } else {
            ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyType, false, item);
          }
        }
      } else if (is_flag_C) {
        if (hasNoStudyDevice()) {
          secondaryPanel.setTag(category);
          secondaryPanel.setVisibility(View.VISIBLE);
        } else {
          ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, category);
        }
      } else if (is_flag_D) {
        // D alone always shows primaryPanel, whatever studyType holds, with the first study button
        // hidden.
        studyOptionsView.setVisibility(View.GONE);
        primaryPanel.setTag(item);
        primaryPanel.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Overlay panels whose tags hold the record a later button tap acts on.
   */
  protected View primaryPanel;
  protected View secondaryPanel;

  /**
   * Last started search; cancelled before the next one starts and when the query is cleared.
   */
  private SearchTask searchTask;
  /**
   * Last query with apostrophes removed; onLoadResult applies it again to a freshly loaded list.
   */
  private String searchKeyword = "";
  private class SearchTask extends BaseAsyncTask<String, Void, List<BrandRecord>> {

    private DeviceListSnapshot resultSnapshot;

    @Override
    protected List<BrandRecord> doInBackground(String... cpt) {
      // Matches the query as a case-insensitive substring of each record's brand, which must be
      // non-null. The full cached list is read rather than the one shown, so widening a query
      // brings rows back.
      String searchKey = cpt[0];
      List<BrandRecord> source = snapshotCache.get(category.protocolType).devices;
      List records = new ArrayList<BrandRecord>(source.size());
      Iterator<BrandRecord> iterator = source.iterator();
      while (iterator.hasNext()){
        DeviceControllerObject deviceControllerObject = iterator.next();
        if (deviceControllerObject.brand.toLowerCase().contains((searchKey.toLowerCase()))){
          records.add(deviceControllerObject);
        }
      }
      // Results are written into a new snapshot, which onPostExecute makes current. This way
      // section lookups match the filtered list.
      DeviceListSnapshot snapshot = new DeviceListSnapshot();
      snapshot.devices = records;
      // records is a new list, so the sort and reorder in buildPinnedIndex leave the cached list
      // untouched.
      buildPinnedIndex(snapshot);
      resultSnapshot = snapshot;
      return records;
    }

    @Override
    protected void onPostExecute(List<BrandRecord> result) {
      super.onPostExecute(result);
      // On the main thread the filtered snapshot becomes current, so section lookups and the side
      // bar use its indexes until the query is cleared.
      searchSnapshot = resultSnapshot;
      currentSnapshot = searchSnapshot;
      adapter.replaceItems(result);
    }
  }

  /**
   * Splits a snapshot's list into letter sections and records where each starts; every brandPinyin
   * must be non-null and non-empty, since its first character is read. Example: pinyin values 2x,
   * ace, apple, bosch give brandNames [#, A, B], brandIndexes [0, 1, 3], brandIndexMap # to 0, A
   * to 1, B to 3.
   */
  protected void buildPinnedIndex(final DeviceListSnapshot deviceListSnapshot) {
    if (!usePinnedHeader()){
      return;
    }
    deviceListSnapshot.brandNames = new ArrayList<String>();
    deviceListSnapshot.devicesByBrand = new HashMap<String, List<BrandRecord>>();
    deviceListSnapshot.brandIndexes = new ArrayList<Integer>();
    deviceListSnapshot.brandIndexMap = new HashMap<String, Integer>();

    List<BrandRecord> otherDevices;
    List<BrandRecord> devices;

    // Sorting by brandPinyin, which also reorders the snapshot's own list, orders the records
    // within each section.
    Collections.sort(deviceListSnapshot.devices, new Comparator<BrandRecord>() {
      @Override
      public int compare(BrandRecord brand, BrandRecord t1) {
        return brand.brandPinyin.compareTo(t1.brandPinyin);
      }
    });
    // Rows whose upper-cased first character is not A to Z, such as digits or other scripts,
    // collect here under #.
    otherDevices = new ArrayList<BrandRecord>(100);
    devices = new ArrayList<BrandRecord>(100);
    Iterator<BrandRecord> iterator = deviceListSnapshot.devices.iterator();

    while (iterator.hasNext()){
      BrandRecord deviceControllerObject = iterator.next();
      String section = deviceControllerObject.brandPinyin.substring(0, 1).toUpperCase();
      DebugLog.debugPrint("iCLICKChoosePinnedPinpaiListFragment", "updatePinnedParams item "+deviceControllerObject.brandPinyin);
      if (section.matches("[A-Z]")) {//#字段等不在括号内
        if (deviceListSnapshot.brandNames.contains(section)) {
          // Rows arrive in brandPinyin order, so each section's list stays sorted as rows are
          // appended.
          devices = deviceListSnapshot.devicesByBrand.get(section);
        } else {
          devices = new ArrayList<BrandRecord>();
          deviceListSnapshot.brandNames.add(section);
          deviceListSnapshot.devicesByBrand.put(section, devices);
        }
        devices.add(deviceControllerObject);
      } else {
        otherDevices.add(deviceControllerObject);
      }
    }

    // Letters are sorted first, then # is inserted at the front, ahead of A.
    Collections.sort(deviceListSnapshot.brandNames);
    if (otherDevices.size() > 0) {
      String section = "#";
      deviceListSnapshot.brandNames.add(0, section);

      deviceListSnapshot.devicesByBrand.put(section, otherDevices);
    }

    // Each section's start is the running total of the section sizes before it, and its rows are
    // appended to orderedDevices in the same order.
    int currentIndex = 0;
    List<BrandRecord> orderedDevices = new ArrayList<BrandRecord>(deviceListSnapshot.devices.size());
    for (int i = 0; i < deviceListSnapshot.brandNames.size(); i++) {
      String section = deviceListSnapshot.brandNames.get(i);
      deviceListSnapshot.brandIndexMap.put(section, currentIndex);
      deviceListSnapshot.brandIndexes.add(currentIndex);
      currentIndex += deviceListSnapshot.devicesByBrand.get(section).size();
      orderedDevices.addAll(deviceListSnapshot.devicesByBrand.get(section));
    }
    // The snapshot's list is put in section order so positions match the start positions above.
    deviceListSnapshot.devices.clear();
    deviceListSnapshot.devices.addAll(orderedDevices);

  }
}
