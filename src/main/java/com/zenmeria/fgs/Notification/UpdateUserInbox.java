/*
 * Carries one inbox count as a Long field, set by the constructor and exposed through a getter and
 * setter.
 */
package com.zenmeria.fgs.Notification;

public class UpdateUserInbox {

    private Long InboxNum;

    public UpdateUserInbox(Long inboxNum) {
        InboxNum = inboxNum;
    }

    public Long getInboxNum() {
        return InboxNum;
    }

    public void setInboxNum(Long inboxNum) {
        InboxNum = inboxNum;
    }
}
