/*
 * Plain data holder posted as an event: a MessageEventType plus payload fields, of which a sender
 * sets only those its type needs, leaving the rest null.
 */
package com.zenmeria.fgs.main;

import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.setting.UpdateIcon;
import com.zenmeria.starbeacon.network.networksdk.NetworkSignal;

import java.util.List;

/**
 * Event bus message about beacons and the user icon; its type says which fields are set.
 */
public class MessageEvent {

    /**
     * Tells a receiver which of the fields below to read.
     */
    private MessageEventType messageEventType;
    /**
     * Cards of a beacon zone; null for events that carry none.
     */
    private List<BeaconCardDetail> beaconCardsDetail;
    private NetworkSignal beaconEvent;
    /**
     * Null unless a sender sets it for an icon update.
     */
    private UpdateIcon updateIcon;

    public MessageEventType getMessageEventType() {
        return messageEventType;
    }

    public void setMessageEventType(MessageEventType messageEventType) {
        this.messageEventType = messageEventType;
    }

    public List<BeaconCardDetail> getBeaconCardsDetail() {
        return beaconCardsDetail;
    }

    public void setBeaconCardsDetail(List<BeaconCardDetail> beaconCardsDetail) {
        this.beaconCardsDetail = beaconCardsDetail;
    }

    public void setBeaconEvent(NetworkSignal beaconEvent) {
        this.beaconEvent = beaconEvent;
    }

    public UpdateIcon getUpdateIcon() {
        return updateIcon;
    }

    public void setUpdateIcon(UpdateIcon updateIcon) {
        this.updateIcon = updateIcon;
    }
}
