/*
 * Draws a car's 3D model each frame from its Box2D body, spinning the four named wheel nodes and
 * placing and rotating the whole model to match the body.
 */
package com.pelvevan.vehicle;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;

public final class VehicleView {
    public ModelInstance instance;
    public Car car;
    float speed;

    public VehicleView(Car car, ModelInstance instance) {
        this.car = car;
        this.instance = instance;
    }

    public final void render(ModelBatch batch, Environment environment) {

        // Reset to identity so the translation and rotations below do not pile up across frames.
        instance.transform.idt();
        this.speed = car.body.getLinearVelocity().len();
        // Node rotations are recomputed only when wheel 0 has a non-zero angle or speed is under
        // 0.24. Front nodes take steerAngle about X, and all four use the speed value itself as
        // the Y angle.
        if ((car.wheels.get(0)).body.getAngle() != 0 || (speed < 0.24)) {
            instance.getNode("levaS").rotation.setEulerAnglesRad(car.steerAngle, speed, 0.0f);
            instance.getNode("desnaS").rotation.setEulerAnglesRad(car.steerAngle, speed, 0.0f);
            instance.getNode("zadnjaL").rotation.setEulerAnglesRad(0.0f, speed, 0.0f);
            instance.getNode("zadnjaD").rotation.setEulerAnglesRad(0.0f, speed, 0.0f);
            instance.calculateTransforms();
        }
        instance.transform.trn(car.body.getPosition().x, car.body.getPosition().y, 0.0f);
        // Body heading minus 1.5708 (about a quarter turn) about Z, then fixed 90-degree turns
        // about X and Y.
        instance.transform.rotateRad(Vector3.Z, (car.body.getAngle()) - 1.5708f);
        instance.transform.rotate(Vector3.X, 90.0f);
        instance.transform.rotate(Vector3.Y, 90.0f);
        batch.render(this.instance, environment);
    }
}
