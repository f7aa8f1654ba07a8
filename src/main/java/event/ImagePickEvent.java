package event;

import java.io.File;

import android.net.Uri;

/** A picture was picked (uri, from the gallery) or taken (file, by the camera) for requestCode. */
public class ImagePickEvent {
    public int requestCode;
    public Uri uri;
    public File file;
}
