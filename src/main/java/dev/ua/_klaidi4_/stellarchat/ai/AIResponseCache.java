/*
 * Stores AI answers in a local SQLite file so a repeated question can be answered without calling
 * a provider. initialize opens a single-connection pool, then creates the table and prunes old
 * rows asynchronously. getCachedResponse and saveToCache read and write by a key derived from the
 * normalized question, and both do nothing while the pool is null or closed. shutdown closes the
 * pool and is also called from initialize.
 */
package dev.ua._klaidi4_.stellarchat.ai;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.libs.hikari.HikariConfig;
import dev.ua._klaidi4_.stellarchat.libs.hikari.HikariDataSource;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

public class AIResponseCache {

    private HikariDataSource dataSource;

    public void initialize() {
        File dbFile = new File(StellarChat.getInstance().getDataFolder(), "ai_cache.db");
        var config = new HikariConfig();
        config.setJdbcUrl("jdbc:sqlite:" + dbFile.getAbsolutePath());
        config.setPoolName("StellarChat-AICache");
        // A single pooled connection serialises all access to the SQLite file.
        config.setMaximumPoolSize(1);
        config.setMinimumIdle(1);
        config.setConnectionTimeout(10000);

        // A reload calls this again, so the previous pool is closed before it is replaced.
        shutdown();
        dataSource = new HikariDataSource(config);

        // Schema setup and pruning run as an async task on the plugin scheduler, not on the
        // caller's thread.
        StellarChat.getInstance().getScheduler().runAsync(() -> {
            try (Connection conn = dataSource.getConnection();
                    Statement stmt = conn.createStatement()) {
                // WAL mode with synchronous NORMAL lets reads proceed during writes and reduces
                // syncs per commit.
                stmt.executeUpdate("PRAGMA journal_mode=WAL;");
                stmt.executeUpdate("PRAGMA synchronous=NORMAL;");
                stmt.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS ai_responses (query_hash TEXT PRIMARY KEY, response_base64 TEXT, timestamp INTEGER);");

                // The L suffix keeps the arithmetic in long: 30*24*60*60*1000 is 2,592,000,000,
                // above the int maximum of 2,147,483,647. Rows older than 30 days are dropped on
                // each initialize.
                long thirtyDaysAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);
                stmt.executeUpdate("DELETE FROM ai_responses WHERE timestamp < " + thirtyDaysAgo + ";");
            } catch (Exception e) {
                Debug.debug(DebugCategory.ERROR,
                        "[StellarChat-AI] Failed to initialize AI cache DB: " + e.getMessage());
            }
        });
    }

    public void shutdown() {
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    public CompletableFuture<String> getCachedResponse(String question) {
        if (dataSource == null || dataSource.isClosed()) {
            return CompletableFuture.completedFuture(null);
        }

        // Runs on the common ForkJoinPool, and the future yields null on a miss or on any error,
        // so callers treat null as no cached answer.
        return CompletableFuture.supplyAsync(() -> {
            String hash = normalizeAndHash(question);
            String query = "SELECT response_base64 FROM ai_responses WHERE query_hash = ?";
            try (Connection conn = dataSource.getConnection();
                    PreparedStatement ps = conn.prepareStatement(query)) {
                ps.setString(1, hash);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String b64 = rs.getString("response_base64");
                        // Responses are kept as Base64 of their UTF-8 bytes, so decoding exactly
                        // reverses the encoding in saveToCache.
                        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
                    }
                }
            } catch (Exception e) {
                Debug.debug(DebugCategory.ERROR,
                        "[StellarChat-AI] Error reading from cache: " + e.getMessage());
            }
            return null;
        });
    }

    public void saveToCache(String question, String response) {
        if (dataSource == null || dataSource.isClosed()) {
            return;
        }

        StellarChat.getInstance().getScheduler().runAsync(() -> {
            String hash = normalizeAndHash(question);
            String b64Response = Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8));
            long now = System.currentTimeMillis();

            // INSERT OR REPLACE overwrites any row with the same key and refreshes its timestamp,
            // which restarts its 30-day lifetime.
            String query = "INSERT OR REPLACE INTO ai_responses (query_hash, response_base64, timestamp) VALUES (?, ?, ?)";
            try (Connection conn = dataSource.getConnection();
                    PreparedStatement ps = conn.prepareStatement(query)) {
                ps.setString(1, hash);
                ps.setString(2, b64Response);
                ps.setLong(3, now);
                ps.executeUpdate();
            } catch (Exception e) {
                Debug.debug(DebugCategory.ERROR,
                        "[StellarChat-AI] Error saving to cache: " + e.getMessage());
            }
        });
    }

    /**
     * Lowercases the text, drops every character outside a-z, а-я, ї, і, є, ґ and digits, then
     * Base64-encodes what remains. For example, "Where's spawn?" and "whereS SPAWN" both become
     * "wheresspawn" and share one key, and keys grow with question length.
     */
    private String normalizeAndHash(String text) {
        String normalized = text.toLowerCase().replaceAll("[^a-zа-я0-9їієґ]", "").trim();
        return Base64.getEncoder().encodeToString(normalized.getBytes(StandardCharsets.UTF_8));
    }
}
