package unnamed;

/**
 * Checks the premium expiry again once the billing service may have connected.
 */
class DelayedCheckTask extends TaskScheduler.Task {

    final PremiumPurchaseHandler handler;

    DelayedCheckTask(PremiumPurchaseHandler handler, String tag, long delayMs, String key) {
        super(tag, delayMs, key);
        this.handler = handler;
    }

    @Override
    public void runTask() {
        handler.checkPremiumExpiry();
    }
}
