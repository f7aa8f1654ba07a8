/*
 * Maps numeric codes, kept as decimal strings, to the display names at the same index.
 */
package app.command;

public class CodeTable {
    public String[] names;
	public String[] codes;

	public CodeTable(String[] display, String[] rawCodes) {
		this.names = display;
		this.codes = rawCodes;
	}

	/**
	 * Parses every entry on each call, so a non-numeric entry throws NumberFormatException. An
	 * unknown code maps to index 0: with codes {"10","20"}, 20 gives 1 and 30 gives 0.
	 */
	public int indexOfCode(int code) {
		for (int i=0; i<codes.length; ++i) {
			if (code == Integer.parseInt(codes[i])) {
				return i;
			}
		}
		return 0;
	}

	public String nameOf(int code) {
		return names[indexOfCode(code)];
	}

	public String codeAt(int index) {
		return codes[index];
	}
}
