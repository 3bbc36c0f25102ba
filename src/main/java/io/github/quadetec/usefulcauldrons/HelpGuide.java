/*
 * Registers a help topic for the plugin whose text is read once from help.txt in the plugin jar,
 * with & color codes translated. For each sender, textFor removes the admin blocks whose
 * permission the sender lacks and keeps only the inner text of the rest. Players get the filtered
 * text back and then, one tick later, a clickable line with the guide and issue links. Other
 * senders get the same links appended as plain colored text.
 */
package io.github.quadetec.usefulcauldrons;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;

final class HelpGuide extends HelpTopic {

    static final String REPOSITORY = "https://code.example/plugin-dev/papermc-plugins";
    /**
     * Matches "[admin:permission]...[/admin]" lazily across lines and also consumes one line break
     * after each tag. Group 1 is the permission and group 2 the body.
     */
    private static final Pattern ADMIN_BLOCK = Pattern.compile("(?s)\\[admin:([^\\]]+)]\\R?(.*?)\\[/admin]\\R?");

    private final Plugin plugin;
    private final String guideUrl;
    private final String text;

    private HelpGuide(Plugin plugin, String folder, String text) {
        this.plugin = plugin;
        // The guide link points at the given folder on the main branch of the repository.
        this.guideUrl = REPOSITORY + "/tree/main/" + folder;
        this.text = text;
        // name, shortText and fullText are inherited HelpTopic fields; shortText falls back to an
        // empty string when the plugin has no description.
        name = plugin.getName();
        shortText = Objects.requireNonNullElse(plugin.getPluginMeta().getDescription(), "");
        fullText = text;
    }

    static HelpGuide register(Plugin plugin, String folder) {
        // load throws IllegalStateException when help.txt is missing or unreadable, so the failure
        // happens before anything is added to the help map.
        HelpGuide guide = new HelpGuide(plugin, folder, load(plugin));
        plugin.getServer().getHelpMap().addTopic(guide);
        return guide;
    }

    private static String load(Plugin plugin) {
        try (InputStream stream = plugin.getResource("help.txt")) {
            if (stream == null) {
                throw new IllegalStateException("Missing help.txt in plugin jar");
            }
            // Windows line endings are turned into "\n" before stripping and before the color
            // codes are translated.
            String raw = new String(stream.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n").strip();
            return ChatColor.translateAlternateColorCodes('&', raw);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read help.txt", exception);
        }
    }

    String guideUrl() {
        return guideUrl;
    }

    @Override
    public boolean canSee(CommandSender sender) {
        // Visible to every sender unless an amended permission has been set on this topic.
        return amendedPermission == null || sender.hasPermission(amendedPermission);
    }

    @Override
    public String getFullText(CommandSender sender) {
        String visible = textFor(sender);
        if (sender instanceof Player player) {
            if (plugin.isEnabled()) {
                // The link line goes out on a later tick, after the help text returned here. It is
                // scheduled only while the plugin is enabled and sent only if the player is still
                // online by then.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (player.isOnline()) {
                        player.sendMessage(links());
                    }
                });
            }
            return visible;
        }

        // Non-player senders get the links appended as plain text.
        return visible + "\n" + ChatColor.GOLD + "Full guide: " + ChatColor.WHITE + guideUrl
                + "\n" + ChatColor.GOLD + "Report an issue: " + ChatColor.WHITE + REPOSITORY + "/issues";
    }

    String textFor(CommandSender sender) {
        Matcher matcher = ADMIN_BLOCK.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            // A block keeps only its body when the sender holds the trimmed permission; otherwise
            // it is removed. quoteReplacement stops "$" and backslashes in the body from being
            // read as group references.
            matcher.appendReplacement(result, sender.hasPermission(matcher.group(1).strip())
                    ? Matcher.quoteReplacement(matcher.group(2))
                    : "");
        }
        matcher.appendTail(result);
        return result.toString().strip();
    }

    Component links() {
        return Component.text(plugin.getName() + ": ", NamedTextColor.GOLD)
                .append(link("[Full guide on GitHub]", guideUrl, NamedTextColor.AQUA))
                .append(Component.text(" "))
                .append(link("[Report an issue]", REPOSITORY + "/issues", NamedTextColor.YELLOW));
    }

    /**
     * Returns underlined text that opens url when clicked and shows url on hover.
     */
    private static Component link(String label, String url, NamedTextColor color) {
        return Component.text(label, color)
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url))
                .hoverEvent(Component.text(url));
    }
}
