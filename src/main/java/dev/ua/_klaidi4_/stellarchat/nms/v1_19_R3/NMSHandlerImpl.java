/*
 * Supplies only the v1_19_R3 tag; all other behaviour is inherited from the shared modern handler.
 */
package dev.ua._klaidi4_.stellarchat.nms.v1_19_R3;

import dev.ua._klaidi4_.stellarchat.nms.modern.AbstractModernNMSHandler;

public class NMSHandlerImpl extends AbstractModernNMSHandler {

    @Override
    public String getVersion() {
        return "v1_19_R3";
    }
}
