/*
 * Contract through which the SDK pulls game state on demand, here only the active character.
 */
package com.syvitia.sdk;

/**
 * Implemented by the game and handed in with IGGSDK.setGameDelegate, so the SDK can read the
 * game's state, for example the character named in an in-game report.
 */
public interface IGGGameDelegate {

    /**
     * @return the character the player is playing now.
     */
    IGGCharacter getCharacter();

    /**
     * Immutable holder of the character's name as the game passes it.
     */
    class IGGCharacter {
        private final String charName;

        public IGGCharacter(String charName) {
            this.charName = charName;
        }

        public String getCharName() {
            return charName;
        }
    }
}
