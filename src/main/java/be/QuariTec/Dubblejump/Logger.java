package be.QuariTec.Dubblejump;

import net.md_5.bungee.api.ChatColor;

public class Logger
{
	//
	//Hier maken we een methode aan die eigenlijk een shortcut is voor het gebruik van ChatColor etc.
	//
	public static String color(String message)
	{
		// Every '&' followed by a valid color or format code becomes the section-sign code the
		// client renders.
		return ChatColor.translateAlternateColorCodes('&', message);
	}
}
