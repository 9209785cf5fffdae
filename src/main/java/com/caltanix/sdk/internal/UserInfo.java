/*
 * Keeps the account uid and the game role separately. setUid changes only the uid, and update
 * changes only the six role fields. Fields stay null, and the paid flag false, until set.
 */
package com.caltanix.sdk.internal;

/**
 * The logged-in user and the game role the game reports for it.
 */
public class UserInfo {
    private String uid;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private String level;
    private String vipLevel;
    private boolean isPaidUser;

    /**
     * Replaces every role field at once, so a null argument clears that field instead of keeping
     * its earlier value.
     */
    public void update(String gameServerId, String gameUserId, String gameUserName, String level, String vipLevel, boolean isPaidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }

    /**
     * Set by the account login.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return isPaidUser;
    }
}
