// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.command;

public abstract class Command {
}
