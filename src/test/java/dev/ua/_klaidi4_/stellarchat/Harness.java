package dev.ua._klaidi4_.stellarchat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts StellarChat from its plugin.yml on the stand-in server, in-process, with a fresh data folder
 * holding the given files ("path", "content", ...), and plays it from the server's console.
 */
final class Harness implements AutoCloseable {
    final Path dataFolder;
    final StandInServer server;
    final StellarChat plugin;

    Harness(String... files) {
        this(null, files);
    }

    /** Starts on an existing data folder, as a restart does, or on a new one when it is null. */
    Harness(Path folder, String... files) {
        try {
            dataFolder = folder != null ? folder : Files.createTempDirectory("stellarchat");
            for (int i = 0; i + 1 < files.length; i += 2) write(files[i], files[i + 1]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new StandInServer();
        plugin = (StellarChat) server.startFromClasspath(dataFolder.toFile());
        server.settle();
    }

    void write(String path, String content) {
        try {
            Path file = dataFolder.resolve(path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs console lines and waits until the server has settled. */
    void run(String... lines) {
        for (String line : lines) server.run(line);
        server.settle();
    }

    StandInPlayer join(String name, String... where) {
        run("join " + name + (where.length > 0 ? " " + String.join(" ", where) : ""));
        return server.player(name);
    }

    /** What the player (or CONSOLE) received, as plain text. */
    List<String> lines(String name) {
        List<String> raw = name.equals("CONSOLE") ? server.consoleLines() : server.player(name).received;
        return raw.stream().map(StandInServer::plain).toList();
    }

    boolean got(String name, String text) {
        return lines(name).stream().anyMatch(l -> l.contains(text));
    }

    void clear() {
        server.consoleLines().clear();
        server.getOnlinePlayers().forEach(p -> p.received.clear());
    }

    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** A private field's value, for state that no command shows. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Disables the plug-in and stops the server, keeping the data folder. */
    void stop() {
        server.shutdown();
    }

    @Override
    public void close() {
        server.shutdown();
        try (Stream<Path> walk = Files.walk(dataFolder)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }
}
