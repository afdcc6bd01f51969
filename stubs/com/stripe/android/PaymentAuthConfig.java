// Stand-in for Stripe's PaymentAuthConfig: the 3-D Secure settings. The stand-in shows no 3-D Secure
// screen, so nothing reads them.
package com.stripe.android;

public final class PaymentAuthConfig {
    private PaymentAuthConfig() {
    }

    /**
     * The config is dropped here, unlike Stripe, where init keeps it for later 3-D Secure flows.
     */
    public static void init(PaymentAuthConfig config) {
    }

    public static final class Builder {
        public Builder set3ds2Config(Stripe3ds2Config config) {
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig();
        }
    }

    public static final class Stripe3ds2Config {
        private Stripe3ds2Config() {
        }

        public static final class Builder {
            /**
             * The timeout is ignored here; Stripe keeps it for the 3-D Secure challenge.
             */
            public Builder setTimeout(int minutes) {
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization customization) {
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config();
            }
        }
    }

    public static final class Stripe3ds2UiCustomization {
        private Stripe3ds2UiCustomization() {
        }

        public static final class Builder {
            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization();
            }
        }
    }
}
