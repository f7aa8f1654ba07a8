package theme;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The resource map of a built-in skin for SkinManager.putResourceMap: every app resource named
 * "<theme>_<name>" or "<name>_<theme>" stands in for the resource "<name>" of the same type while
 * that skin is on (base id -> themed id).
 */
public class ThemeResources {
    private static final String R_CLASS = "com.jalrolor.app.smartlink.R";
    private static final String[] TYPES = {"style", "color", "drawable", "mipmap", "layout", "dimen"};

    public static HashMap<Integer, Integer> get(String theme) {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (String type : TYPES) {
            Map<String, Integer> ids = ids(R_CLASS + "$" + type);
            for (Map.Entry<String, Integer> entry : ids.entrySet()) {
                String name = entry.getKey();
                String base = null;
                if (name.startsWith(theme + "_")) {
                    base = name.substring(theme.length() + 1);
                } else if (name.endsWith("_" + theme)) {
                    base = name.substring(0, name.length() - theme.length() - 1);
                }
                if (base != null && ids.containsKey(base)) {
                    map.put(ids.get(base), entry.getValue());
                }
            }
        }
        return map;
    }

    private static Map<String, Integer> ids(String className) {
        Map<String, Integer> ids = new HashMap<>();
        try {
            for (Field field : Class.forName(className).getFields()) {
                if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                    ids.put(field.getName(), field.getInt(null));
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // no resources of this type
        }
        return ids;
    }
}
