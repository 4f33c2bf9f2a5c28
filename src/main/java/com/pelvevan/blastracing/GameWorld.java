package com.pelvevan.blastracing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelvevan.entity.AiCar;
import com.pelvevan.entity.Bullet;
import com.pelvevan.entity.PlayerCar;
import com.pelvevan.entity.Pickup;
import com.pelvevan.entity.PickupKind;
import com.pelvevan.entity.WeaponType;
import com.pelvevan.gungame.GameAssets;
import com.pelvevan.particles.ExplosionEmitter;
import com.pelvevan.particles.SparkEmitter;
import com.pelvevan.vehicle.Car;
import com.pelvevan.vehicle.SoundEffects;
import com.pelvevan.vehicle.VehicleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A game world is simply a container of entities.
 */
public final class GameWorld {
	/**
	 * Created lazily on first call, with no locking.
	 */
	public static GameWorld instance;
	public static GameWorld getInstance() {
		if(instance == null) {
			instance = new GameWorld();
		}
		return instance;
	}
	
	// Player car
	public Car player;

	// All cars currently in the race.
	public Array<Car> cars;

	// Main interaction with Box2D
	public World physicsWorld;
	
	// For spawning pickups; AI cars also follow them.
	public List<int[]> spawnPoints;
	
	// Waypoints of the track
	public ArrayList<int[]> trackPoints;
	
	// Positions to start the cars at before the race begins.
	public ArrayList<float[]> startPositions;
	
	// Car model instances for render.
	public Array<VehicleView> renderers;
	
	// Effects
	public SparkEmitter smokeEffects = new SparkEmitter();
	/**
	 * Used for rocket impact bursts; smokeEffects draws rocket trails.
	 */
	public ExplosionEmitter explosions = new ExplosionEmitter();

	// Pickups to mash
	public Array<Pickup> pickups = new Array<Pickup>(); 
	// Timer for pickups spawn
	long lastSpawnTime = 0;
	/**
	 * 10 seconds in nanoseconds, compared with TimeUtils.timeSinceNanos.
	 */
	final long spawnInterval = 10_000_000_000L;
	
	// Sounds
	public SoundEffects sounds;
	
	// For race states management
	public int state;

	String savedControlType;

	GameAssets assets;

	TouchControls controls;

	Preferences prefs;
	public String playerGunId;
	public String playerCar;
	public String[] firstOpponent;
	public String[] thirdOpponent;
	public String[] secondOpponent;

	// Bullet management
	public final Array<Bullet> bullets = new Array<Bullet>();
	/**
	 * Bullets are recycled; reset clears only active and collided.
	 */
	final Pool<Bullet> bulletPool = new Pool<Bullet>() {
		@Override
		protected Bullet newObject() {
			return new Bullet();
		}
	};

	// Advance the world by one step
	final void update(float deltaTime) {

		
		// Cars
		if(state != RaceState.PAUSED) {
			// Cars update before removals and before the physics step.
			for(Car car : cars) {
				car.update(deltaTime);
			}

			// Pickups
			for (int i = pickups.size; --i >= 0;) {
				final Pickup pickup = pickups.get(i);
				if (!pickup.alive) {
					physicsWorld.destroyBody(pickup.body);
					pickups.removeIndex(i);
				} else if (pickup.data.collided) {
					// Two phases: a hit marks the pickup dead, and its body is destroyed on the
					// next frame.
					pickup.alive = false;
					getInstance().cars.get(pickup.data.team).boost();
					// Index 0 is the player; only the player's pickups play a sound.
					if (pickup.data.team == 0) {
						getInstance().sounds.play("swoosh"); // Player picked it up
					}
				}
			}

			// Same two phases for bullets: retire now, then destroy the body and free the bullet
			// to the pool on a later frame.
			for (int i = bullets.size; --i >= 0;) {
				Bullet currBullet = bullets.get(i);
				// Euclidean distance compare on sqrt(900) = 30 units.
				if (!currBullet.active){
					physicsWorld.destroyBody(currBullet.body);
					bullets.removeIndex(i);
					bulletPool.free(currBullet);
				} else if (currBullet.body.getPosition().dst2(currBullet.origin) > 900) { 
					currBullet.active = false;
				} else if (currBullet.data.collided) {
					// Once collided, data.team is read as the index of the car to damage; −1 skips
					// damage.
					currBullet.active = false;
					// Apply damage to car
					if(currBullet.data.team != -1)
						getInstance().cars.get(currBullet.data.team).health -= currBullet.damage;
					if(currBullet.kind == WeaponType.ROCKET) {
						getInstance().explosions.emitBurst(currBullet.body.getPosition(), 0.01f);
					}
					
				} else {
					currBullet.setPosition(currBullet.body.getPosition().x, currBullet.body.getPosition().y);
					
					// Rocket smoke trail
					if (currBullet.kind == WeaponType.ROCKET) {
						// The trail spawns behind the bullet: at speed 50, 0.05 of the velocity is
						// 2.5 units.
						getInstance().smokeEffects.emitSpark((currBullet.body.getPosition().add(currBullet.body.getLinearVelocity().scl(-0.05f))),
										currBullet.body.getLinearVelocity());
					}
				}
			}
			// Stepped after removals, with 8 velocity and 8 position iterations.
			physicsWorld.step(deltaTime, 8 , 8);
		} else {
			// Paused: no step, only stale forces are cleared.
			physicsWorld.clearForces();
		}

		if( (state == RaceState.RACING )) {
			updateEngineSound();
			// Update the spawn every 10 secs
			if(TimeUtils.timeSinceNanos(lastSpawnTime)  > spawnInterval)  {
				// At most 4 pickups. The timer resets even when full, so the next try waits a full
				// interval.
				if(pickups.size < 4) {// Max of 4 pickups on the map 
					// spawnPoints must not be empty here.
					int randomSpawn = MathUtils.random(0, spawnPoints.size() - 1);
					// Cloned so the pickup gets its own coordinate array.
					pickups.add(new Pickup(PickupKind.TYPE_BOX,  spawnPoints.get(randomSpawn).clone())); //add power box
				}
				lastSpawnTime = TimeUtils.nanoTime();
			}
		}

	}

