// Server stand-in: starts the server in a folder with one plug-in jar, then reads console commands
// from standard input, one a line, until stop or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Sheep;
import org.bukkit.help.HelpTopic;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message.replaceAll("\u00a7.", ""));
        }
    };

    private Console() {
    }

    /** Arguments: the plug-in jar, then the server folder (default: server). */
    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(args.length > 1 ? args[1] : "server"));
        server.load(Path.of(args[0]));
        World world = server.getWorlds().get(0);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.strip().split("\\s+");
            try {
                switch (words[0]) {
                    case "setblock" -> {
                        BlockData data = BlockData.of(material(words[4]));
                        if (words.length > 5) {
                            ((Levelled) data).setLevel(Integer.parseInt(words[5]));
                        }
                        world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                                Integer.parseInt(words[3])).setBlockData(data);
                    }
                    case "summon" -> {
                        Location at = new Location(world, Double.parseDouble(words[2]),
                                Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                        if (words[1].equals("sheep")) {
                            world.spawn(at, Sheep.class, sheep -> { });
                        } else {
                            world.dropItem(at, new ItemStack(material(words[5]),
                                    words.length > 6 ? Integer.parseInt(words[6]) : 1));
                        }
                    }
                    case "tick" -> server.tick(Integer.parseInt(words[1]));
                    case "entities" -> world.getEntities().forEach(entity -> System.out.println(describe(entity)));
                    case "help" -> {
                        HelpTopic topic = server.getHelpMap().getHelpTopic(words[1]);
                        CONSOLE.sendMessage(topic == null ? "No help for " + words[1] : topic.getFullText(CONSOLE));
                    }
                    case "stop" -> {
                        server.stop();
                        return;
                    }
                    case "" -> { }
                    default -> System.out.println("Unknown command: " + words[0]);
                }
            } catch (RuntimeException exception) {
                System.out.println("Cannot run '" + line + "': " + exception);
            }
        }
        server.stop();
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static String describe(Entity entity) {
        Location at = entity.getLocation();
        String what = entity instanceof Item item ? stack(item.getItemStack())
                : entity instanceof ItemDisplay display ? stack(display.getItemStack())
                : entity instanceof Sheep sheep ? sheep.getColor().name() : "";
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %s", entity.getClass().getSimpleName().toLowerCase(Locale.ROOT),
                at.getX(), at.getY(), at.getZ(), what).strip();
    }

    private static String stack(ItemStack stack) {
        return stack.getType() + " x " + stack.getAmount();
    }
}
