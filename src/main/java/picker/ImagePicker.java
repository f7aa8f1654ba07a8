package picker;

import android.content.Context;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The system photo picker, registered with the activity (create it in onCreate). The callback gets
 * the picked picture's URI, or null when the user backed out.
 */
public class ImagePicker {
    public interface Callback {
        void onPicked(Uri uri);
    }

    private final ActivityResultLauncher<PickVisualMediaRequest> launcher;
    private Callback pending;

    public static boolean isAvailable(Context context) {
        return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context);
    }

    public ImagePicker(AppCompatActivity activity) {
        launcher = activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            Callback cb = pending;
            pending = null;
            if (cb != null) {
                cb.onPicked(uri);
            }
        });
    }

    /** mimeType: an image type such as "image/png", or null for any picture. */
    public void pickImage(Callback callback, String mimeType) {
        pending = callback;
        ActivityResultContracts.PickVisualMedia.VisualMediaType type = mimeType == null
                ? ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE
                : new ActivityResultContracts.PickVisualMedia.SingleMimeType(mimeType);
        launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(type).build());
    }
}
