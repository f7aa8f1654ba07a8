package oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import app.heatpump.ElectricalReadings;
import app.util.Md5Util;
import standin.CloudState;
import standin.GizwitsServer;
import event.ControllerResultEvent;
import standin.StandIns;

/**
 * Protocol 115, the only user of oauth: a metering plug kept in a third-party cloud. Its room's control screen
 * checks it through the center-control service, which logs in to that cloud with the platform account of the
 * device's OAuth info and reads the plug's readings over the cloud's WebSocket; once that cloud has expired the token,
 * the next read logs in again once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the stand-in's key as its trust store
public class CloudDevice115Test {
    private volatile ElectricalReadings reading;

    /** What the center-control service hands the open screens (the panel container, the room's card). */
    @Subscribe
    public void onResult(ControllerResultEvent event) {
        if (event.response instanceof ElectricalReadings) {
            reading = (ElectricalReadings) event.response;
        }
    }

    @Test
    public void roomScreenReadsThePlugThroughItsCloudAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); GizwitsServer giz = new GizwitsServer().start()) {
            hosts.cloud.attachGizwits(giz);
            giz.trustInThisJvm();
            giz.addUser("plug-owner", "p4ss");
            giz.addDevice("did-1").attrs.put("Switch_P1", true).put("U_value", 220).put("I_value_P1", 0.5).put("P_value_P1", 110);

            CloudState cloud = hosts.cloud.state();
            String uid = cloud.createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0).getString("uid");
            cloud.insert("user.home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
            cloud.insert("room", uid, new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
            JSONObject oauth = new JSONObject().put("client_id", "app-1").put("platform_id", "p115")
                    .put("platform_account_id", "plug-owner").put("platform_account_pwd", "p4ss").put("did", "did-1");
            cloud.insert("device.controller", uid, new JSONObject().put("device_mac", "accf23000115").put("device_type", "1")
                    .put("device_protocol", 115).put("device_name", "Plug").put("bxk_label", "1F-Kitchen")
                    .put("keymap", new JSONObject().put("the_3thd_oauth_info", oauth).toString()));
            Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                    AbstractLoginOrUpdateAccountDialog.createIntent(app, true, "13800000000", Md5Util.md5("secret").toUpperCase())).setup().get();
            for (int i = 0; i < 200 && !login.isFinishing(); i++) {
                idle();
            }
            session.UserDataManager.getInstance().refreshAfterLogin(); // as the login screen does after its dialog

            Intent bind = new Intent(app.getPackageName() + ".intent.action.BindCenterService").setClass(app, JalrolorCenterControlService.class);
            ServiceController<JalrolorCenterControlService> service = Robolectric.buildService(JalrolorCenterControlService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, JalrolorCenterControlService.class), service.get().onBind(bind));
            // the room tile of the home page opens the room's control screen; the plug's card opens its panel container
            Activity room = Robolectric.buildActivity(YzkRoomOverviewControlActivity.class, new Intent(app, YzkRoomOverviewControlActivity.class)
                    .putExtra("Intents:extra_json_query", ControllerManager.getInstance().getAllRoomObjectList().get(0).json)).setup().get();
            idle();
            RecyclerView cards = room.findViewById(R.id.common_recycleview);
            cards.measure(0, 0);
            cards.layout(0, 0, 1000, 3000);
            cards.getChildAt(1).performClick();
            Intent panel = shadowOf(app).getNextStartedActivity();
            assertEquals(YzkControllerPanelContainerFragment.class.getName(), panel.getStringExtra("extra_className"));
            EventBus.getDefault().register(this);
            Robolectric.buildActivity(FragmentHostActivity.class, panel).setup();

            for (int i = 0; i < 400 && reading == null; i++) {
                idle();
            }
            assertNotNull("no reading of the plug reached the screens", reading);
            assertEquals(220f, reading.voltage, 0.01f);
            assertEquals(0.5f, reading.current, 0.01f);
            assertEquals(1, reading.systemSwitchStatus);

            // the third-party cloud ends the session: the next read of the plug logs in once more and reads it
            giz.expireTokens();
            giz.addDevice("did-1").attrs.put("U_value", 230);
            reading = null;
            cards.getChildAt(1).performClick();
            Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            for (int i = 0; i < 400 && reading == null; i++) {
                idle();
            }
            assertNotNull("the plug was not read after its token expired", reading);
            assertEquals(230f, reading.voltage, 0.01f);
            assertEquals(2, giz.logins());
            EventBus.getDefault().unregister(this);
            service.destroy();
        } finally {
            for (String p : new String[]{"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"}) {
                System.clearProperty(p); // the stand-in's key is gone with it
            }
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }
}
