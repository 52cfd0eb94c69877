/*
 * Six fixed menu categories, Map through Other, as named constants.
 */
package com.sollazo.mobileobservatoryfree.draw;

public enum MenuAction {
    Map,
    Events,
    ObjectList,
    Object,
    Earth,
    Other
}
