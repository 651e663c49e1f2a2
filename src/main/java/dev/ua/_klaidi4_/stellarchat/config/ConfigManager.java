/*
 * Owns every YAML-backed configuration object of the plugin and the files they live in under the
 * plugin's data folder. The constructor fixes the shared YAML properties, creates the subfolders
 * and moves older top-level files into them. Only then does it load, so each reload method finds
 * its file at the current path. load runs the fourteen reload methods, each replacing one field
 * with a freshly read object that other code reaches through the getters. save writes twelve of
 * those objects back to the same paths the reload methods read.
 */
package dev.ua._klaidi4_.stellarchat.config;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;
import dev.ua._klaidi4_.stellarchat.config.files.AdvancementMessagesConfig;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.config.files.CommandsConfig;
import dev.ua._klaidi4_.stellarchat.config.files.DeathMessagesConfig;
import dev.ua._klaidi4_.stellarchat.config.files.FilterConfig;
import dev.ua._klaidi4_.stellarchat.config.files.FormattingConfig;
import dev.ua._klaidi4_.stellarchat.config.files.KnowledgeConfig;
import dev.ua._klaidi4_.stellarchat.config.files.MainConfig;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.config.files.ModerationConfig;
import dev.ua._klaidi4_.stellarchat.config.files.SessionMessagesConfig;
import dev.ua._klaidi4_.stellarchat.config.files.TagsConfig;
import dev.ua._klaidi4_.stellarchat.config.files.TokensConfig;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.NameFormatters;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.YamlConfigurationProperties;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.YamlConfigurations;
import dev.ua._klaidi4_.stellarchat.nms.systems.BubbleAnimationType;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.Getter;

/**
 * Lombok makes a public getter for every field. A caller that keeps a returned object keeps the
 * old one after a reload, while a fresh getter call sees the new one.
 */
@Getter
public class ConfigManager {

    private final StellarChat plugin;

    private MainConfig mainConfig;
    private MessagesConfig messagesConfig;
    private ChannelsConfig channelsConfig;
    private FilterConfig filterConfig;
    private CommandsConfig commandsConfig;
    private FormattingConfig formattingConfig;
    private ModerationConfig moderationConfig;
    private TokensConfig tokensConfig;
    private TagsConfig tagsConfig;
    private AIConfig aiConfig;
    private KnowledgeConfig knowledgeConfig;
    private DeathMessagesConfig deathMessagesConfig;
    private SessionMessagesConfig sessionMessagesConfig;
    private AdvancementMessagesConfig advancementMessagesConfig;

    /**
     * Set by createFolders and null until it runs; the constructor runs it before load.
     */
    private File addonsFolder;
    private final YamlConfigurationProperties properties;

    public ConfigManager(StellarChat plugin) {
        this.plugin = plugin;

        // All files share these settings: UTF-8 text, and field names mapped to lower-underscore
        // keys. For example, a field replyCommandUsage is stored under the key
        // reply_command_usage.
        this.properties = YamlConfigurationProperties.newBuilder()
                .charset(StandardCharsets.UTF_8)
                .setNameFormatter(NameFormatters.LOWER_UNDERSCORE)
                .build();

        createFolders();
        load();
    }

