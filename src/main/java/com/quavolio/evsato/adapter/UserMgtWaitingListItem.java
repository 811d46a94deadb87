/*
 * Holds one pending invitation: a phone number split into country code and local part, a period
 * given as two ready-made strings, and an authority level decoded from an integer code. The
 * getters build the display strings and the authority icon for the waiting list row.
 */
package com.quavolio.evsato.adapter;

import com.quavolio.evsato.R;

public class UserMgtWaitingListItem {

    /**
     * A separate type from UserMgtUserListItem.AuthorityLevel, even though the constants match.
     */
    enum AuthorityLevel {
        ADMIN     ,
        MEMBER,
        GUEST
    }

    private String countryCode;
    private String localPhoneNumber;
    private String periodFrom;
    private String periodTo;

    private AuthorityLevel authority;

    public UserMgtWaitingListItem(String countryCode, String localPhoneNumber, String periodFrom, String periodTo, int authority) {
        this.countryCode = countryCode;
        this.localPhoneNumber = localPhoneNumber;
        this.periodFrom = periodFrom;
        this.periodTo = periodTo;

        applyAuthority(authority);
    }

    /**
     * Uses the same code mapping as the member list: 0 is ADMIN, 1 is MEMBER, and anything else is
     * GUEST.
     */
    private void applyAuthority(int authority) {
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

    /**
     * Parses countryCode as a decimal int, so "1" gives 1; a null or non-numeric code throws
     * NumberFormatException.
     */
    public int getPhoneLocalNum() {
        return Integer.valueOf(this.countryCode);
    }
    public String getPhoneNumberValue() { return this.localPhoneNumber; }
    /**
     * For example, country code "1" and local part "5550100" give "+ 1 5550100"; a null part
     * prints as "null".
     */
    public String getPhoneNumber() { return String.format("+ %s %s", this.countryCode, this.localPhoneNumber); }
    /**
     * Joins the two period strings exactly as stored, with " ~ " between them, and does no date
     * parsing.
     */
    public String getPeriod() { return String.format("%s ~ %s", this.periodFrom, this.periodTo); }
    public boolean isGuest() { return this.authority == AuthorityLevel.GUEST; }
    public int getAuthorityResId() {
        switch (this.authority) {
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

}
