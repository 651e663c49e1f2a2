package dev.ua._klaidi4_.stellarchat.storage.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.libs.hikari.HikariConfig;
import dev.ua._klaidi4_.stellarchat.libs.hikari.HikariDataSource;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.storage.Database;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

public class SQLiteDatabase implements Database {

  /**
   * This stays null until initialize runs; shutdown checks for that, while the load and save
   * methods need it to be set.
   */
  private HikariDataSource dataSource;

  @Override
  public void initialize() {
    File dbFile = new File(StellarChat.getInstance().getDataFolder(), "database.db");

    HikariConfig config = new HikariConfig();
    config.setJdbcUrl("jdbc:sqlite:" + dbFile.getAbsolutePath());
    config.setPoolName("StellarChat-SQLite");
    // With only one connection, every operation runs one at a time; a caller waits up to 10000 ms
    // for the connection before getConnection throws SQLException.
    config.setMaximumPoolSize(1);
    config.setMinimumIdle(1);
    config.setConnectionTimeout(10000L);

    this.dataSource = new HikariDataSource(config);

    StellarChat.getInstance().getScheduler().runAsync(() -> {
      try (Connection conn = this.dataSource.getConnection();
           Statement stmt = conn.createStatement()) {
        // Enable Write-Ahead Logging (WAL) and synchronous=NORMAL.
        stmt.executeUpdate("PRAGMA journal_mode=WAL;");
        stmt.executeUpdate("PRAGMA synchronous=NORMAL;");

        String tableSql = "CREATE TABLE IF NOT EXISTS stellarchat_users ("
                + "uuid TEXT PRIMARY KEY, "
                + "username TEXT, "
                + "active_channel TEXT, "
                + "ignoring_all INTEGER, "
                + "spy_enabled INTEGER, "
                + "ignored_players TEXT"
                + ");";
        // IF NOT EXISTS leaves an existing table and its rows untouched on later starts.
        stmt.executeUpdate(tableSql);
        Debug.debug(DebugCategory.INFO, "[StellarChat] SQLite database initialized.");
      } catch (SQLException e) {
        Debug.debug(DebugCategory.ERROR,
            "[StellarChat] Failed to initialize SQLite database: " + e.getMessage());
      }
    });
  }

  @Override
  public void shutdown() {
    // Closing is skipped when initialize never ran or the pool is already closed.
    if (this.dataSource != null && !this.dataSource.isClosed()) {
      this.dataSource.close();
    }
  }

  @Override
  public ChatUser loadUser(UUID uuid, String username) {
    ChatUser user = null;
    String query = "SELECT * FROM stellarchat_users WHERE uuid = ?";

    try (Connection conn = this.dataSource.getConnection();
         PreparedStatement ps = conn.prepareStatement(query)) {

      ps.setString(1, uuid.toString());

      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          // A stored null username falls back to the name passed in.
          user = new ChatUser(uuid, rs.getString("username") != null ? rs.getString("username") : username);
          user.setActiveChannel(rs.getString("active_channel"));
          // getInt reads SQL NULL as 0, so only a stored 1 means true.
          user.setIgnoringAll(rs.getInt("ignoring_all") == 1);
          user.setSpyEnabled(rs.getInt("spy_enabled") == 1);

          String ignoredStr = rs.getString("ignored_players");
          // An empty string means no ignored players; each part is trimmed, so spaces around the
          // commas are tolerated.
          if (ignoredStr != null && !ignoredStr.isEmpty()) {
            for (String id : ignoredStr.split(",")) {
              if (!id.trim().isEmpty()) {
                user.getIgnoredPlayers().add(UUID.fromString(id.trim()));
              }
            }
          }
        }
      }
    } catch (SQLException e) {
      Debug.debug(DebugCategory.ERROR,
          "[StellarChat] Error loading user " + uuid + " from SQLite: " + e.getMessage());
    }

    // A missing row and an SQLException both lead to a new ChatUser built from this uuid and
    // username.
    return user != null ? user : new ChatUser(uuid, username);
  }

  @Override
  public void saveUser(ChatUser user) {
    // This is an upsert: a new uuid inserts a row, while an existing uuid has every other column
    // overwritten with the values bound below.
    String query = "INSERT INTO stellarchat_users (uuid, username, active_channel, ignoring_all, spy_enabled, ignored_players) "
            + "VALUES (?, ?, ?, ?, ?, ?) "
            + "ON CONFLICT(uuid) DO UPDATE SET "
            + "username = excluded.username, "
            + "active_channel = excluded.active_channel, "
            + "ignoring_all = excluded.ignoring_all, "
            + "spy_enabled = excluded.spy_enabled, "
            + "ignored_players = excluded.ignored_players;";

    try (Connection conn = this.dataSource.getConnection();
         PreparedStatement ps = conn.prepareStatement(query)) {

      ps.setString(1, user.getUuid().toString());
      ps.setString(2, user.getUsername());
      ps.setString(3, user.getActiveChannel());
      ps.setInt(4, user.isIgnoringAll() ? 1 : 0);
      ps.setInt(5, user.isSpyEnabled() ? 1 : 0);

      // Two ignored players become their two UUID strings joined by one comma, which is the format
      // loadUser splits; an empty set is stored as an empty string.
      String ignoredStr = user.getIgnoredPlayers().stream()
              .map(UUID::toString)
              .collect(Collectors.joining(","));
      ps.setString(6, ignoredStr);

      ps.executeUpdate();
    } catch (SQLException e) {
      Debug.debug(DebugCategory.ERROR,
          "[StellarChat] Error saving user " + user.getUuid() + " to SQLite: " + e.getMessage());
    }
  }

  @Override
  public void saveAll(Collection<ChatUser> users) {
    try (Connection conn = this.dataSource.getConnection()) {
      // Turning auto-commit off groups the whole batch into one transaction, which is committed
      // below.
      conn.setAutoCommit(false);

      String query = "INSERT INTO stellarchat_users (uuid, username, active_channel, ignoring_all, spy_enabled, ignored_players) "
              + "VALUES (?, ?, ?, ?, ?, ?) "
              + "ON CONFLICT(uuid) DO UPDATE SET "
              + "username = excluded.username, "
              + "active_channel = excluded.active_channel, "
              + "ignoring_all = excluded.ignoring_all, "
              + "spy_enabled = excluded.spy_enabled, "
              + "ignored_players = excluded.ignored_players;";

      try (PreparedStatement ps = conn.prepareStatement(query)) {
        for (ChatUser user : users) {
          ps.setString(1, user.getUuid().toString());
          ps.setString(2, user.getUsername());
          ps.setString(3, user.getActiveChannel());
          ps.setInt(4, user.isIgnoringAll() ? 1 : 0);
          ps.setInt(5, user.isSpyEnabled() ? 1 : 0);

          String ignoredStr = user.getIgnoredPlayers().stream()
                  .map(UUID::toString)
                  .collect(Collectors.joining(","));
          ps.setString(6, ignoredStr);

          ps.addBatch();
        }
        // executeBatch sends all queued upserts at once; an empty collection queues none.
        ps.executeBatch();
      }
      // This line is reached only after every batched statement has run; an SQLException skips it
      // and is logged instead.
      conn.commit();
    } catch (SQLException e) {
      Debug.debug(DebugCategory.ERROR,
          "[StellarChat] Error saving all users to SQLite: " + e.getMessage());
    }
  }
}
