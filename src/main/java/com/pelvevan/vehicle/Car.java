/*
 * Abstract Box2D car: a square chassis with a circle fixture in front, and four wheel bodies
 * jointed to it. Each update first removes sideways slip by cutting each wheel's velocity down to
 * its rolling direction. It then turns the front wheels and pushes them with a force picked by
 * driveMode and scaled by currentMaxSpeed. It also ends boosts on time, advances waypoints and
 * laps, and emits sparks or smoke through the GameWorld singleton. explode stops driving input and
 * darkens the car's model materials.
 */
package com.pelvevan.vehicle;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.pelvevan.blastracing.GameWorld;
import com.pelvevan.gungame.BodyData;

import java.util.ArrayList;
import java.util.List;

public abstract class Car {
    private static final Vector2 ZERO = new Vector2(0.0f, 0.0f);
    public static final Vector2 DOWN = new Vector2(0.0f, -1.0f);
    public BodyData carData;
    public float topSpeed;
    public float currentMaxSpeed;
    public float steerAngle;
    public float maxSteerAngle;
    public Body body;
    public int lapCount = 0;
    public int waypointIndex = 1;
    public boolean exploded = Boolean.FALSE;
    public List<int[]> waypoints;
    public int weaponType;
    public int driveMode;
    public int ammo, bulletDamage, steerDirection;
    public List<Wheel> wheels;
    public int[] nextWaypoint;
    public boolean raceOver;
    public int health;
    float maxSpeed = this.currentMaxSpeed, linearDamping, startAngle, maxBrake;
    private float boostAmount = 0, boostEndNanos = 0;
    private Wheel frontLeft, frontRight;
    Vector2 driveForce, forceVector;

    public Car(World world, Vector2 position, float startAngle, float maxSpeed, float maxSteerDegrees, float topSpeed,
               List<int[]> waypoints, byte player, int weaponType) {
        this.weaponType=weaponType;
        steerDirection = 0;
        driveMode = 0;
        linearDamping = 2;
        this.maxBrake = 4;

        this.startAngle = startAngle;
        // Degrees to radians of the maxSteerDegrees argument, e.g. 45 gives about 0.785.
        maxSteerAngle = MathUtils.degreesToRadians * maxSteerDegrees;
        this.topSpeed = topSpeed;
        currentMaxSpeed = maxSpeed;
        steerAngle = 0;
        this.maxSpeed = currentMaxSpeed;
        this.waypoints = waypoints;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(position);
        bodyDef.angle = startAngle;
        bodyDef.angularDamping = 5.0f;
        body = world.createBody(bodyDef);



        // carData.team is later the key for this car's renderer in explode.
        carData = new BodyData(player, (byte) 0);
        body.setUserData(carData);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1.5f;
        fixtureDef.friction = 0f;
        fixtureDef.restitution = 0.4f;

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.set(new Vector2[]{new Vector2(-1, -1),
                new Vector2(1, -1),
                new Vector2(1, 1),
                new Vector2(-1, 1)});
        fixtureDef.shape = polygonShape;
        body.createFixture(fixtureDef);
        // Box2D copies the shape into the fixture, so the shape can be disposed right after
        // createFixture.
        polygonShape.dispose();
        FixtureDef circleFixtureDef = new FixtureDef();
        circleFixtureDef.density = 0.1f;
        circleFixtureDef.friction = 0.0f;
        circleFixtureDef.restitution = 0f;
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(1);
        // Radius-1 circle centred 1.1 units toward local -y, the front, with low density.
        circleShape.setPosition(new Vector2(0, -1.1f));
        circleFixtureDef.shape = circleShape;
        body.createFixture(circleFixtureDef);
        circleShape.dispose();
        wheels = new ArrayList<Wheel>();
        // Order matters: indexes 0 and 1 are the steerable front pair (y = -1.8), taken as
        // frontLeft/frontRight below, and VehicleView reads wheel 0's angle.
        wheels.add(new Wheel(world, this, -1, -1.8f, true, true));
        wheels.add(new Wheel(world, this, 1, -1.8f, true, true));
        wheels.add(new Wheel(world, this, -1, 0.8f, false, false));
        wheels.add(new Wheel(world, this, 1, 0.8f, false, false));


        frontLeft = wheels.get(0);
        frontRight = wheels.get(1);
        driveForce = new Vector2();
        forceVector = new Vector2();


        nextWaypoint = new int[2];
        raceOver = false;
        health = 100;
    }

    private Vector2 localVelocity() {
        // Velocity at the body origin in the car's own frame; y < 0 means moving toward the front.
        return body.getLocalVector(body.getLinearVelocityFromLocalPoint(ZERO));
    }

    public final float speedKmh() {
        return body.getLinearVelocity().len() * 3.6f;
    }

