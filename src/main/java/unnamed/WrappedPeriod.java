package unnamed;

/**
 * A period that carries the id it was created for.
 */
public final class WrappedPeriod implements PeriodHandle {
    public final Object periodId;

    public WrappedPeriod(Object periodId) {
        this.periodId = periodId;
    }
}