	/**
	 * Acts only while RACING. originCar indexes cars and becomes the bullet's team.
	 */
	public void fireWeapon(int originCar) {
		if(state == RaceState.RACING) {
			final Bullet bullet = bulletPool.obtain();
			// A copy: the body hands out one vector that it rewrites on every getPosition call.
			final Vector2 carPos = cars.get(originCar).body.getPosition().cpy();
			final Vector2 carVel = cars.get(originCar).body.getLinearVelocity();
			final float rotation = cars.get(originCar).body.getAngle();
			final float speed = cars.get(originCar).speedKmh();
			byte team = (byte) originCar;
			bullet.kind = cars.get(originCar).weaponType;
			// Damage is the shooter's bulletDamage, set in spawnCar. An AI rocket car has 20, so each
			// hit removes 20 health.
			bullet.damage = cars.get(originCar).bulletDamage;
			// Create a graphics object for our bullet
			if(bullet.kind == WeaponType.MACHINE_GUN) {
				bullet.set(GameAssets.getInstance().bubbleSprite);
			} else if(bullet.kind == WeaponType.ROCKET) {
				bullet.set(GameAssets.getInstance().explosionSprite);
			} else if(bullet.kind == WeaponType.SHOTGUN) {
				bullet.set(GameAssets.getInstance().shotBulletSprite);
			}
			// The range origin for the 30-unit check in update.
			bullet.origin = carPos;
			bullet.active = true;

			// Create a body for our bullet
			BodyDef bulletDef = new BodyDef();
			bulletDef.type = BodyDef.BodyType.DynamicBody;
			bulletDef.angularDamping = 10;
			bulletDef.fixedRotation = true;
			bulletDef.bullet = true;
			bullet.body = physicsWorld.createBody(bulletDef);

			// Create a shape for our bullet
			// A rectangle shape.
			PolygonShape bulletShape = new PolygonShape();
			// Half extents, so the box is 0.6 by 1.0.
			bulletShape.setAsBox(0.3f, 0.5f);

			FixtureDef bulletFixture = new FixtureDef();
			bulletFixture.shape = bulletShape;
			bulletFixture.density = 0;
			bulletFixture.restitution = 0;
			bulletFixture.isSensor = true;
			bullet.body.createFixture(bulletFixture);
			bulletShape.dispose();

			// User data for collision
			bullet.data.team = team;
			bullet.body.setUserData(bullet.data);

			// Send the bullet flying forward based on car angle
			bullet.body.setBullet(true);

			final Vector2 carUpDir = Bullet.directionFromAngle(new Vector2(), rotation);
			// add mutates carPos, which is also bullet.origin, so the range origin sits one
			// unit ahead of the car too.
			bullet.body.setTransform(carPos.add(carUpDir), rotation);

			// carUpDir is a unit vector, so the speed is 50 units per second.
			bullet.body.setLinearVelocity(carUpDir.scl(50));
			// Need to set render rotation for it
			bullet.setRotation(bullet.body.getAngle() * MathUtils.radiansToDegrees + 90); // in degrees

			// Add the bullet to the world.
			bullets.add(bullet);

			if (cars.get(originCar).weaponType == WeaponType.MACHINE_GUN) {
				sounds.play("player_shooting1");
			} else if (cars.get(originCar).weaponType == WeaponType.ROCKET) {
				sounds.play("missile_launch");
			} else if (cars.get(originCar).weaponType == WeaponType.SHOTGUN) {
				sounds.play("shotgun");
			}
		}
	}

