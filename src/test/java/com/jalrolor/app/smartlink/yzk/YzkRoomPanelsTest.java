/*
 * Drives the room control screen of a one-room kitchen through Robolectric against the StandIns
 * hosts. Each test seeds gateway registers, adds the kitchen and its devices to the user's cloud
 * tables, logs in, binds the app's services, then opens the room screen and taps a card. Card 0 is
 * the room's scene card, so device cards start at 1, in the order the devices were added. openCard
 * checks that the started intent names the panel container and that the container holds the
 * expected panel class. The until helper steps the paused looper, so register writes and received
 * frames can be asserted after the app's asynchronous round trips.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.superpanel.ui.fragment.SuperPanelDetailFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomIRACS1ControllerPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkRoomOverviewNuantongDeviceMiniControlPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import app.device.command.DeviceKey;
import app.util.ByteUtils;
import app.device.command.RoomObject;
import ir.zendebex.IrAcPanelView;
import app.command.ControllerManager;
import com.jalrolor.app.smartlink.widget.devicecheck.ACPanelDeviceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.ImageView;
import androidx.fragment.app.DialogFragment;
import app.heatpump.ControllerHelper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyACControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyACControllerPanelFragmentSupportScreenLock;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyACHostControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyClimavenetaACHostControllerPanelFragment;
import com.jalrolor.app.smartlink.widget.ArcProgressBar;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_014_ControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_037_ControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_069_ControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_multi_settemp_ACHostControllerPanelFragment;
import standin.GatewayServer;
import standin.StandIns;

/**
 * The room control screen (as a room tile opens it): a gateway AC card opens the panel container
 * with the protocol's panel; a card of another device type opens the heating mini panel, an air sensor's (protocol 66)
 * its detail page with the readings; a learned
 * AC remote's card opens the IR-AC panel bound to the room's hub, whose home-screen shortcut
 * starts the app on that device; its key with the hub offline shows the offline message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRoomPanelsTest {

    /**
     * Eight units share the gateway's MAC, each with its own protocol and slave, and become cards
     * 1 to 8. Each card's panel must show the seeded registers, and its controls must change the
     * expected register or produce the expected frame.
     */
    @Test
    public void eachUnitCardsPanelShowsTheUnitsStateAndSendsItsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            GatewayServer unit = hosts.gateway;
            unit.setRegister(1, 3, 240);                          // protocol 2 (slave 1): set temperature 24.0,
            unit.setRegister(1, 16, 16);                          // range 16-30
            unit.setRegister(1, 17, 30);
            unit.setRegister(4, 1, 1);                            // protocol 6 (slave 4): running,
            unit.setRegister(4, 2, 185);                          // set water temperature 18.5,
            unit.setRegister(4, 12, 123);                         // inlet water 12.3, outlet water 15.7
            unit.setRegister(4, 13, 157);
            unit.setRegister(2, 4, 253);                          // protocol 69 (slave 2): humidity 25.3,
            unit.setRegister(2, 5, 480);                          // set humidity 48.0
            unit.setRegister(3, 1, 0x02);                         // protocol 14 heat pump (unit 3): off, mode 2 (fan level 3),
            unit.setRegister(3, 3, 21);                           // 21 degrees, TVOC 0.2
            unit.setRegister(3, 8, 200);
            unit.setRegister(5, 0, 1);                            // protocol 37 (unit 5): mode 1,
            unit.setRegister(5, 1, 22);                           // set temperature 22,
            unit.setRegister(5, 2, 20);                           // room temperature 20
            unit.setRegister(6, 0, 0x41);                         // protocol 32 (slave 6): off, model type 1,
            unit.setRegister(6, 1, 20);                           // set temperature 20
            unit.setRegister(7, 2, 450);                          // protocol 19 (slave 7): heat-pump setpoint 45.0,
            unit.setRegister(7, 3, 255);                          // heat-recovery setpoint 25.5
            YzkUser user = kitchen(hosts);
            // Each row pairs a device_protocol with its modbus_address. The order fixes the card
            // index used below: protocol 2 is card 1 and protocol 1 is card 8.
            for (Object[] d : new Object[][]{{2, "1"}, {6, "4"}, {69, "2"}, {14, "3"}, {37, "5"}, {32, "6"}, {19, "7"}, {1, "8"}}) {
                user.add("device.controller", new JSONObject().put("device_mac", unit.mac()).put("device_type", "1")
                        .put("device_protocol_category", 2).put("device_protocol", d[0]).put("modbus_address", d[1])
                        .put("device_name", "Unit " + d[0]).put("bxk_label", "1F-Kitchen")
                        .put("mainframe_series", "W-W").put("mainframe_type", "Heatpump+Recovery"));
            }
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity room = roomScreen(app);

            Activity ac = openCard(app, room, 1, MyACControllerPanelFragmentSupportScreenLock.class);
            ArcProgressBar dial = ac.findViewById(R.id.panel_dial_progressbar);
            // Register 3's 240 is read in tenths as 24.0, so the dial shows 24.
            until(() -> dial.getProgress() == 24);
            ac.findViewById(R.id.control_primary_up_icon).performClick();
            // One up press writes 241, one tenth above the seeded 240.
            until(() -> unit.registers(1).get(3) != 240);
            assertEquals(Integer.valueOf(241), unit.registers(1).get(3));
            ac.findViewById(R.id.timer_icon).performClick();                 // its timer list: a new timer reaches the cloud
            Activity timers = YzkUser.open(shadowOf(ac).getNextStartedActivity(), 10);
            timers.findViewById(R.id.timer_event_add_button).performClick();
            Activity timer = YzkUser.open(shadowOf(timers).getNextStartedActivity(), 10);
            ((EditText) timer.findViewById(R.id.valueEdit)).setText("24");
            timer.findViewById(R.id.levelRow).performClick();               // level 2: fan speed 2 in the unit's frame
            timer.findViewById(R.id.levelRow).performClick();
            timer.findViewById(R.id.submitButton).performClick();
            // Waiting for the editor to finish keeps the cloud table read below after the submit.
            until(timer::isFinishing);
            assertEquals(unit.mac(), user.cloud.table("device.timer.event").get(0).getString("mac"));
            assertTrue(user.cloud.table("device.timer.event").get(0).getJSONArray("rows").getJSONObject(0)
                    .getString("sendValue").toLowerCase().startsWith("0110000000040800010000000200f0"));   // on, mode 0, fan 2, 24.0

            // Card 2 is protocol 6 at slave 4. Its set water temperature of 18.5 shows as the
            // digits 18, and the inlet and outlet temperatures show as text.
            Activity host = openCard(app, room, 2, MyACHostControllerPanelFragment.class);
            until(() -> digits(host, R.id.deviceinfo_mode_icon, R.id.deviceinfo_power_icon) == 18);   // the set temperature's digits
            assertEquals("12.3°C", ((TextView) host.findViewById(R.id.device_official_temp)).getText().toString());
            assertEquals("15.7°C", ((TextView) host.findViewById(R.id.control_primary_text)).getText().toString());
            host.findViewById(R.id.control_primary_up_icon).performClick();
            until(() -> unit.registers(4).get(2) != 185);
            // The up arrow moves the set water temperature by a whole degree: 185 becomes 195,
            // that is, 18.5 to 19.5.
            assertEquals(Integer.valueOf(195), unit.registers(4).get(2));
            host.findViewById(R.id.refresh_button).performClick();          // its temperature curve, saved to the cloud
            Activity curve = YzkUser.open(shadowOf(host).getNextStartedActivity(), 10);
            TableLayout rows = curve.findViewById(R.id.temp_curve_table_container);
            // The saved tempstr is a leading 1 followed by 24 values of 10, as many as the table's
            // rows.
            until(() -> rows.getChildCount() == 24);
            curve.findViewById(R.id.button_save).performClick();
            until(curve::isFinishing);
            assertEquals("1,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10",
                    user.cloud.table("mainframe").get(0).getString("tempstr"));

            // Card 3 is protocol 69 at slave 2. Register 4's 253 shows as 25.3 and register 5's
            // 480 as 48.0.
            Activity humidity = openCard(app, room, 3, MyModbus485_069_ControllerPanelFragment.class);
            TextView reading = humidity.findViewById(R.id.state_text_A);
            until(() -> "25.3".contentEquals(reading.getText()));
            assertEquals("48.0", ((TextView) humidity.findViewById(R.id.value_text_A)).getText().toString());
            humidity.findViewById(R.id.fan_button).performClick();
            YzkUser.idle(2);
            // The fan button's dialog is the panel's first child fragment, so it is reached
            // through panelOf and not through the activity.
            DialogFragment dialog = (DialogFragment) panelOf(humidity).getChildFragmentManager().getFragments().get(0);
            EditText humidityValue = dialog.requireView().findViewById(R.id.humidity_value);
            humidityValue.setText("55");
            dialog.requireView().findViewById(R.id.temp_arrow_right).performClick();   // the arrows step it: 56, then 55
            assertEquals("56", humidityValue.getText().toString());
            dialog.requireView().findViewById(R.id.temp_arrow_left).performClick();
            assertEquals("55", humidityValue.getText().toString());
            dialog.requireView().findViewById(R.id.dialog_ok).performClick();
            until(() -> unit.registers(2).get(5) != 480);
            // The OK button writes 55 as 550, the same tenths scale as the seeded 480.
            assertEquals(Integer.valueOf(550), unit.registers(2).get(5));
            humidity.findViewById(R.id.mode_panel).performClick();          // the work mode row: its modes (values 0, 1, 2; mode 0 now)
            pick(app, 2);
            // Register 26 was never seeded, so it stays null until the mode write arrives.
            until(() -> unit.registers(2).get(26) != null);
            assertEquals(Integer.valueOf(2), unit.registers(2).get(26));      // mode 2 in its register

            // Card 4 is protocol 14 at unit 3. Its ambient value comes from register 3 and its
            // grades from the seeded readings.
            Activity heatPump = openCard(app, room, 4, MyModbus485_014_ControllerPanelFragment.class);
            TextView ambient = heatPump.findViewById(R.id.item_value);
            until(() -> ambient.getText().toString().startsWith("21"));
            assertEquals("Excellent", ((TextView) heatPump.findViewById(R.id.item_level)).getText().toString());  // its grades: level 1,
            assertEquals("Light", ((TextView) heatPump.findViewById(R.id.current_level)).getText().toString());   // TVOC 0.2: level 3
            heatPump.findViewById(R.id.right_layout).performClick();         // the fan row: its levels 1, 2, 3 (values 3, 1, 2)
            pick(app, 0);                                                    // level 1, value 3: the number of the level shown
            until(() -> unit.registers(3).get(1) != 0x02);
            assertEquals(Integer.valueOf(0x03), unit.registers(3).get(1));    // speed 3 in the low bits
            heatPump.findViewById(R.id.left_layout).performClick();          // the mode row: its modes (values 4, 5, 6)
            pick(app, 1);
            until(() -> unit.registers(3).get(1) != 0x03);
            assertEquals(Integer.valueOf(0x05), unit.registers(3).get(1));    // mode 5 in the low bits
            // Only bit 0x80 of register 1 is compared after the power toggle; the low bits are
            // left out of the check.
            heatPump.findViewById(R.id.center2_layout).performClick();
            until(() -> unit.registers(3).get(1) != 0x05);
            assertEquals(0x80, unit.registers(3).get(1) & 0x80);              // on

            // Card 5 is protocol 37 at unit 5. The progress digit icons show its room temperature
            // of 20.
            Activity p37 = openCard(app, room, 5, MyModbus485_037_ControllerPanelFragment.class);
            until(() -> digits(p37, R.id.progress_icon_start, R.id.progress_icon_mid) == 20);   // the room temperature's digits
            // The frame count is taken once, before the first key, so each set call below counts
            // protocol-37 set frames from the same point and asks for the first, second and so on
            // up to the fifth.
            int frames = unit.received().size();
            assertEquals("020605060216", hex(set(unit, frames, 1, () -> p37.findViewById(R.id.primary_temp_up_icon).performClick()))
                    .substring(0, 12));                                      // set (06): mode 1 -> code 2, 22 degrees
            ArcProgressBar dial37 = p37.findViewById(R.id.dial_progress_bar);
            assertEquals("020605060019", hex(set(unit, frames, 2, () -> dial37.setProgress(25, true))).substring(0, 12)); // the dial let go at 25
            View onOff = p37.findViewById(R.id.center2_layout);
            assertEquals("020605068019", hex(set(unit, frames, 3, onOff::performClick)).substring(0, 12)); // on: so off (bit 7), mode (0) and 25 kept
            assertEquals("020605060019", hex(set(unit, frames, 4, onOff::performClick)).substring(0, 12)); // the unit answered off: so on
            assertEquals("020605061019", hex(set(unit, frames, 5, () -> p37.findViewById(R.id.wind_swing_layout).performClick()))
                    .substring(0, 12));                                      // swing: state 1 (bits 4-6), on and 25 kept

            // Card 6 is protocol 32 at slave 6 and uses the same AC host panel. Its set
            // temperature of 20 shows as the digits 20, and one up press writes 21.
            Activity p32 = openCard(app, room, 6, MyACHostControllerPanelFragment.class);
            until(() -> digits(p32, R.id.deviceinfo_mode_icon, R.id.deviceinfo_power_icon) == 20);
            p32.findViewById(R.id.control_primary_up_icon).performClick();
            until(() -> unit.registers(6).get(1) != 20);
            assertEquals(Integer.valueOf(21), unit.registers(6).get(1));

            // Card 7 is protocol 19 at slave 7. Its key is pressed only after ControllerManager
            // reports the protocol-19 device's state map as fresh.
            Activity p19 = openCard(app, room, 7, MyClimavenetaACHostControllerPanelFragment.class);
            until(() -> ControllerManager.getInstance().getAllDevices().stream().anyMatch(d -> d.protocol == 19
                    && ControllerManager.getInstance().getControllerMap(d).isFresh()));
            p19.findViewById(R.id.digit_up).performClick();
            until(() -> unit.registers(7).get(2) != 450);
            // digit_up raises the heat-pump setpoint by a degree, from 450 to 460 (45.0 to 46.0),
            // and then the bar digits show 46.
            assertEquals(Integer.valueOf(460), unit.registers(7).get(2));
            until(() -> digits(p19, R.id.bar_left, R.id.bar_right) == 46);
            p19.findViewById(R.id.recovery_digit_up).performClick();
            until(() -> unit.registers(7).get(3) != 255);
            assertEquals(Integer.valueOf(265), unit.registers(7).get(3));     // 26.5, its tenth kept

            // Card 8 is protocol 1 at slave 8. Its fan panel is tapped only after the device's
            // state is valid and two more looper steps have run.
            Activity p1 = openCard(app, room, 8, MyACControllerPanelFragmentSupportScreenLock.class);    // AC controller frames
            until(() -> ControllerManager.getInstance().getAllDevices().stream().anyMatch(d -> d.protocol == 1
                    && ControllerManager.getInstance().getControllerMap(d).stateValid));
            YzkUser.idle(2);
            p1.findViewById(R.id.fan_panel).performClick();                  // the fan speeds of its state pop up
            YzkUser.idle(1);
            // The speed grid is the content of the app's latest popup window. It holds 4 entries,
            // and entry 1 is tapped.
            GridView speeds = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals(4, speeds.getAdapter().getCount());
            speeds.performItemClick(speeds.getAdapter().getView(1, null, speeds), 1, 1);
            until(() -> unit.received().stream().anyMatch(f -> f.length > 14 && (f[9] & 0xff) == 0xa1));
            // The fan frame is the first received frame that is longer than 14 bytes and has 0xa1
            // at byte 9.
            byte[] fan = unit.received().stream().filter(f -> f.length > 14 && (f[9] & 0xff) == 0xa1).findFirst().get();
            // Hex characters 24 to 30 are bytes 12 to 14 of that frame, two characters per byte.
            assertEquals("100a02", hex(fan).substring(24, 30));              // item 0x100A (fan speed) = 2
            YzkUser.destroy(services);
        }
    }

    /**
     * Protocol 39 packs a unit's state into one holding-register word, and its room temperature
     * comes from the input register at the same address.
     */
    @Test
    public void aProtocol39UnitsPanelShowsItsStateAndRoomTemperatureAndSendsTheNextSetpoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The low five bits hold the temperature minus 15, so 24 is stored as 9. The whole
            // word is 16384 + 512 + 64 + 9 = 16969.
            int word = (1 << 14) | (1 << 9) | (2 << 5) | (24 - 15);      // on, mode 1, fan 2, 24 degrees
            hosts.gateway.setRegister(1, 3, word);                       // unit 4's word, register 3 of the units' gateway (slave 1)
            hosts.gateway.setInputRegister(1, 3, 215);                   // its room temperature 21.5 (the part-B query)
            YzkUser user = kitchen(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 39).put("modbus_address", "4")
                    .put("device_name", "Indoor unit").put("bxk_label", "1F-Kitchen"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity unit = openCard(app, roomScreen(app), 1, MyACControllerPanelFragment.class);
            ArcProgressBar dial = unit.findViewById(R.id.panel_dial_progressbar);
            until(() -> dial.getProgress() == 24);
            // The input register's 215 shows as the digits 21 in the progress icons.
            until(() -> digits(unit, R.id.progressIconStart, R.id.progressIconMid) == 21);
            unit.findViewById(R.id.control_primary_up_icon).performClick();
            until(() -> hosts.gateway.registers(1).get(3) != word);
            // One up press adds 1 to the word, moving the low field from 9 to 10, which is 25
            // degrees; the power, mode and fan bits are unchanged.
            assertEquals(Integer.valueOf(word + 1), hosts.gateway.registers(1).get(3));   // 25 degrees, the other fields kept
            YzkUser.destroy(services);
        }
    }

    /**
     * Protocol 112 keeps three setpoints, A, B and C, in registers 2, 3 and 4 of slave 3, each
     * with its own range.
     */
    @Test
    public void aProtocol112PanelsArrowsWriteTheirSetpoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            GatewayServer unit = hosts.gateway;
            unit.setRegister(3, 2, 55);                               // set-points A 55 (35-60), B 45 (20-60), C 20 (10-20)
            unit.setRegister(3, 3, 45);
            unit.setRegister(3, 4, 20);
            YzkUser user = kitchen(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", unit.mac()).put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 112).put("modbus_address", "3")
                    .put("device_name", "Water unit").put("bxk_label", "1F-Kitchen"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity panel = openCard(app, roomScreen(app), 1, MyModbus485_multi_settemp_ACHostControllerPanelFragment.class);
            until(() -> ControllerManager.getInstance().getAllDevices().stream().anyMatch(d -> d.protocol == 112
                    && ControllerManager.getInstance().getControllerMap(d).stateValid));
            // The left arrow lowers A from 55 to 54, which stays inside its 35-60 range.
            panel.findViewById(R.id.temp_arrow_left).performClick();
            until(() -> unit.registers(3).get(2) != 55);
            assertEquals(Integer.valueOf(54), unit.registers(3).get(2));
            // The right arrow of B raises it from 45 to 46.
            panel.findViewById(R.id.temp_arrow_right_B).performClick();
            until(() -> unit.registers(3).get(3) != 45);
            assertEquals(Integer.valueOf(46), unit.registers(3).get(3));
            panel.findViewById(R.id.temp_arrow_right_C).performClick();      // C at its top: nothing sent
            // C's left arrow then writes 19. Waiting for that write also gives any earlier frame
            // time to arrive before the check that no write of 21 was sent.
            panel.findViewById(R.id.temp_arrow_left_C).performClick();
            until(() -> unit.registers(3).get(4) != 20);
            assertEquals(Integer.valueOf(19), unit.registers(3).get(4));
            assertTrue(unit.received().stream().noneMatch(f -> hex(f).startsWith("030600040015")));   // no 21 for C
            YzkUser.destroy(services);
        }
    }

    /**
     * A protocol-14 fault reading must show the fault text and set the fault icon's drawable level
     * to 4. The card is opened twice, so the reopened panel must show the same.
     */
    @Test
    public void aHeatPumpsFaultReadingIsShownAndItsCardReopens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(3, 0, 0x32);                // protocol 14: fault scale 3, fault level 2
            YzkUser user = kitchen(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 14).put("modbus_address", "3")
                    .put("device_name", "Heat pump").put("bxk_label", "1F-Kitchen"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity room = roomScreen(app);
            // The expected fault text is the string ControllerHelper returns for 2, the fault
            // level seeded above.
            String fault = app.getString(ControllerHelper.getFanSpeedStringId(2));
            for (int open = 0; open < 2; open++) {                  // the card, then the card reopened
                Activity heatPump = openCard(app, room, 1, MyModbus485_014_ControllerPanelFragment.class);
                TextView faultText = heatPump.findViewById(R.id.fault_text);
                until(() -> fault.contentEquals(faultText.getText()));
                assertEquals(4, ((ImageView) heatPump.findViewById(R.id.fault_level_icon)).getDrawable().getLevel());
                // Finishing the panel and idling one step returns to the room screen, whose card
                // is then tapped again.
                heatPump.finish();
                YzkUser.idle(1);
            }
            YzkUser.destroy(services);
        }
    }

    /**
     * A protocol-69 probe's status text follows register 27. The card is reopened for each value.
     */
    @Test
    public void aProbesStatusWordFollowsItsReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = kitchen(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 69).put("modbus_address", "2")
                    .put("device_name", "Probe").put("bxk_label", "1F-Kitchen"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity room = roomScreen(app);
            // its status by register 27: two readings, then one past the table, which shows the default text
            for (Object[] r : new Object[][]{{1, "Reminder 1"}, {2, "Reminder 2"}, {99, app.getString(R.string.thermo_default_hint)}}) {
                // Register 27 is set before each opening of the card.
                hosts.gateway.setRegister(2, 27, (Integer) r[0]);
                Activity probe = openCard(app, room, 1, MyModbus485_069_ControllerPanelFragment.class);
                // status_text lives in the panel fragment's view, which is found through panelOf.
                TextView status = panelOf(probe).getView().findViewById(R.id.status_text);
                until(() -> r[1].equals(status.getText().toString()));
                probe.finish();
                YzkUser.idle(1);
            }
            YzkUser.destroy(services);
        }
    }

    /**
     * Heating cards (device_type 4) open the mini panel fragment and not the container. Three
     * cards raise their setpoint, and two units at the ends of 16-30 show which arrow is disabled.
     */
    @Test
    public void theHeatingCardsMiniPanelsShowTheUnitsStatesAndSendTheirKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(1, 3, 240); // protocol 2 (slave 1): set temperature 24.0, range 16-30
            hosts.gateway.setRegister(1, 16, 16);
            hosts.gateway.setRegister(1, 17, 30);
            hosts.gateway.setRegister(1, 60 + 55, 96);  // protocol 88 units 2 and 3, their blocks at slave 1: 24.0 and 22.0 (quarter degrees)
            hosts.gateway.setRegister(1, 120 + 55, 88);
            for (int[] u : new int[][]{{2, 300}, {3, 160}}) {   // protocol 2 units of their own (slaves 2 and 3) at the top and the bottom
                hosts.gateway.setRegister(u[0], 3, u[1]);
                hosts.gateway.setRegister(u[0], 16, 16);
                hosts.gateway.setRegister(u[0], 17, 30);
            }
            YzkUser user = kitchen(hosts);
            // Cards 1 to 5 follow this order: the protocol-2 unit at slave 1, the protocol-88
            // units 2 and 3, then the protocol-2 units at slaves 2 and 3.
            for (Object[] d : new Object[][]{{2, "1"}, {88, "2"}, {88, "3"}, {2, "2"}, {2, "3"}}) {
                user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "4")
                        .put("device_protocol_category", 2).put("device_protocol", d[0]).put("modbus_address", d[1])
                        .put("device_name", "Heater " + d[1]).put("bxk_label", "1F-Kitchen"));
            }
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity room = roomScreen(app);
            // Card 1's key sets register 3 of slave 1. Card 2's key sets 60 + 3 = 63 and card 3's
            // sets 120 + 3 = 123, matching the 60 and 120 block offsets seeded above.
            for (int[] c : new int[][]{{1, 24, 3}, {2, 24, 60 + 3}, {3, 22, 120 + 3}}) {   // card, its set temperature, the register the key sets
                room.<RecyclerView>findViewById(R.id.common_recycleview).getChildAt(c[0]).performClick();
                Intent panel = shadowOf(app).getNextStartedActivity();
                assertEquals(YzkRoomOverviewNuantongDeviceMiniControlPanelFragment.class.getName(), panel.getStringExtra("extra_className"));
                Activity host = YzkUser.open(panel, 10);
                // The mini panel's device view is the first child of common_container.
                ACPanelDeviceView heater = (ACPanelDeviceView) ((ViewGroup) host.findViewById(R.id.common_container)).getChildAt(0);
                until(() -> digits(heater, R.id.imageViewTemp1, R.id.imageViewTemp2) == c[1]);
                // Registers 63 and 123 were never seeded, so before may be null; Objects.equals
                // handles that, and the wait notices any change whatever step the key takes.
                Integer before = hosts.gateway.registers(1).get(c[2]);
                heater.findViewById(R.id.imageViewTempUp).performClick();
                until(() -> !java.util.Objects.equals(hosts.gateway.registers(1).get(c[2]), before));
                host.finish();
            }
            for (int c : new int[]{4, 5}) {   // the unit at the top (30), then at the bottom (16): the up arrow lowers the setpoint
                room.<RecyclerView>findViewById(R.id.common_recycleview).getChildAt(c).performClick();
                Activity host = YzkUser.open(shadowOf(app).getNextStartedActivity(), 10);
                ACPanelDeviceView heater = (ACPanelDeviceView) ((ViewGroup) host.findViewById(R.id.common_container)).getChildAt(0);
                boolean top = c == 4;
                until(() -> digits(heater, R.id.imageViewTemp1, R.id.imageViewTemp2) == (top ? 30 : 16));
                ImageView up = heater.findViewById(R.id.imageViewTempUp), down = heater.findViewById(R.id.imageViewTempDown);
                // At 30 only the up arrow is enabled, with its selector drawable, and down shows
                // the disabled drawable; at 16 it is the reverse.
                assertEquals(top, up.isEnabled());
                assertEquals(top ? R.drawable.ct_level_up_selector : R.drawable.ct_level_up_disable, shadowOf(up.getDrawable()).getCreatedFromResId());
                assertEquals(!top, down.isEnabled());
                assertEquals(top ? R.drawable.ct_level_down_disable : R.drawable.ct_level_down_selector, shadowOf(down.getDrawable()).getCreatedFromResId());
                (top ? down : up).performClick();   // at its limit: sends nothing, so the next change is the working arrow's
                (top ? up : down).performClick();
                // Card 4 is slave 2 and card 5 is slave 3, so registers(c - 2) picks the unit
                // behind the card.
                until(() -> hosts.gateway.registers(c - 2).get(3) != (top ? 300 : 160));
                assertTrue(top ? hosts.gateway.registers(2).get(3) < 300 : hosts.gateway.registers(3).get(3) > 160);
                host.finish();
            }
            YzkUser.destroy(services);
        }
    }

    /**
     * An air sensor (protocol 66) card opens SuperPanelDetailFragment. Its CO2 and PM2.5 values
     * come from registers 15 and 18 of slave 1.
     */
    @Test
    public void anAirSensorsCardOpensItsDetailWithTheReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Register n covers bytes 2n and 2n + 1, so register 15 is bytes 30-31 and register 18
            // is bytes 36-37.
            hosts.gateway.setRegister(1, 15, 612); // protocol 66: CO2 612 ppm (bytes 30-31), PM2.5 35 (bytes 36-37)
            hosts.gateway.setRegister(1, 18, 35);
            YzkUser user = kitchen(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "4")
                    .put("device_protocol_category", 2).put("device_protocol", 66).put("modbus_address", "1")
                    .put("device_name", "Air sensor").put("bxk_label", "1F-Kitchen"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            roomScreen(app).<RecyclerView>findViewById(R.id.common_recycleview).getChildAt(1).performClick();
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(SuperPanelDetailFragment.class.getName(), detail.getStringExtra("extra_className"));
            Activity host = YzkUser.open(detail, 10);
            TextView pm25 = host.findViewById(R.id.pm_2_5_value);
            until(() -> pm25.getText().toString().startsWith("35 ug/m3"));
            assertTrue(((TextView) host.findViewById(R.id.co2_value)).getText().toString().startsWith("612 ppm"));
            YzkUser.destroy(services);
        }
    }

    /**
     * The learned AC (device_type 20) and the hub (type 3, protocol 64) are the only devices. The
     * AC's card carries the hub's JSON as extra_irAndRF433Gateway.
     */
    @Test
    public void aLearnedAcCardOpensTheIrAcPanelOnTheRoomsHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, learnedAc(), hub());
            assertEquals(RoomIRACS1ControllerPanelFragment.class.getName(), panel.getStringExtra("extra_className"));
            assertEquals("accf23000008", new JSONObject(panel.getStringExtra("extra_irAndRF433Gateway")).getString("device_mac"));
            Activity host = YzkUser.open(panel, 10);
            // The panel's title is the AC's device_name.
            assertEquals("Kitchen AC", host.getTitle().toString());
            assertTrue(((ViewGroup) host.findViewById(R.id.main)).getChildAt(0) instanceof IrAcPanelView);
            // the mode icon follows the code's mode byte (byte 10; 00 is auto), the fan its fan byte (byte 5)
            assertEquals(R.drawable.ir_ac_auto, shadowOf(((android.widget.ImageView) host.findViewById(R.id.mode_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The shortcut pinned from the IR-AC panel's menu must start the welcome activity, which
     * forwards to the home page with the device's record id.
     */
    @Test
    public void theAcPanelsHomeScreenShortcutOpensTheAppOnThatDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, learnedAc(), hub());
            FragmentHostActivity host = YzkUser.open(panel, 10);
            shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
            shadowOf(host).clickMenuItem(R.string.action_shortcut);
            List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            assertEquals(1, pinned.size());
            Intent shortcut = pinned.get(0).getIntent();
            // The pinned shortcut resolves to the welcome activity, not to the panel.
            assertEquals(iCLICKWelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);

            // The network and Wi-Fi permissions are granted before the welcome activity is set up.
            shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
            Robolectric.buildActivity(iCLICKWelcomeActivity.class, shortcut).setup();
            YzkUser.idle(2);
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals(AppHomePageActivity.class.getName(), home.getComponent().getClassName());
            long sid = new JSONObject(panel.getStringExtra("Intents:extra_json_query")).getLong("record_id");
            // The sid carried to the home page equals the record_id from the panel's json query.
            assertEquals(sid, new JSONObject(home.getStringExtra("DeviceShortcutObject:Shortcut_info")).getLong("sid"));
        }
    }

    @Test
    public void aLearnedAcPanelKeyReachesTheHubAsTheAcFrameAndTellsWhenTheHubIsOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, learnedAc(), hub());
            // tapTheOnlyCard destroyed its own service bindings, so they are bound again here and
            // destroyed in finally, even when an assertion fails.
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            try {
                Activity host = YzkUser.open(panel, 10);
                host.findViewById(R.id.power).performClick(); // power on: the base code with its power byte set
                String frame = ir.prinorix.AcIrCode.fromBaseCode("300100001A02" + "00".repeat(26)).buildKey(2, -1).values.get(0).value;
                // The expected frame is built with the same AcIrCode builder from the AC_KEYS base
                // code, and the check is that its hex appears inside some frame the hub received.
                until(() -> hosts.gateway.received().stream().anyMatch(f -> ByteUtils.bytesToHex(f, "").toUpperCase().contains(frame.toUpperCase())));
                until(() -> ShadowToast.showedToast(app.getString(R.string.text_send_code_success)));    // the hub's answer: success only
                // No shown dialog may carry the send-fail text; dialogs without a message view are
                // allowed.
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView message = d.findViewById(android.R.id.message);
                    assertTrue(message == null || !app.getString(R.string.text_send_code_fail).contentEquals(message.getText()));
                }
                hosts.gateway.setOnline(false);                // the hub offline: the command list's message for it
                host.findViewById(R.id.power).performClick();  // (CommandException.DEVICE_OFFLINE)
                // The offline text is looked up by its resource name through getIdentifier.
                String offline = app.getString(app.getResources().getIdentifier("command_error_device_offline", "string", app.getPackageName()));
                until(() -> ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                        .anyMatch(m -> m != null && offline.contentEquals(m.getText())));
            } finally {
                YzkUser.destroy(services);
            }
        }
    }

    /**
     * Chiller (protocol 6, slave 4) has two image URLs. Picking the second one and choosing the
     * menu's second entry stores it as device_image in the cloud row.
     */
    @Test
    public void anAcHostPanelsPickedPictureBecomesTheDevicesImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(4, 1, 1);
            hosts.gateway.setRegister(4, 2, 185);
            YzkUser user = kitchen(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 6).put("modbus_address", "4")
                    .put("device_name", "Chiller").put("bxk_label", "1F-Kitchen")
                    .put("device_image_info_str", "http://127.0.0.1:1/a.png,http://127.0.0.1:1/b.png"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            Activity host = openCard(app, roomScreen(app), 1, MyACHostControllerPanelFragment.class);
            until(() -> digits(host, R.id.deviceinfo_mode_icon, R.id.deviceinfo_power_icon) == 18);
            host.findViewById(R.id.image_view_container).performClick();
            Activity pictures = YzkUser.open(shadowOf(host).getNextStartedActivity(), 10);
            GridView grid = pictures.findViewById(R.id.gridview);
            // The grid has one entry for each comma-separated URL in device_image_info_str, which
            // here makes 2.
            assertEquals(2, grid.getAdapter().getCount());
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            YzkUser.idle(2);
            android.widget.ListView menu = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            assertEquals(2, menu.getAdapter().getCount());     // show, set as the device's picture
            // Menu item 1 is clicked with a null view, and the wait then polls the cloud's
            // device.controller row.
            menu.performItemClick(null, 1, 1);
            until(() -> "http://127.0.0.1:1/b.png".equals(user.cloud.table("device.controller").get(0).optString("device_image")));
            YzkUser.destroy(services);
        }
    }

    /** A learned AC's key list: its one mode key holds the AC's base code (26 degrees, mode byte 2). */
    private static final String AC_KEYS = "[{\"key_name\":\"mode\",\"key_index\":1,\"key_code\":1,\"key_value\":[{\"type\":"
            + DeviceKey.TYPE_MODE + ",\"format\":" + DeviceKey.FORMAT_FILE + ",\"value\":\"300100001A02" + "00".repeat(26) + "\"}]}]";

    /**
     * Creates the user with one room, Kitchen on 1F of home 7. Devices join it by carrying the
     * bxk_label "1F-Kitchen", which is the floor and the name joined by a dash.
     */
    private static YzkUser kitchen(StandIns hosts) throws Exception {
        YzkUser user = YzkUser.create(hosts);
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
        return user;
    }

    /** The room control screen of the kitchen (as its room tile opens it), its cards laid out. */
    private static Activity roomScreen(Application app) throws Exception {
        // The kitchen is the only room, so it is entry 0 of ControllerManager's room list after
        // login. Its json is what a room tile puts in Intents:extra_json_query.
        RoomObject kitchen = ControllerManager.getInstance().getAllRoomObjectList().get(0);
        Activity room = YzkUser.open(new Intent(app, YzkRoomOverviewControlActivity.class)
                .putExtra("Intents:extra_json_query", kitchen.json), 30);
        RecyclerView cards = room.findViewById(R.id.common_recycleview);
        // Layout makes the RecyclerView bind its cards, so that getChildAt can reach them; card 0
        // is the scene card.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        return room;
    }

    /** Taps a card: the panel container it opens, holding the protocol's panel. */
    private static Activity openCard(Application app, Activity room, int card, Class<? extends Fragment> panel) throws Exception {
        room.<RecyclerView>findViewById(R.id.common_recycleview).getChildAt(card).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YzkControllerPanelContainerFragment.class.getName(), intent.getStringExtra("extra_className"));
        Activity host = YzkUser.open(intent, 10);
        // The panel is compared by exact class, so a subclass of the expected panel would fail.
        assertEquals(panel, panelOf(host).getClass());
        return host;
    }

    private static Fragment panelOf(Activity host) {
        // The container is the host's content fragment, and the protocol's panel sits in that
        // fragment's panel_content_container.
        return ((FragmentHostActivity) host).getContentFragment().getChildFragmentManager().findFragmentById(R.id.panel_content_container);
    }

    /** Waits (up to 10 s) for the unit's answer; fails when it does not come. */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            YzkUser.idle(1);
        }
        // The condition is checked once more after the loop, so a timeout fails the assertion
        // instead of returning silently.
        assertTrue(done.getAsBoolean());
    }


    /**
     * Runs the key, then the n-th protocol-37 set frame (02 06 addr 06 ..) the unit received after its first frames, once it
     * came and the panel had the unit's answer (its "set" toast).
     */
    private static byte[] set(GatewayServer unit, int after, int n, Runnable key) throws InterruptedException {
        // The toast count taken before the key lets the second wait require a new toast, the
        // panel's reply to this key.
        int toasts = ShadowToast.shownToastCount();
        key.run();
        // A protocol-37 set frame is one with 2 at byte 0 and 6 at byte 3.
        until(() -> unit.received().stream().skip(after).filter(f -> f[0] == 2 && f[3] == 6).count() >= n);
        until(() -> ShadowToast.shownToastCount() > toasts);
        // skip(n - 1) returns the n-th match; for n = 3 it skips the first two set frames after
        // the starting point.
        return unit.received().stream().skip(after).filter(f -> f[0] == 2 && f[3] == 6).skip(n - 1).findFirst().get();
    }

    /** Taps an entry of the popup menu the panel shows. */
    private static void pick(Application app, int position) throws InterruptedException {
        // One idle step lets the popup show before its content view is read.
        YzkUser.idle(1);
        GridView menu = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** The two-digit number the digit icons show (-1 while they show none). */
    private static int digits(Object screen, int tens, int units) {
        // Each icon's drawable resource is looked up in ControllerHelper.iconResIds, and its index
        // is the digit. Icons at indices 1 and 8 give 0 × 10 + 1 = 1, then 1 × 10 + 8 = 18.
        int number = 0;
        for (int id : new int[]{tens, units}) {
            ImageView digit = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
            // An icon with no drawable gets resource 0, which no generated resource id equals, so
            // the result is -1.
            int res = digit.getDrawable() == null ? 0 : shadowOf(digit.getDrawable()).getCreatedFromResId();
            int value = java.util.Arrays.stream(ControllerHelper.iconResIds).boxed().collect(java.util.stream.Collectors.toList()).indexOf(res);
            if (value < 0) {
                return -1;
            }
            number = number * 10 + value;
        }
        return number;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // x & 0xff turns a negative byte such as -1 into 255, printed as ff, so each byte gives
        // two characters.
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * A device_type 20 device whose ykmessageStr is AC_KEYS; it has no bxk_label until
     * tapTheOnlyCard adds one.
     */
    private static JSONObject learnedAc() throws Exception {
        return new JSONObject().put("device_mac", "accf23000007").put("device_type", "20").put("device_protocol_category", 2)
                .put("protocol_type", "1").put("device_name", "Kitchen AC").put("ykmessageStr", AC_KEYS);
    }

    /**
     * The hub whose MAC the IR-AC panel's intent must carry.
     */
    private static JSONObject hub() throws Exception {
        return new JSONObject().put("device_mac", "accf23000008").put("device_type", "3").put("device_protocol_category", 2)
                .put("device_protocol", 64).put("device_name", "Hub");
    }

    /** The kitchen with the given devices; taps the first device card on the room control screen. */
    private static Intent tapTheOnlyCard(StandIns hosts, Application app, JSONObject... devices) throws Exception {
        YzkUser user = YzkUser.create(hosts);
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
        for (JSONObject device : devices) {
            // put changes and returns the passed JSONObject, so each device carries the kitchen's
            // label when it is added.
            user.add("device.controller", device.put("bxk_label", "1F-Kitchen"));
        }
        user.login(app);
        List<ServiceController<?>> services = YzkUser.bindServices(app);
        RoomObject kitchen = ControllerManager.getInstance().getAllRoomObjectList().get(0);
        Activity room = YzkUser.open(new Intent(app, YzkRoomOverviewControlActivity.class)
                .putExtra("Intents:extra_json_query", kitchen.json), 30);
        RecyclerView cards = room.findViewById(R.id.common_recycleview);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        // Card 1 is the first device card, after the scene card at 0.
        cards.getChildAt(1).performClick();
        // Services are destroyed before the started intent is read; that intent stays queued on
        // the shadow application.
        YzkUser.destroy(services);
        return shadowOf(app).getNextStartedActivity();
    }
}
