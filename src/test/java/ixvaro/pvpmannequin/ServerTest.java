/*
 * Base class for the plugin tests. Each test gets its own temp folder and a scripted Server that
 * loads the main class named in plugin.yml. run feeds script lines and returns only the output
 * they produced. stop fails the test if any output line so far starts with [server] error.
 */
package ixvaro.pvpmannequin;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

abstract class ServerTest {
    
    @TempDir
    File folder;
    final List<String> output = new ArrayList<>();
    Server server;
    
    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, output::add);
        server.load(getClass().getClassLoader());
    }
    
    @AfterEach
    void stop() {
        server.line("stop");
        assertFalse(output.stream().anyMatch(line -> line.startsWith("[server] error")), String.join("\n", output));
    }
    
    List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            server.line(line);
        }
        return new ArrayList<>(output.subList(from, output.size()));
    }
    
    /**
     * Keeps the same folder, so saved data survives, and the same output list, so earlier lines
     * stay.
     */
    void restart() throws Exception {
        stop();
        start();
    }
    
    PvpMannequinPlugin plugin() {
        return PvpMannequinPlugin.getInstance();
    }
    
    Player player(String name) {
        return server.getPlayer(name);
    }
    
    /**
     * Needs Steve to have joined, and returns null if no mannequin has that name.
     */
    LivingEntity mannequin(String name) {
        return (LivingEntity) player("Steve").getWorld().getEntities().stream()
            .filter(e -> e.getName().equals(name) && e.getType().name().equals("MANNEQUIN"))
            .findFirst().orElse(null);
    }
}
