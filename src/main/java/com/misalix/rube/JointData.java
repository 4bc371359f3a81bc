package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class JointData {
    String name;
    String type; // "revoluteJoint"
    //
    Vector2 anchorA;
    Vector2 anchorB;
    // A joint connects two bodies, bodyA and bodyB. These are the indices of the
    // bodies in the bodies array where the connected bodies are located.
    int bodyA, bodyB;
    /**
     * Holds only keys present in the JSON. Absent keys fall back through getFloat.
     */
    Map<String, Float> float_map;
    Map<String, Boolean> bool_map;
    Vector2 localAxisA;

    Properties properties;

    public JointData() {
        name = "";
        type = "";
        anchorA = new Vector2();
        anchorB = new Vector2();

        // -1 marks a body index that is not yet loaded.
        bodyA = -1;
        bodyB = -1;
        float_map = new HashMap<String, Float>();
        bool_map = new HashMap<String, Boolean>();
        localAxisA = null;
        properties = null;
    }
    public int BodyAindex() {
        return bodyA;
    }
    public int BodyBindex() {
        return bodyB;
    }
    void add(String key, float value) {
        float_map.put(key, value);
    }
    void add(String key, boolean flag) {
        bool_map.put(key, flag);
    }
    /** By default, new Vector2(0, 0)
     */
    public Vector2 getAnchorA() {
        return anchorA;
    }
    /** By default, new Vector2(0, 0)
     */
    public Vector2 getAnchorB() {
        return anchorB;
    }
    /** @return 0 if the key value was not found*/
    public float getFloat(String key) {
        return getFloat(key, 0);
    }
    /** Get the float value linked to key, or its default value if key was not found
     */
    public float getFloat(String key, float def) {
        Float f = float_map.get(key);
        // NaN counts as missing, the same sentinel the loader uses.
        return f == null || Float.isNaN(f) ? def : f;
    }
    public Vector2 getLocalAxisA() {
        return localAxisA;
    }
    public String getName() {
        return name;
    }
    public Properties getProperties() {
        return properties;
    }
    public String getType() {
        return type;
    }
    public boolean is(String key) {
        Boolean f = bool_map.get(key);
        // Absent keys read as false. The loader stores only true flags.
        return f != null && f;
    }
    void setLocalAxisA(Vector2 v2) {
        // Allocated lazily, so null means the JSON had no axis. The value is copied because the
        // loader passes a reused vector.
        if (localAxisA == null) {
            localAxisA = new Vector2();
        }
        localAxisA.set(v2);
    }
    void setProperties(Properties properties) {
        this.properties = properties;
    }
}
