/*
 * Gives EventBus a ready-made table of the handler methods each subscriber class declares, so that
 * registering a subscriber needs no reflective scan of its methods. A static initializer fills one
 * HashMap keyed by subscriber class. Each value is a SimpleSubscriberInfo that lists, for every
 * handler, its method name, its event type, the thread it runs on and, in one case, a priority.
 * While EventBus registers an object it walks up that object's class hierarchy and calls
 * getSubscriberInfo for each class. A hit returns the stored entry, whose methods EventBus then
 * resolves by name; a miss returns null. After class initialization the map is only read.
 */
package app.common.toast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Maps each subscriber class to the event handler methods it registers with EventBus. */
public class EventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object, so a lookup matches only that class. A subclass, a nested
     * class or an enclosing class never picks up another class's entry; each needs its own entry.
     * Only putIndex writes to this map, and only during the static block.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The JVM runs this block once and holds other threads until class initialization
        // finishes. Any thread that reaches getSubscriberInfo therefore sees the map fully built.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The three-argument SubscriberMethodInfo constructor used here sets priority 0 and sticky
        // false. The true argument is SimpleSubscriberInfo's superclass-check flag. Every entry in
        // this block passes it.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_rs232_model.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRS232ProtocolSyncFinish", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // ThreadMode.MAIN runs the handler on the Android main thread. A post made on the main
        // thread calls it directly. A post from any other thread queues it on the main looper, so
        // that post returns before the handler runs.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBluetoothDeviceGattEvent", app.bluetooth.GattEvent.class, ThreadMode.MAIN),
        }));

        // EventBus resolves each listed name with getDeclaredMethod on this class, using the
        // listed event type as the single parameter. All three methods must be declared in this
        // class itself, not inherited. If one is missing or renamed, registration throws
        // EventBusException.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.factorytest.iCLICKFactoryTestFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onScanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("oniCLICKCopyInnerDeviceFinishEvent", event.CopyDeviceFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaStatusEvent", event.OtaStatusEvent.class, ThreadMode.MAIN),
        }));

        // Dispatch depends only on the parameter type. onKeyGet is just the name that is looked
        // up, so every DeviceChangeEvent posted while an instance is registered reaches it.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment_v2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Each name is resolved together with the class listed beside it. For registration to
        // succeed, onClearSyncedTestDataFinishEvent must therefore take a DeviceErrorEvent
        // parameter.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityUserQuickConfigTemplateJSBridgeConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("oniCLICKCopyInnerDeviceFinishEvent", event.CopyDeviceFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClearSyncedTestDataFinishEvent", com.jalrolor.app.smartlink.kt.iclick.ui.fragment.DeviceErrorEvent.class, ThreadMode.MAIN),
        }));

        // Entries for different classes are independent. Registering one instance subscribes only
        // the methods listed for the classes in that instance's own hierarchy.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.DevicesCheckFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // For one DeviceChangeEvent post, this handler runs once for each registered instance of
        // this class. Unregistered instances get nothing.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.bus.UartListenRuleDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // BleDeviceConnectEvent appears nowhere else in this index. Among indexed classes, this is
        // the only subscriber to that type.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub.SuperiCLICKHubDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRequestBleDeviceConnectEvent", event.BleDeviceConnectEvent.class, ThreadMode.MAIN),
        }));

        // The handler name is not the onKeyGet used by many other entries, but EventBus dispatches
        // it the same way. Only the DeviceChangeEvent parameter and MAIN mode count.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.trigger.TriggerDeviceListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTriggerDeviceKeyChooseEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // DismissEvent is written by its nested-class source name. One dismiss post reaches this
        // handler and every other registered subscriber that lists DismissEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.superpanel.ui.fragment.SuperPanelManageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQADKDialogFragmentDismissEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
        }));

        // The method is resolved on this class alone. Renaming it here breaks registration of this
        // class only, not of other classes that use the same handler name.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.bus.PelriRoCWPConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Same name and event type as the previous entry. Each class still needs its own declared
        // method, because getDeclaredMethod does not look in other classes.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.AddBleDeviceControllerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // This is the only handler in the index with a priority other than 0, and it is explicitly
        // non-sticky. EventBus sorts subscriptions by descending priority. For a DeviceChangeEvent
        // posted on the main thread, this onKeyGet runs before the priority-0 MAIN handlers. For a
        // post from another thread, it is queued on the main thread ahead of them. Because sticky
        // is false, it does not receive a previously posted sticky event when it registers.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.iclickkey.MultiFunctionKeyConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN, 1000, false),
        }));

        // Mixes MAIN and BACKGROUND handlers. A BACKGROUND handler posted from the main thread
        // goes to EventBus's single background poster, which runs such events one after another.
        // Posted from any other thread, it runs directly on that thread. homeChangeEvent (MAIN)
        // and deviceChangeEvent (BACKGROUND) both take DeviceChangeEvent. One post therefore
        // starts both on different threads, and nothing orders the two. LoadLocalTcpConfigEvent is
        // a nested type of the service itself.
        putIndex(new SimpleSubscriberInfo(app.controller.ControllerTcpService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetSendCommand", app.device.command.CommandList.CommandEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRequestLoadLocalTcpConfigEvent", app.controller.ControllerTcpService.LoadLocalTcpConfigEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onReCheckDeviceEvent", event.DeviceRequestEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onRequestCheckDeviceListEvent", event.DeviceListEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("homeChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onGroupControlEvent", event.GroupControlEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onControllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // Any class can act as an event; here DeviceInfo is one. EventBus dispatches on the
        // runtime class of the object passed to post, so a DeviceInfo posted anywhere reaches this
        // handler.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.AddCentralHub2_4GDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOtaDeviceInfoEvent", app.device.command.DeviceInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQADKDialogFragmentDismissFinishEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDialogCancelEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.CancelEvent.class, ThreadMode.MAIN),
        }));


        // Keyed by the nested NewHomeFragment class, apart from the HomeManagerFragment entry
        // further down. Each of the two resolves appGatewayBaseResultEvent with an ObjectIntPair
        // parameter in its own class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment.NewHomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("appGatewayBaseResultEvent", app.address.ObjectIntPair.class, ThreadMode.MAIN),
        }));

        // Both handlers use MAIN. When both events are posted from the same background thread,
        // they go into one main-thread queue and run in posting order.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.controller.panel.MyBaseControllerPanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("connectChangeEvent", event.ConnectChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("dataReceivedEvent", event.DataReceivedEvent.class, ThreadMode.MAIN),
        }));

        // A BACKGROUND handler for HostInfoEvent. The list fragment below takes the same type on
        // MAIN, so one post is handled on two different threads.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.controller.ControllerPanelContainerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHostInfoEvent", event.HostInfoEvent.class, ThreadMode.BACKGROUND),
        }));

        // The index does not care what kind of component subscribes; an activity class is keyed
        // the same way as a fragment class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomDeviceCategoryManageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // ASYNC always runs the handler on a thread from EventBus's executor, even when the event
        // is posted from the main thread. Several ASYNC calls can run at once.
        // controllerResultReceiveEvent uses MAIN, so the two methods of this class can run at the
        // same moment on different threads.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.RemoterEchartFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("appSyncFinishEvent", event.AppSyncFinishEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // The order of entries in this block has no effect on delivery. HashMap keeps no insertion
        // order, and only priority orders subscribers.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.ActionsEditModePanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // BleDeviceConnectCancelEvent is listed only for this class in the index.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBleDeviceConnectCancelEvent", event.BleDeviceConnectCancelEvent.class, ThreadMode.MAIN),
        }));

        // The same handler name and TvChannelsResultEvent type appear for another study-code
        // editing fragment further down. One post reaches both when both are registered.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoEditStudyCodeModeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTVChannelsResultEvent", event.TvChannelsResultEvent.class, ThreadMode.MAIN),
        }));

        // The MAIN counterpart of the container fragment's BACKGROUND HostInfoEvent handler. Its
        // body always runs on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.StaticIPListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("hostInfoEvent", event.HostInfoEvent.class, ThreadMode.MAIN),
        }));

        // A class with this simple name exists in two packages, and each has its own entry. The
        // fully qualified Class keys keep their handler lists apart.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.themefavor.iCLICKKey16Key17SettingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Every registered ScanCodeEvent subscriber receives the same event object, because
        // EventBus passes the one reference it was given. Changes a handler makes to the event are
        // seen by handlers that run after it.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // onKeyGet and deviceChangeEvent both take DeviceChangeEvent on MAIN at priority 0. Each
        // post runs both, and no priority sets an order between them. EventBus allows this because
        // it tells the methods apart by name plus event type.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.iCLICKDeviceChooseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A nested class with its own key, separate from the entry for the enclosing manage
        // fragment near the end of this block.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment.ChoosePelriRoCategoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // DeviceSelectEvent is also listed for two other quick-guide fragments below. All
        // registered instances of the three receive each post.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.AddRFDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceSelectEvent", event.DeviceSelectEvent.class, ThreadMode.MAIN),
        }));

        // Because dispatch ignores the method name, onChooseLocalTcpDeviceEvent receives every
        // DeviceChangeEvent post, whatever its source. The same is true of ScanCodeEvent for
        // scanCodeEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.superbridge.ip.IPBridgeConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChooseLocalTcpDeviceEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // EventBus resolves these four methods the first time an instance of this class registers.
        // It caches the result per class, so later registrations reuse it without a new lookup.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQADKDialogFragmentDismissEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaStatusEvent", event.OtaStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceRecoveryStatusEvent", event.DeviceRecoveryStatusEvent.class, ThreadMode.MAIN),
        }));

        // onVideoGuideFinishEvent and onDeviceChanged both take DeviceChangeEvent on MAIN. A
        // single post calls both methods on the same instance.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStudyCodeModeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoGuideFinishEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A single DeviceChangeEvent handler. It fires for every post of that type while the
        // fragment is registered.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.RoomDeviceListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshEventResult", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The same handler name and type are listed for two other classes in the same bus package.
        // Each resolves onBusCWPObjectEvent in its own class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.bus.CWPListFragment_v2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBusCWPObjectEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // LanConfigSyncEvent is listed for several activities and fragments. Each registered
        // instance gets the post on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.offlineuser.OfflineHomePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
        }));

        // onDeviceChanged here is resolved in this class; the name is shared by other study-mode
        // fragments.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStbChannelsNumberKeyStudyModeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Two event types from different packages. CustomerDataPickEvent is also listed for the
        // order edit fragment, so one pick post reaches both when both are registered.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOrderSaveEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCustomerDataPickEvent", app.sku.CustomerDataPickEvent.class, ThreadMode.MAIN),
        }));

        // DeviceRecoveryStatusEvent is handled here under the name onHubSyncFinish. EventBus
        // matches it only by that type.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityBrandTemplateKey16Key17AndHubSettingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHubSyncFinish", event.DeviceRecoveryStatusEvent.class, ThreadMode.MAIN),
        }));

        // A plain DeviceChangeEvent subscriber, looked up by exact class like every other key.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.bus.CWPDeviceListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The same name and type appear for two if-then list fragments. Each class resolves its
        // own declared method.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRalviMexEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // WifiEvent is also listed for two other Wi-Fi configuration fragments below. They all
        // receive the same object on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.HFWifiConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWifiEvent", event.WifiEvent.class, ThreadMode.MAIN),
        }));

        // One more ScanCodeEvent subscriber, resolved only in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.AddHFWireGatewayDeviceControllerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // ControllerResultEvent on MAIN. Many classes list the same type, so a single result post
        // can reach many screens at once.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.cc.CCControllerPanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // The name onDeviceSelect is not the DeviceSelectEvent type; this method takes
        // DeviceChangeEvent and receives those posts.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light.LightActivityTemplateDeviceConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceSelect", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by an abstract class. The entry still counts, because EventBus looks up each class
        // in a registered object's hierarchy, including abstract superclasses.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateConfigContainerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShortcutFinishEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A DeviceChangeEvent handler with default priority 0. If both are registered, it runs
        // after the priority-1000 handler on the multi-function key fragment for the same post.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.iclickkey.PowerHelpKeyConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A standard onKeyGet entry, resolved by getDeclaredMethod on this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.SceneAndDeviceKeyChooseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Shares its name and type with the study-mode fragment above. Each class resolves its own
        // method.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.AddStudyDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoGuideFinishEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Another WifiEvent subscriber. Posts from any thread reach it only on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.AddHFWifiDeviceControllerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWifiEvent", event.WifiEvent.class, ThreadMode.MAIN),
        }));

        // A DeviceChangeEvent handler under the onRefreshEventResult name, also used by the room
        // list fragments.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.AddBleFlowMeterDeviceControllerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshEventResult", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // FinishEvent appears nowhere else in this index. TvChannelsResultEvent is shared with the
        // study-code editing fragment above.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTVChannelsResultEvent", event.TvChannelsResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFinishEvent", event.FinishEvent.class, ThreadMode.MAIN),
        }));

        // RoomChangeEvent and DeviceChangeEvent are separate keys for EventBus. A post of one type
        // never calls the other handler.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateChooseCategoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomChoose", event.RoomChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNextStepEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The same handler as the detail fragment's. Each resolves onRalviMexEvent in its own
        // class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRalviMexEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // BrandInfo is used directly as an event type. A BrandInfo posted anywhere reaches
        // onIRPinpaiReturn on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIRPinpaiReturn", app.device.command.BrandInfo.class, ThreadMode.MAIN),
        }));

        // The event type is a nested class of the subscriber itself. Resolution needs that exact
        // nested class as the parameter.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.MultiAccountManagerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMultiAccountInfoChangeEvent", com.jalrolor.app.smartlink.kt.MultiAccountManagerFragment.MultiAccountInfo.class, ThreadMode.MAIN),
        }));

        // Same homeChangeEvent name and type as the other home page activities. Each is resolved
        // in its own class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.activity.YzkHomePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("homeChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // DismissEvent and BleDeviceScannedEvent are separate types. Scanned-device posts from
        // other threads are queued on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQADKDialogFragmentDismissFinishEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBleDeviceScannedEvent", event.BleDeviceScannedEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by an abstract class, separate from DevicesCheckFragment's own entry near the top.
        // Each entry is returned only when that exact class is asked for.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.AbstractDevicesCheckFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // Three handlers for dialog dismiss, dialog cancel and DeviceInfo. A post of any one type
        // calls only its matching method.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteBindFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDialogDismissEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDialogCancelEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.CancelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaDeviceInfoEvent", app.device.command.DeviceInfo.class, ThreadMode.MAIN),
        }));

        // An onKeyGet entry. It receives every DeviceChangeEvent, just like the other onKeyGet
        // subscribers.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Uses CopyDeviceFinishEvent. The bridge config fragment below uses the same handler name
        // with CopyInnerDeviceSyncEvent instead.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateKey16Key17SettingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("oniCLICKCopyInnerDeviceFinishEvent", event.CopyDeviceFinishEvent.class, ThreadMode.MAIN),
        }));

        // A single ControllerResultEvent handler on MAIN for this dialog fragment class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.GetDeviceInfoDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // Two event types, both on MAIN, each resolved in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.controller.panel.LightControllerPanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("connectChangeEvent", event.ConnectChangeEvent.class, ThreadMode.MAIN),
        }));

        // onDeviceChanged with DeviceChangeEvent, resolved only in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoStudyCodeModeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A ScanCodeEvent subscriber. It receives the same object as every other scan subscriber.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // Third class in this package to list onBusCWPObjectEvent with DeviceChangeEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.bus.CWPConfigGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBusCWPObjectEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A plain DeviceChangeEvent entry, looked up by exact Class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.BxkViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A DeviceChangeEvent handler. Priority 0 leaves it in default order among MAIN
        // subscribers.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.controller.MyACHostControllerPanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Two DeviceChangeEvent handlers on the same instance, both MAIN. One post calls both.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // onCustomerDataChangeEvent takes DeviceChangeEvent, not CustomerDataPickEvent. It is
        // dispatched with the DeviceChangeEvent subscribers.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.integrator.IntegratorCustomerListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCustomerDataChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A DeviceChangeEvent handler named for timer changes. It still receives every post of
        // that type.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.timerevent.TimerEventListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimerEventChange", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // deviceChangeEvent and homeChangeEvent both take DeviceChangeEvent, so one post calls
        // both. roomChangeEvent fires only for RoomChangeEvent posts.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.activity.MyHomePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("roomChangeEvent", event.RoomChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("homeChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Same handler name and type as the room device list fragment. Each is resolved
        // separately.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.RoomListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshEventResult", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The name oniCLICKCopyInnerDeviceFinishEvent is paired here with
        // CopyInnerDeviceSyncEvent. The method's parameter must match that type for
        // getDeclaredMethod to find it.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKBridgeConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("oniCLICKCopyInnerDeviceFinishEvent", event.CopyInnerDeviceSyncEvent.class, ThreadMode.MAIN),
        }));

        // Four handlers. CancelEvent and DismissEvent are different nested types, and this class
        // lists only CancelEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteInnerDeviceManageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("oniCLICKCopyInnerDeviceFinishEvent", event.CopyDeviceFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaStatusEvent", event.OtaStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDialogCancelEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.CancelEvent.class, ThreadMode.MAIN),
        }));

        // The name onEventMainThread carries no special meaning in the index; MAIN comes from the
        // ThreadMode given here. LocationChangeEvent is also listed for the match result fragment
        // below.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.STBRemoteImageFindFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", location.LocationChangeEvent.class, ThreadMode.MAIN),
        }));

        // A single DeviceChangeEvent handler, resolved in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.userguild.UserGuildEntryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Keyed separately from SceneEditFragment_v2 near the top. Both resolve onKeyGet in their
        // own class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // DeviceChangeEvent and ControllerResultEvent on MAIN. When both are posted from one
        // background thread, they run in posting order.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.MyHomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by an abstract class that also lists onRalviMexEvent. Its entry is returned only
        // when EventBus asks for this exact class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.AbstractIfThenListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRalviMexEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The same three event types as the remote bind fragment, resolved here in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuWrapperFragmentV2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDialogDismissEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDialogCancelEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.CancelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaDeviceInfoEvent", app.device.command.DeviceInfo.class, ThreadMode.MAIN),
        }));

        // Two event types. onProductionEnvEvent receives every DeviceChangeEvent, whatever its
        // name suggests.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onProductionEnvEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // A nested class keyed apart from its enclosing manage fragment, whose entry is the last
        // in this block. onBindDialogFinish receives every DismissEvent post.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment.iCLICKRemoteAddFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBindDialogFinish", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
        }));

        // Another ScanCodeEvent subscriber with the shared scanCodeEvent name.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.BxkEditFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // Abstract class key. onSceneChange is also listed, with the same type, for the room
        // overview activity below.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.AbstractPelriRoSceneListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSceneChange", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Two event types, both on MAIN, resolved in this activity class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("homeChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Three handlers for three event types. The same set of types, along with onSceneChange,
        // is listed for the room overview activity.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The third entry in this package that uses onBusCWPObjectEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.bus.CWPListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBusCWPObjectEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The enclosing class of the NewHomeFragment entry above. Its own
        // appGatewayBaseResultEvent is resolved here.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("appGatewayBaseResultEvent", app.address.ObjectIntPair.class, ThreadMode.MAIN),
        }));

        // A single DeviceChangeEvent handler on MAIN.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.iCLICKDeviceFullKeyControllerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));


        // A bottom-sheet dialog class subscribes the same way as other classes; its entry lists
        // homeChangeEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.themefavor.FloorChooseBottomSheetDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("homeChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Same pair of handlers as the themefavor home page activity, in a different class with
        // its own entry.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.iCLICKHomePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("homeChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // onOrderSaveEvent with DeviceChangeEvent is shared with the order list fragment, and each
        // class resolves its own method.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.integrator.IntegratorSkuListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOrderSaveEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Three types. NameChangeEvent is listed only here in the index.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNameChangeEvent", event.NameChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("oniCLICKCopyInnerDeviceFinishEvent", event.CopyDeviceFinishEvent.class, ThreadMode.MAIN),
        }));

        // A plain DeviceChangeEvent entry.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.HomeRoomOverviewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // onTimeAddEvent and onKeyGet both take DeviceChangeEvent. One post calls both methods on
        // each registered instance.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.iclickkey.KeyMacroConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimeAddEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // DeviceScreenKeyChangeEvent appears only here. RoomChangeEvent is shared with the
        // template category fragment.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.fragment.iCLICKRemotePanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomChoose", event.RoomChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceScreenKeyChangeEvent", event.DeviceScreenKeyChangeEvent.class, ThreadMode.MAIN),
        }));

        // Uses onCopyInnerDeviceFinishEvent with CopyInnerDeviceSyncEvent, alongside
        // OtaStatusEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoBleSubSystemManageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCopyInnerDeviceFinishEvent", event.CopyInnerDeviceSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaStatusEvent", event.OtaStatusEvent.class, ThreadMode.MAIN),
        }));

        // Six handlers, the largest list for a fragment in this block. Each one is resolved by
        // name and type when the class is first registered, and any missing method fails that
        // registration.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOtaDeviceInfoEvent", app.device.command.DeviceInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQADKDialogFragmentDismissFinishEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDialogCancelEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.CancelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOtaStatusEvent", event.OtaStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceRecoveryStatusEvent", event.DeviceRecoveryStatusEvent.class, ThreadMode.MAIN),
        }));

        // A ScanCodeEvent subscriber, resolved in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.AddRF433DeviceControllerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // The ui.fragment class with the same simple name as the themefavor one. The
        // package-qualified key keeps the entries apart.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKKey16Key17SettingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onKeyGet", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // One of three quick-guide fragments that list DeviceSelectEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceSelectEvent", event.DeviceSelectEvent.class, ThreadMode.MAIN),
        }));

        // A ScanCodeEvent subscriber under the shared handler name.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDaleiFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // A DeviceChangeEvent handler named onSceneRalviMexEvent, resolved in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup.PelriRoRestoreTemplateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSceneRalviMexEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // A WifiEvent subscriber on MAIN.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.WifiDeviceControllerUdpConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWifiEvent", event.WifiEvent.class, ThreadMode.MAIN),
        }));


        // The third DeviceSelectEvent subscriber among the quick-guide fragments.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.AddIRACDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDeviceSelectEvent", event.DeviceSelectEvent.class, ThreadMode.MAIN),
        }));

        // deviceChangeEvent and onSceneChange both take DeviceChangeEvent, so one post calls both.
        // The other two handlers fire only for their own types.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSceneChange", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // The enclosing class of the nested category fragment entry above. It lists
        // LanConfigSyncEvent under onLanTcpConfigSyncFinishEvent.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQADKDialogFragmentDismissEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
        }));

        // Shares CustomerDataPickEvent with the order list fragment.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderEditFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCustomerDataPickEvent", app.sku.CustomerDataPickEvent.class, ThreadMode.MAIN),
        }));

        // A single ControllerResultEvent handler.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.superbridge.mqtt.MQTTBridgeDeviceConfigFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // The same pair of types as the abstract devices-check fragment, resolved in this class.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRefreshBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("lanTcpConfigSyncFinishEvent", event.LanConfigSyncEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
        }));

        // smartlink.DeviceSelection is used as an event type. A post of that object reaches
        // onSmartLinkedModule on the main thread.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.cc.Add2_4GCCDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSmartLinkedModule", smartlink.DeviceSelection.class, ThreadMode.MAIN),
        }));

        // WeatherEvent is listed only here. The other two handlers share types with many panels.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateWeatherView", event.WeatherEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("controllerResultReceiveEvent", event.ControllerResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceChangeEvent", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // The same three dialog and device-info handlers as the central-hub quick guide above.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.Add2_4GDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOtaDeviceInfoEvent", app.device.command.DeviceInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQADKDialogFragmentDismissFinishEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDialogCancelEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.CancelEvent.class, ThreadMode.MAIN),
        }));

        // BrandInfo under onPinpaiReturn and LocationChangeEvent under onEventMainThread, both on
        // MAIN.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoterImageScanMatchResultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPinpaiReturn", app.device.command.BrandInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", location.LocationChangeEvent.class, ThreadMode.MAIN),
        }));

        // The last ScanCodeEvent subscriber in the block.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.AddBridgeDeviceQuickGuildFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("scanCodeEvent", event.ScanCodeEvent.class, ThreadMode.MAIN),
        }));

        // The enclosing class of the nested add fragment. This is the final entry and completes
        // the map before initialization ends.
        putIndex(new SimpleSubscriberInfo(com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQADKDialogFragmentDismissFinishEvent", com.melritor.app.kit.ui.fragment.BaseDialogFragment.DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeviceChanged", event.DeviceChangeEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * Uses info.getSubscriberClass(), the class given first to SimpleSubscriberInfo, as the key.
     * HashMap.put replaces any earlier value, so listing a class twice would keep only the
     * handlers of its last entry.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for each class it visits in a subscriber's hierarchy. For a listed class
     * the stored entry comes back. For any unlisted class, such as String.class, the map has no
     * key and the result is null.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // HashMap.get(null) also yields null, because every key inserted is a class literal.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return exactly what get produced. When the result is null, EventBus moves
        // on to other indexes or to a reflective scan of that class.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
