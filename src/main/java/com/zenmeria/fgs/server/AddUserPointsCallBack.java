/*
 * Passes a points request's outcome to the listener stored by setCallBack. doSuccess hands the
 * UserPoints to addSuccess, and doFailed calls addFailed.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.UserPoints;

public class AddUserPointsCallBack
{
    private AddUserPointsCallInterface callBack ;

    public void setCallBack(AddUserPointsCallInterface cb){
        callBack = cb;
    }

    public AddUserPointsCallBack()
    {
    }

    /**
     * setCallBack must be called first. With no listener set, this method and doFailed throw
     * NullPointerException.
     */
    public void doSuccess(UserPoints userPoints)
    {
        callBack.addSuccess(userPoints);
    }

    public void doFailed()
    {
        callBack.addFailed();
    }
}
