/*
 * Runs the garage menu, where the player browses cars and guns, buys locked ones and buys upgrade
 * levels for each part. The constructor lays out the tabs, the part strip, the prev and next
 * arrows and a floating info panel. It reads money from the "results" preferences and reads lock
 * states, current picks and upgrade levels from the "garage" preferences, then queues the chosen
 * car and gun models on the owner's asset manager. The carMode flag, carIndex and gunIndex steer
 * the handlers: the arrows step an index and then call selectCar or selectGun, which either shows
 * a locked item's stats with a Buy button or rebuilds the part strip from stored levels. Purchases
 * and upgrades go through spendMoney and are flushed at once, and confirmSelection commits the
 * browsed car and gun on Menu, Play or back.
 */
package com.pelvevan.garage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.pelvevan.gungame.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Model paths held here lack the .g3db suffix, which is appended only when a model is queued for
 * loading, while the bare path doubles as the preference key for that item's upgrade levels.
 */
public final class GarageScreen extends MenuPanel {
    private final String jeepPath, beetlePath, cameroPath, hummerPath, sportyPath;
    private final String machineGunPath, rocketGunPath, shotGunPath;
    /**
     * Number of levels each part can be bought up to; it matches the seven prices per part in the
     * upgrade table and the seven bars in the level string, so a level runs from 0 to 7.
     */
    private final int maxUpgradeLevel;
    private Button carTab;
    private Button weaponTab;
    private Table tabContent;

    private ScrollPane partScroll;
    private TextButton moneyButton;
    TextButton closeButton;
    Table infoPanel;
    private Label priceLabel;
    Label descriptionLabel;
    /**
     * Car stats string split on ':' into name, speed, handling, armor and price; e.g. "Beetle
     * :3:3:4:2000" puts the price 2000 at index 4.
     */
    private String[] selectedCarStats;
    /**
     * Gun stats split the same way into name, ammo, power and price, so the price sits at index 3
     * rather than 4.
     */
    private String[] selectedWeaponStats;
    /**
     * Part buttons of the strip on show; a button's position in this group is its slot in the
     * stored upgrade array. It is replaced each time setupPartTable runs.
     */
    private ButtonGroup<TextButton> partGroup;
    /**
     * Shared read-only gauges reused by selectCar and selectGun; for guns, speedSlider shows ammo
     * and handlingSlider shows power.
     */
    private Slider speedSlider, handlingSlider, armorSlider;
    private final Button buyButton;
    String currentGunPath;
    Preferences garagePrefs;
    /**
     * True while the car tab is active; decides which index, stats, path and upgrade prices the
     * handlers use.
     */
    boolean carMode;
    /**
     * Holds the strings "locked" or "unlocked" in the same order as carPaths; slot 0 is set to
     * "unlocked" and nothing here sets a slot back to locked.
     */
    private ArrayList<String> carUnlocked;// lock state of each car
    private ArrayList<String> carPaths;// paths of cars
    private HashMap<String, String> carStatsMap;// path of car & its stats
    private Table partTable;

    /**
     * Gun counterparts of the car lists, in the same order as gunPaths; the first gun starts
     * unlocked.
     */
    private ArrayList<String> gunUnlocked;
    private ArrayList<String> gunPaths;
    private HashMap<String, String> gunStatsMap;
    /**
     * Balance shown on moneyButton; changed in memory and written back to the "results"
     * preferences by spendMoney.
     */
    int money;
    /**
     * Positions in carPaths and gunPaths of the item on show; the arrows wrap them within 0..4 and
     * 0..2.
     */
    private int carIndex = 0, gunIndex = 0;

