package com.lanletia.models;

/**
 * The break start punch of a time card.
 */
public class BreakOut extends Punch {
}
