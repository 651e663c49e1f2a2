/*
 * Holds the switches for anti-spam, caps, word filter and link checks. The action for the filter
 * and for caps is an enum, so only the listed constants can be set.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;
import dev.ua._klaidi4_.stellarchat.systems.moderation.CapsAction;
import dev.ua._klaidi4_.stellarchat.systems.moderation.FilterAction;

@Configuration
public class ModerationConfig {

    public boolean antiSpamEnabled = true;
    public boolean antiCapsEnabled = true;
    public boolean filterEnabled = true;
    public boolean antiLinksEnabled = true;

    @Comment("Delay (in seconds) during which a player cannot send the exact same message again.")
    public int antiSpamDelay = 30;

    @Comment("Filter action: BLOCK (cancel message), REPLACE (replace with replacement word)")
    public FilterAction filterAction = FilterAction.REPLACE;

    @Comment("The string to replace blocked words with if action is REPLACE")
    public String filterReplacement = "***";

    /**
     * Works with the two fields below. With a minimum length of 5 and a limit of 50 percent,
     * "HELLO" is 5 letters and 100% capitals, so it goes over the limit, while "HEY" is too short
     * to be checked at all.
     */
    @Comment("Caps action: BLOCK (cancel message), LOWERCASE (convert to lowercase)")
    public CapsAction capsAction = CapsAction.LOWERCASE;

    // Minimum length of a message to be checked for excess upper-case letters
    public int minCapsLength = 5;

    // Maximum percentage of uppercase letters allowed in a message
    public int capsPercentage = 50;
}
