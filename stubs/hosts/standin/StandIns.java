// Host stand-ins (stubs/hosts): starts the usual set (cloud HTTP API, cloud UDP relay, one LAN gateway,
// label printer) on 127.0.0.1 and points the app's settings at them. main() runs them until stopped,
// for the README's start command.
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

public class StandIns implements AutoCloseable {
    /** The sets started and not yet closed (a test whose set-up failed before its close was in reach). */
    private static final java.util.Set<StandIns> OPEN = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public final CloudServer cloud;
    public final GatewayServer gateway;
    public final CloudRelay relay;
    public final LabelPrinterServer printer;

    private StandIns(CloudServer cloud, GatewayServer gateway, CloudRelay relay, LabelPrinterServer printer) {
        this.cloud = cloud;
        this.gateway = gateway;
        this.relay = relay;
        this.printer = printer;
    }

    /** Starts all on ephemeral ports (gatewayPort 0) or the given gateway port (9999 for file transfer). */
    public static StandIns start(int gatewayPort) throws IOException {
        CloudServer cloud = new CloudServer().start();
        GatewayServer gateway = new GatewayServer(gatewayPort);
        CloudRelay relay = new CloudRelay(cloud, 0, gateway);
        LabelPrinterServer printer = new LabelPrinterServer(0);
        try {
            gateway.start();
            cloud.addGateway(gateway);
            relay.start();
            printer.start();
        } catch (IOException | RuntimeException e) {
            // the ones already up are closed, so a port (the gateway's 9999) is not held for the next test
            new StandIns(cloud, gateway, relay, printer).close();
            throw e;
        }
        StandIns s = new StandIns(cloud, gateway, relay, printer);
        OPEN.add(s);
        return s;
    }

    /** Closes the sets earlier tests left open, so their ports (the gateway's 9999) are free again. */
    public static void closeLeftOver() {
        for (StandIns s : OPEN) {
            s.close();
        }
    }

    public static StandIns startAll(Context context) throws IOException {
        StandIns s = start(0);
        pointApp(context, s);
        return s;
    }

    /** Writes develop_config (develop mode on, lan/wan/cloud hosts) and the printer host. */
    public static void pointApp(Context context, StandIns s) {
        SharedPreferences dev = context.getSharedPreferences("develop_config", Context.MODE_PRIVATE);
        dev.edit()
                .putBoolean("v3_has_inited", true)
                .putBoolean("develop_mode_enable", true)
                .putBoolean("connect_cloud_allow", true)
                .putBoolean("connect_lan_allow", true)
                .putString("lan_host", "127.0.0.1:" + s.gateway.port())
                .putString("wan_host", "127.0.0.1:" + s.relay.port())
                .putString("cloud_host", "127.0.0.1:" + s.cloud.port())
                .commit();
        context.getSharedPreferences("production_env", Context.MODE_PRIVATE).edit()
                .putString("printer_host", "127.0.0.1:" + s.printer.port())
                .commit();
    }

    @Override
    public void close() {
        OPEN.remove(this);
        printer.stop();
        relay.stop();
        gateway.stop();
        cloud.stop();
    }

    /** Start command: runs the stand-ins (gateway on 9999 unless args[0] gives a port) until killed. */
    public static void main(String[] args) throws Exception {
        int gw = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        StandIns s = start(gw);
        HfModuleServer hf = new HfModuleServer(48899, "ACCF23112233", "HF-LPB100").start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            hf.stop();
            s.close();
        }));
        System.out.println("cloud_host=127.0.0.1:" + s.cloud.port());
        System.out.println("wan_host=127.0.0.1:" + s.relay.port());
        System.out.println("lan_host=127.0.0.1:" + s.gateway.port());
        System.out.println("printer_host=127.0.0.1:" + s.printer.port());
        System.out.println("hf_module=127.0.0.1:" + hf.port());
        Thread.currentThread().join();
    }
}
