package com.lanletia.models;

/**
 * The clock-out punch of a time card.
 */
public class TimeOut extends Punch {
}
