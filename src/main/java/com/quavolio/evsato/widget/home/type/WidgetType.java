/*
 * Two widget size variants, SMALL and LARGE, that carry no numeric code.
 */
package com.quavolio.evsato.widget.home.type;

public enum WidgetType {
    SMALL,
    LARGE
}
