/*
 * Serves as an EventBus subscriber index, which maps each subscriber class to the handler methods
 * it declares, each method's event type and the thread that runs it. The map is filled once in the
 * static initializer, and getSubscriberInfo then reads it for each lookup. Every entry is created
 * with its superclass check flag set to true, so EventBus also looks at the subscriber's parent
 * classes. Classes that are not listed get null.
 */
package app.core;

import app.bluetooth.ControlCommandSender;
import app.bluetooth.DeviceHolder;
import app.bluetooth.ScanListenerHolder;

import event.ClosingDevicesEvent;
import event.DeviceChangeEvent;
import event.ExitAppEvent;
import event.ImagePickEvent;

import logevent.CompressProgressEvent;
import logevent.FileFinishEvent;
import logevent.LogWatchEvent;
import logevent.WatchingFileSizeEvent;

import com.melritor.app.kit.applog.AppLogMainActivity;
import com.melritor.app.kit.applog.AppLogService;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKRefreshHomeManagerFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;


public class AppSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class; putIndex replaces an entry if the same class is added
     * twice.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The method name and event type must match a method declared on the class, because
        // SimpleSubscriberInfo resolves the name by reflection when the methods are read.
        putIndex(new SimpleSubscriberInfo(QADKSupportCapturePhotoBDLocationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onImageGetEvent", ImagePickEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(QADKRefreshHomeManagerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("homeChangeEvent", DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AbstractHomePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("exitApp", ExitAppEvent.class, ThreadMode.MAIN),
        }));

        // DismissEvent is a nested type, so only that event class reaches onDismissEvent.
        putIndex(new SimpleSubscriberInfo(BaseDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDismissEvent", BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
        }));

        // BACKGROUND runs the handler off the main thread; if the post comes from a background
        // thread, the handler runs on that posting thread.
        putIndex(new SimpleSubscriberInfo(AppLogService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRequestLogCatchEvent", LogWatchEvent.class, ThreadMode.BACKGROUND),
        }));

        // The first entry has priority 0 and sticky set to true, so on registration it also gets
        // the last sticky ScanListenerHolder that was posted. The other two entries are not
        // sticky.
        putIndex(new SimpleSubscriberInfo(ControlCommandSender.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStickyRequestScanBLEDevice", ScanListenerHolder.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onCloseBluetoothDeviceEvent", DeviceHolder.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onCloseAllBluetoothEvent", ClosingDevicesEvent.class, ThreadMode.BACKGROUND),
        }));

        // MAIN delivers all three log events on the Android main thread, so the activity can
        // update views directly.
        putIndex(new SimpleSubscriberInfo(AppLogMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAppLogWatchingFileSizeChangeEvent", WatchingFileSizeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAppLogFileFinishEvent", FileFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAppLogCompressProgressEvent", CompressProgressEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup matches only the exact class, so a subclass that is not listed gets null
        // here, and EventBus then tries other ways to find its subscriber methods.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
