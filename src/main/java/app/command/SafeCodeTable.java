/*
 * Maps numeric codes, kept as decimal strings, to the names at the same index, tolerating negative
 * input and a null code array.
 */
package app.command;

public class SafeCodeTable {
    public String[] names;
    public String[] codes;
    public SafeCodeTable(String[] display, String[] rawCodes) {
        this.names = display;
        this.codes = rawCodes;
    }

    public int indexOfCode(int code) {
        // Searches only when code is non-negative. Returns 0 when no listed code matches.
        if (code >= 0 && codes!= null) {
            for (int i=0; i<codes.length; ++i) {
                if (code == Integer.valueOf(codes[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Any code that finds no index falls back to names[0]. codeAt still throws on an index outside
     * codes.
     */
    public String nameOf(int code) {
        return names[indexOfCode(code)];
    }

    public String codeAt(int index) {
        return codes[index];
    }
}
