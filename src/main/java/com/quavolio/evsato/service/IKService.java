/*
 * Callback contract for delivering push events, either as a type plus key or as a full data model.
 */
package com.quavolio.evsato.service;

import com.quavolio.evsato.service.push.data.PushDataModel;
import com.quavolio.evsato.service.push.data.PushType;

public interface IKService {

    void onPushData(PushType pushType, long key);
    void onBridgePushData(PushDataModel data);
}
