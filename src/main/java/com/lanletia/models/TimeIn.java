package com.lanletia.models;

/**
 * The clock-in punch of a time card.
 */
public class TimeIn extends Punch {
}