    private void createFolders() {
        File logsDir = new File(plugin.getDataFolder(), "logs");
        // mkdirs also creates the data folder itself if it is missing, so the files written later
        // have a parent directory.
        if (!logsDir.exists()) logsDir.mkdirs();

        addonsFolder = new File(plugin.getDataFolder(), "addons");
        if (!addonsFolder.exists()) addonsFolder.mkdirs();

        // mkdirs simply returns false when the folder already exists, so these four calls need no
        // exists check.
        new File(plugin.getDataFolder(), "systems").mkdirs();
        new File(plugin.getDataFolder(), "events").mkdirs();
        new File(plugin.getDataFolder(), "ai").mkdirs();
        new File(plugin.getDataFolder(), "moderation").mkdirs();

        // Each move targets a folder created just above; for example, channels.yml in the data
        // folder becomes systems/channels.yml.
        migrateOldConfig("channels.yml", "systems", "channels.yml");
        migrateOldConfig("formatting.yml", "systems", "formatting.yml");
        migrateOldConfig("tags.yml", "systems", "tags.yml");
        migrateOldConfig("tokens.yml", "systems", "tokens.yml");
        migrateOldConfig("commands.yml", "systems", "commands.yml");
        migrateOldConfig("deathmessages.yml", "events", "deathmessages.yml");
        migrateOldConfig("sessionmessages.yml", "events", "sessionmessages.yml");
        migrateOldConfig("advancementmessages.yml", "events", "advancementmessages.yml");
        migrateOldConfig("ai.yml", "ai", "ai.yml");
        migrateOldConfig("knowledge.yml", "ai", "knowledge.yml");
        migrateOldConfig("filter.yml", "moderation", "filter.yml");
        migrateOldConfig("moderation.yml", "moderation", "moderation.yml");
    }

    private void migrateOldConfig(String oldName, String newFolder, String newName) {
        File oldFile = new File(plugin.getDataFolder(), oldName);
        File newDir = new File(plugin.getDataFolder(), newFolder);
        File newFile = new File(newDir, newName);

        // A file is moved only when the old one exists and the new one does not. A file already at
        // the new path is therefore never overwritten, and a leftover old file stays where it is.
        if (oldFile.exists() && !newFile.exists()) {
            // Keeps the method usable on its own, without createFolders having made the folder
            // first.
            if (!newDir.exists()) newDir.mkdirs();
            oldFile.renameTo(newFile);
        }
    }

    /**
     * The reloads run in this fixed order, one file at a time; if one throws, the ones after it
     * are not reached in this call.
     */
    public void load() {
        reloadMain();
        reloadMessages();
        reloadChannels();
        reloadFilter();
        reloadCommands();
        reloadFormatting();
        reloadModeration();
        reloadTokens();
        reloadTags();
        reloadAI();
        reloadKnowledge();
        reloadDeathMessages();
        reloadSessionMessages();
        reloadAdvancementMessages();
    }

    public void reloadMain() {
        File file = new File(plugin.getDataFolder(), "config.yml");
        // config.yml and messages.yml sit directly in the data folder and are handed straight to
        // update, with no step that writes a default file first.
        mainConfig = YamlConfigurations.update(file.toPath(), MainConfig.class, properties);
    }

