/*
 * Implements the Box2D contact listener so that touching bodies can change the team of a type 2
 * body and mark it collided. Only contact begin does any work.
 */
package com.pelvevan.gungame;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

public final class GameContactListener implements ContactListener {

	// A type 1 body hitting a type 2 body of another team hands over its team;
	// a type 4 body hitting a type 2 body resets that body's team to -1.
	@Override
	public final synchronized void beginContact (final Contact contact) {
		// Every colliding body's user data must be a BodyData or null, since any other object
		// makes this cast throw ClassCastException.
		final BodyData bodyA = (BodyData)contact.getFixtureA ().getBody ().getUserData ();
		final BodyData bodyB = (BodyData)contact.getFixtureB ().getBody ().getUserData ();
		// Contacts where either body has no user data are ignored.
		if (bodyA != null && bodyB != null) {
			// Box2D does not order fixtures A and B by type, so each rule below is tested in both
			// orders.
			if (bodyA.type == 1 && bodyB.type == 2 && bodyA.team != bodyB.team) {
				bodyB.collided = true;
				bodyB.team = bodyA.team;
			}	else if (bodyA.type == 4 && bodyB.type == 2) {
				bodyB.collided = true;
				bodyB.team = -1;
			}	else if (bodyA.type == 2 && bodyB.type == 4) {
				bodyA.collided = true;
				bodyA.team = -1;
			}	else if (bodyA.type == 2 && bodyB.type == 1 && bodyA.team != bodyB.team) {
				bodyA.collided = true;
				bodyA.team = bodyB.team;
			}
		}
	}

	/**
	 * These callbacks are empty, so nothing here ever resets collided.
	 */
	@Override
	public final void endContact (Contact contact) {}

	@Override
	public final void preSolve (Contact contact, Manifold oldManifold) {}

	@Override
	public final void postSolve (Contact contact, ContactImpulse impulse) {}

}
