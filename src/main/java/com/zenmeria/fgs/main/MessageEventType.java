package com.zenmeria.fgs.main;

/**
 * Kinds of MessageEvent.
 */
public enum MessageEventType {
    /**
     * A beacon zone was entered and its cards arrived.
     */
    BeaconZoneIn,
    BeaconZoneOut,
    /**
     * "Later" was chosen on the beacon card dialog.
     */
    TryBeaconCardLater,
    StartPlayBeaconCard,
    HideBeaconCardDialog,
    HideBeaconCardDoll,
    UpdateUserIcon,
    /**
     * A beacon game ended, so its punch step can be received.
     */
    BeaconGameEnd
}
