/*
 * Holds app settings as a key=value map in one shared instance, filled lazily by init2, which
 * getString and putValue both call first. On first run it parses the bundled asset, replaces the
 * device id with a fresh random one, expands the uart list into one entry per port, and writes the
 * result to the external files directory. Later runs parse that written file once per process.
 * putValue changes only the in-memory map, so its edits are not written to the file.
 */
package app.command;

import android.content.Context;
import android.text.TextUtils;

import app.util.DebugLog;
import app.core.MainHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 应用配置：配置文件不存在时从assets复制生成，之后从文件读取并缓存在内存中
 */
public class AppConfig {
    private Context context;
    /**
     * Parsed settings by key; lines that do not split into exactly two parts, or whose value is
     * -1, never get an entry.
     */
    private HashMap<String, String> cache = new HashMap<String, String>();
    /**
     * Same name is used for the asset to copy and for the file under the external files directory.
     */
    protected String configFileName = "app_config.ini";
    /**
     * Set once the file has been read, or written on first run, so later init2 calls skip the
     * read; it is set before reading begins, so a read that fails partway still counts as loaded.
     */
    private boolean loaded = false;

    private static final AppConfig instance = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public File getConfigFile() {
        // A null type asks getExternalFilesDir for the app's top-level external files directory.
        return new File(MainHandler.getInstance().getExternalFilesDir(null), configFileName);
    }

    public String getString(String id, String defVal) {
        init2();
        String s = cache.get(id);
        // Missing and empty values both fall back to defVal.
        if (!TextUtils.isEmpty(s)) {
            return s;
        }
        return defVal;
    }

