/*
 * Plain holder for one passcode entry: its bank number, its overlap index and the passcode string,
 * which is stored raw and cleaned only on read.
 */
package com.quavolio.evsato.sdk.doorlock.data;

/**
 * 도어락 뱅크 패스코드 정보
 */
public class DoorBankPassCodeData {

    private int bankNumber, bankNumberOverlap;
    private String passCode;

    public int getBankNumber() {
        return bankNumber;
    }

    public int getBankNumberOverlap() {
        return bankNumberOverlap;
    }

    /**
     * Removes every F from the stored text, so "1234FF" comes back as "1234". Throws
     * NullPointerException if setPassCode was never called.
     */
    public String getPassCode() {
        return passCode.replace("F", "");
    }

    public void setBankNumber(int dataBankNumber) {
        this.bankNumber = dataBankNumber;
    }

    public void setBankNumberOverlap(int dataBankNumberOverlap) {
        this.bankNumberOverlap = dataBankNumberOverlap;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

}
