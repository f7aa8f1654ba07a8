/*
 * Shows a URL passed in the launching intent as text and as a QR code, and lets the user share the
 * text or post the URL as a command result by tapping the code. checkIntent2 captures the URL,
 * onCreate inflates the layout and wires both views, and loadQrCode then encodes the URL
 * asynchronously and swaps the bitmap in when the encoder reports back.
 */
package com.melritor.app.kit.update;

import com.melritor.app.kit.R;
import app.util.DebugLog;
import app.util.BrowserLauncher;

import address.CommandResultEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import app.core.MainHandler;

import qrcode.QRCodeEncoder;

public class DownloadActivity extends QADKActionbarActivity implements View.OnClickListener {
    private String url;
    private TextView textView;
    private ImageView qrImageView;
    
    /**
     * Stores the "extra_url" extra and reports whether it was present, so callers of start() must
     * put that key in the extras.
     */
    @Override
    protected boolean checkIntent2(Intent intent) {
        url = intent.getStringExtra("extra_url");
        return url != null;
    }
    
    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.qrImage);
        qrImageView.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.textview);
        textView.setOnClickListener(this);
    }
    
    private void loadQrCode() {
        this.textView.setText(url);
        // Converts dp to pixels with rounding: at density 2.0 the margin is (int)(8 + 0.5) = 8 px
        // and the size is (int)(400 + 0.5) = 400 px, and the same size is used for width and
        // height.
        int margin = (int) (4 * MainHandler.getInstance().displayMetrics.density + 0.5f);
        int size = (int) (200 * MainHandler.getInstance().displayMetrics.density + 0.5f);
        QRCodeEncoder encoder = new QRCodeEncoder(url);
        // dimmed until the generated code is shown
        qrImageView.setAlpha(125);
        encoder.setSize(size, size, margin);
        encoder.setOnQRCodeListener(new QRCodeEncoder.OnQRCodeListener() {
            
            @Override
            public void onQRCodeGenerated(final Bitmap bitmap) {
                // The encoder reports later, so the activity may already be closing; the bitmap is
                // then dropped instead of being set on a view that is going away.
                if (isFinishing()) {
                    DebugLog.debugPrint(DownloadActivity.class.getSimpleName(), "onQRGeneratorFinish Activity.isFinishing(), so we just return");
                    return;
                }
                
                // A null bitmap leaves the placeholder at the dimmed alpha set before encoding.
                if (bitmap != null) {
                    // The view change goes through MainHandler's post rather than running inside
                    // the encoder callback, and full alpha marks the code as ready.
                    MainHandler.getInstance().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            qrImageView.setImageBitmap(bitmap);
                            qrImageView.setAlpha(255);
                        }
                    });
                }
            }
        });
        encoder.start();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips layout and encoding if the activity is already finishing after the base onCreate.
        if (this.isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_download);
        initViews();
        loadQrCode();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Copies in the given extras when they are non-null; with null extras the intent carries no
     * "extra_url".
     */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, DownloadActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the text shares the URL through BrowserLauncher, and tapping the QR image posts
        // the URL as a CommandResultEvent with its flag set.
        if (id == R.id.textview) {
            BrowserLauncher.share(this, getString(R.string.menu_share), this.url);
        }
        else if (id == R.id.qrImage) {
            CommandResultEvent resultEvent = new CommandResultEvent(this.url);
            resultEvent.setFlag(true);
            resultEvent.post(this);
        }
    }
    
}