	// Car spawn. Stats come from carStats, player upgrades from the preferences.

	final void spawnCar(String[] opponent, int teamID, int pos, Skin skin, Stage stage) {
		Car aiCar;
		// A null opponent means the player. Otherwise opponent[1] is the car model path, opponent[2]
		// the skin and opponent[7] the gun id.
		String gunId = opponent==null ? playerGunId : opponent[7];
		String skinId = opponent==null ? "default" : opponent[2];

		String carPath = opponent==null ? playerCar : opponent[1];
		ModelInstance carModel;
		int weaponType = WeaponType.MACHINE_GUN;

		// Machine-gun defaults, also kept for an unmatched gun id, which is then used as the model
		// path itself.
		int ammoPerLevel = 10;
		int baseAmmo = 50;
		int baseDamage = 10;
		String modelPath;

		// Player ids end in Garage and AI ids in Game; both load the Game model.
		if(gunId.equals(("data/g3db/guns/machine-gun" + (opponent == null ? "Garage" : "Game")))) {
			modelPath = "data/g3db/guns/machine-gunGame.g3db";
		} else
		if(gunId.equals(("data/g3db/guns/rocket-gun" + (opponent == null ? "Garage" : "Game")))) {
			modelPath = "data/g3db/guns/rocket-gunGame.g3db";
			weaponType = WeaponType.ROCKET;
			ammoPerLevel = 2;
			baseAmmo = 10;
			baseDamage = 20;
		} else
		if(gunId.equals(("data/g3db/guns/shot-gun" + (opponent == null ? "Garage" : "Game")))) {
			modelPath = "data/g3db/guns/shot-gunGame.g3db";
			weaponType = WeaponType.SHOTGUN;
			ammoPerLevel = 5;
			baseAmmo = 20;
			baseDamage = 15;
		} else {
			modelPath = gunId;
		}

		Model gunModel =  assets.assetManager.get(modelPath,Model.class);

		ModelInstance gunInstance = new ModelInstance(gunModel);
		// This changes the node of the shared gun Model, so it affects every instance of that gun.
		gunInstance.model.nodes.get(0).translation.y = 2.1f; // Up the car
		// Load the car model
		carModel = new ModelInstance(assets.assetManager.get(carPath, Model.class));
		if(!skinId.equals("default")){
			Texture skinTexture = new Texture(Gdx.files.internal("data/cars/" + skinId));
			TextureAttribute skinAttribute = new TextureAttribute(TextureAttribute.Diffuse, skinTexture);
			carModel.materials.get(0).set(skinAttribute);
			// Freed with the model when the race's asset manager is disposed.
			carModel.model.manageDisposable(skinTexture);
		}


		carModel.nodes.add(gunInstance.model.nodes.get(0));
		// Random position
		float[] spawn = startPositions.remove(MathUtils.random(0, startPositions.size() - 1));
		String statsLine = assets.carStats.get(carPath);
		// Colon-separated fields 1–3 feed the constructor; field 4 is the AI health.
		String[] stats = statsLine.split(":");
		//upgrades: acceleration, speed, health, spin speed
		if(pos==0) {
			// The current car's upgrade levels, saved under its path.
			String carId = prefs.getString("current", "data/cars/jeepek-Garage");
			String s = prefs.getString(carId, "[0,0,0,0,0,0,0]");
			s = s.substring(1, s.length() - 1);
			// Brackets are stripped, then split on commas. Upgrades [2,1,0,3] give maxSpeed +5,
			// maxSteerDegrees +3, topSpeed +10 and health +0.
			final String upgrades[] = s.split(",");

			player = new PlayerCar(physicsWorld, new Vector2(spawn[0], spawn[1]), 3*MathUtils.PI/2 - spawn[2],
					Integer.parseInt(stats[1]) + 5*Integer.parseInt(upgrades[1]),
					Integer.parseInt(stats[2]) + Integer.parseInt(upgrades[3]),
					Integer.parseInt(stats[3]) + 5*Integer.parseInt(upgrades[0]), trackPoints, weaponType);
			// Player controls

			controls = new TouchControls(skin, stage);
			((PlayerCar) player).controls = this.controls;
			PlayerCar playerCar = (PlayerCar)player;

			playerCar.maxHealth += 5*Integer.parseInt(upgrades[2]);

			playerCar.health = playerCar.maxHealth;

			int ammoLevel = 0;

			// Single characters: the first and second list entries, so only one-digit values are
			// read. "[3,7,…]" gives 3 and 7.
			ammoLevel = Integer.parseInt(prefs.getString(this.playerGunId, "[0,0,0,0,0,0]").substring(1,2));
			int powerLevel = Integer.parseInt(prefs.getString(this.playerGunId, "[0,0,0,0,0,0]").substring(3,4));

			// A rocket with ammoLevel 3 gets 3·2+10 = 16 shots.
			player.bulletDamage = powerLevel + baseDamage;
			player.ammo = ammoLevel * ammoPerLevel + baseAmmo;

			// Cars and renderers are inserted at the same index to stay aligned. The player must
			// sit at 0, which fireMainWeapon and computePlace assume.
			cars.insert(teamID, player);

			renderers.insert(teamID, new VehicleView(player, carModel));

		} else {
			aiCar = new AiCar(physicsWorld, new Vector2(spawn[0], spawn[1]), 3*MathUtils.PI/2 - spawn[2],
							Integer.parseInt(stats[1]),
							Integer.parseInt(stats[2]),
							Integer.parseInt(stats[3]), spawnPoints,
							trackPoints, (byte) pos, weaponType, Integer.parseInt(stats[4]));
			// AI cars call fireWeapon directly, which checks no ammo.
			aiCar.bulletDamage = baseDamage;
			cars.insert(teamID, aiCar);
			renderers.insert(teamID, new VehicleView(aiCar, carModel));
		}


	}

