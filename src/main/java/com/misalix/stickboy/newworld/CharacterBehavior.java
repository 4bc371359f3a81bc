/*
 * Drives a character actor from its CharacterData and resolves the character's spine data by spine
 * key when constructed. init_character assembles the actor. It uses the actor this behavior is
 * already attached to, or takes a pooled one and attaches itself. It then adds a data part, a
 * skeleton built from the character data and a pooled hit box.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

/**
 * 角色行为对象
 */
public class CharacterBehavior extends BaseBehavior {

    private CharacterData characterData;
    private SpineData spineData;

    public CharacterBehavior(CharacterData characterData) {
        this.characterData = characterData;
        spineData = PlatformDC.get().csv().getSpineData(characterData.spineKey());
    }

    public static SkeletonComponent getSkeletonComponent(ComponentActor actor) {
        // Casts whatever component fills the RENDER subsystem, so this fails with
        // ClassCastException if that component is not a skeleton.
        return (SkeletonComponent)actor.getComponent(Subsystem.RENDER);
    }

    public CharacterData getCharacterData() {
        return characterData;
    }

    public Skeleton getSkeleton(ComponentActor actor) {
        SkeletonComponent sc = getSkeletonComponent(actor);
        return sc.getSkeleton();
    }

    public SpineData getSpineData() {
        return spineData;
    }

    protected final ComponentActor init_character(){
        ComponentActor ca = getActor();
        if(ca == null){
            ca = Objects.getCA();
            ca.addComponent(this);
        }
        // Tagged with CharDataPart.TAG so the character data can be looked up on the actor by that
        // tag.
        ObjectPart<CharacterData> objpart = new ObjectPart<CharacterData>(characterData, CharDataPart.TAG);
        ca.addPart(objpart);

        SkeletonComponent sc = SpineCharacter.buildSkeleton(characterData);

        ca.addComponent(sc);
        HitBoxComponent hitboxcom = Objects.getComponent(HitBoxComponent.class);

        ca.addComponent(hitboxcom);
        return ca;
    }

    @Override
    public void update(float delta) {

    }
}