    public void update(float deltaTime) {
        // Below 10 km/h the force scale is five times maxSpeed, e.g. 20 becomes 100, for a strong
        // start. Any amount added by boost() is overwritten here next frame; a boost lasts only
        // through the raised speed limit in the driveMode 1 check.
        if (speedKmh() < 10) this.currentMaxSpeed = 5 * this.maxSpeed;
        else this.currentMaxSpeed = this.maxSpeed;
        // keep only the velocity component along each wheel's axis
        for (Wheel wheel : wheels) {
            Vector2 velocity = wheel.body.getLinearVelocity();
            Vector2 localVelocity = wheel.car.body.getLocalVector(
                    wheel.car.body.getLinearVelocityFromLocalPoint(wheel.body.getPosition()));
            // rotateRad changes axis in place, so it is reset every frame before being turned by
            // the wheel angle.
            if (localVelocity.y > 0) wheel.axis.set(0, 1);
            else wheel.axis.set(0, -1);
            Vector2 rotateDirection = wheel.axis.rotateRad(wheel.body.getAngle());
            // Keeping only the dot-product projection onto the rolling direction drops lateral
            // velocity, which stands in for tyre grip.
            wheel.body.setLinearVelocity(rotateDirection.scl(velocity.dot(rotateDirection)));
        }

        frontLeft.steer(steerAngle);
        frontRight.steer(steerAngle);
        // driveMode 1 drives toward the front (local -y) until speed reaches topSpeed plus any
        // boost.
        if (driveMode == 1 && this.speedKmh() < this.topSpeed + this.boostAmount) {
            driveForce.set(0, -0.8f);
        } else if (driveMode == 2) {
            // driveMode 2 brakes hard (+y, 1.3) while moving forward, otherwise reverses gently
            // (0.3).
            if (this.localVelocity().y < 0) {
                driveForce.set(0, 1.3f);

            } else {
                driveForce.set(0, 0.3f);

            }
        } else if (driveMode == 0) {
            driveForce.set(0, 0);
            // Coasting: below 7 km/h the car is stopped outright; otherwise a 0.7 force opposes
            // the direction of travel.
            if (this.speedKmh() < 7) {
                body.setLinearVelocity(0, 0);
            } else if (this.localVelocity().y < 0) {
                driveForce.set(0, 0.7f);

            } else if (this.localVelocity().y > 0) {
                driveForce.set(0, -0.7f);
            }
        } else {
            driveForce.set(0, 0);
        }
        // E.g. currentMaxSpeed 20 in driveMode 1 gives (0, -16), turned into world space by each
        // wheel's own angle so the force follows steering.
        forceVector.set(this.currentMaxSpeed * driveForce.x, this.currentMaxSpeed * driveForce.y);
        frontLeft.body.applyForce(frontLeft.body.getWorldVector(forceVector), frontLeft.body.getWorldCenter(), true);
        frontRight.body.applyForce(frontRight.body.getWorldVector(forceVector), frontRight.body.getWorldCenter(), true);
        if (this.boostAmount != 0) {
            if (speedKmh() > 40)
                GameWorld.getInstance().smokeEffects.emitSpark(body.getPosition().add(body.getLinearVelocity().scl(-0.08f)), body.getLinearVelocity());
            if (System.nanoTime() > this.boostEndNanos) {
                this.boostAmount = 0.0f;
            }
        }
        // Lists of fewer than two waypoints disable lap tracking. Coming within 10 units of the
        // current waypoint advances the index, wrapping to 0 after the last, and reaching waypoint
        // 0 counts a lap.
        if (waypoints.size() > 1) {
            nextWaypoint = waypoints.get(waypointIndex);
            if (body.getPosition().dst(nextWaypoint[0], nextWaypoint[1]) < 10) {
                if (waypointIndex == 0) {
                    // At lapCount 4 the count jumps to 6 and raceOver is set; nothing in this
                    // class clears it.
                    if (lapCount == 4) {
                        lapCount++;
                        raceOver = true;
                    }
                    lapCount++;//lap increase
                }
                if (waypointIndex == waypoints.size() - 1) {
                    waypointIndex = 0;
                } else waypointIndex++;
            }
        }
        // Smoke only while damaged but alive, health 1 to 40.
        if (health <= 40 && health>0) {
            GameWorld.getInstance().smokeEffects.emitSmoke(body.getPosition(), body.getLinearVelocity().scl(0.1f));
        }
    }

    public final void boost() {
        this.boostAmount = 30.0f;
        this.currentMaxSpeed += this.boostAmount;
        // Five seconds in nanoseconds; update compares it with System.nanoTime.
        this.boostEndNanos = (float) (System.nanoTime() + 5000000000L);
    }
    public final void explode(){
        driveMode=0;
        steerDirection=0;
        exploded=true;
        // Each material except the last plays the explosion sound, emits a burst at the model's
        // translation and is set to a dark diffuse colour.
        VehicleView renderer = GameWorld.getInstance().renderers.get(this.carData.team);
        for(int i=0;i<renderer.instance.materials.size-1;i++) {
            GameWorld.getInstance().sounds.play("explosion");
            Vector3 pos= new Vector3();
            renderer.instance.transform.getTranslation(pos);
            GameWorld.getInstance().explosions.emitBurst(new Vector2(pos.x,pos.y),0.1f);
            renderer.instance.materials.get(i).set(ColorAttribute.createDiffuse(0.1f, 0.1f, 0, 1));
        }
    }
}
