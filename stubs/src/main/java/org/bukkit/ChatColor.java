// Stand-in of the Minecraft server's API.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Unlike Bukkit's ChatColor, this stub defines no color constants.
     */
    ;

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(code -> "\u00a7" + code.group(1).toLowerCase());
    }
}
