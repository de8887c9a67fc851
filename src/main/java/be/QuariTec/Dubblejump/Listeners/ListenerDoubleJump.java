/*
 * Turns the client's flight toggle into a double jump and keeps per-player jump counts in
 * player_list.yml. While a permitted non-creative player is on the ground, OnPlayerMove allows
 * flight. Pressing jump again in the air then arrives as a PlayerToggleFlightEvent, which
 * onFlightEvent cancels, replaces with a launch, and follows by taking flight away until the next
 * grounded move. Jump counts live under Players.<name>, seeded on join and saved to disk after
 * each change. The on/off settings come from the plugin's main config as the strings "true" or
 * "false". Each instance loads its own copy of the player file when constructed.
 */
package be.QuariTec.Dubblejump.Listeners;

import be.QuariTec.Dubblejump.Logger;
import be.QuariTec.Dubblejump.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

public class ListenerDoubleJump implements Listener {
    /**
     * Resolves the running instance of the plugin class, so settings always come from that
     * plugin's main config.
     */
    private Main plugin = Main.getPlugin(Main.class);
    File ordner = new File("plugins//DubbleJump");
    File file = new File("plugins//DubbleJump//player_list.yml");
    /**
     * Read once at construction: if the file is absent at that moment, this instance starts with
     * an empty configuration.
     */
    YamlConfiguration cfg = YamlConfiguration.loadConfiguration(this.file);
    
