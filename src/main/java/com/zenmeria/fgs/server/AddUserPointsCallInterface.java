/*
 * This is the listener for a points request: addSuccess receives the UserPoints result, and
 * addFailed signals failure.
 */
package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.UserPoints;

public interface AddUserPointsCallInterface
{
    public void addSuccess(UserPoints userPoints);
    public void addFailed();
}
