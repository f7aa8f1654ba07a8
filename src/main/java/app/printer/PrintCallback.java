package app.printer;

import callback.TextCallback;

/** A label print: the printer's connection and the result of the print job, told on the main thread. */
public abstract class PrintCallback implements TextCallback {

    public abstract void onPrintResult(CharSequence message);

    public abstract void onPrinterMissing();

    public abstract void onPrintStarted();

    @Override
    public final void onResult(CharSequence message) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> onPrintResult(message));
    }

    @Override
    public final void onError() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(this::onPrinterMissing);
    }

    @Override
    public final void onDone() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(this::onPrintStarted);
    }
}
