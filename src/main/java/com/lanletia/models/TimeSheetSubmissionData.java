package com.lanletia.models;

/**
 * The reply data of submitting a timesheet. Nothing of it is read.
 */
public class TimeSheetSubmissionData {
}
