/*
 * Shows a string as a QR code, generated asynchronously by QRCodeEncoder. The content comes from
 * the constructor or the factories and is saved and restored across recreation. The title and
 * bottom text come from the arguments, and tapping the bottom text copies the content. The dialog
 * cannot be cancelled. The center button always dismisses it, and the close button is shown only
 * if an action listener was set before the view was created.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.DebugLog;

import app.common.toast.SmartLinkApplication;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import listener.OnActionListener;

import qrcode.QRCodeEncoder;

import app.core.MainHandler;

public class QRCodeShowDialogFragment extends QADKDialogFragment implements View.OnClickListener {
  /**
   * Starts empty when built with the no-argument constructor (for example on recreation).
   * onViewCreated then restores it from the saved state.
   */
  String content = "";
  ImageView qrImageView;
  private OnActionListener actionListener;
  private TextView titleText;
  private TextView bottomText;
  
  public QRCodeShowDialogFragment() {
    setDialogStyle(2);
    setCancelable(false);
  }

  /**
   * @param code content shown as a QR code
   */
  public QRCodeShowDialogFragment(String code) {
    setDialogStyle(2);
    setCancelable(false);
    content = code;
  }

  public static QRCodeShowDialogFragment create(String code) {
    return createWithArguments(code, new Bundle());
  }

  public static QRCodeShowDialogFragment createWithArguments(String code, Bundle args) {
    QRCodeShowDialogFragment qrfragment = new QRCodeShowDialogFragment(code);
    qrfragment.setArguments(args);
    return qrfragment;
  }
  
  public static QRCodeShowDialogFragment createWithTitle(String title, String code, String bottomStr) {
    QRCodeShowDialogFragment qrfragment = new QRCodeShowDialogFragment(code);
    Bundle args = new Bundle();
    args.putString("QRCodeShowDialogFragment:extra_title", title);
    args.putString("QRCodeShowDialogFragment:extra_bottom", bottomStr);
    qrfragment.setArguments(args);
    return qrfragment;
  }

  protected void generateQrCode() {
    // 240 dp converted to pixels and rounded. A density of 2.0 gives 480.5, which truncates to
    // 480.
    int width = (int) (240 * MainHandler.getInstance().displayMetrics.density + 0.5f);

    final QRCodeEncoder codeEncoder = new QRCodeEncoder(content);
    // The image stays half transparent as a placeholder until the bitmap arrives, then becomes
    // fully opaque. setAlpha(int) takes 0 to 255.
    qrImageView.setAlpha(125);
    codeEncoder.setSize(width, width, 1);

    codeEncoder.setOnQRCodeListener(new QRCodeEncoder.OnQRCodeListener() {
      @Override
      public void onQRCodeGenerated(Bitmap bitmap) {
        // Results that arrive after the activity is gone or finishing are dropped. A null bitmap
        // leaves the translucent placeholder in place.
        if (getActivity() == null || getActivity().isFinishing()) {
          DebugLog.debugPrint("QADKDialogFragment", "onQRGeneratorFinish Activity.isFinishing(), so we just return");
          return;
        }
        if (bitmap != null) {
          // The image view is updated through MainHandler's UI-thread runner.
          MainHandler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              qrImageView.setImageBitmap(bitmap);
              qrImageView.setAlpha(255);
            }
          });
        }
      }
    });
    codeEncoder.start();
  }
  
  /**
   * Returns this for chaining. It must be called before onViewCreated for the close button to be
   * shown.
   */
  public QRCodeShowDialogFragment setActionListener(OnActionListener actionListener) {
    this.actionListener = actionListener;
    return this;
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      // Dismisses first, then notifies the listener with the clicked view.
      case R.id.bottom_close_btn:
        BaseDialogFragment.dismissHostFragment(this);
        if (actionListener != null) {
          actionListener.onAction(v);
        }
        break;
      case R.id.center_button:
        BaseDialogFragment.dismissHostFragment(this);
        break;
      case R.id.bottom_content:
        SmartLinkApplication.current().copyText(content);
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved because a recreated instance is built without the content string.
    outState.putString("QRCodeShowDialogFragment:extra_code", content);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.qadk_qrcode_show_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Restoring falls back to the current content when no value was saved.
    if (savedInstanceState != null) {
      content = savedInstanceState.getString("QRCodeShowDialogFragment:extra_code", content);
    }
    qrImageView = (ImageView) view.findViewById(R.id.bond_band_qrcode);
    bottomText = (TextView) view.findViewById(R.id.bottom_content);
    bottomText.setOnClickListener(this);
    titleText = (TextView) view.findViewById(R.id.title_content);
    titleText.setVisibility(View.GONE);
    // getArguments() must be non-null. Every factory sets arguments, but the constructors alone do
    // not.
    String title = getArguments().getString("QRCodeShowDialogFragment:extra_title", "");
    if (!TextUtils.isEmpty(title)) {
      titleText.setVisibility(View.VISIBLE);
      titleText.setText(title);
    }
    // The bottom text defaults to the content when the argument is missing or null, for example
    // when createWithTitle is given a null bottomStr.
    String bottom = getArguments().getString("QRCodeShowDialogFragment:extra_bottom", content);
    bottomText.setText(bottom);
    View confirmButton = view.findViewById(R.id.bottom_close_btn);
    // Hidden unless an action listener is already set; a listener added later does not reveal it.
    confirmButton.setVisibility(View.GONE);
    if (actionListener != null) {
      confirmButton.setVisibility(View.VISIBLE);
      confirmButton.setOnClickListener(this);
    }
    view.findViewById(R.id.center_button).setOnClickListener(this);
    // Runs last, after qrImageView is bound, because generation writes into it.
    generateQrCode();
  }
}
