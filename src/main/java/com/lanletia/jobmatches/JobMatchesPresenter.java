package com.lanletia.jobmatches;

/**
 * Used only as a field type.
 */
public class JobMatchesPresenter {
}
