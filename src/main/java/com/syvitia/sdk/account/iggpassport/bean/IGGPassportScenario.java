/*
 * Each flow carries a fixed integer through getScenario; the constructor sets the values, not the
 * declaration order.
 */
package com.syvitia.sdk.account.iggpassport.bean;

/**
 * The passport flow to run. The value goes to the web page and the native app as "scenario"; 0 is
 * left unused so that a proxy built without a scenario counts as unknown.
 */
public enum IGGPassportScenario {
    IGGPassportScenarioLogin(1),
    IGGPassportScenarioBinding(2);

    private final int scenario;

    IGGPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
