/*
 * Groups ZXing barcode formats into fixed sets, which DecodeThread merges when no formats are
 * requested. The static block builds the 1D set from four symbologies plus every product format,
 * so PRODUCT_FORMATS must be filled before the addAll call.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;
import java.util.regex.Pattern;

/**
 * Enumerates barcode formats known to this package.
 *
 */
public final class BarcodeFormats {

  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

  static final Collection<BarcodeFormat> QR_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

  static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);

  static final Collection<BarcodeFormat> PRODUCT_FORMATS;

  static final Collection<BarcodeFormat> ONE_D_FORMATS;
  static {
    PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
                                 BarcodeFormat.UPC_E,
                                 BarcodeFormat.EAN_13,
                                 BarcodeFormat.EAN_8,
                                 BarcodeFormat.RSS_14);
    ONE_D_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
                               BarcodeFormat.CODE_93,
                               BarcodeFormat.CODE_128,
                               BarcodeFormat.ITF);
    // EnumSet ignores duplicates, so the result is nine distinct 1D formats: four listed here plus
    // five product formats.
    ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
  }

}
