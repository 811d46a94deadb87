package com.quavolio.evsato.sdk.doorlock.type;

public enum ECommandResult {
    SUCCESS,        // 정상
    FAIL,           // 실패
    NOT_SUPPORT,    // 현재 스테이트에서 불가능한 명령어
    OVERLAP,        // 중복 명령
    JAMMED          // 문 걸림
}
