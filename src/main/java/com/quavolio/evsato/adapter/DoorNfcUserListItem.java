/*
 * Models one user row: id, name, account, profile bitmap, an authority level, and a checked flag
 * tied to the bound RadioButton. The int authority given at construction is mapped to the
 * Authority enum. The enum then picks the icon drawable, in either a 20 or a 30 size. setChecked
 * stores the flag and copies it to the button when one is bound.
 */
package com.quavolio.evsato.adapter;

import android.graphics.Bitmap;
import android.widget.RadioButton;

import com.quavolio.evsato.R;

public class DoorNfcUserListItem {
    private long userId;
    private String name;
    private String account;
    private Authority authority;
    private boolean checked;
    private RadioButton radioButton;
    private Bitmap profile;

    /**
     * Package-private, so classes outside this package cannot name it and use the int setter
     * instead.
     */
    enum Authority {
        ADMIN,
        MEMBER,
        GUEST
    }

    public DoorNfcUserListItem(long userId, String name, String account, Bitmap profile, int authority) {
        this.userId = userId;
        this.name = name;
        this.account = account;
        this.profile = profile;
        // Goes through the int setter, so an unknown code maps to GUEST from the start.
        this.setAuthority(authority);
    }

    /**
     * Any value outside 0 to 2 falls to GUEST, as 2 does; for example, 7 or -1 gives GUEST.
     */
    public void setAuthority(int authority) {
        // 0:관리자, 1:멤버, 2:게스트, 그 외:게스트
        switch (authority) {
            case 0:
                this.authority = Authority.ADMIN;
                break;
            case 1:
                this.authority = Authority.MEMBER;
                break;
            case 2:
                this.authority = Authority.GUEST;
                break;

            default:
                this.authority = Authority.GUEST;
                break;
        }
    }

    public void setAuthority(Authority authority) {
        this.authority = authority;
    }

    public long getUserId() { return this.userId; }
    public String getName() { return this.name; }
    public String getAccount() {
        return this.account;
    }
    public Bitmap getProfile() { return this.profile; }
    public Authority getAuthority() {
        return this.authority;
    }
    public int getAuthorityResId() {
        // The default branch keeps the guest icon as a fallback; each enum constant is already
        // handled above.
        int resId = 0;
        switch (this.authority) {
            case ADMIN:
                resId = R.drawable.door_user_mgt_ico_admin_20;
                break;
            case MEMBER:
                resId = R.drawable.door_user_mgt_ico_member_20;
                break;
            case GUEST:
                resId = R.drawable.door_user_mgt_ico_guest_20;
                break;

            default:
                resId = R.drawable.door_user_mgt_ico_guest_20;
        }
        return resId;
    }
    public int getAuthorityResIdLarge() {
        // Same mapping as getAuthorityResId but with the 30-sized drawables; for example, MEMBER
        // gives door_user_mgt_ico_member_30.
        int resId = 0;
        switch (this.authority) {
            case ADMIN:
                resId = R.drawable.door_user_mgt_ico_admin_30;
                break;
            case MEMBER:
                resId = R.drawable.door_user_mgt_ico_member_30;
                break;
            case GUEST:
                resId = R.drawable.door_user_mgt_ico_guest_30;
                break;

            default:
                resId = R.drawable.door_user_mgt_ico_guest_30;
        }
        return resId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null){
            radioButton.setChecked(this.checked);
        }
    }
    public boolean getChecked() { return this.checked; }
    public void setRadioButton(RadioButton radioButton) { this.radioButton = radioButton; }

}
