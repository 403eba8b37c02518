package com.lanletia.models;

/**
 * The break end punch of a time card.
 */
public class BreakIn extends Punch {
}
