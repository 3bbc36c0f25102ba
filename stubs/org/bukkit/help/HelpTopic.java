// Server stand-in: one topic of the server's /help.
package org.bukkit.help;

import org.bukkit.command.CommandSender;

/**
 * Has no amendTopic or amendCanSee, unlike Bukkit's.
 */
public abstract class HelpTopic {
    protected String name = "";
    protected String shortText = "";
    protected String fullText = "";
    protected String amendedPermission;

    public abstract boolean canSee(CommandSender sender);

    public String getName() {
        return name;
    }

    public String getShortText() {
        return shortText;
    }

    public String getFullText(CommandSender forWho) {
        return fullText;
    }
}
