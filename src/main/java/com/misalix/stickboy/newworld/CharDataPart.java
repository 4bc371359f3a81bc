/*
 * Attaches a CharacterData to an actor as a part tagged "char-data", the same string as
 * CharacterData.TAG, so the data can be found later.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;

public class CharDataPart extends PartComponent {

    public static final String TAG = "char-data";

    private CharacterData characterData;

    public CharDataPart(CharacterData characterData) {
        this.characterData = characterData;
        setTag(TAG);
    }

    public CharacterData getCharacterData() {
        return characterData;
    }
}
