/*
 * Turns a parsed JSON scene into a WorldData. load reads an internal file with libGDX's
 * JsonReader, then loadWorld walks the root's body, image, joint and object arrays and appends
 * each element in file order. Bodies load their fixtures, each fixture picks one shape, and most
 * entries may carry a customProperties list turned into Properties. Most keys take a default in
 * the getter call, but keys read without one make libGDX throw when missing. Every vector passes
 * through loadVec2, which reuses one field, so callers copy it before the next read and an
 * instance should not be shared across threads.
 */
package com.misalix.rube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class JsonLoader {
    /**
     * Scratch vector returned by loadVec2 and overwritten by each call.
     */
    final Vector2 v2 = new Vector2();
    public JsonLoader() {}

    /**
     * Each call parses the whole file and uses a fresh loader, so the scratch vector is never
     * shared between files.
     */
    public static WorldData load(String internalPath) {
        JsonReader jr = new JsonReader();
        FileHandle fileHandle = Gdx.files.internal(internalPath);
        JsonValue jsonValue = jr.parse(fileHandle);
        return new JsonLoader().loadWorld(jsonValue);
    }
    /**
     * gravityScale defaults to 1 and massData-I to 0.1; velocity and position are copied out of
     * the scratch vector and stay as BodyData set them when the key is missing.
     */
    BodyData loadBody(JsonValue bodyNode) {
        BodyData bodyData = new BodyData();
        bodyData.name = bodyNode.getString("name", "");
        bodyData.path = bodyNode.getString("path", "");
        bodyData.type = bodyNode.getInt("type", 0);
        bodyData.gravityScale = bodyNode.getFloat("gravityScale", 1);
        bodyData.awake = bodyNode.getBoolean("awake", false);
        bodyData.bullet = bodyNode.getBoolean("bullet", false);
        bodyData.fixedRotation = bodyNode.getBoolean("fixedRotation", false);
        bodyData.massDataI = bodyNode.getFloat("massData-I", 0.1f);
        bodyData.angle = bodyNode.getFloat("angle", 0);
        bodyData.angularDamping = bodyNode.getFloat("angularDamping", 0);
        bodyData.angularVelocity = bodyNode.getFloat("angularVelocity", 0);
        bodyData.linearDamping = bodyNode.getFloat("linearDamping", 0);
        Vector2 linearVelocity = tryLoadVec2(bodyNode, "linearVelocity");
        if (linearVelocity != null) bodyData.linearVelocity.set(linearVelocity);
        Vector2 position = tryLoadVec2(bodyNode, "position");
        if (position != null) bodyData.position.set(position);
        // fixture
        for (JsonValue fixNode = bodyNode.getChild("fixture"); fixNode != null; fixNode = fixNode.next) {
            FixtureData fixture = loadFixture(fixNode);
            bodyData.appendFixture(fixture);
        }
        bodyData.properties = loadProperties(bodyNode.get("customProperties"));
        return bodyData;
    }
    /**
     * Missing vertices leave the arrays as ShapeData.Chain created them.
     */
    ShapeData.Chain loadChain(JsonValue chainNode) {
        ShapeData.Chain chain = new ShapeData.Chain();

        JsonValue vertices = chainNode.get("vertices");
        if (vertices != null) {
            chain.vertices_x = JsonUtil.asFloatArray(vertices.get("x"));
            chain.vertices_y = JsonUtil.asFloatArray(vertices.get("y"));
        }

        // nextVertex and prevVertex are read only when their flag is true, so a vertex key without
        // its flag is ignored.
        boolean hasNext = chainNode.getBoolean("hasNextVertex", false);
        if (hasNext) {
            chain.setNextVertex(loadVec2(chainNode.get("nextVertex")));
        }
        boolean hasPrev = chainNode.getBoolean("hasPrevVertex", false);
        if (hasPrev) {
            chain.setPrevVertex(loadVec2(chainNode.get("prevVertex")));
        }
        return chain;
    }
    ShapeData.Circle loadCircle(JsonValue circleNode) {
        ShapeData.Circle circle = new ShapeData.Circle();
        // Read without a default, so a circle lacking radius makes getFloat throw.
        circle.radius = circleNode.getFloat("radius");
        Vector2 center = tryLoadVec2(circleNode, "center");
        if (center != null) circle.center.set(center);
        return circle;
    }
    /**
     * Defaults follow Box2D: category bit 1 and mask -1, which as a short has all 16 bits set, so
     * the fixture collides with every category.
     */
    FixtureData loadFixture(JsonValue node) {
        FixtureData fixture = new FixtureData();
        fixture.name = node.getString("name", "");
        fixture.density = node.getFloat("density", 0);
        fixture.friction = node.getFloat("friction", 0);
        fixture.restitution = node.getFloat("restitution", 0);
        fixture.filter_categoryBits = (short)node.getInt("filter-categoryBits", 1);
        fixture.filter_maskBits = (short)node.getInt("filter-maskBits", -1);
        fixture.filter_groupIndex = (short)node.getInt("filter-groupIndex", 0);
        fixture.sensor = node.getBoolean("sensor", false);
        // Passes the fixture node itself, because the shape key sits beside the fixture fields.
        fixture.shapeData = loadShape(node);
        fixture.properties = loadProperties(node.get("customProperties"));
        return fixture;
    }
    /**
     * name, file and body have no default and throw when missing; center must exist, since
     * loadVec2 reads from the node it is given.
     */
    ImageData loadImageData(JsonValue img) {
        ImageData ib = new ImageData();
        ib.name = img.getString("name");
        ib.file = img.getString("file");
        ib.opacity = img.getFloat("opacity", 1);
        ib.scale = img.getFloat("scale", 1);
        ib.angle = img.getFloat("angle", 0);
        ib.bodyIndex = img.getInt("body");
        ib.flipX = img.getBoolean("flip", false);
        Vector2 centerVec2 = loadVec2(img.get("center"));

        ib.centerX = centerVec2.x;
        ib.centerY = centerVec2.y;

        JsonValue corners = img.get("corners");
        if (corners != null) {
            ib.cornerX = JsonUtil.asFloatArray(corners.get("x"));
            ib.cornerY = JsonUtil.asFloatArray(corners.get("y"));
        }

        // Must follow the file assignment because the cached name derives from file; e.g.
        // "img/crate.png" caches "crate".
        ib.cacheFileName();
        return ib;
    }
    /**
     * bodyA and bodyB are required and index the world's body list.
     */
    JointData loadJoint(JsonValue node) {
        JointData jointData = new JointData();
        jointData.name = node.getString("name", "");
        jointData.type = node.getString("type", "");
        jointData.bodyA = node.getInt("bodyA");
        jointData.bodyB = node.getInt("bodyB");
        // Each set copies the scratch vector at once, before the next loadVec2 call overwrites it.
        jointData.anchorA.set(loadVec2(node.get("anchorA")));
        jointData.anchorB.set(loadVec2(node.get("anchorB")));
        //
        String[] bool_key = new String[] {
            "collideConnected",
            "enableLimit",
            "enableMotor",
        };
        // Only true flags are stored; JointData.is reports false for absent keys, so false and
        // missing read the same.
        for (String key : bool_key) {
            boolean flag = node.getBoolean(key, false);
            if (flag) {
                jointData.add(key, true);
            }
        }
        //
        String[] float_key = new String[] {
            "jointSpeed", // as is
            "lowerLimit",
            "upperLimit",
            "refAngle",  // as is
            "motorSpeed",
            "maxMotorForce",
            "maxMotorTorque",
            "maxForce",
            "maxTorque",
            "length",
            "maxLength",
            "dampingRatio",
            "frequency",
            "correctionFactor",
        };
        // NaN as the default marks a missing key, keeping absent values out of the map so
        // JointData.getFloat falls back to its own default.
        for (String key : float_key) {
            float value = node.getFloat(key, Float.NaN);
            if (!Float.isNaN(value)) {
                jointData.add(key, value);
            }
        }
        String[][] float_key2 = new String[][] {
            // jsonKey, new key
            {"springDampingRatio", "dampingRatio"},
            {"springFrequency", "frequency"},
        };
        // Runs after the plain keys, so a spring value replaces the plain one; e.g. dampingRatio
        // 0.3 with springDampingRatio 0.7 stores 0.7.
        for (String[] keyPair: float_key2) {
            float value = node.getFloat(keyPair[0], Float.NaN);
            if (!Float.isNaN(value)) {
                jointData.add(keyPair[1], value);
            }
        }

        Vector2 localAxisA = tryLoadVec2(node, "localAxisA");
        if (localAxisA != null) {
            jointData.setLocalAxisA(localAxisA);
        }
        Properties properties = loadProperties(node.get("customProperties"));
        if (properties != null) jointData.setProperties(properties);
        return jointData;
    }
    /**
     * position is required here; scale defaults to 1.
     */
    ObjectData loadObjectData(JsonValue node) {
        ObjectData objectData = new ObjectData();
        objectData.name = node.getString("name", "");
        objectData.scale = node.getFloat("scale", 1);
        Vector2 position = loadVec2(node.get("position"));
        objectData.position.set(position);
        objectData.properties = loadProperties(node.get("customProperties"));
        return objectData;
    }
    ShapeData.Polygon loadPolygon(JsonValue polygonNode) {
        ShapeData.Polygon polygon = new ShapeData.Polygon();
        JsonValue vertices = polygonNode.get("vertices");
        if (vertices != null) {
            polygon.vertices_x = JsonUtil.asFloatArray(vertices.get("x"));
            polygon.vertices_y = JsonUtil.asFloatArray(vertices.get("y"));
        }
        return polygon;
    }
    /**
     * Each entry has a name and one typed value; the first key found in the order string, int,
     * float, bool, vec2 sets the stored type. Returns null only when the node is missing; an empty
     * list gives an empty Properties.
     */
    Properties loadProperties(JsonValue jo) {
        if (jo == null) return null;
        Properties properties = new Properties();
        for (JsonValue value = jo.child(); value != null; value = value.next) {
            String key = value.getString("name");
            JsonValue str;
            if ((str = value.get("string")) != null) {
                properties.put(key, str.asString());
            } else {
                if ((str = value.get("int")) != null) {
                    properties.put(key, str.asInt());
                } else {
                    if ((str = value.get("float")) != null) {
                        properties.put(key, str.asFloat());
                    } else {
                        if ((str = value.get("bool")) != null) {
                        properties.put(key, str.asBoolean());
                        } else {
                            if ((str = value.get("vec2")) != null) {
                                // put copies the vector, so the reused scratch vector is safe to
                                // pass.
                                properties.put(key, loadVec2(str));
                            } else {
                                if ((str = value.get("int")) != null) {

                                } else {
                                    System.out.println("bla ...");
                                }
                            }
                        }
                    }
                }
            }
        }
        return properties; // !null => not-null
    }
    /**
     * circle is checked first, then polygon, then chain; a node with none of the three throws.
     */
    ShapeData loadShape(JsonValue shape) {
        ShapeData shapeData;
        JsonValue circle = shape.get("circle");
        if (circle != null) {
            shapeData = loadCircle(circle);
        } else {
            JsonValue polygon = shape.get("polygon");
            if (polygon != null) {
                shapeData = loadPolygon(polygon);
            } else {
                JsonValue chain = shape.get("chain");
                if (chain != null) {
                    shapeData = loadChain(chain);
                } else {
                    throw new IllegalArgumentException("unknown fixture shape");
                }
            }
        }
        return shapeData;
    }
    /**
     * node must not be null; the returned vector is the shared scratch field.
     */
    Vector2 loadVec2(JsonValue node) {
        // per component may miss the default value: (x: 0, y: 0)
        v2.x = node.getFloat("x", 0);
        v2.y = node.getFloat("y", 0);
        return v2;
    }
    /**
     * Bodies load first, and image body indexes and joint body indexes are positions in that body
     * list; missing iteration counts become 1 and missing flags false.
     */
    public WorldData loadWorld(JsonValue mainNode) {
        WorldData world = new WorldData();
        Vector2 gravity = tryLoadVec2(mainNode, "gravity");
        if (gravity != null) world.gravity.set(gravity);
        // in case the node miss the key-value, provide the default value directly
        world.allowSleep = mainNode.getBoolean("allowSleep", false);
        world.autoClearForces = mainNode.getBoolean("autoClearForces", false);
        world.positionIterations = mainNode.getInt("positionIterations", 1);
        world.velocityIterations = mainNode.getInt("velocityIterations", 1);
        // body
        for (JsonValue body = mainNode.getChild("body"); body != null; body = body.next) {
            world.appendBody(loadBody(body));
        }
        // image
        for (JsonValue img = mainNode.getChild("image"); img != null; img = img.next()) {
            world.appendImage(loadImageData(img));
        }
        // joint
        for (JsonValue joint = mainNode.getChild("joint"); joint != null; joint = joint.next) {
            world.appendJoint(loadJoint(joint));
        }
        // object
        for (JsonValue object = mainNode.getChild("object"); object != null; object = object.next) {
            world.appendObject(loadObjectData(object));
        }
        // root properties
        world.setProperties(loadProperties(mainNode.get("customProperties")));
        return world;
    }
    /**
     * Returns null when key is absent, otherwise the shared scratch vector.
     */
    Vector2 tryLoadVec2(JsonValue jo, String key) {
        JsonValue tmp;
        Vector2 vector2 = null;
        if ((tmp = jo.get(key)) != null) {
            vector2 = loadVec2(tmp);
        }
        return vector2;
    }
}
