package com.quavolio.evsato.widget.notify;

/**
 * Selects which middle widgets updateViewsByAction shows for a door.
 */
public enum NotifyActionType {
    LOCK(),          //   닫힘
    Locking(),      //   닫기 버튼 클릭시
    // 잠금도어 칸
    OPEN(),          //   열기
    Opening(),      //  열기 버튼 클릭시
    // 개방도어 칸
}
