// Stand-in for the Color class of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities;

/**
 * ANSI terminal colours; {@link #toString()} gives the escape sequence, {@link #RESET} ends colouring.
 */
public enum Color {
	RED("31"), GREEN("32"), YELLOW("33"), MAGENTA("35"), CYAN("36"), BRIGHT_BLUE("94"), RESET("0");

	private final String code;

	Color(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u001B[" + code + "m";
	}
}
