package network.amy.rest.profiles.data;

/**
 * A profile's contact information. No field of it is read in the app yet.
 */
public class ProfileContact {
}
