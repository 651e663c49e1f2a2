/*
 * Supplies v1_21_R3 as this handler's version; all other behaviour comes from the shared modern
 * base class.
 */
package dev.ua._klaidi4_.stellarchat.nms.v1_21_R3;

import dev.ua._klaidi4_.stellarchat.nms.modern.AbstractModernNMSHandler;

public class NMSHandlerImpl extends AbstractModernNMSHandler {

    @Override
    public String getVersion() {
        return "v1_21_R3";
    }
}
