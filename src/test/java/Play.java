/** Test helper: what a player does inside a level, through the keys. */
final class Play {
    interface Target {
        Bounds box();

        boolean done();
    }

    static GameWorld world() {
        return GameWorld.instance;
    }

    /** From the world map of a new game, starts stage k (unlocked as its scripts would). */
    static void startStage(int k) {
        // The flag for stage k is set directly, then RIGHT is pressed k-1 times, 12 frames each.
        world().flags[k - 1] = true;
        for (int i = 1; i < k; i++) {
            Phone.press(Phone.RIGHT);
            Phone.frames(12);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(20);
    }

    static void walkTo(int x) {
        int key = GameWorld.hero.posX < x ? Phone.RIGHT : Phone.LEFT;
        Screen.canvas.keyPressed(key);
        // Stops after 300 frames, when play (state 1) ends, or once x is reached or passed.
        for (int i = 0; i < 300 && GameWorld.state == 1 && (key == Phone.RIGHT ? GameWorld.hero.posX < x : GameWorld.hero.posX > x); i++) {
            Phone.frames(1);
        }
        Screen.canvas.keyReleased(key);
        Phone.frames(1);
    }

    static void finishTalk() {
        for (int i = 0; i < 10 && GameWorld.state == 3; i++) {
            Phone.frames(6);
            Phone.press(Phone.FIRE);
        }
    }

    /** Walks up to the target and attacks it until it is done; keeps the hero alive when asked. */
    static void fight(Target target, boolean keepAlive) {
        // Gives up after 3000 steps. keepAlive refills hp before every step.
        for (int n = 0; n < 3000 && !target.done(); n++) {
            if (keepAlive) {
                GameWorld.hero.hp = GameWorld.hero.maxLife;
            }
            step(target.box());
        }
    }

    /** One step towards the box, or one attack on it when close. */
    static void step(Bounds b) {
        Fighter hero = GameWorld.hero;
        // The hero aims 40 px left of the box and attacks from between b.x-44 and b.x-10. When
        // that spot is under 40, it attacks from 10..34 px right of the box's right edge instead.
        int want = b.x - 40;
        if (want < 40) {
            // no room on the left: attack from the right, facing left
            if (hero.posX > b.x + b.width + 34) {
                Phone.hold(Phone.LEFT, 2);
            } else if (hero.posX < b.x + b.width + 10) {
                Phone.hold(Phone.RIGHT, 3);
            } else {
                attack(true);
            }
        } else if (hero.posX < want - 4) {
            Phone.hold(Phone.RIGHT, 2);
        } else if (hero.posX > b.x - 10) {
            Phone.hold(Phone.LEFT, 3);
        } else {
            attack(false);
        }
    }

    private static void attack(boolean left) {
        // Holding the direction for one frame turns the hero before FIRE.
        if (GameWorld.hero.isFacingLeft() != left) {
            Phone.hold(left ? Phone.LEFT : Phone.RIGHT, 1);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(2);
    }

    static void fight(final Enemy enemy) {
        fight(new Target() {
            public Bounds box() {
                return enemy.getBounds();
            }

            public boolean done() {
                return !enemy.active || enemy.hp <= 0;
            }
        }, true);
    }

    static void fightBoss() {
        // Takes the first active sprite as the boss; the cast fails if it is not a Ghost.
        final Ghost boss = (Ghost) ((java.util.Vector) Phone.get(world(), "activeSprites")).elementAt(0);
        fight(new Target() {
            public Bounds box() {
                return boss.getBodyBox();
            }

            public boolean done() {
                return boss.dying;
            }
        }, true);
    }

    /** Frames with real time passing, until the results panel is up and takes keys. */
    static void waitForResults() {
        // The panel depends on real time, so each frame also sleeps 20 ms, up to 400 frames.
        for (int i = 0; i < 400 && !(((Boolean) Phone.get(world(), "resultShown")).booleanValue() && !Screen.inputLocked); i++) {
            Phone.frames(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }
}
