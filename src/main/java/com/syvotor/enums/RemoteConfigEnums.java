/*
 * Lists remote configuration keys, each constant storing a string identical to its own name, so
 * name(), getValue() and toString() return the same text for every entry. Because toString is
 * overridden, a constant can be passed directly where the key string is expected.
 */
package com.syvotor.enums;

public enum RemoteConfigEnums {
    rocketman_login("rocketman_login"),
    nextbus_api_json("nextbus_api_json"),
    rocketman_typeform("rocketman_typeform"),
    rocketman_launchpad("rocketman_launchpad"),
    rocketman_site("rocketman_site"),
    rbc_accessibility("rbc_accessibility"),
    rocketman_faq("rocketman_faq"),
    rbc_security("rbc_security"),
    rbc_legal("rbc_legal"),
    /**
     * The three rocketmanApi entries differ only in their _dev, _uat and _prod suffix, so each is
     * a separate key and choosing among them is left to callers.
     */
    rocketmanApi_dev("rocketmanApi_dev"),
    rocketmanApi_uat("rocketmanApi_uat"),
    rocketmanApi_prod("rocketmanApi_prod"),
    mailto_rocketman("mailto_rocketman"),
    nextbus_api_xml("nextbus_api_xml"),
    support_email("support_email"),
    rocketman_report_link("rocketman_report_link"),
    rbc_legal_signedin("rbc_legal_signedin"),

    ampli_budget_cents("ampli_budget_cents"),
    ampli_payday("ampli_payday"),
    ampli_onelink("ampli_onelink"),
    ampli_bank_link("ampli_bank_link"),
    ampli_balance_check("ampli_balance_check"),
    ampli_reward_faq("ampli_reward_faq"),
    rewards_beta_signup("rewards_beta_signup"),
    rewards_first_earning_cents("rewards_first_earning_cents");

    private final String value;

    RemoteConfigEnums(final String text) {
        this.value = text;
    }

    @Override
    public String toString() {
        return getValue();
    }

    public String getValue() {
        return value;
    }
}