    public void reloadMessages() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        messagesConfig = YamlConfigurations.update(file.toPath(), MessagesConfig.class, properties);
    }

    public void reloadChannels() {
        File file = new File(plugin.getDataFolder(), "systems/channels.yml");
        // On first run, a new ChannelsConfig with addDefaults applied is saved, so the file starts
        // from those defaults before update reads it back.
        if (!file.exists()) {
            channelsConfig = new ChannelsConfig();
            channelsConfig.addDefaults();
            YamlConfigurations.save(file.toPath(), ChannelsConfig.class, channelsConfig, properties);
        }

        // The object from update replaces the one built above, so the ids and cached options below
        // are set on the channels read from the file.
        channelsConfig = YamlConfigurations.update(file.toPath(), ChannelsConfig.class, properties);

        // Both checks keep a file with no channels section from failing in the loop.
        if (channelsConfig != null && channelsConfig.getChannels() != null) {
            for (Map.Entry<String, ChannelsConfig.ChannelSettings> entry : channelsConfig.getChannels().entrySet()) {
                ChannelsConfig.ChannelSettings channel = entry.getValue();

                // The map key is copied into the channel as its id, so a channel listed under the
                // key staff gets the id staff.
                channel.setId(entry.getKey());

                ChannelsConfig.ChatBubbleSettings bs = channel.getChatBubbles();
                // Only channels whose bubble settings are present and enabled get cached options;
                // no options are set here for the others.
                if (bs != null && bs.isEnabled()) {
                    ChannelsConfig.AnimationSettings animIn = bs.getAnimationIn();
                    ChannelsConfig.AnimationSettings animOut = bs.getAnimationOut();

                    BubbleAnimationType animInType;
                    try {
                        // The configured name is upper-cased before lookup, so none and NONE match
                        // the same constant. An unknown name or a null type throws inside the try
                        // and falls back to NONE.
                        animInType = BubbleAnimationType.valueOf(animIn.getType().toUpperCase());
                    } catch (Exception e) {
                        animInType = BubbleAnimationType.NONE;
                    }

                    BubbleAnimationType animOutType;
                    try {
                        animOutType = BubbleAnimationType.valueOf(animOut.getType().toUpperCase());
                    } catch (Exception e) {
                        animOutType = BubbleAnimationType.NONE;
                    }

                    // All bubble and animation values are gathered once per reload into one
                    // ChatBubbleOptions. The arguments are positional, so their order must match
                    // the constructor's parameter order.
                    ChatBubbleOptions options = new ChatBubbleOptions(
                            bs.getDuration(),
                            bs.getBackgroundColor(),
                            bs.isShadowed(),
                            bs.getTextOpacity(),
                            bs.getLineWidth(),

                            bs.getScale(),
                            bs.getHeightOffset(),
                            bs.isSeeThrough(),
                            bs.getViewRange(),
                            bs.getPrefix(),
                            bs.getSuffix(),
                            bs.getMaxCount(),
                            bs.getSpacing(),

                            animInType,
                            animIn.getDurationTicks(),
                            animIn.isSoundEnabled(),
                            animIn.getSound(),
                            animIn.getSoundVolume(),
                            animIn.getSoundPitch(),
                            animIn.isSoundDisableForSelf(),
                            animOutType,
                            animOut.getDurationTicks(),
                            animOut.isSoundEnabled(),
                            animOut.getSound(),
                            animOut.getSoundVolume(),
                            animOut.getSoundPitch(),
                            animOut.isSoundDisableForSelf()
                    );
                    // This object is replaced only when reloadChannels runs again.
                    channel.setCachedBubbleOptions(options);
                }
            }
        }
    }

    public void reloadFilter() {
        File file = new File(plugin.getDataFolder(), "moderation/filter.yml");
        // Same pattern as channels: a missing filter.yml is first written from a FilterConfig with
        // addDefaults applied, then read back by update.
        if (!file.exists()) {
            filterConfig = new FilterConfig();
            filterConfig.addDefaults();
            YamlConfigurations.save(file.toPath(), FilterConfig.class, filterConfig, properties);
        }

        filterConfig = YamlConfigurations.update(file.toPath(), FilterConfig.class, properties);
    }

    public void reloadCommands() {
        File file = new File(plugin.getDataFolder(), "systems/commands.yml");
        // The commands, formatting, moderation and tokens files also go straight to update, with
        // no default-file step.
        commandsConfig = YamlConfigurations.update(file.toPath(), CommandsConfig.class, properties);
    }

    public void reloadFormatting() {
        File file = new File(plugin.getDataFolder(), "systems/formatting.yml");
        formattingConfig = YamlConfigurations.update(file.toPath(), FormattingConfig.class, properties);
    }

    public void reloadModeration() {
        File file = new File(plugin.getDataFolder(), "moderation/moderation.yml");
        moderationConfig = YamlConfigurations.update(file.toPath(), ModerationConfig.class, properties);
    }

    public void reloadTokens() {
        File file = new File(plugin.getDataFolder(), "systems/tokens.yml");
        tokensConfig = YamlConfigurations.update(file.toPath(), TokensConfig.class, properties);
    }

    public void reloadTags() {
        File file = new File(plugin.getDataFolder(), "systems/tags.yml");
        if (!file.exists()) {
            tagsConfig = new TagsConfig();
            tagsConfig.addDefaults();
            YamlConfigurations.save(file.toPath(), TagsConfig.class, tagsConfig, properties);
        }

        tagsConfig = YamlConfigurations.update(file.toPath(), TagsConfig.class, properties);
    }

    public void reloadAI() {
        File file = new File(plugin.getDataFolder(), "ai/ai.yml");
        // Unlike most files here, ai.yml is read with load rather than update, so an existing file
        // is not written back. A missing file is saved from a plain new AIConfig, and that same
        // object is kept without reading the file again.
        if (!file.exists()) {
            aiConfig = new AIConfig();
            YamlConfigurations.save(file.toPath(), AIConfig.class, aiConfig, properties);
        } else {
            aiConfig = YamlConfigurations.load(file.toPath(), AIConfig.class, properties);
        }
    }

    public void reloadKnowledge() {
        File file = new File(plugin.getDataFolder(), "ai/knowledge.yml");
        // Same load-or-create handling as ai.yml.
        if (!file.exists()) {
            knowledgeConfig = new KnowledgeConfig();
            YamlConfigurations.save(file.toPath(), KnowledgeConfig.class, knowledgeConfig, properties);
        } else {
            knowledgeConfig = YamlConfigurations.load(file.toPath(), KnowledgeConfig.class, properties);
        }
    }

    public void reloadDeathMessages() {
        File file = new File(plugin.getDataFolder(), "events/deathmessages.yml");
        if (!file.exists()) {
            deathMessagesConfig = new DeathMessagesConfig();
            deathMessagesConfig.addDefaults();
            YamlConfigurations.save(file.toPath(), DeathMessagesConfig.class, deathMessagesConfig, properties);
        }

        deathMessagesConfig = YamlConfigurations.update(file.toPath(), DeathMessagesConfig.class, properties);
    }

    public void reloadSessionMessages() {
        File file = new File(plugin.getDataFolder(), "events/sessionmessages.yml");
        // Unlike channels, filter, tags and death messages, the default object is saved without an
        // addDefaults call.
        if (!file.exists()) {
            sessionMessagesConfig = new SessionMessagesConfig();
            YamlConfigurations.save(file.toPath(), SessionMessagesConfig.class, sessionMessagesConfig, properties);
        }

        sessionMessagesConfig = YamlConfigurations.update(file.toPath(), SessionMessagesConfig.class, properties);
    }

    public void reloadAdvancementMessages() {
        File file = new File(plugin.getDataFolder(), "events/advancementmessages.yml");
        // Same as session messages: the default file is written from a plain new object, then read
        // back by update.
        if (!file.exists()) {
            advancementMessagesConfig = new AdvancementMessagesConfig();
            YamlConfigurations.save(file.toPath(), AdvancementMessagesConfig.class, advancementMessagesConfig, properties);
        }

        advancementMessagesConfig = YamlConfigurations.update(file.toPath(), AdvancementMessagesConfig.class, properties);
    }

    /**
     * Writes each in-memory object over its file, so changes made on disk to these files since the
     * last reload are lost.
     */
    public void save() {
        YamlConfigurations.save(new File(plugin.getDataFolder(), "config.yml").toPath(), MainConfig.class, mainConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "messages.yml").toPath(), MessagesConfig.class, messagesConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "systems/channels.yml").toPath(), ChannelsConfig.class, channelsConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "moderation/filter.yml").toPath(), FilterConfig.class, filterConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "systems/commands.yml").toPath(), CommandsConfig.class, commandsConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "systems/formatting.yml").toPath(), FormattingConfig.class, formattingConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "moderation/moderation.yml").toPath(), ModerationConfig.class, moderationConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "systems/tokens.yml").toPath(), TokensConfig.class, tokensConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "systems/tags.yml").toPath(), TagsConfig.class, tagsConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "events/deathmessages.yml").toPath(), DeathMessagesConfig.class, deathMessagesConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "events/sessionmessages.yml").toPath(), SessionMessagesConfig.class, sessionMessagesConfig, properties);
        YamlConfigurations.save(new File(plugin.getDataFolder(), "events/advancementmessages.yml").toPath(), AdvancementMessagesConfig.class, advancementMessagesConfig, properties);
    }
}