    /**
     * Creates the folder and an empty file when missing, then writes the in-memory data out and
     * reads it back. A failed create returns early, so nothing is saved.
     */
    public void setupConfig() {
        if (!this.ordner.exists()) {
            // mkdir creates only the last directory level, so the plugins folder must already
            // exist.
            this.ordner.mkdir();
        }
        if (!this.file.exists()) {
            try {
                this.file.createNewFile();
                ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
                console.sendMessage(Logger.color(this.plugin.getConfig().getString("Prefix") + " &aThere is been created a file!"));
            }
            catch (IOException e) {
                ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
                console.sendMessage(Logger.color(this.plugin.getConfig().getString("Prefix") + " &cError: Error by creating a file"));
                e.printStackTrace();
                return;
            }
        }
        try {
            this.cfg.save(this.file);
            this.cfg.load(this.file);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Overwrites the whole file with this instance's in-memory data; a failed write is only
     * printed.
     */
    public void SaveConfig() {
        try {
            this.cfg.save(this.file);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    @EventHandler
    public void onFlightEvent(PlayerToggleFlightEvent e) {
        // Only the exact string "true" enables this; a missing key gives null, and the comparison
        // is then false.
        if ("true".equals(this.plugin.getConfig().getString("doublejump.settings.double-jump-enabled"))) {
            if (e.getPlayer().hasPermission("doublejump.use")) {
                // Creative players fall through to the uncancelled event below, so their normal
                // flight is untouched.
                if (e.getPlayer().getGameMode() != GameMode.CREATIVE) {
                    List<String> GetPlayerFromConfig = this.cfg.getStringList("Players." + e.getPlayer().getName());
                    // Cancelling keeps the player from entering flight. The launch is the look
                    // direction times 2, e.g. looking straight up (0,1,0) gives velocity (0,2,0).
                    e.setCancelled(true);
                    e.getPlayer().setVelocity(e.getPlayer().getLocation().getDirection().multiply(2));
                    if (GetPlayerFromConfig != null) {
                        this.cfg.set("Players." + e.getPlayer().getName() + ".Uuid", e.getPlayer().getUniqueId().toString());
                        // getInt yields 0 for a missing count, so a first recorded jump stores 1;
                        // the file is written on every jump.
                        this.cfg.set("Players." + e.getPlayer().getName() + ".Stats" + ".Jumps", this.cfg.getInt("Players." + e.getPlayer().getName() + ".Stats" + ".Jumps") + 1);
                        this.SaveConfig();
                    }
                    if ("true".equals(this.plugin.getConfig().getString("doublejump.settings.sound"))) {
                        e.getPlayer().playSound(e.getPlayer().getLocation(), Sound.GHAST_FIREBALL, 1.5f, 1.5f);
                    }
                    if ("true".equals(this.plugin.getConfig().getString("doublejump.settings.particals"))) {
                        e.getPlayer().getLocation().getWorld().playEffect(e.getPlayer().getLocation(), Effect.GHAST_SHOOT, 100);
                    }
                    if ("true".equals(this.plugin.getConfig().getString("doublejump.settings.heal-on-jump"))) {
                        e.getPlayer().setHealth(20.0);
                        e.getPlayer().setFoodLevel(20);
                    }
                    if ("true".equals(this.plugin.getConfig().getString("doublejump.settings.message-settings.message-enabled"))) {
                        e.getPlayer().sendMessage(Logger.color(this.plugin.getConfig().getString("doublejump.settings.message-settings.message")));
                    }
                    // Without flight the toggle cannot fire again mid-air; OnPlayerMove re-enables
                    // it once the player is on the ground.
                    e.getPlayer().setAllowFlight(false);
                    return;
                }
                e.setCancelled(false);
                return;
            }
            else {
                // Players lacking the permission keep the event uncancelled but lose flight and
                // are forced out of it.
                e.getPlayer().setAllowFlight(false);
                e.getPlayer().setFlying(false);
                return;
            }
        }
    }

    
    @EventHandler
    public void OnPlayerMove(PlayerMoveEvent e) {
        if (e.getPlayer().getGameMode() != GameMode.CREATIVE) {
            // Re-arms the double jump each time a permitted player moves while on the ground.
            if (e.getPlayer().hasPermission("doublejump.use") && e.getPlayer().isOnGround()) {
                e.getPlayer().setAllowFlight(true);
            }
            // Every such move scans all online players and grounds anyone flying without the
            // permission, whatever their game mode.
            for (final Player p : Bukkit.getOnlinePlayers()) {
                if (!p.hasPermission("doublejump.use")) {
                    if (p.isFlying()) {
                        p.setAllowFlight(false);
                        p.setFlying(false);
                    }
                }
            }
            return;
        }
    }
    @EventHandler
    public void onFall(final EntityDamageEvent e) {
        // Applies to every player, with or without the permission; only the exact string "false"
        // suppresses fall damage.
        if (e.getEntity() instanceof Player && e.getCause().equals(EntityDamageEvent.DamageCause.FALL)) {
            if ("false".equals(this.plugin.getConfig().getString("doublejump.settings.falldamage"))) {
                e.setCancelled(true);
                return;
            } else {
               e.setCancelled(false);
               return;
            }
        }
    }
    
    @EventHandler
    public void PlayerOnJoin(final PlayerJoinEvent e) {
        final Player p = e.getPlayer();
        // Used only as a presence check: when it is null, the entry is rebuilt below.
        final String CheckIfPlayerIsInConfig = this.cfg.getString("Players." + p.getName());
        // First-time players always get a fresh entry with 0 jumps, even if one already exists
        // under that name. Keys use the current name, so a renamed player gets a separate entry.
        if (!p.hasPlayedBefore()) {
            this.cfg.set("Players." + e.getPlayer().getName() + ".Uuid", e.getPlayer().getUniqueId().toString());
            this.cfg.set("Players." + e.getPlayer().getName() + ".Stats" + ".Jumps", 0);
            this.SaveConfig();
        }
        else if (CheckIfPlayerIsInConfig == null) {
            this.cfg.set("Players." + e.getPlayer().getName() + ".Uuid", e.getPlayer().getUniqueId().toString());
            this.cfg.set("Players." + e.getPlayer().getName() + ".Stats" + ".Jumps", 0);
            this.SaveConfig();
        }
    }
    
}
