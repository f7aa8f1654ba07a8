package app.device.edit;

/**
 * Notified of a file transfer's connection state, progress in percent and result code.
 */
public interface PanelCallback {

 void onConnectionChanged(boolean connected);

 void onProgressChanged(int progress);

 void onTransferFinished(int resultCode);

}
