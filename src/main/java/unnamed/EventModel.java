package unnamed;

/**
 * The event that the event page shows; EventActivity_ creates it and the page's bridge keeps it.
 */
public class EventModel {
}
