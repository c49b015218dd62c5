// Stand-in for the Zendesk SDK core (zendesk.core), which no registry here serves.
package zendesk.core;

/**
 * Who the support SDK speaks for.
 */
public interface Identity {
}
