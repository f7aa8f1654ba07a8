/*
 * Reads a semicolon-separated list of numeric image resource ids from the arguments in onCreate,
 * then in onViewCreated builds one empty image view per id and hands them to a pager adapter that
 * loads each image the first time its page is instantiated. A page indicator follows the selected
 * page and is hidden when there are zero or one pages. The dialog window is sized to the full
 * display, anchored top-left, with no window background. The close button dismisses the host
 * fragment unless a caller has supplied another listener. onCreate must run before onViewCreated,
 * because the page count comes from the parsed ids.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.common.uikit.component.IndicatorView;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

/** Full-screen dialog that pages through guide images with a page indicator. */
public class ImageViewGuildDialogFragment extends QADKDialogFragment {
  private Button closeButton;
  private View contentView;
  private IndicatorView indicator;
  /**
   * Stays null when the images argument is missing or empty, which gives zero pages; otherwise it
   * has one entry per page, in argument order.
   */
  private int[] imageResIds = null;
  private ViewPager viewPager;

  /**
   * Always resets to the first page. For example, a total of 1 hides the indicator, and a total of
   * 3 shows it at index 0.
   */
  private void updateIndicator(int total) {
    indicator.setTotal(total);
    indicator.setIndex(0);
    indicator.setVisibility(total <= 1 ? View.GONE : View.VISIBLE);
  }
  
  /**
   * Works before or after the view exists. The listener is kept in the field that onViewCreated
   * later applies, and it is applied at once if the button is already bound.
   */
  public void setButtonClickListener(View.OnClickListener onClickListener) {
    this.buttonClickListener = onClickListener;
    if (closeButton != null) {
      closeButton.setOnClickListener(this.buttonClickListener);
    }
  }
  
  /**
   * Default close behaviour: it dismisses the host fragment. It is replaced by
   * setButtonClickListener.
   */
  private View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      BaseDialogFragment.dismissHostFragment(ImageViewGuildDialogFragment.this);
    }
  }; 
  
  @Override
  protected void adjustWindowAttributes() {
    // getDialog() can be null, for example when the fragment is not shown as a dialog; the window
    // is then left as it is.
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      WindowManager.LayoutParams params = window.getAttributes();
      // The size is taken from the raw display pixels (for example 1080 by 1920), so the window
      // covers the whole screen from the top-left corner. Clearing the background drawable leaves
      // only the layout's own background visible.
      window.setGravity(Gravity.TOP | Gravity.LEFT);
      params.width = metrics.widthPixels;
      params.height = metrics.heightPixels;
      window.setBackgroundDrawable(null);
      window.setAttributes(params);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() must be non-null here. The string is split on ';' and each part is parsed as
    // a decimal int, so "12;34" gives [12, 34]. A non-numeric or empty middle part such as "1;;2"
    // makes Integer.valueOf throw NumberFormatException.
    String extra_images = getArguments().getString("ImageViewGuildDialogFragment:extra_images");
    String[] separated = null;
    if (!TextUtils.isEmpty(extra_images)) {
      //分隔成多个
      separated = extra_images.split(";");
      imageResIds = new int[separated.length];
      for (int i = 0; i < separated.length; i++) {
        imageResIds[i] = Integer.valueOf(separated[i]);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.qadk_contact_with_guide, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewPager = (ViewPager) view.findViewById(R.id.content_viewpager);
    contentView = view.findViewById(R.id.content);
    indicator = (IndicatorView) view.findViewById(R.id.indicator);
    
    View root = view.findViewById(R.id.contact_with_guild);
    
    // -1 means no background was given. Any other value is treated as a color resource id,
    // resolved through getColor.
    int extra_background_res_id = getArguments().getInt("ImageViewGuildDialogFragment:extra_background_res_id", -1);
    if (extra_background_res_id != -1) {
      root.setBackgroundColor(getResources().getColor(extra_background_res_id));
    }
    
    // The count is 0 when no ids were parsed, so the adapter has no pages and updateIndicator
    // hides the indicator.
    int pageCount = 0;
    if (imageResIds != null) {
      pageCount = imageResIds.length;
    }
    updateIndicator(pageCount);
    // The views are created without drawables, and bindImage assigns each image lazily. The array
    // index matches the imageResIds index.
    ImageView[] pages = new ImageView[pageCount];
    for (int i = 0; i < pages.length; i++) {
      pages[i] = new CachedAspectRatioImageView(getContext());
      pages[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      pages[i].setLayoutParams(params);
    }
    viewPager.setAdapter(new ImagePagerAdapter(pages));
    
    // Only onPageSelected is used, to keep the indicator in step with swipes.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        indicator.setIndex(position);
      }
    });
    
    // The button gets whatever the field holds at this point, which may already be a listener set
    // earlier through setButtonClickListener.
    closeButton = (Button) view.findViewById(R.id.close_button);
    closeButton.setOnClickListener(buttonClickListener);
  }

  /**
   * Pages over a fixed array of prebuilt views. Each page's key object is the view itself, so
   * isViewFromObject is a plain identity check.
   */
  class ImagePagerAdapter extends PagerAdapter {
    private ImageView[] images;

    private ImagePagerAdapter(ImageView[] images) {
      this.images = images;
    }

    @Override
    public int getCount() {
      return images.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Detaches the view but keeps its drawable, so a page that is created again skips reloading
      // the resource.
      container.removeView(images[position]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      return bindImage(container, position);
    }

    private View bindImage(ViewGroup container, int position) {
      // Loads the resource only the first time the page is shown. Indexing imageResIds is in range
      // because the images array was sized from it.
      if (images[position].getDrawable() == null) {
        images[position].setImageResource(imageResIds[position]);
      }
      container.addView(images[position]);
      return images[position];
    }
  }
}
