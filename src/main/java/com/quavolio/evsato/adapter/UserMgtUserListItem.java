/*
 * Holds one member row: id, name, account, an optional profile bitmap and an authority level that
 * the constructor decodes from an integer code. The adapter reads the level to pick the row icon
 * and, from the first item only, to decide who may edit or delete.
 */
package com.quavolio.evsato.adapter;

import android.graphics.Bitmap;

import com.quavolio.evsato.R;

public class UserMgtUserListItem {

    /**
     * Package-private, and a separate type from UserMgtWaitingListItem's enum of the same name, so
     * the two can't be swapped.
     */
    enum AuthorityLevel {
        ADMIN     ,
        MEMBER,
        GUEST
    }

    private long userId;
    private String name;
    private String account;
    private Bitmap profile;

    /**
     * Maps code 0 to ADMIN and code 1 to MEMBER; every other value, such as 2 or -1, becomes
     * GUEST.
     */
    public void setAuthority(int authority) {
        switch (authority) {
            case 0:
                this.authority = AuthorityLevel.ADMIN;
                break;

            case 1:
                this.authority = AuthorityLevel.MEMBER;
                break;

            default:
                this.authority = AuthorityLevel.GUEST;
                break;
        }
    }

    public void setAuthority(AuthorityLevel authority) { this.authority = authority; }

    public long getUserId() { return userId; }
    public String getName() { return name; }
    public String getAccount() { return account; }
    public Bitmap getProfile() { return profile; }
    public AuthorityLevel getAuthority() {
        return authority;
    }
    /**
     * Picks the 20-size icon for the level, and getAuthorityResIdLarge picks from the 30-size set
     * in the same way. A null level can only come through setAuthority(AuthorityLevel), and it
     * makes the switch throw NullPointerException.
     */
    public int getAuthorityResId() {
        switch (authority) {
            case ADMIN:
                return R.drawable.door_user_mgt_ico_admin_20;
            case MEMBER:
                return R.drawable.door_user_mgt_ico_member_20;
            case GUEST:
                return R.drawable.door_user_mgt_ico_guest_20;
            default:
                return R.drawable.door_user_mgt_ico_guest_20;
        }
    }
    public int getAuthorityResIdLarge() {
        switch (authority) {
            case ADMIN:
                return R.drawable.door_user_mgt_ico_admin_30;
            case MEMBER:
                return R.drawable.door_user_mgt_ico_member_30;
            case GUEST:
                return R.drawable.door_user_mgt_ico_guest_30;
            default:
                return R.drawable.door_user_mgt_ico_guest_30;
        }
    }

    private AuthorityLevel authority;

    public UserMgtUserListItem(long userId, String name, String account, Bitmap profile, int authority) {
        this.userId = userId;
        this.name = name;
        this.account = account;
        this.profile = profile;

        // The int overload runs here, so the stored level is never null after construction.
        setAuthority(authority);
    }

}
