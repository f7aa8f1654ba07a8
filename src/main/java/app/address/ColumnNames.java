package app.address;

/**
 * Columns of the one object table of the local store (AddressProvider.ProviderUris.CONTENT_URI).
 * Every record kind (device, room, scene, rule ...) is a row told apart by the type column; the row's
 * JSON is kept whole, and columns 13 to 19 are per-kind index columns whose meaning each kind gives.
 */
public class ColumnNames {
    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String JSON = "json";
    public static final String UID = "uid";
    public static final String RECORD_ID = "record_id";

    public static final String[] COLUMNS = {
            ID, TYPE, JSON, "c3", "c4", "c5", "c6", "c7", "c8", "c9",
            UID, RECORD_ID, "c12", "c13", "c14", "c15", "c16", "c17", "c18", "c19"
    };
    public static final String[] columns = COLUMNS;
    public static final String[] names = COLUMNS;

    /** One argument: the type name. */
    public static final String TYPE_SELECTION = TYPE + "=?";
    public static final String TYPE_ONLY_SELECTION = TYPE_SELECTION;
}
