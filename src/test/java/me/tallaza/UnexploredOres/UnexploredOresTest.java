package me.tallaza.UnexploredOres;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in as the stand-in server does, into a temporary plugins folder. */
class UnexploredOresTest {
    @TempDir
    File plugins;

    File config() {
        return new File(plugins, "UnexploredOres/config.yml");
    }

    void enable() throws Exception {
        JavaPlugin.load(getClass().getClassLoader(), plugins);
    }

    @AfterEach
    void shutdown() {
        JavaPlugin.disableAll();
    }

    @Test
    void enableWritesTheShippedConfigOnceAndReadsIt() throws Exception {
        enable();
        assertEquals(Files.readString(new File("src/main/resources/config.yml").toPath()), Files.readString(config().toPath()));
        assertEquals(100, UnexploredOres.ChanceMultiplication);
        shutdown();
        Files.writeString(config().toPath(), "chance_multiplication: 7\n");
        enable();
        assertEquals("chance_multiplication: 7\n", Files.readString(config().toPath()));
        assertEquals(7, UnexploredOres.ChanceMultiplication);
    }
}
