/*
 * Wraps one boolean flag; MineFragment posts it as true on EventBus before switching to the
 * travel-notes page.
 */
package com.zenmeria.fgs.account;

public class UpdateTravelNotes {

    private boolean isUpdate;

    public UpdateTravelNotes(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
