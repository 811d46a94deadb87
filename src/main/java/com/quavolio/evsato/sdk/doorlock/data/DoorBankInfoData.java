/*
 * Two flags for one bank entry, telling whether a card and whether a passcode are in use. Both
 * read false until set.
 */
package com.quavolio.evsato.sdk.doorlock.data;

/**
 * 도어락 뱅크 정보
 */
public class DoorBankInfoData {

    private boolean cardUse, passCodeUse;

    public boolean isCardUse() {
        return cardUse;
    }

    public boolean isPassCodeUse() {
        return passCodeUse;
    }

    public void setCardUse(boolean useCard) {
        this.cardUse = useCard;
    }

    public void setPassCodeUse(boolean usePassCode) {
        this.passCodeUse = usePassCode;
    }

}
