package com.quavolio.evsato.sdk.doorlock.type;

public enum EDeviceVolume {

    SILENT,   // 무음
    NORMAL,   // 보통
    LOUD,     // 큼
    ONE,      // 1단계
    TWO,      // 2단계
    THREE,    // 3단계
    FOUR,     // 4단계
    FIVE,     // 5단계
    SIX,      // 6단계
    SEVEN     // 7단계
}
