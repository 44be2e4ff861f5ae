/*
 * Singleton that supplies the default pay period length type, which is fixed at FIXED_LENGTH.
 */
package teams.info;

import payperiod.PayPeriodType;

public final class LengthDefaults {
    public static final LengthDefaults INSTANCE = new LengthDefaults();

    /**
     * Set once when the class loads, so every call to the getter returns this same constant.
     */
    private static final PayPeriodType defaultLengthType = PayPeriodType.FIXED_LENGTH;

    private LengthDefaults() {
    }

    public final PayPeriodType getDefaultLengthType() {
        return defaultLengthType;
    }
}
