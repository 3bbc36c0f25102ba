/*
 * Uses the loaded plugin from ServerHarness to check two behaviours. HelpGuide includes the text
 * between admin markers only for senders holding that block's permission. MealsListener.burn hurts
 * a survival player but leaves a creative player and a fire-resistant one unharmed.
 */
package io.github.quadetec.usefulcauldrons;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

/** The help guide's admin blocks and the sugar burn on the running plug-in. */
class HelpAndMealsTest extends ServerHarness {
    /**
     * A sender that holds exactly one permission and drops every message, so guide text can be
     * compared per permission.
     */
    static CommandSender sender(String permission) {
        return new CommandSender() {
            @Override
            public boolean hasPermission(String name) {
                return name.equals(permission);
            }

            @Override
            public void sendMessage(String message) {
            }
        };
    }

    @Test
    void adminBlockShowsOnlyWithItsPermission() {
        // The text for a sender without the admin permission must be an exact prefix of the admin
        // text, followed by a newline and the admin block.
        HelpGuide guide = (HelpGuide) server.getHelpMap().getHelpTopic("UsefulCauldrons");
        String admin = guide.textFor(sender("usefulcauldrons.admin"));
        String other = guide.textFor(sender("other"));
        assertTrue(other.endsWith("emptied."), other);
        assertTrue(admin.startsWith(other + "\n"));
        assertTrue(admin.endsWith("dye_entity."), admin);
    }

    @Test
    void adminBodyKeepsDollarAndBackslash() {
        // A plugin whose help resource holds one admin block for permission p. The block contains
        // $1 and a backslash, which Java regex replacement strings treat specially.
        Plugin custom = new Plugin() {
            @Override
            public String getName() {
                return "Custom";
            }

            @Override
            public Server getServer() {
                return server;
            }

            @Override
            public InputStream getResource(String name) {
                return new ByteArrayInputStream("a\n[admin: p ]\n$1 \\d\n[/admin]\nb".getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public PluginMeta getPluginMeta() {
                return plugin.getPluginMeta();
            }
        };
        // The marker lines are dropped and the body is kept exactly as written, and the tag with a
        // trailing space after p still matches permission p.
        assertEquals("a\n$1 \\d\nb", HelpGuide.register(custom, "custom").textFor(sender("p")));
    }

    @Test
    void burnHurtsOnlyUnprotectedSurvivalPlayers() {
        // All three players start alike; only game mode or fire resistance differs.
        Player survival = player(false);
        Player creative = player(false);
        Player resistant = player(false);
        creative.setGameMode(GameMode.CREATIVE);
        resistant.addPotionEffect(new PotionEffect(FIRE_RESISTANCE, 2400, 0));
        for (Player player : List.of(survival, creative, resistant)) {
            MealsListener.burn(player, System.currentTimeMillis());
        }
        // After 40 ticks, only the survival player has lost health, from 20 to 16, while the
        // creative and fire-resistant players stay at 20.
        server.tick(40);
        assertEquals(List.of(16.0, 20.0, 20.0), List.of(survival.getHealth(), creative.getHealth(), resistant.getHealth()));
    }
}