	// Raise the engine pitch with speed
	final void updateEngineSound() {
		float speed = player.speedKmh();
		float topSpeed = player.topSpeed;
		if (!sounds.muted) {
			// Pitch runs from 1 at rest to 1.5 at topSpeed; half of top speed gives 1.25.
			sounds.sounds.get("engine2").setPitch(sounds.loopId, 1 + speed / topSpeed * 0.5f);
		}
	}

	/**
	 * Starts at last place and moves up one per opponent destroyed or behind the player; index 0
	 * is skipped as the player. With 4 cars, beating 2 gives place 2.
	 */
	protected final int computePlace() {

		int racePos = cars.size;
		int crashed = 0;

		// Check all AI opponents.
		for (int i = 1; i < cars.size; i++) {
			Car nearbyOpponent = cars.get(i);

			if(!nearbyOpponent.raceOver) { // Only check for opponents that haven't finished their race.
				if(nearbyOpponent.health <= 0) {
					racePos--;
					// due to repeating, ensure that multiple explosions will not happen 
					if(!nearbyOpponent.exploded) {
						nearbyOpponent.explode();
					}
					crashed++;
				} else if (player.lapCount > nearbyOpponent.lapCount) {// Is the player ahead in laps?
					// Our car is ahead in race! Heh.
					racePos--;
				} else if (player.lapCount == nearbyOpponent.lapCount && // The two are on the same lap. Are we ahead in waypoints compared to the opponent?
								(((player.waypointIndex > nearbyOpponent.waypointIndex) && (nearbyOpponent.waypointIndex != 0)) ||
												(player.waypointIndex == 0) && (nearbyOpponent.waypointIndex != 0))) {
					racePos--;
				} else if (player.lapCount == nearbyOpponent.lapCount && // Well, if the player is on the same waypoint then check which of us is closer to the next waypoint.
								player.waypointIndex == nearbyOpponent.waypointIndex) {

					Vector2 playerPos = player.body.getPosition();
					Vector2 opponentPos = nearbyOpponent.body.getPosition();

					// Both are measured to the opponent's current waypoint in trackPoints.
					Vector2 nextWaypoint = new Vector2(trackPoints.get(nearbyOpponent.waypointIndex)[0], trackPoints.get(nearbyOpponent.waypointIndex)[1]);

					float playerDist = playerPos.dst(nextWaypoint);
					float opponentDist = opponentPos.dst(nextWaypoint);

					if (playerDist < opponentDist) {
						// We are closer to the next waypoint, ahead in the race.
						racePos--;
					}
				}
			} else {
				// Car is already out of the race
				crashed++;
			}
		}

		// When every opponent has finished or been destroyed, the player's race ends.
		if (crashed == cars.size-1) {
			player.raceOver = true;
		}

		return racePos;
	}

	public final void fireMainWeapon() {
		// No shot at zero ammo.
		if(player.ammo > 0) {
			fireWeapon(0); // Player car id
			player.ammo--;
		}

	}

}