    static public String generateDeviceId() {
        // A UUID string without its dashes is 32 hex characters, so ids look like "app_" followed
        // by 32 hex characters.
        return "app_" + UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Three outcomes: with no context it returns and leaves the cache as it was; with no file it
     * builds the file from the asset; with a file not yet loaded it parses that file.
     */
    public synchronized void init2() {
        // The application is the context; before it exists nothing loads and every lookup falls
        // back to its default.
        if (context == null) {
            context = MainHandler.getInstance();
        }
        if (context == null) {
            DebugLog.debugPrint("AppConfigManager", "init() context == null, ignore");
            return;
        }

        File cf = getConfigFile();
        if (!cf.exists()) {
            // The directory may not exist yet, and the FileWriter below needs it.
            cf.getParentFile().mkdirs();
            DebugLog.debugPrint("AppConfigManager", "init() ConfigFile not exist, cp asset file " + configFileName + " to " + cf.getAbsolutePath());

            try {
                HashMap<String, String> tmpcache = new HashMap<String, String>();
                InputStream is = context.getAssets().open(configFileName);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String line = br.readLine();
                while (line != null) {
                    // Lines starting with // or # and blank lines are skipped; a line is split at
                    // every '=', so a value that contains '=' gives more than two parts and is
                    // dropped.
                    if (!line.startsWith("//") && !line.startsWith("#") && !line.equals("")) {
                        String[] pair = line.trim().split("=");
                        //key=value;
                        DebugLog.debugPrint("AppConfigManager", "init read configItem " + line);

                        // A value of -1 leaves the key out, so getString returns the caller's
                        // default for it.
                        if (pair.length == 2 && !pair[1].equals("-1")) {
                            if (pair[0].equals("conf_device_id")) {
                                //生成一个本地用的唯一ID
                                pair[1] = generateDeviceId();
                                tmpcache.put(pair[0], pair[1]);
                            } else if (pair[0].equals("conf_modbus_uart_list")) {
                                // Example: "0,3" stores conf_uart0 as /dev/ttyS0;9600,8,N,1 and
                                // conf_uart3 as /dev/ttyS3;9600,8,N,1. Numbers outside 0 to 5 are
                                // ignored, and the list key itself is not stored.
                                String[] pairs = pair[1].split(",");
                                for (String p : pairs) {
                                    DebugLog.debugPrint("AppConfigManager", "init put configItem uart" + p + ", value=9600,8,N,1");
                                    if (p.equals("0")) {
                                        tmpcache.put("conf_uart0", "/dev/ttyS0;9600,8,N,1");
                                    } else if (p.equals("1")) {
                                        tmpcache.put("conf_uart1", "/dev/ttyS1;9600,8,N,1");
                                    } else if (p.equals("2")) {
                                        tmpcache.put("conf_uart2", "/dev/ttyS2;9600,8,N,1");
                                    } else if (p.equals("3")) {
                                        tmpcache.put("conf_uart3", "/dev/ttyS3;9600,8,N,1");
                                    } else if (p.equals("4")) {
                                        tmpcache.put("conf_uart4", "/dev/ttyS4;9600,8,N,1");
                                    } else if (p.equals("5")) {
                                        tmpcache.put("conf_uart5", "/dev/ttyS5;9600,8,N,1");
                                    }
                                }
                            } else {
                                tmpcache.put(pair[0], pair[1]);
                            }
                        }
                    }
                    line = br.readLine();
                }

                br.close();

                // The file gets the expanded conf_uartN entries and the generated id in place of
                // the list key, so later reads take the plain key=value branch for them.
                BufferedWriter bw = new BufferedWriter(new FileWriter(cf));
                Set<Map.Entry<String, String>> entrys = tmpcache.entrySet();
                for (Map.Entry<String, String> en : entrys) {
                    bw.write(en.getKey() + "=" + en.getValue());
                    bw.newLine();
                }
                bw.close();

                // The cache is replaced only after the file is written; an IOException before this
                // point leaves both the cache and loaded unchanged.
                cache.clear();
                cache.putAll(tmpcache);
                loaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!loaded) {
            loaded = true;
            cache.clear();

            BufferedReader buff = null;
            try {
                FileReader fr = new FileReader(cf);
                buff = new BufferedReader(fr);

                String line = buff.readLine();
                // Reading stops at the first empty line as well as at end of file; the file
                // written above holds no blank lines.
                while (!TextUtils.isEmpty(line)) {
                    if (!line.startsWith("//") && !line.startsWith("#")) {
                        String[] pair = line.trim().split("=");
                        //key=value;
                        DebugLog.debugPrint("AppConfigManager", "init read configItem " + line);

                        if (pair.length == 2 && !pair[1].equals("-1")) {
                            if (pair[0].equals("conf_device_id")) {
                                // The id saved on first run is kept as is, so it stays the same
                                // across restarts.
                                cache.put(pair[0], pair[1]);
                            } else if (pair[0].equals("conf_modbus_uart_list")) {
                                String[] pairs = pair[1].split(",");
                                for (String p : pairs) {
                                    DebugLog.debugPrint("AppConfigManager", "init put configItem uart" + p + ", value=9600,8,N,1");
                                    if (p.equals("0")) {
                                        cache.put("conf_uart0", "/dev/ttyS0;9600,8,N,1");
                                    } else if (p.equals("1")) {
                                        cache.put("conf_uart1", "/dev/ttyS1;9600,8,N,1");
                                    } else if (p.equals("2")) {
                                        cache.put("conf_uart2", "/dev/ttyS2;9600,8,N,1");
                                    } else if (p.equals("3")) {
                                        cache.put("conf_uart3", "/dev/ttyS3;9600,8,N,1");
                                    } else if (p.equals("4")) {
                                        cache.put("conf_uart4", "/dev/ttyS4;9600,8,N,1");
                                    } else if (p.equals("5")) {
                                        cache.put("conf_uart5", "/dev/ttyS5;9600,8,N,1");
                                    }
                                }
                            } else {
                                cache.put(pair[0], pair[1]);
                            }
                        }
                    }
                    line = buff.readLine();
                }
                buff.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Entries cached before the failure stay, and loaded remains true, so the file is
                // not read again.
                DebugLog.logError("AppConfigManager", "");
            }
        }
    }

    public void putValue(String id, String value) {
        init2();

        // A null or empty value removes the key, which getString would treat as missing anyway.
        if (TextUtils.isEmpty(value)) {
            cache.remove(id);
        } else {
            cache.put(id, value);
        }
    }
}
