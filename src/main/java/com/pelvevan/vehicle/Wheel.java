/*
 * Builds one wheel as a small sensor body placed at an offset in the car's local frame and jointed
 * to the car body. Steerable wheels hang on a revolute joint, so they can turn, and are aimed each
 * frame by steer. The other wheels use a prismatic joint with both translation limits at zero,
 * which keeps them fixed to the chassis. Car.update reads body and axis to cut sideways wheel
 * speed.
 */
package com.pelvevan.vehicle;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public final class Wheel{

    public Car car;
    public float width, height;
    Vector2 axis;
    public Body body;
    public boolean steerable;
    public boolean limited;


    public Wheel(World world, Car car, float x, float y, boolean steerable, boolean limited) {
        this.car = car;
        this.width = 0.4f;
        this.height = 0.8f;
        this.steerable = steerable;
        this.limited = limited;
        axis = new Vector2();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        Vector2 pos = new Vector2(x, y);
        // The offset is in car coordinates, e.g. (-1, -1.8) is the front-left wheel, turned into a
        // world point and matched to the car's angle.
        bodyDef.position.set(car.body.getWorldPoint(pos));
        bodyDef.angle = car.body.getAngle();
        body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1;
        fixtureDef.restitution = 0;
        // As a sensor it has no collision response against the chassis or other bodies, yet its
        // density still gives it mass.
        fixtureDef.isSensor = true;
        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(width / 2, height / 2);
        fixtureDef.shape = polygonShape;
        body.createFixture(fixtureDef);
        polygonShape.dispose();
        if (this.steerable) {
            RevoluteJointDef jointDef = new RevoluteJointDef();
            jointDef.initialize(this.car.body, this.body, body.getWorldCenter());
            jointDef.enableMotor = false;
            world.createJoint(jointDef);
        } else {
            PrismaticJointDef jointDef = new PrismaticJointDef();
            // Zero upper and lower limits stop sliding along the x axis, and a prismatic joint
            // blocks relative rotation.
            jointDef.initialize(car.body, body, body.getWorldCenter(), new Vector2(1, 0));
            jointDef.enableLimit = true;
            jointDef.upperTranslation = 0;
            jointDef.lowerTranslation = 0;
            world.createJoint(jointDef);
        }


    }

    public final void steer(float angle) {
        // Sets an absolute angle each call, car heading plus the steer offset, instead of driving
        // the revolute joint's motor.
        body.setTransform(body.getPosition(), car.body.getAngle()+angle);
    }
}
