// Stand-in of the Bukkit server: chat colours, written as their colour codes.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), GOLD('6'), YELLOW('e'), GRAY('7');

    public static final char COLOR_CHAR = '\u00a7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    /** The text without its colour and format codes. */
    public static String stripColor(String text) {
        // Strips the colour char before any character; Bukkit strips it only before a valid code.
        return text.replaceAll(COLOR_CHAR + ".", "");
    }

    /** Turns altColorChar followed by a colour or format code into a real colour code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
            }
        }
        return new String(chars);
    }
}
