/*
 * Plain holder for one card entry on the lock: its bank number, its overlap index and the card USN
 * as text.
 */
package com.quavolio.evsato.sdk.doorlock.data;

/**
 * 도어락 뱅크 카드 정보
 */
public class DoorBankCardData {

    /**
     * Both ints default to 0 until set, so an untouched instance reads as bank 0, overlap 0.
     */
    private int bankNumber, bankNumberOverlap;
    private String cardUsn;

    public int getBankNumber() {
        return bankNumber;
    }

    public int getBankNumberOverlap() {
        return bankNumberOverlap;
    }

    public String getCardUsn() {
        return cardUsn;
    }

    public void setBankNumber(int dataBankNumber) {
        this.bankNumber = dataBankNumber;
    }

    public void setBankNumberOverlab(int dataBankNumberOverlap) {
        this.bankNumberOverlap = dataBankNumberOverlap;
    }

    public void setCardUsn(String cardUsn) {
        this.cardUsn = cardUsn;
    }

}