    /**
     * Later steps use widgets made earlier, so infoPanel and closeButton must exist before the
     * final refreshPartButtons call touches them.
     */
    public GarageScreen(final MenuScreen screen) {
        super(screen);
        jeepPath = "data/cars/jeepek" + "-Garage";
        beetlePath = "data/cars/beetle" + "-Garage";
        cameroPath = "data/cars/camero" + "-Garage";
        hummerPath = "data/cars/hummer" + "-Garage";
        sportyPath = "data/cars/sporty" + "-Garage";
        machineGunPath = "data/g3db/guns/machine-gun" + "Garage";
        rocketGunPath = "data/g3db/guns/rocket-gun" + "Garage";
        shotGunPath = "data/g3db/guns/shot-gun" + "Garage";
        maxUpgradeLevel = 7;
        carMode = true;
        // Money is kept in its own preferences file, apart from the "garage" prefs that hold locks
        // and upgrades, and reads as 0 when never saved.
        money = Gdx.app.getPreferences("results").getInteger("money", 0);
        Table sideTable = new Table();
        sideTable.setSkin(screen.skin);

        moneyButton = new TextButton("$" + money, screen.skin, "darkNegative");
        sideTable.add(moneyButton);
        sideTable.row();
        carTab = new TextButton("", screen.skin, "dark");
        // Sizes derive from the screen height so the side tabs scale with the display: the icon is
        // a quarter of it wide and an eighth tall.
        carTab.add(new Button(screen.skin.getDrawable("vehicles"))).width(screen.height * 1 / 4).height(screen.height * 1 / 8);
        carTab.row();
        carTab.add(new TextButton("Vehicle", screen.skin, "redBtn")).width(screen.height * 1 / 4 - 5).left();

        Button gunIcon = new Button(screen.skin.getDrawable("guns"));
        weaponTab = new TextButton("", screen.skin, "dark");
        weaponTab.add(gunIcon).width(screen.height * 1 / 4).height(screen.height * 1 / 8);
        weaponTab.row();
        weaponTab.add(new TextButton("Weapon", screen.skin, "redBtn")).width(screen.height * 1 / 4 - 5).left();
        sideTable.add(carTab).width(screen.height * 1 / 4);
        sideTable.row();
        sideTable.add(weaponTab).width(screen.height * 1 / 4);
        // With one as both the min and the max check count, exactly one tab is checked at a time;
        // checking carTab starts in car mode to match carMode = true.
        ButtonGroup tabGroup = new ButtonGroup(carTab, weaponTab);
        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);
        carTab.setChecked(true);
        weaponTab.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Skips the switch while carTab is hidden, which selectGun does while a locked gun
                // is on show.
                if (!carTab.isVisible()) {
                    return;
                }
                //trigger gun mode
                screen.setGunCamera();
                carMode = false;
                // The old strip is emptied, then setupPartTable builds a fresh table, scroll pane
                // and button group, so the buttons added next belong to the new group and their
                // indices start at 0.
                partTable.clear();
                partScroll.clear();
                setupPartTable();
                // Gun parts take slots 0 and 1 of the gun's stored upgrade array, in this order.
                addPartButton("Ammo");
                addPartButton("Power");
                // Reads the stored levels of currentGunPath, since carMode is now false.
                refreshPartButtons();
            }
        });
        carTab.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Mirrors the weapon tab: ignored while weaponTab is hidden, which selectCar does
                // while a locked car is on show.
                if (!weaponTab.isVisible()) {
                    return;
                }
                //trigger car mode
                screen.setDefaultCamera();
                carMode = true;
                partTable.clear();
                partScroll.clear();
                setupPartTable();
                // Car parts take upgrade slots 0 to 3 in this order; showUpgradeInfo relies on the
                // same order for prices and help text.
                addPartButton("Engine");
                addPartButton("Gearbox");
                addPartButton("Armor");
                addPartButton("Steering");
                refreshPartButtons();
            }
        });

        tabContent = new Table();
        // Creates the first partTable, partScroll and partGroup, which addPartButton below fills.
        setupPartTable();

        garagePrefs = Gdx.app.getPreferences("garage");
        // The stored picks fall back to the jeep and the machine gun when nothing has been saved
        // yet.
        screen.carId = garagePrefs.getString("current", jeepPath);
        currentGunPath = garagePrefs.getString("currentGun", machineGunPath);

        addPartButton("Engine");
        addPartButton("Gearbox");
        addPartButton("Armor");
        addPartButton("Steering");

        // The order here (jeep, beetle, sporty, hummer, camero) fixes each car's index, its
        // "locked"+(index+1) key and its slot in carUnlocked.
        carPaths = new ArrayList<String>();
        carStatsMap = new HashMap<String, String>();
        carPaths.add(jeepPath);
        carPaths.add(beetlePath);
        carPaths.add(sportyPath);
        carPaths.add(hummerPath);
        carPaths.add(cameroPath);

        // car informaions
        carStatsMap.put(jeepPath, "Bangler :3:2:4:0");
        carStatsMap.put(beetlePath, "Beetle :3:3:4:2000");
        carStatsMap.put(sportyPath, "Sporty :3:3:6:3000");
        carStatsMap.put(hummerPath, "Hummer :5:4:8:4000");
        carStatsMap.put(cameroPath, "Camero :8:8:6:7500");

        // Locates the stored car so the arrows start from it.
        carIndex = carPaths.indexOf(owner.carId);
        // lock car
        String car2Lock = garagePrefs.getString("locked2", "locked");
        String car3Lock = garagePrefs.getString("locked3", "locked");
        String car4Lock = garagePrefs.getString("locked4", "locked");
        String car5Lock = garagePrefs.getString("locked5", "locked");

        carUnlocked = new ArrayList<String>();

        // Index 0 is the starter car and has no stored lock.
        carUnlocked.add("unlocked");
        carUnlocked.add(car2Lock);
        carUnlocked.add(car3Lock);
        carUnlocked.add(car4Lock);
        carUnlocked.add(car5Lock);

        // gun
        gunPaths = new ArrayList<String>();
        gunStatsMap = new HashMap<String, String>();
        gunPaths.add(machineGunPath);
        gunPaths.add(rocketGunPath);
        gunPaths.add(shotGunPath);

        // The gun format is name:ammo:power:price.
        gunStatsMap.put(machineGunPath, "Machine Gun :20:10:0");
        gunStatsMap.put(rocketGunPath, "Rocket Launcher :5:20:2000");
        gunStatsMap.put(shotGunPath, "ShotGun :10:15:2300");

        // The stored gun path sets the starting gunIndex, as with cars.
        gunIndex = gunPaths.indexOf(currentGunPath);

        // Gun index i uses the key "lockedGun"+(i+1), the same key completePurchase writes.
        String gun2Lock = garagePrefs.getString("lockedGun2", "locked");
        String gun3Lock = garagePrefs.getString("lockedGun3", "locked");

        gunUnlocked = new ArrayList<String>();
        gunUnlocked.add("unlocked");
        gunUnlocked.add(gun2Lock);
        gunUnlocked.add(gun3Lock);

        // Lights and the camera are made only when missing, so reopening the garage does not add a
        // second set of lights to the shared environment.
        if (screen.environment.size() == 0) {
            screen.environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
            screen.environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -0.5f, -1f, -0.8f));
        }
        if (screen.camera == null) {
            screen.camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            screen.camera.position.set(4f, 4f, 00f);
            screen.camera.lookAt(0, 0, 0);
            screen.camera.near = 0.1f;
            screen.camera.far = 1000f;
            screen.camera.update();
        }
        // The car camera is applied after the camera is created, since the panel opens in car
        // mode.
        screen.setDefaultCamera();
        // Both the car and the gun models are queued now, each with its loading flag set and with
        // .g3db appended to the bare path.
        screen.mainModelPath = screen.carId + ".g3db";
        screen.assets.load(screen.mainModelPath, Model.class);
        screen.loadingPlayer = true;
        screen.gunModelPath = currentGunPath + ".g3db";
        screen.loadingGun = true;
        screen.assets.load(screen.gunModelPath, Model.class);
        screen.show3d = true;
        buyButton = new TextButton(" Buy ", screen.skin);
        table.defaults().pad(5f);
        infoPanel = new Table();
        infoPanel.setSkin(screen.skin);
        infoPanel.background(screen.skin.getDrawable("default-window"));
        // The gauges span 1 to 10 in whole steps, are only for display and each gets its own tint.
        speedSlider = new Slider(1f, 10f, 1f, false, screen.skin);
        handlingSlider = new Slider(1f, 10f, 1f, false, screen.skin);
        armorSlider = new Slider(1f, 10f, 1f, false, screen.skin);
        speedSlider.setColor(0, 1, 0, 1);
        handlingSlider.setColor(1, 0, 0, 1);
        armorSlider.setColor(0, 0, 1, 1);

        // if flag if on
        if (FeatureFlags.debugMode) {
            TextButton addMoneyButton = new TextButton(" add 10k ", screen.skin, "redBtn");
            addMoneyButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {

                    // Adds 10000 in memory only; the balance reaches the preferences file the next
                    // time spendMoney stores it.
                    final String ran = String.valueOf(money = money + 10000);
                    moneyButton.setText("$" + ran);
                }
            });
            table.add(addMoneyButton).padTop(screen.height * 1 / 8);
            table.row();
        } else {
            // Without the debug button, a padded row takes its place above the Menu and Play row.
            table.row().padTop(screen.height * 0.5f / 5);
        }

        final TextButton menuButton = new TextButton("Menu", screen.skin, "yellow");
        menuButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Leaving commits the browsed car and gun if they are unlocked and takes the
                // floating widgets off the stage.
                screen.showHome();
                confirmSelection();

            }
        });

        // play
        final TextButton playButton = new TextButton("Play", screen.skin, "yellow");
        playButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Commits the selection the same way the Menu button does.
                screen.transitionTo(new LevelSelectScreen(screen));
                confirmSelection();

            }
        });


        // next button
        final Button nextButton = new Button(screen.skin.getDrawable("next"));
        nextButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Unchecks any part button first, then steps the index, which queues the new
                // model, and the select call updates the panel for that item's lock state.
                clearPartSelection();
                if (carMode) {
                    stepCar(true);
                    selectCar();
                } else {
                    stepGun(true);
                    selectGun();
                }
            }
        });

        // previous button
        final Button prevButton = new Button(screen.skin.getDrawable("prev"));
        prevButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                clearPartSelection();
                if (carMode) {
                    stepCar(false);
                    selectCar();
                } else {
                    stepGun(false);
                    selectGun();
                }
            }
        });

        // Three-column grid: Menu, an empty cell and Play; then the side tabs, the title and an
        // empty cell; then the prev arrow, the part strip and the next arrow.
        table.add(menuButton).width(screen.height * 1 / 5).height(screen.height * 1 / 5).top();
        table.add("");

        table.add(playButton).width(screen.height * 1 / 5).height(screen.height * 1 / 5).top().right();
        table.row();
        table.add(sideTable).bottom().grow();
        descriptionLabel = new Label("", screen.skin, "title");
        table.add(descriptionLabel).center().bottom();
        table.add("");
        table.row();
        table.add(prevButton).height(screen.height * 1 / 6).width(screen.height * 1 / 8);
        table.add(tabContent).expandX().expandY().bottom().width(screen.width * 3.5f / 5f).padBottom(5);
        table.add(nextButton).height(screen.height * 1 / 6).width(screen.height * 1 / 8);
        // this listener activates when we click buy button for the selected car or weapon
        buyButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                int price;
                if (carMode) {
                    // The price comes from the stats strings: index 4 for cars and index 3 for
                    // guns.
                    price = Integer.parseInt(selectedCarStats[4]);
                } else {
                    price = Integer.parseInt(selectedWeaponStats[3]);
                }
                final String modeStr = carMode ? "car" : "weapon";
                Label textLabel = new Label(" Do you want to buy " + modeStr + "?  ", screen.skin, "blue");

                // The test is strict, so money equal to the price is refused; e.g. 2000 against
                // the beetle's 2000 shows the message.
                if (money > price) {
                    final int cost = price;
                    new Dialog("   ", screen.skin, "dialog") {
                        protected void result(Object result) {
                            if ((Boolean) result) {
                                // Only yes or Enter gives true and buys; no or Escape gives false.
                                completePurchase(cost);
                            }
                        }
                    }.text(textLabel).button("  yes  ", true).button("  no  ", false).key(Keys.ENTER, true).key(Keys.ESCAPE, false).show(screen.stage);
                } else {
                    showMessage("Get more money  ");
                }
            }
        });

        // move buttons
        menuButton.setTransform(true);
        // The pulse loops forever, shrinking to 90% and back with sine easing, with timings a
        // little different from Play's.
        menuButton.setOrigin(menuButton.getX() + menuButton.getWidth() / 2, menuButton.getY() + menuButton.getHeight() / 2);
        menuButton.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(.9f, .9f, 1.6f, Interpolation.sine), Actions.scaleTo(1f, 1f, 1.9f, Interpolation.sine), Actions.delay(0.1f))));

        playButton.setTransform(true);
        playButton.setOrigin(playButton.getX() + playButton.getWidth() / 2, playButton.getY() + playButton.getHeight() / 2);
        playButton.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(.9f, .9f, 1.8f, Interpolation.sine), Actions.scaleTo(1f, 1f, 1.7f, Interpolation.sine), Actions.delay(0.1f))));

        // infoPanel and closeButton sit directly on the stage, centred at half the screen's width
        // and height, rather than in the table; confirmSelection removes them when leaving.
        screen.stage.addActor(infoPanel);
        infoPanel.setWidth(screen.width / 2f);
        infoPanel.setHeight(screen.height / 2f);
        infoPanel.setPosition(screen.width / 2f - infoPanel.getWidth() / 2f, screen.height / 2f - infoPanel.getHeight() / 2f);
        infoPanel.setVisible(false);
        closeButton = new TextButton("X", screen.skin, "redBtn");
        closeButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                clearPartSelection();
                infoPanel.setVisible(false);
                closeButton.setVisible(false);
                descriptionLabel.setVisible(true);
            }
        });
        screen.stage.addActor(closeButton);
        // Centres the X on the panel's top-right corner.
        closeButton.setPosition(screen.width / 2f + infoPanel.getWidth() / 2f - closeButton.getWidth() / 2f, screen.height / 2f + infoPanel.getHeight() / 2f - closeButton.getHeight() / 2f);
        closeButton.setVisible(false);
        refreshPartButtons();
        // The title shows the current car's name; the car at carIndex must have a stats entry.
        selectedCarStats = carStatsMap.get(carPaths.get(carIndex)).split(":");
        descriptionLabel.setText(selectedCarStats[0]);
    }

    /**
     * Maps an upgrade slot to help text: 0 to 4 are car parts and 5 and 6 are the gun's ammo and
     * power, which showUpgradeInfo reaches by adding 5 to a gun part index; any other value gives
     * "no description".
     */
    private static String getUpgradeDescription(int upgradeIndex) {
        String description;
        switch (upgradeIndex) {
            case 0:
                description = "Upgrade engine to improve top speed of your car";
                break;
            case 1:
                description = "Upgrade gear box to improve acceleration of your car";
                break;
            case 2:
                description = "Upgrade Armor to improve durability";
                break;
            case 3:
                description = "Upgrade Steering to make tigther turns";
                break;
            case 4:
                description = "Upgrade tires to improve traction";
                break;
            case 5:
                description = "Upgrade total ammo";
                break;
            case 6:
                description = "Upgrade gun power";
                break;
            default:
                description = "no description";
                break;
        }
        return description;
    }

    /**
     * Stores the levels as JSON under the item's model path in the garage prefs and flushes at
     * once, so each upgrade bought is on disk before the handler returns.
     */
    final String saveUpgrades(int[] upgradeLevels, String path) {
        Hashtable<String, String> map = new Hashtable<String, String>();
        Json json = new Json();
        map.put(path, json.toJson(upgradeLevels));// upgrades levels
        garagePrefs.put(map);// upgrades prefs
        garagePrefs.flush();
        return json.toString();
    }

    /**
     * Redraws one part button: the second-to-last label gets one bar for the base plus one per
     * level, e.g. level 2 gives "|||", and the last label gets the remaining-level bars passed in.
     * The labels are found by position, so addPartButton must keep them as the last two children.
     */
    final void refreshPartButton(int index, String title, int level, String description) {
        final TextButton b = partGroup.getButtons().get(index);
        String ups = "|";
        for (int i = 0; i < level; i++) {
            ups = ups + "|";
        }
        ((Label) b.getChildren().get(b.getChildren().size - 2)).setText(ups);
        ((Label) b.getChildren().get(b.getChildren().size - 1)).setText(description);
        // remove previous click listener
        if (b.getListeners().size > 1) {
            // The button's first listener comes with it from its constructor; a second one is the
            // ChangeListener from the previous refresh, which is dropped so a click opens the info
            // panel once, with the current level.
            b.getListeners().pop();
        }

        // add new Listener
        b.addListener(new ChangeListener() {
            // The listener captures index, title, level and description as they are now, which is
            // why each refresh replaces it.
            public void changed(ChangeEvent event, Actor actor) {
                showUpgradeInfo(title, index, level, description);
            }
        });
    }

    /**
     * Fills and shows infoPanel for one part: title, help text, level bars, the price of the next
     * level and an Upgrade button. Prices come from a table keyed by the car or gun path, where
     * commas split parts and colons split the seven level prices.
     */
    private void showUpgradeInfo(final String title, final int index, int level, String description) {
        descriptionLabel.setVisible(false);
        String ups = "|";
        for (int i = 0; i < level; i++) {
            ups = ups + "|";
        }
        // The current car or gun decides both the price row and the preference key used when
        // saving.
        final String path = carMode ? owner.carId : currentGunPath;
        infoPanel.clear();
        HashMap<String, String> upgradeTable = new HashMap<String, String>();
        upgradeTable.put(jeepPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        upgradeTable.put(beetlePath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        upgradeTable.put(sportyPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        upgradeTable.put(hummerPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        upgradeTable.put(cameroPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        // guns
        upgradeTable.put(machineGunPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        upgradeTable.put(rocketGunPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        upgradeTable.put(shotGunPath, "50:100:150:250:350:500:1000,50:100:150:250:350:500:1000");
        // Picks the part's group and then its price list; e.g. index 1 at level 3 selects the
        // second group and reads 250.
        String[] costs = upgradeTable.get(path).split(",")[index].split(":");
        // At the top level, 7, there is no next price, so -1 marks a maxed part and the price row
        // and the Upgrade button are left out.
        final int cost = level >= maxUpgradeLevel ? -1 : Integer.parseInt(costs[level]);
        infoPanel.add(new Label(title, owner.skin, "title"));
        infoPanel.row();
        // Gun parts 0 and 1 read help slots 5 and 6.
        String upDes = carMode ? getUpgradeDescription(index) : getUpgradeDescription(index + 5);
        Label upgradeDescriptionLabel = new Label(upDes, owner.skin);
        upgradeDescriptionLabel.setWrap(true);
        infoPanel.add(upgradeDescriptionLabel).colspan(2).width(infoPanel.getWidth()).padLeft(15f).padTop(10f).padBottom(10f);
        infoPanel.row();
        // The current bars go on the right of the middle, and the remaining bars in gray on the
        // left.
        infoPanel.add(new Label(ups, owner.skin)).right();
        infoPanel.add(new Label(description, owner.skin, "gray")).left();
        infoPanel.row();
        if (cost != -1) {
            infoPanel.add("Cost " + cost + "$");
            infoPanel.row();
            // buys the next upgrade level
            TextButton upgradeButton = new TextButton(" Upgrade ", owner.skin);
            upgradeButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {

                    // money is read at click time, not when the panel was built.
                    final boolean canBuy = cost <= money;
                    if (level < maxUpgradeLevel) {
                        if (canBuy) {
                            // Reloads the stored array so the other parts' levels are kept when
                            // this slot is raised.
                            int[] levels = loadUpgrades(path);
                            levels[index] = level + 1;
                            spendMoney(cost);
                            saveUpgrades(levels, path);
                            // The panel and the strip button are redrawn with the new level;
                            // substring(1) drops one remaining-level bar, e.g. "|||||" becomes
                            // "||||".
                            showUpgradeInfo(title, index, level + 1, description.substring(1));
                            refreshPartButton(index, title, level + 1, description.substring(1));
                        } else {
                            showMessage("Get more money  ");
                        }
                    }
                }
            });
            infoPanel.add(upgradeButton);
        }
        infoPanel.setVisible(true);
        closeButton.setVisible(true);
    }

    /**
     * Adds one part button to the current partGroup and partTable; its index in the group is its
     * upgrade slot, so calls must come in slot order. The children are an icon or title label,
     * then the level-bars label and the remaining-bars label that refreshPartButton fills.
     */
    private void addPartButton(String title) {
        TextButton button = new TextButton("", owner.skin, "dark");
        button.setName(title);
        partGroup.add(button);
        // Icon drawables are named after the lowercased title, e.g. "Engine" looks up "engine".
        Drawable icon = owner.skin.getDrawable(title.toLowerCase());
        // When the lookup gives null, the title text stands in for the icon.
        if (icon != null) {
            button.add(new Button(icon)).width(owner.height / 6f).height(owner.height / 6f).top();
        } else {
            button.add(new Label(title, owner.skin));
        }
        button.add(new Label("", owner.skin, "white")).right().bottom();
        button.add(new Label("", owner.skin, "gray")).left().bottom();
        button.row();
        partTable.add(button).width(owner.height / 3f).height(owner.height / 6f);
    }

    /**
     * Deducts n, plays the cash sound, updates the money label and writes the whole balance to the
     * "results" prefs with an immediate flush. It does not check the balance, so callers compare
     * money with the price first.
     */
    final void spendMoney(int n) {
        owner.playSound("cash_out");
        final Preferences prefs = Gdx.app.getPreferences("results");
        money -= n;
        moneyButton.setText("$" + money);
        prefs.putInteger("money", money);
        prefs.flush();
    }

    /* called when user buys a new car or gun*/
    private void completePurchase(int cost) {
        spendMoney(cost);
        if (carMode) {
            owner.carId = owner.mainModelPath;
            owner.carId = carPaths.get(carIndex);
            // Drops the price label and the Buy button so the panel no longer offers the purchase.
            infoPanel.removeActor(priceLabel);
            infoPanel.removeActor(buyButton);
            carUnlocked.set(carIndex, "unlocked");
            garagePrefs.putString("current", carPaths.get(carIndex));
            // Stores the unlock under "locked"+(index+1), the key the constructor reads, e.g.
            // "locked2" for the beetle at index 1, after making it the stored current car.
            garagePrefs.putString("locked" + (carIndex + 1), "unlocked");
        } else {
            currentGunPath = owner.gunModelPath;
            currentGunPath = gunPaths.get(gunIndex);
            infoPanel.removeActor(priceLabel);
            infoPanel.removeActor(buyButton);
            gunUnlocked.set(gunIndex, "unlocked");
            garagePrefs.putString("currentGun", gunPaths.get(gunIndex));
            garagePrefs.putString("lockedGun" + (gunIndex + 1), "unlocked");
        }
        // Both tabs come back, since selectCar or selectGun hid one while the locked item was
        // shown.
        carTab.setVisible(true);
        weaponTab.setVisible(true);
        // One flush writes the current pick and the unlock together.
        garagePrefs.flush();
        // Redraws the strip for the new item and hides infoPanel, returning to the parts view.
        refreshPartButtons();
    }

    /**
     * shows error message
     */
    private void showMessage(String message) {
        // The dialog's result is ignored; OK, Enter or Escape just closes it.
        Label messageLabel = new Label(message, owner.skin, "blue");
        new Dialog("    ", owner.skin, "dialog") {
            protected void result(Object result) {

            }
        }.text(messageLabel).button("  OK  ", true).key(Keys.ENTER, true).key(Keys.ESCAPE, false).show(owner.stage);
    }

    /**
     * Moves carIndex one step with wraparound over the five cars, e.g. forward from 4 gives 0 and
     * back from 0 gives 4, then queues that car's model under the car camera.
     */
    private void stepCar(boolean forward) {
        owner.setDefaultCamera();
        if (forward) {
            if ((carIndex + 1) < 5) {
                carIndex++;
            } else {
                carIndex = 0;
            }
        } else {
            if (carIndex == 0) {
                carIndex = 4;
            } else {
                carIndex--;
            }
        }
        owner.mainModelPath = carPaths.get(carIndex) + ".g3db";
        owner.assets.load(owner.mainModelPath, Model.class);
        owner.loadingPlayer = true;
    }

    /**
     * Same as stepCar over the three guns, e.g. forward from 2 gives 0 and back from 0 gives 2,
     * with the gun camera.
     */
    private void stepGun(boolean forward) {
        owner.setGunCamera();
        if (forward) {
            if ((gunIndex + 1) < 3) {
                gunIndex++;
            } else {
                gunIndex = 0;
            }
        } else {
            if (gunIndex == 0) {
                gunIndex = 2;
            } else {
                gunIndex--;
            }
        }
        owner.gunModelPath = gunPaths.get(gunIndex) + ".g3db";
        owner.assets.load(owner.gunModelPath, Model.class);
        owner.loadingGun = true;
    }

    /**
     * loads the upgrade levels stored for a car or gun, creating empty ones if none are stored
     */
    private int[] loadUpgrades(String path) {
        int[] levels;
        String string = garagePrefs.getString(path);
        // getString returns an empty string for a missing key; a zero array of six is then saved
        // so later reads find it. Six slots are enough for the four car parts and the two gun
        // parts alike.
        if (string.length() <= 0) {
            saveUpgrades(new int[]{0, 0, 0, 0, 0, 0}, path);
            levels = new int[]{0, 0, 0, 0, 0, 0};
        } else {
            Json json = new Json();
            levels = json.fromJson(int[].class, string);
        }
        return levels;
    }

    /**
     * Builds a fresh part strip: a new table inside a scroll pane that becomes the only content of
     * tabContent, plus a new button group. The old partTable and partGroup are dropped, so callers
     * add their buttons after this.
     */
    private void setupPartTable() {
        partTable = new Table();
        partTable.setSkin(owner.skin);
        partTable.defaults().pad(5f);
        partScroll = new ScrollPane(partTable, owner.skin);
        // Vertical scrolling is off; the strip scrolls sideways only.
        partScroll.setScrollingDisabled(false, true);
        partScroll.setWidth(owner.width);
        partScroll.setHeight(owner.height / 5f);
        partScroll.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Consuming touch-down keeps the touch from reaching the actors behind the strip.
                event.stop();
                return true;
            }
        });
        // The new strip replaces the previous one.
        tabContent.clear();
        tabContent.add(partScroll).fill();
        partGroup = new ButtonGroup<TextButton>();
        partGroup.setMaxCheckCount(1);
        // A min check count of 0 lets clearPartSelection leave no button checked.
        partGroup.setMinCheckCount(0);
    }

    /**
     * Rebuilds the labels and listeners of each part button from the levels stored for the current
     * car or gun, and returns to the strip view by hiding infoPanel and closeButton.
     */
    private void refreshPartButtons() {
        partScroll.setVisible(true);
        infoPanel.setVisible(false);
        closeButton.setVisible(false);
        final String path = carMode ? owner.carId : currentGunPath;
        for (int i = 0; i < partGroup.getButtons().size; i++) {
            // Read on each pass, so after the first pass saves zeros, the later passes parse that
            // stored array.
            String upgradeVals = garagePrefs.getString(path);
            int level;
            Json json;
            if (upgradeVals.length() <= 0) {
                saveUpgrades(new int[]{0, 0, 0, 0, 0, 0}, path);
                level = 0;
            } else {
                json = new Json();
                level = json.fromJson(int[].class, upgradeVals)[i];
            }
            // The remaining bars are the tail of a seven-bar string, e.g. level 2 gives five bars
            // and level 7 an empty string.
            String upgradeLevels = "|||||||".substring(level, maxUpgradeLevel);
            refreshPartButton(i, (partGroup.getButtons().get(i)).getName(), level, upgradeLevels);
        }
    }

    /**
     * confirms selected car and gun
     */
    private void confirmSelection() {
        boolean changed = false;
        // Turns off the 3D view and takes the floating panel and the X button off the stage before
        // committing.
        owner.show3d = false;
        infoPanel.remove();
        closeButton.remove();
        // Only unlocked items are written to the prefs; a locked car or gun that was only browsed
        // is not stored as current.
        if (carUnlocked.get(carIndex).equals("unlocked")) {
            owner.carId = carPaths.get(carIndex);
            changed = true;
            garagePrefs.putString("current", owner.carId);
        }
        if (gunUnlocked.get(gunIndex).equals("unlocked")) {
            changed = true;
            currentGunPath = gunPaths.get(gunIndex);
            garagePrefs.putString("currentGun", currentGunPath);
        }
        // Flushes only when something was written.
        if (changed) {
            garagePrefs.flush();
        }
    }

    /**
     * Makes the car at carIndex the owner's car, then shows either its stats, price and Buy button
     * when it is locked, or its name and the upgrade strip when it is unlocked.
     */
    private void selectCar() {
        owner.carId = carPaths.get(carIndex); // change car
        if (carUnlocked.get(carIndex).equals("locked")) {
            // Hiding the weapon tab keeps the player in car mode while the locked car is shown;
            // completePurchase and the unlocked branch show the tab again.
            weaponTab.setVisible(false);
            partScroll.setVisible(false);
            infoPanel.setVisible(true);
            closeButton.setVisible(false);
            selectedCarStats = carStatsMap.get(carPaths.get(carIndex)).split(":");
            descriptionLabel.setVisible(false);
            infoPanel.clear();
            infoPanel.add(new Label(selectedCarStats[0], owner.skin, "title"));
            infoPanel.row();
            infoPanel.defaults().pad(5f);
            // The numbers from the stats string fill the read-only gauges, e.g. the hummer shows
            // 5, 4 and 8.
            speedSlider.setValue(Integer.parseInt(selectedCarStats[1]));
            handlingSlider.setValue(Integer.parseInt(selectedCarStats[2]));
            armorSlider.setValue(Integer.parseInt(selectedCarStats[3]));
            infoPanel.add("speed");
            infoPanel.add(speedSlider).width(owner.height / 3f);
            infoPanel.row();
            infoPanel.add("handling");
            infoPanel.add(handlingSlider).width(owner.height / 3f);
            infoPanel.row();
            infoPanel.add("armor");
            infoPanel.add(armorSlider).width(owner.height / 3f);
            speedSlider.setDisabled(true);
            handlingSlider.setDisabled(true);
            armorSlider.setDisabled(true);
            infoPanel.row();
            // priceLabel is kept in a field so completePurchase can remove it along with
            // buyButton.
            priceLabel = new Label("Price :" + selectedCarStats[4] + "$", owner.skin);
            infoPanel.add(priceLabel);
            infoPanel.add(buyButton).height(owner.height / 8f);
        } else {
            selectedCarStats = carStatsMap.get(carPaths.get(carIndex)).split(":");
            descriptionLabel.setText(selectedCarStats[0]);
            descriptionLabel.setVisible(true);
            weaponTab.setVisible(true);
            refreshPartButtons();
        }
    }

    /**
     * Gun counterpart of selectCar: a locked gun gets ammo, power, price and Buy and hides the car
     * tab, while an unlocked one brings back the car tab and the strip.
     */
    private void selectGun() {
        currentGunPath = gunPaths.get(gunIndex);
        if (gunUnlocked.get(gunIndex).equals("locked")) {
            carTab.setVisible(false);
            partScroll.setVisible(false);
            infoPanel.setVisible(true);
            closeButton.setVisible(false);
            selectedWeaponStats = gunStatsMap.get(gunPaths.get(gunIndex)).split(":");
            infoPanel.clear();
            infoPanel.add(selectedWeaponStats[0]);
            infoPanel.row();
            infoPanel.defaults().pad(5f);
            speedSlider.setValue(Integer.parseInt(selectedWeaponStats[1]));// ammo
            handlingSlider.setValue(Integer.parseInt(selectedWeaponStats[2])); //power
            infoPanel.add("Ammo");
            infoPanel.add(speedSlider).width(owner.height / 3f);
            infoPanel.row();
            infoPanel.add("Power");
            infoPanel.add(handlingSlider).width(owner.height / 3f);
            infoPanel.row();
            speedSlider.setDisabled(true);
            handlingSlider.setDisabled(true);
            infoPanel.row();
            priceLabel = new Label("Price :" + selectedWeaponStats[3] + "$", owner.skin);
            infoPanel.add(priceLabel);
            infoPanel.add(buyButton).height(owner.height / 8f);
        } else {
            carTab.setVisible(true);
            refreshPartButtons();
        }
    }

    /**
     * Back first closes an open infoPanel; only when it is already hidden does it go home and
     * commit the selection.
     */
    @Override
    public final void onBack() {
        if (infoPanel.isVisible()) {
            infoPanel.setVisible(false);
            closeButton.setVisible(false);
        } else {
            owner.showHome();
            confirmSelection();
        }
    }
    /**
     * Plays the click sound and unchecks the checked part button, if there is one.
     */
    protected final void clearPartSelection() {
        owner.playSound("menu_click");
        final Button button = partGroup.getChecked();
        if (button != null) {
            button.setChecked(false);
        }
    }
}
