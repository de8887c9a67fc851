/*
 * Handles the /doublejump command. A console sender always gets the full help list, while a
 * player's first argument picks a subcommand (set, reload, jumps, enabled, info, plugin), and each
 * branch replies with text read from the plugin config behind the configured Prefix. The set and
 * enabled branches write into the plugin config and save it at once, reload reads that config back
 * from disk, and jumps re-reads the player_list.yml file held in the cfg field before looking up
 * the player's count. Every path returns true, so Bukkit never prints its own usage line, and an
 * unmatched first argument is echoed back through the args-where-not-found message.
 */
package be.QuariTec.Dubblejump.Commands;

import be.QuariTec.Dubblejump.Logger;
import be.QuariTec.Dubblejump.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CommandsDoubleJump implements CommandExecutor {
	
	File ordner = new File("plugins//DubbleJump");
	/**
	 * The path is relative, so it resolves against the server's working directory rather than the
	 * plugin's own data folder.
	 */
	File file = new File("plugins//DubbleJump//player_list.yml");
	/**
	 * Field initializers run before the constructor body, so this file is parsed once when the
	 * executor is created. The jumps branch reloads it on every use, so later changes on disk are
	 * still seen.
	 */
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
    /**
     * Held for config access: every reply text and every toggle is read from or written to this
     * plugin's config.
     */
    private Main plugin;
    public CommandsDoubleJump(Main plugin) {
        this.plugin = plugin;
        // Registration happens here, so constructing the object once wires up the command.
        // getCommand returns null when "doublejump" is not declared in the plugin descriptor, and
        // this line then fails.
        plugin.getCommand("doublejump").setExecutor(this);
    }

    //
    //Als de command word uitgevoerd wordt deze code uitgevoerd.
    //
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) {
		//
		// In dit stuk code wordt er gekeken of de speler van de command de speler is (CONSOLE)
		// Als de sender de console is voeren we alles in het if statement uit
		//
		if(!(sender instanceof Player)) {
			// The console gets this list whatever arguments it passed. No subcommand runs for it,
			// because everything below needs a Player.
			sender.sendMessage(Logger.color("&f---------------------"));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&d/doublejump set - &fSet a message for the doublejump."));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&d/doublejump reload - &fReload the doublejump config."));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&d/doublejump enabled <Message | Doublejump | Falldamage | Sound | Particals> <True | False> - &fEnalbe/Disable the double jump settings."));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&d/doublejump jumps - &fHear how many times you've jumped."));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&d/doublejump info - &fGet info about this plugin."));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&d/doublejump plugin - &fGet also this asome plugin!."));
			sender.sendMessage("");
			sender.sendMessage(Logger.color("&f---------------------"));
			return true;
		}
		
		//Hier halen we de speler in zijn praameters op
		Player p = (Player)sender;
		
		// This executor is registered only for "doublejump" in the constructor, so this normally
		// matches. The final return true is reached only if the class is bound to another command.
		if(cmd.getName().equalsIgnoreCase("doublejump")) {
			//
			//Hier kijken we of het aantal argumenten gelijk is aan 0.
			//
			if(args.length == 0) {
				// Without the permission, the help lists only jumps, info and plugin. Those are
				// the three branches below that do no permission check.
				if(p.hasPermission("doublejump.seehelp")) {
					p.sendMessage(Logger.color("&f---------------------"));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump set - &fSet a message for the doublejump."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump reload - &fReload the doublejump config."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump enabled <Message | Doublejump | Falldamage | Sound | Particals> <True | False> - &fEnalbe/Disable the double jump settings."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump jumps - &fHear how many times you've jumped."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump info - &fGet info about this plugin."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump plugin - &fGet also this asome plugin!."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&f---------------------"));
					return true;
				} else {
					p.sendMessage(Logger.color("&f---------------------"));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump jumps - &fHear how many times you've jumped."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump info - &fGet info about this plugin."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&d/doublejump plugin - &fGet also this asome plugin!."));
					p.sendMessage("");
					p.sendMessage(Logger.color("&f---------------------"));
					return true;
				}
				
			}
			//
			//In dit stuk checken we of het het 1e argument gelijk is aan "set"
			//
			if(args[0].equalsIgnoreCase("set")) {
				
				//
				// Hier checken we of de speler de perm heeft om de command toe te passen.
				//
				if(p.hasPermission("doublejump.set")) {
					
					//
					//Hier kijken we of het aantal argumenten gelijk is aan 1.
					//
					if(args.length == 1) {
						// A bare "set" with no text shows the give-a-message hint and leaves the
						// stored message unchanged.
						p.sendMessage(Logger.color("&f---------------------"));
						p.sendMessage("");
						p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("give-a-message")));
						p.sendMessage("");
						p.sendMessage(Logger.color("&f---------------------"));
						return true;
					}
					// Hier veranderen we de string message in het config zijn bericht
						StringBuilder x = new StringBuilder();
						// Joins every word after "set" with a trailing space. For example,
						// "/doublejump set Hello world" gives args ["set","Hello","world"] and
						// stores "Hello world " with the trailing space kept.
						for(int i = 1; i < args.length; i++) {
							x.append(args[i] + " ");
						}
						
						// zodra we klaar zijn saven we het config
						plugin.getConfig().set("doublejump.settings.message-settings.message", x.toString());
						// Saving right away writes the new message to config.yml. Without it, a
						// later reload would read the old file and discard the change.
						plugin.saveConfig();
						// geven we de speler een bericht dat het bericht is aangepast.
						p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("message-has-saved")));
					return true;
				} else {
					p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("NoPerms")));
					return true;
				}
				
			}
			//
			//In dit stuk checken we of het het 1e argument gelijk is aan "reload"
			//
			if(args[0].equalsIgnoreCase("reload")) {

				//
				// Hier checken we of de speler de perm heeft om de command toe te passen.
				//
				if(p.hasPermission("doublejump.reload")) {
					// Reads config.yml from disk again, so edits made by hand are picked up.
					plugin.reloadConfig();
					// The reply is read after reloadConfig, so its Prefix and text already come
					// from the freshly read file.
					p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("config-has-reloaded")));
					return true;
						} else {	
					p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("NoPerms")));
					return true;
				}
				
			}
			
			//
			//In dit stuk checken we of het het 1e argument gelijk is aan "jumps"
			//
			if(args[0].equalsIgnoreCase("jumps")) {				
				try {
					// Re-reading the file picks up counts written since the last read. If loading
					// throws, the trace is printed and the command still answers from whatever cfg
					// currently holds.
					cfg.load(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidConfigurationException e) {
					e.printStackTrace();
				}
				
				// Alle variables
				String message = plugin.getConfig().getString("YourJumps");
				// A player with no recorded jumps has made 0 jumps.
				String GetPlayersHisJumps = cfg.getString("Players." + p.getName() + ".Stats" + ".Jumps", "0") ;
				 StringBuilder x = new StringBuilder();
				for(int i = 1; i < args.length; i++) {
					x.append(args[i] + " ");
				} 
				// Alle replaces
				message = message.replaceAll("%nextline%", "\n");
				message = message.replaceAll("%player%", p.getName());
				message = message.replaceAll("%jumps%", GetPlayersHisJumps);
				p.sendMessage(Logger.color("&f---------------------"));
				p.sendMessage("");
				p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + message));
				p.sendMessage("");
				p.sendMessage(Logger.color("&f---------------------"));
				
				return true;
			}
			
			//
			//In dit stuk checken we of het het 1e argument gelijk is aan "enabled"
			//
			if(args[0].equalsIgnoreCase("enabled")) {
				if(p.hasPermission("doublejump.enabled")) {
					// A bare "enabled" gets the usage hint. The check below repeats this
					// one, so it never runs.
					if(args.length == 1) {
						p.sendMessage(Logger.color("&f---------------------"));
						p.sendMessage("");
						p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-doublejump-so")));
						p.sendMessage("");
						p.sendMessage(Logger.color("&f---------------------"));
						return true;
					}
					if(args.length == 1) {
						p.sendMessage(Logger.color("&f---------------------"));
						p.sendMessage("");
						p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-doublejump-so")));
						p.sendMessage("");
						p.sendMessage(Logger.color("&f---------------------"));
						return true;
					}
					// Only exactly three arguments reach the toggles, as in "/doublejump enabled
					// sound false". Two arguments, or more than three, fall to the usage hint in
					// the else branch.
					if(args.length == 3) {
						if(args[1].equalsIgnoreCase("message")) {
							if(args[2].equalsIgnoreCase("true")) {
								// Each toggle follows the same pattern: compare the current
								// value's text form with the requested one and, if it already
								// matches, reply it-is-al-on-true without writing. An absent key
								// reads as null, does not match, and so gets written.
								if("true".equals(plugin.getConfig().getString("doublejump.settings.message-settings.message-enabled")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-true")));
									return true;
									} else {
									// The value is stored as a Boolean, not a string. getString
									// returns its text form "true", which is what the comparison
									// above expects on the next call.
									plugin.getConfig().set("doublejump.settings.message-settings.message-enabled", true);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
							} else if (args[2].equalsIgnoreCase("false")) {
								// Same check for "false". If the key holds true, or is missing,
								// the value is written and saved.
								if("false".equals(plugin.getConfig().getString("doublejump.settings.message-settings.message-enabled")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-false")));
									return true;
									} else {
										plugin.getConfig().set("doublejump.settings.message-settings.message-enabled", false);
										plugin.saveConfig();
										p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
										return true;
								}
							} else {
								// Any third argument other than true or false, compared without
								// regard to case, only gets the use-true-false hint, and nothing
								// is written.
								p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-true-false")));
								return true;
								}
							
						} else if(args[1].equalsIgnoreCase("doublejump")) {
							if(args[2].equalsIgnoreCase("true")) {
								// Controls the double-jump switch itself, using the same
								// compare-then-write steps as the message toggle above.
								if("true".equals(plugin.getConfig().getString("doublejump.settings.double-jump-enabled")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-true")));
									return true;
									} else {
									plugin.getConfig().set("doublejump.settings.double-jump-enabled", true);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
								
							} else if(args[2].equalsIgnoreCase("false")) {
								// Turning it off writes the Boolean false and saves, unless the
								// key already reads "false".
								if("false".equals(plugin.getConfig().getString("doublejump.settings.double-jump-enabled")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-false")));
									return true;
									} else {
								plugin.getConfig().set("doublejump.settings.double-jump-enabled", false);
								plugin.saveConfig();
								p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
								return true;
								}
							} else {
								p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-true-false")));
								return true;								
							}
							
							
						} else if(args[1].equalsIgnoreCase("falldamage")) {
							// The fall-damage switch uses the same path. Only the config key
							// differs from the toggles above.
							if(args[2].equalsIgnoreCase("true")) {
								if("true".equals(plugin.getConfig().getString("doublejump.settings.falldamage")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-true")));
									return true;
									} else {
									plugin.getConfig().set("doublejump.settings.falldamage", true);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
							} else if(args[2].equalsIgnoreCase("false")) {
								// When it already reads "false", the player is told so and the
								// file is left untouched.
								if("false".equals(plugin.getConfig().getString("doublejump.settings.falldamage")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-false")));
									return true;
									} else {
										plugin.getConfig().set("doublejump.settings.falldamage", false);
										plugin.saveConfig();
										p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
										return true;
								}
							} else {
								p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-true-false")));
								return true;								
							}
							
						} else if(args[1].equalsIgnoreCase("sound")) {
							// The sound switch follows the identical compare, set and save steps
							// on doublejump.settings.sound.
							if(args[2].equalsIgnoreCase("true")) {
								if("true".equals(plugin.getConfig().getString("doublejump.settings.sound")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-true")));
									return true;
									} else {
									plugin.getConfig().set("doublejump.settings.sound", true);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
							} else if(args[2].equalsIgnoreCase("false")) {
								// A request for false is written only when the stored text differs
								// from "false".
								if("false".equals(plugin.getConfig().getString("doublejump.settings.sound")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-false")));
									return true;
									} else {
									plugin.getConfig().set("doublejump.settings.sound", false);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
							} else {
								p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-true-false")));
								return true;								
							}
							
						} else if(args[1].equalsIgnoreCase("particals")) {
							// The setting name is matched as "particals", so a player must type
							// that spelling, in any case, to reach this toggle.
							if(args[2].equalsIgnoreCase("true")) {
								if("true".equals(plugin.getConfig().getString("doublejump.settings.particals")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-true")));
									return true;
									} else {
									plugin.getConfig().set("doublejump.settings.particals", true);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
							} else if(args[2].equalsIgnoreCase("false")) {
								// Same "false" handling as the other settings, applied to
								// doublejump.settings.particals.
								if("false".equals(plugin.getConfig().getString("doublejump.settings.particals")))
								{
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("it-is-al-on-false")));
									return true;
									} else {
									plugin.getConfig().set("doublejump.settings.particals", false);
									plugin.saveConfig();
									p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("settings-has-updated")));
									return true;
								}
							} else {
								p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-true-false")));
								return true;									
							}
							
						} else {
							// An unknown setting name echoes the words from index 1 onward. For
							// example, "enabled fly true" puts "fly true " into %args%.
							StringBuilder x = new StringBuilder();
							for(int i = 1; i < args.length; i++) {
								x.append(args[i] + " ");
							}
							String message = plugin.getConfig().getString("args-where-not-found");
							// replace is literal, not a regex, so any characters in the player's
							// arguments are inserted as typed.
							message = message.replace("%args%", x.toString());
							p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + message));
							return true;
							}
						
						
					} else {
					// Reached when "enabled" has two arguments, or four or more, so a setting was
					// named without a clear true/false value.
					p.sendMessage(Logger.color("&f---------------------"));
					p.sendMessage("");
					p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("use-doublejump-so")));
					p.sendMessage("");
					p.sendMessage(Logger.color("&f---------------------"));
					return true;
					}
					
				} else {
					// Missing doublejump.enabled blocks every toggle, including the usage hint,
					// and sends the NoPerms text instead.
					p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + plugin.getConfig().getString("NoPerms")));
					return true;
				}
				
			}
			
			//
			//In dit stuk checken we of het het 1e argument gelijk is aan "info"
			//
			if(args[0].equalsIgnoreCase("info")) {
				// Info has no permission check, so any player can run it, which matches the short
				// help list.
				p.sendMessage(Logger.color("&f---------------------"));
				p.sendMessage(Logger.color("&dThis plugin is made by &f&lExampleDev"));
				p.sendMessage(Logger.color("&dVersion: &f&l" + "1.2"));
				p.sendMessage(Logger.color("&dReselling this plugin is prohibited!"));
				p.sendMessage(Logger.color("&f---------------------"));
			return true;
			}
			
			//
			//In dit stuk checken we of het het 1e argument gelijk is aan "plugin"
			//
			if(args[0].equalsIgnoreCase("plugin")) {
				// Each label is followed by an embedded newline, so its link appears on its own
				// indented line within a single message.
				p.sendMessage(Logger.color("&f---------------------"));
				p.sendMessage(Logger.color("&dDiscord: " + "\n &f" + "https://chat.example/invite"));
				p.sendMessage(Logger.color(""));
				p.sendMessage(Logger.color("&dPlugin Page: " + "\n &f" + "https://plugins.example/resources/doublejump-plugin"));
				p.sendMessage(Logger.color("&f---------------------"));
			return true;
			}
			
			
			//
			//Als geen enkel argument overeenkomt, laten we de speler weten dat zijn argumenten niet gevonden zijn.
			//
			StringBuilder x = new StringBuilder();
			// Unlike the "enabled" fallback, this starts at index 0, so the unknown subcommand
			// itself is echoed. For example, "/doublejump foo bar" gives "foo bar ".
			for(int i = 0; i < args.length; i++) {
				x.append(args[i] + " ");
			}
			String message = plugin.getConfig().getString("args-where-not-found");
			message = message.replace("%args%", x.toString());
			p.sendMessage(Logger.color(plugin.getConfig().getString("Prefix") + " " + message));
			return true;
			
			}
		
		// Also returns true, so even this path suppresses Bukkit's default usage message.
		return true;
	}

}
