/*
 * Declares one callback, onAutoOpenEvent, which carries an int type and an untyped payload.
 */
package com.quavolio.evsato.service.smartkeywe;

public interface ISmartEvsaToCallbacks {

    void onAutoOpenEvent(int type, Object object);

}
