package com.quavolio.evsato.adapter;

/**
 * Declares an empty public class with no fields or methods.
 */
public class BridgeListItem {
}
