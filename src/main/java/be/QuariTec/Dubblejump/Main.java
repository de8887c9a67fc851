/*
 * Plugin entry point. On enable it prepares player_list.yml through short-lived ListenerDoubleJump
 * instances and writes the default config.yml. It then registers itself and a new listener for
 * events, creates the command handler and prints a status banner with the server version. On
 * disable it prints the matching banner.
 */
package be.QuariTec.Dubblejump;

import be.QuariTec.Dubblejump.Commands.CommandsDoubleJump;
import be.QuariTec.Dubblejump.Listeners.ListenerDoubleJump;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
    public Main plugin;
    /**
     * Holds only the last setup instance; the listener registered for events is a different object
     * with its own in-memory data.
     */
    private ListenerDoubleJump cfgm;
    File ordner = new File("plugins//DubbleJump");
    File file = new File("plugins//DubbleJump//player_list.yml");
    YamlConfiguration cfg = YamlConfiguration.loadConfiguration(this.file);
    /**
     * Package of the server implementation class; e.g. a name a.b.c yields version c on the next
     * line.
     */
    String name = getServer().getClass().getPackage().getName();
    // Last segment of the server implementation package
    String version = name.substring(name.lastIndexOf('.') + 1);
    public void onEnable() {
        // Runs first so the folder and file exist before the listener registered below loads the
        // file in its constructor.
        this.SetupLoader();
        this.SaveCustomConfg();
        this.saveDefaultConfig();
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        // The listener reads player_list.yml at construction, after SetupLoader has created it.
        Bukkit.getServer().getPluginManager().registerEvents(new ListenerDoubleJump(), this);
        // The command handler receives this plugin; no reference to it is kept here.
        new CommandsDoubleJump(this);
        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
        console.sendMessage(Logger.color("&f----------------------------------------"));
        console.sendMessage(Logger.color(""));
        console.sendMessage(Logger.color("&bEnabling &3Doublejump..."));
        console.sendMessage(Logger.color(""));
        console.sendMessage(Logger.color("&bServer Version&f: &3" + this.version));
        console.sendMessage(Logger.color(""));
        // Looks the plugin up by the name DubbleJump; if nothing by that name is found or it is
        // not enabled, it disables itself.
        if (this.getServer().getPluginManager().getPlugin("DubbleJump") != null) {
            if (this.getServer().getPluginManager().getPlugin("DubbleJump").isEnabled()) {
                console.sendMessage(Logger.color("&bThe plugin &3Doublejump &bwas loaded successfully!"));
            } else {
                console.sendMessage(Logger.color("&cSomething went wrong!"));
                Bukkit.getPluginManager().disablePlugin(this);
            }
        } else {
            console.sendMessage(Logger.color("&cSomething went wrong!"));
            Bukkit.getPluginManager().disablePlugin(this);
        }
        console.sendMessage(Logger.color(""));
        console.sendMessage(Logger.color("&f----------------------------------------"));
    }
    
    
    /**
     * The same lookup runs during shutdown, where Bukkit already reports the plugin as not enabled:
     * that is a successful unload.
     */
    public void onDisable() {
        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
        console.sendMessage(Logger.color("&f----------------------------------------"));
        console.sendMessage(Logger.color(""));
        console.sendMessage(Logger.color("&cDisabeling &3Doublejump..."));
        console.sendMessage(Logger.color(""));
        console.sendMessage(Logger.color("&cServer Version&f: &3" + this.version));
        console.sendMessage(Logger.color(""));
        if (this.getServer().getPluginManager().getPlugin("DubbleJump") != null) {
            if (!this.getServer().getPluginManager().getPlugin("DubbleJump").isEnabled()) {
                console.sendMessage(Logger.color("&cThe plugin &3Doublejump &cwas unloaded successfully!"));
            } else {
                console.sendMessage(Logger.color("&4Something went wrong!"));
                Bukkit.getPluginManager().disablePlugin(this);
            }
        } else {
            console.sendMessage(Logger.color("&4Something went wrong!"));
            Bukkit.getPluginManager().disablePlugin(this);
        }
        console.sendMessage(Logger.color(""));
        console.sendMessage(Logger.color("&f----------------------------------------"));
    }
    /**
     * setupConfig already saves, so the file is written twice here with the same content.
     */
    public void SetupLoader() {
        this.cfgm = new ListenerDoubleJump();
        this.cfgm.setupConfig();
        this.cfgm.SaveConfig();
    }
    /**
     * A second fresh instance loads the file and writes it back unchanged, replacing the one kept
     * from SetupLoader.
     */
    public void SaveCustomConfg() {
        this.cfgm = new ListenerDoubleJump();
        this.cfgm.SaveConfig();
    }
}
