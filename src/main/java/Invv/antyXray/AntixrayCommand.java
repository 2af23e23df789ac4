/*
 * Handles /antixray: with no arguments it prints help, 'reload' rereads the config file and copies
 * the values into the plugin fields, and 'stats' compares the target's recorded ore breaks with
 * detectThreshold. Both subcommands require antixray.admin. Every path returns true, so Bukkit
 * never prints the command's usage string.
 */
package Invv.antyXray;

import java.util.LinkedList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AntixrayCommand implements CommandExecutor {

    private final AntiXrayPlugin plugin;

    public AntixrayCommand(AntiXrayPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "=== AntiXrayPlus ===");
            sender.sendMessage(ChatColor.GRAY + "/antixray reload" + ChatColor.WHITE + " - prze\u0142aduj konfiguracj\u0119");
            sender.sendMessage(ChatColor.GRAY + "/antixray stats <gracz>" + ChatColor.WHITE + " - zobacz statystyki rud gracza");
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("antixray.admin")) {
                sender.sendMessage(ChatColor.RED + "Nie masz uprawnie\u0144!");
                return true;
            }
            // The order matters: reloadConfig refreshes the in-memory config from disk, and only
            // then can reloadConfigValues copy the new values.
            plugin.reloadConfig();
            plugin.reloadConfigValues();
            sender.sendMessage(ChatColor.GREEN + "\u2705 Config prze\u0142adowany!");
            return true;
        }

        if (args[0].equalsIgnoreCase("stats")) {
            if (!sender.hasPermission("antixray.admin")) {
                sender.sendMessage(ChatColor.RED + "Nie masz uprawnie\u0144!");
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "U\u017cycie: /antixray stats <gracz>");
                return true;
            }

            // Looks up an online player by name; an offline name yields null.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Gracz " + args[1] + " nie jest online.");
                return true;
            }

            UUID id = target.getUniqueId();
            LinkedList<Long> timestamps = plugin.breakTimestamps.get(id);
            // A missing list counts as 0. This read does not trim, so the count can include
            // entries older than the window until the next break or the 30-second cleanup removes
            // them.
            int count = (timestamps == null) ? 0 : timestamps.size();

            sender.sendMessage(ChatColor.YELLOW + "\ud83d\udcca Statystyki gracza: " + ChatColor.WHITE + target.getName());
            sender.sendMessage(ChatColor.GRAY + "Rudy wykopane w ostatniej minucie: " + ChatColor.AQUA + count);
            sender.sendMessage(ChatColor.GRAY + "Pr\u00f3g alertu: " + ChatColor.RED + plugin.detectThreshold);

            // Uses the same >= rule as the break alert, so with a threshold of 30 a count of
            // exactly 30 shows the warning.
            if (count >= plugin.detectThreshold) {
                sender.sendMessage(ChatColor.RED + "\u26a0\ufe0f Gracz przekracza pr\u00f3g \u2013 mo\u017cliwy X-Ray!");
            }

            return true;
        }

        sender.sendMessage(ChatColor.RED + "Nieznana komenda. U\u017cyj: /antixray");
        return true;
    }
}
