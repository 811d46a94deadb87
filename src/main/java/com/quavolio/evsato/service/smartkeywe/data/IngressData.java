package com.quavolio.evsato.service.smartkeywe.data;

/**
 * A recorded entry into a door's radius, the counterpart of EgressData. SmartEvsaToProcess keeps
 * the list and clears it, but records no entries yet.
 */
public class IngressData {
}
