// Stand-in for the Zendesk SDK core (zendesk.core), which no registry here serves.
package zendesk.core;

/**
 * The support SDK's entry point. It keeps the identity set last; without a support server there
 * is nothing further to send it to.
 */
public enum Zendesk {
    INSTANCE;

    private volatile Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
