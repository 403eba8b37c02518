package com.lanletia.models;

/**
 * A job matching one of the user's alerts. It has the members of Job; the user's matches call
 * fills only its id and read flag.
 */
public class Match extends Job {
}
