/*
 * Collects a parsed physics world: global settings, a property set, and ordered lists of bodies,
 * joints, images and objects. Same-package code fills it through the append methods, which return
 * this so calls chain. Callers read the lists through the getters and search them with the name
 * finders.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class WorldData {

    public final Vector2 gravity = new Vector2();
    public boolean allowSleep;
    public boolean autoClearForces;
    public int velocityIterations;
    public int positionIterations;

    /**
     * Set only through setProperties, so getProperties returns null until that call.
     */
    Properties properties;

    Array<BodyData> bodyData = new Array<BodyData>();
    Array<JointData> jointData = new Array<JointData>();
    Array<ImageData> imageData = new Array<ImageData>();
    Array<ObjectData> objectData = new Array<ObjectData>();

    WorldData appendBody(BodyData bodyData) {
        this.bodyData.add(bodyData);
        return this;
    }

    WorldData appendImage(ImageData imageData) {
        this.imageData.add(imageData);
        return this;
    }

    WorldData appendJoint(JointData jointData) {
        this.jointData.add(jointData);
        return this;
    }

    WorldData appendObject(ObjectData objectData) {
        this.objectData.add(objectData);
        return this;
    }

    /**
     * Scans bodies in insertion order and returns the first whose name equals the argument. With
     * duplicate names, later bodies are never found. A null name or no match gives null.
     */
    public BodyData findBodyByName(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0, n = bodyData.size; i < n; i++) {
            BodyData bodyData = this.bodyData.get(i);
            if (bodyData.getName().equals(name)) {
                return bodyData;
            }
        }
        return null;
    }

    public ObjectData findObjectByName(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0, n = objectData.size; i < n; i++) {
            ObjectData objectData = this.objectData.get(i);
            if (objectData.getName().equals(name)) {
                return objectData;
            }
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in this world.
     */
    public Array<BodyData> getBodyList() {
        return bodyData;
    }

    public Array<ImageData> getImageList() {
        return imageData;
    }

    public Array<JointData> getJointList() {
        return jointData;
    }

    public Array<ObjectData> getObjectList() {
        return objectData;
    }

    public Properties getProperties() {
        return properties;
    }

    void setProperties(Properties properties) {
        this.properties = properties;
    }
}
