// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
