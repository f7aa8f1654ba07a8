package app.printer;

import callback.TextCallback;

/** A label print: the printer's connection and the result of the print job. */
public abstract class PrintCallback implements TextCallback {

    public abstract void onPrintResult(CharSequence message);

    public abstract void onPrinterMissing();

    public abstract void onPrintStarted();

    @Override
    public final void onResult(CharSequence message) {
        onPrintResult(message);
    }

    @Override
    public final void onError() {
        onPrinterMissing();
    }

    @Override
    public final void onDone() {
        onPrintStarted();
    }
}
