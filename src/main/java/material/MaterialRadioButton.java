package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.c_2;

import com.google.android.material.R;
import com.google.android.material.internal.x_2;

public class MaterialRadioButton extends AppCompatRadioButton {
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
    if (this.materialThemeColorsTintList == null) {
      int colorControlActivated = g2.a_2.d(this, R.attr.colorControlActivated);
      int colorOnSurface = g2.a_2.d(this, R.attr.colorOnSurface);
      int colorSurface = g2.a_2.d(this, R.attr.colorSurface);
      int[] colors = new int[enabledStates.length];
      colors[0] = g2.a_2.j(colorSurface, colorControlActivated, 1.0F);
      colors[1] = g2.a_2.j(colorSurface, colorOnSurface, 0.54F);
      colors[2] = g2.a_2.j(colorSurface, colorOnSurface, 0.38F);
      colors[3] = g2.a_2.j(colorSurface, colorOnSurface, 0.38F);
      this.materialThemeColorsTintList = new ColorStateList(enabledStates, colors);
    } 
    return this.materialThemeColorsTintList;
  }
  
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.useMaterialThemeColors && c_2
        .b(this) == null)
      setUseMaterialThemeColors(true); 
  }
  
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      c_2.d(this, getMaterialThemeColorsTintList());
    } else {
      c_2.d(this, null);
    } 
  }
  
  public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(v2.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
    Context wrappedContext = getContext();
    TypedArray attributes =
        x_2.i(wrappedContext, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defStyleRes);
    if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint))
      c_2.d(this,
        o2.c_2.a(wrappedContext, attributes,
          R.styleable.MaterialRadioButton_buttonTint));
    this.useMaterialThemeColors = attributes.getBoolean(
        R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    attributes.recycle();
  }
}
