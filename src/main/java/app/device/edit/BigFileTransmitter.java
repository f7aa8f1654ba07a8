package app.device.edit;

import app.transfer.BaseTransmitter;

import java.io.InputStream;

public interface BigFileTransmitter extends BaseTransmitter {

    void setListener(PanelCallback listener);

    void sendFile(int cmd, String tag, long fileSize, InputStream inputStream);
}
