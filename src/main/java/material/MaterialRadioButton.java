/*
 * Radio button that applies the Material theme overlay, honours an XML buttonTint and can tint its
 * button with colors derived from the theme. The constructor reads the attributes and records
 * whether theme colors are wanted, but the theme tint is applied only in onAttachedToWindow, and
 * only when no tint is set by then. setUseMaterialThemeColors switches the tint on or off at any
 * time, building the color list lazily and caching it.
 */
package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialRadioButton extends AppCompatRadioButton {
  /**
   * Four state sets matched by index to the four colors built in getMaterialThemeColorsTintList; a
   * negative id means that state must be absent, and ColorStateList uses the first row that
   * matches.
   */
  private static final int[][] enabledStates = new int[][]{new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};

  private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
  
  private ColorStateList materialThemeColorsTintList;
  
  private boolean useMaterialThemeColors;
  
  public MaterialRadioButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.radioButtonStyle);
  }
  
  /**
   * 颜色状态
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and reused, so the theme colors are read at first use only.
    if (this.materialThemeColorsTintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      int[] colors = new int[enabledStates.length];
      // Each color is a theme color layered over the surface color at the given alpha: full for
      // row 0, 0.54 for row 1, and 0.38 for rows 2 and 3.
      colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0F);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
      this.materialThemeColorsTintList = new ColorStateList(enabledStates, colors);
    } 
    return this.materialThemeColorsTintList;
  }
  
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A tint already set, from XML buttonTint or an earlier call, takes precedence over the theme
    // colors.
    if (this.useMaterialThemeColors && CompoundButtonCompat
        .getButtonTintList(this) == null)
      setUseMaterialThemeColors(true); 
  }
  
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      // Passing false clears any tint, including one that came from XML.
      CompoundButtonCompat.setButtonTintList(this, null);
    } 
  }
  
  public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
    // The context is wrapped before super so the overlay's theme is in place for the superclass
    // and for the attribute read below, which uses the wrapped context from getContext.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
    Context wrappedContext = getContext();
    TypedArray attributes =
        ThemeEnforcement.obtainStyledAttributes(wrappedContext, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defStyleRes);
    if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint))
      CompoundButtonCompat.setButtonTintList(this,
        MaterialResources.getColorStateList(wrappedContext, attributes,
          R.styleable.MaterialRadioButton_buttonTint));
    this.useMaterialThemeColors = attributes.getBoolean(
        R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // Recycled after the last read; nothing may be read from it afterwards.
    attributes.recycle();
  }
}
