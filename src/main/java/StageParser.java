/*
 * Parses the text of one stage map into the scripted events, trigger areas and world objects of
 * its phase. parseStage cuts out the block between @phaseAllStart and @phaseAllEnd and looks for
 * each optional section in turn: intro, actor and after-boss scripts, then areas, must-areas and
 * their event lists, then widgets, bonuses, boxes and damage areas. Every scripted fragment goes
 * through parseEvent, which builds a Packet or KeyValueItem from a NAME|@key=value|... string, and
 * parseDirection turns direction words into codes. Results go to static fields of GameWorld,
 * Fighter and Ghost, or are created through GameWorld.instance. GameWorld's isEventEnded,
 * isBonusRemoved and isBoxRemoved records decide which entries are skipped. Area blocks are turned
 * into triggers before any event block is read, because event groups attach to triggers built
 * earlier in the same call.
 */
import java.util.Vector;

/**
 * Keeps no parse state in fields; all working values are locals of parseStage or the static fields
 * it assigns, so one shared object serves every stage load.
 */
public final class StageParser {
	/**
	 * Shared parser, created on the first getInstance call.
	 */
	private static StageParser instance;

	/**
	 * Creates the parser on the first call and returns that same object on every later call.
	 */
	public static StageParser getInstance() {
		if (instance == null) {
			instance = new StageParser();
		}
		return instance;
	}

	public final void parseStage(String mapContent) {
		int phaseStart;
		if ((phaseStart = mapContent.indexOf("@phaseAllStart", 0)) == -1) {
			return;
		}

		// The phase body begins one character after the \r of the marker line and ends where
		// @phaseAllEnd is found after that line, so later searches never see the opening marker.
		int phaseLineEnd = mapContent.indexOf("\r\n", phaseStart);
		String phase = mapContent.substring(phaseLineEnd + 1, mapContent.indexOf("@phaseAllEnd", phaseLineEnd));

		// Intro script: one event group per "@eid" line
		int mustStart;
		// Each section is located by indexOf from the start of the phase, so sections may sit in
		// any order in the file; the code order below decides what is built first.
		if ((mustStart = phase.indexOf("@mustStart", 0)) != -1) {
			int mustLineEnd = phase.indexOf("\r\n", mustStart);
			// The must block starts at the \n of the @mustStart line and stops at @mustEnd, so the
			// first @eid it holds lies inside the slice.
			String must = phase.substring(mustLineEnd + 1, phase.indexOf("@mustEnd", mustLineEnd));
			int eidPos = must.indexOf("@eid", 0);
			// script stays null when the block has no @eid at all, and that null is what
			// introScript then receives.
			Vector script = null;
			if (eidPos != -1) {
				script = new Vector();
			}

			int lineEnd;
			// Each pass reads one @eid line; the next search starts at lineEnd, the \r\n closing
			// that line, so an @eid later on the same line is handled by the inner loop, not as a
			// new group.
			for (; eidPos != -1; eidPos = must.indexOf("@eid", lineEnd)) {
				Vector group = new Vector();
				// line is the text after the first '=' of the line up to its \r\n, so
				// @eid=SPEAK_EVENT|@name=A|@talk=Hi gives SPEAK_EVENT|@name=A|@talk=Hi.
				int eq = must.indexOf("=", eidPos);
				lineEnd = must.indexOf("\r\n", eq);
				String line = must.substring(eq + 1, lineEnd);
				// Further events chained on the same line are introduced by another @eid=; the
				// first event ends where that marker begins, or at the end of the line when there
				// is none.
				int nextEid = line.indexOf("@eid", 0);
				Entity first;
				if (nextEid == -1) {
					first = this.parseEvent(line);
				} else {
					first = this.parseEvent(line.substring(0, nextEid));
				}

				group.addElement(first);

				int segmentEnd;
				// Walks the chained events: each segment runs from just after the '=' of its @eid
				// to the next @eid or the end of the line. For A|@k=1@eid=B|@k=2@eid=C the group
				// becomes the parsed forms of A|@k=1, B|@k=2 and C, in that order.
				for (; nextEid != -1; nextEid = line.indexOf("@eid", segmentEnd)) {
					int segmentEq = line.indexOf("=", nextEid);
					if ((segmentEnd = line.indexOf("@eid", segmentEq)) == -1) {
						// The last segment runs to the end of line, which already excludes the
						// \r\n because line was cut before it.
						segmentEnd = line.length();
					}

					group.addElement(this.parseEvent(line.substring(segmentEq + 1, segmentEnd)));
				}

				// The intro script is a Vector of groups, each group a Vector of parsed events in
				// line order; unknown event names add null elements.
				script.addElement(group);
			}

			// Assigned only when the @mustStart block exists; otherwise introScript keeps the
			// value it had before this call.
			GameWorld.introScript = script;
		}

		int actorStart;
		if ((actorStart = phase.indexOf("@actorStart", 0)) != -1) {
			int actorLineEnd = phase.indexOf("\r\n", actorStart);
			String actor = phase.substring(actorLineEnd + 1, phase.indexOf("@actorEnd", actorLineEnd));
			int actorIdPos;
			// Only the first @aid in the actor block is read, and its value must end with \r\n.
			if ((actorIdPos = actor.indexOf("@aid", 0)) != -1) {
				Vector actorScript = new Vector();
				int actorIdEq = actor.indexOf("=", actorIdPos);
				int actorId = Integer.parseInt(actor.substring(actorIdEq + 1, actor.indexOf("\r\n", actorIdEq)));
				// The whole actor script is skipped when an event keyed actor plus the id, for
				// example actor7 for @aid=7, is already recorded as ended; Fighter.actorScript
				// then keeps its old value.
				if (!GameWorld.isEventEnded(new StringBuffer("actor").append(actorId).toString())) {
					// Element 0 of the actor script is the actor id as an Integer, and the event
					// groups follow it.
					actorScript.addElement(new Integer(actorId));
					int eidPos;
					// With no @eid after the id the script becomes null, the loop below never
					// runs, and null is stored in Fighter.actorScript.
					if ((eidPos = actor.indexOf("@eid", actorIdEq)) == -1) {
						actorScript = null;
					}

					int lineEnd;
					// Same line and chain grouping as the intro block, searching only after the
					// @aid value.
					for (; eidPos != -1; eidPos = actor.indexOf("@eid", lineEnd)) {
						Vector group = new Vector();
						int eq = actor.indexOf("=", eidPos);
						lineEnd = actor.indexOf("\r\n", eq);
						String line = actor.substring(eq + 1, lineEnd);
						int nextEid = line.indexOf("@eid", 0);
						Entity first;
						if (nextEid == -1) {
							first = this.parseEvent(line);
						} else {
							first = this.parseEvent(line.substring(0, nextEid));
						}

						group.addElement(first);

						int segmentEnd;
						for (; nextEid != -1; nextEid = line.indexOf("@eid", segmentEnd)) {
							int segmentEq = line.indexOf("=", nextEid);
							if ((segmentEnd = line.indexOf("@eid", segmentEq)) == -1) {
								segmentEnd = line.length();
							}

							group.addElement(this.parseEvent(line.substring(segmentEq + 1, segmentEnd)));
						}

						actorScript.addElement(group);
					}

					Fighter.actorScript = actorScript;
				}
			}
		}

		int bossAllStart;
		String boss;
		int bossIdPos;
		// The boss slice starts 24 characters past the marker, the length of
		// @afterBossBattleAllStart, and ends at @afterBossBattleAllEnd; the section is handled
		// only when that slice contains @bId.
		if ((bossAllStart = phase.indexOf("@afterBossBattleAllStart", 0)) != -1 && (bossIdPos = (boss = phase.substring(bossAllStart + 24, phase.indexOf("@afterBossBattleAllEnd", bossAllStart))).indexOf("@bId", 0)) != -1) {
			Vector bossScript = new Vector();
			int bossIdEq = boss.indexOf("=", bossIdPos);
			int bossId = Integer.parseInt(boss.substring(bossIdEq + 1, boss.indexOf("\r\n", bossIdEq)));
			// An ended boss event, keyed boss plus the id such as boss3, leaves
			// Ghost.afterBossScript untouched. Otherwise the layout matches the actor script: the
			// Integer id first, then one group per @eid line, or null when no @eid follows the id.
			if (!GameWorld.isEventEnded(new StringBuffer("boss").append(bossId).toString())) {
				bossScript.addElement(new Integer(bossId));
				int eidPos;
				if ((eidPos = boss.indexOf("@eid", bossIdEq)) == -1) {
					bossScript = null;
				}

				int lineEnd;
				for (; eidPos != -1; eidPos = boss.indexOf("@eid", lineEnd)) {
					Vector group = new Vector();
					int eq = boss.indexOf("=", eidPos);
					lineEnd = boss.indexOf("\r\n", eq);
					String line = boss.substring(eq + 1, lineEnd);
					int nextEid = line.indexOf("@eid", 0);
					Entity first;
					if (nextEid == -1) {
						first = this.parseEvent(line);
					} else {
						first = this.parseEvent(line.substring(0, nextEid));
					}

					group.addElement(first);

					int segmentEnd;
					for (; nextEid != -1; nextEid = line.indexOf("@eid", segmentEnd)) {
						int segmentEq = line.indexOf("=", nextEid);
						if ((segmentEnd = line.indexOf("@eid", segmentEq)) == -1) {
							segmentEnd = line.length();
						}

						group.addElement(this.parseEvent(line.substring(segmentEq + 1, segmentEnd)));
					}

					bossScript.addElement(group);
				}

				Ghost.afterBossScript = bossScript;
			}
		}

		// Area values carry over from the previous area when a key is missing
		int areaId = 0;
		// The id and geometry values start at 0, so a first area with no @x gets x 0. They persist
		// into the area-event and must-area passes below, which read or overwrite the same
		// variables.
		int areaX = 0;
		int areaY = 0;
		int areaWidth = 0;
		int areaHeight = 0;
		int areaDir = 0;
		// Holds one BonusItem per accepted area and per must-area; event groups are appended to
		// their entries before the list is published as GameWorld.activeTriggers.
		Vector triggers = new Vector();
		int areaStart = phase.indexOf("@areaStart", 0);
		// Each area block spans from @areaStart up to @areaEnd, and the next block is searched
		// after that end marker.
		while (areaStart != -1) {
			int areaEnd = phase.indexOf("@areaEnd", areaStart);
			String area = phase.substring(areaStart, areaEnd);
			area.indexOf("@auto", areaStart);
			int idPos;
			// When @id is present, idPos moves to its '=' and later keys are searched from there.
			// When it is absent, areaId keeps the previous block's id, and an idPos of -1 makes
			// the next search start at 0.
			if ((idPos = area.indexOf("@id", 0)) != -1) {
				idPos = area.indexOf("=", idPos);
				areaId = Integer.parseInt(area.substring(idPos + 1, area.indexOf("\r\n", idPos)));
			}

			// An area whose id is already recorded as ended creates no trigger, so @areaEvent
			// blocks for that id later find nothing to attach to.
			if (GameWorld.isEventEnded(String.valueOf(areaId))) {
				areaStart = phase.indexOf("@areaStart", areaEnd);
				continue;
			}

			int xPos;
			// Keys are found in the fixed order @id, @x, @y, @width, @height, @dir, each search
			// starting at the previous key's '='. A key placed before that point is not found and
			// keeps its carried value. A missing key leaves its position at -1, which restarts the
			// next search at 0.
			if ((xPos = area.indexOf("@x", idPos)) != -1) {
				xPos = area.indexOf("=", xPos);
				areaX = Integer.parseInt(area.substring(xPos + 1, area.indexOf("\r\n", xPos)));
			}

			int yPos;
			if ((yPos = area.indexOf("@y", xPos)) != -1) {
				yPos = area.indexOf("=", yPos);
				areaY = Integer.parseInt(area.substring(yPos + 1, area.indexOf("\r\n", yPos)));
			}

			int widthPos;
			if ((widthPos = area.indexOf("@width", yPos)) != -1) {
				widthPos = area.indexOf("=", widthPos);
				areaWidth = Integer.parseInt(area.substring(widthPos + 1, area.indexOf("\r\n", widthPos)));
			}

			int heightPos;
			if ((heightPos = area.indexOf("@height", widthPos)) != -1) {
				heightPos = area.indexOf("=", heightPos);
				areaHeight = Integer.parseInt(area.substring(heightPos + 1, area.indexOf("\r\n", heightPos)));
			}

			int dirPos;
			if ((dirPos = area.indexOf("@dir", heightPos)) != -1) {
				int dirEq = area.indexOf("=", dirPos);
				// @dir goes through parseDirection, so a word it does not know gives 7, not the 0
				// that the event branches use.
				areaDir = parseDirection(area.substring(dirEq + 1, area.indexOf("\r\n", dirEq)));
			}

			// Each accepted area adds a trigger of kind 1 with flag true, built from the current
			// values. If the previous area had @width=32 and this one omits @width, this trigger
			// is also 32 wide.
			triggers.addElement(new BonusItem((short) 1, areaId, areaX, areaY, areaWidth, areaHeight, (short) areaDir, true));
			areaStart = phase.indexOf("@areaStart", areaEnd);
		}

		// Event blocks are read after every area block, so they can attach to any trigger built
		// above wherever they sit in the file.
		int areaEventStart = phase.indexOf("@areaEventStart", 0);
		while (areaEventStart != -1) {
			int areaEventEnd = phase.indexOf("@areaEventEnd", areaEventStart);
			String areaEvent = phase.substring(areaEventStart, areaEventEnd);
			int idPos;
			// A block without @id reuses the last areaId seen, which may come from the final area
			// block.
			if ((idPos = areaEvent.indexOf("@id", 0)) != -1) {
				idPos = areaEvent.indexOf("=", idPos);
				areaId = Integer.parseInt(areaEvent.substring(idPos + 1, areaEvent.indexOf("\r\n", idPos)));
			}

			// Ended ids skip the whole block, so none of its events are attached.
			if (GameWorld.isEventEnded(String.valueOf(areaId))) {
				areaEventStart = phase.indexOf("@areaEventStart", areaEventEnd);
				continue;
			}

			// Event lines are searched after the @id '=' when present, or from the block start
			// when @id is missing.
			int eidPos = areaEvent.indexOf("@eid", idPos);
			int lineEnd;
			for (; eidPos != -1; eidPos = areaEvent.indexOf("@eid", lineEnd)) {
				Vector group = new Vector();
				int eq = areaEvent.indexOf("=", eidPos);
				// Each event line in an area-event block must end with \r\n.
				lineEnd = areaEvent.indexOf("\r\n", eq);
				String line = areaEvent.substring(eq + 1, lineEnd);
				int nextEid = line.indexOf("@eid", 0);
				Entity first;
				if (nextEid == -1) {
					first = this.parseEvent(line);
				} else {
					first = this.parseEvent(line.substring(0, nextEid));
				}

				group.addElement(first);

				int segmentEnd;
				for (; nextEid != -1; nextEid = line.indexOf("@eid", segmentEnd)) {
					int segmentEq = line.indexOf("=", nextEid);
					if ((segmentEnd = line.indexOf("@eid", segmentEq)) == -1) {
						segmentEnd = line.length();
					}

					group.addElement(this.parseEvent(line.substring(segmentEq + 1, segmentEnd)));
				}

				// The group is appended to every trigger whose areaId matches, so two area blocks
				// with the same id both receive it.
				for (int index = 0; index < triggers.size(); index++) {
					BonusItem trigger = (BonusItem) triggers.elementAt(index);
					if (areaId == trigger.areaId) {
						// parseEvent returns null for unknown names, so a group led by one throws
						// NullPointerException here. When the first event has type 3, an extra
						// group is queued ahead of it holding a code-20 packet shaped like a
						// SART_MOVIE_EVENT, with GraphicsUtil.randomBelow(3) as movie type, 2 as
						// play speed and false as flag.
						if (((Entity) group.elementAt(0)).type == 3) {
							Packet movie = new Packet((short) 20, (byte) GraphicsUtil.randomBelow(3), 2, false);
							Vector movieGroup;
							(movieGroup = new Vector()).addElement(movie);
							trigger.entries.addElement(movieGroup);
						}

						// Groups are appended in the order their lines appear in the file.
						trigger.entries.addElement(group);
					}
				}
			}

			areaEventStart = phase.indexOf("@areaEventStart", areaEventEnd);
		}

		int mustAreaEnd;
		// Must-areas follow the same key rules and carried values as areas but never consult
		// isEventEnded, so every must-area block adds a trigger.
		for (int mustAreaStart = phase.indexOf("@mustAreaStart", 0); mustAreaStart != -1; mustAreaStart = phase.indexOf("@mustAreaStart", mustAreaEnd)) {
			mustAreaEnd = phase.indexOf("@mustAreaEnd", mustAreaStart);
			String area = phase.substring(mustAreaStart, mustAreaEnd);
			area.indexOf("@auto", mustAreaStart);
			int idPos;
			if ((idPos = area.indexOf("@id", 0)) != -1) {
				idPos = area.indexOf("=", idPos);
				areaId = Integer.parseInt(area.substring(idPos + 1, area.indexOf("\r\n", idPos)));
			}

			int xPos;
			if ((xPos = area.indexOf("@x", idPos)) != -1) {
				xPos = area.indexOf("=", xPos);
				areaX = Integer.parseInt(area.substring(xPos + 1, area.indexOf("\r\n", xPos)));
			}

			int yPos;
			if ((yPos = area.indexOf("@y", xPos)) != -1) {
				yPos = area.indexOf("=", yPos);
				areaY = Integer.parseInt(area.substring(yPos + 1, area.indexOf("\r\n", yPos)));
			}

			int widthPos;
			if ((widthPos = area.indexOf("@width", yPos)) != -1) {
				widthPos = area.indexOf("=", widthPos);
				areaWidth = Integer.parseInt(area.substring(widthPos + 1, area.indexOf("\r\n", widthPos)));
			}

			int heightPos;
			if ((heightPos = area.indexOf("@height", widthPos)) != -1) {
				heightPos = area.indexOf("=", heightPos);
				areaHeight = Integer.parseInt(area.substring(heightPos + 1, area.indexOf("\r\n", heightPos)));
			}

			int dirPos;
			if ((dirPos = area.indexOf("@dir", heightPos)) != -1) {
				int dirEq = area.indexOf("=", dirPos);
				areaDir = parseDirection(area.substring(dirEq + 1, area.indexOf("\r\n", dirEq)));
			}

			triggers.addElement(new BonusItem((short) 1, areaId, areaX, areaY, areaWidth, areaHeight, (short) areaDir, true));
		}

		int mustAreaEventEnd;
		// Must-area events also skip the isEventEnded check, and they can attach to triggers from
		// either pass because both passes fill the same vector.
		for (int mustAreaEventStart = phase.indexOf("@mustAreaEventStart", 0); mustAreaEventStart != -1; mustAreaEventStart = phase.indexOf("@mustAreaEventStart", mustAreaEventEnd)) {
			mustAreaEventEnd = phase.indexOf("@mustAreaEventEnd", mustAreaEventStart);
			String areaEvent = phase.substring(mustAreaEventStart, mustAreaEventEnd);
			int idPos;
			if ((idPos = areaEvent.indexOf("@id", 0)) != -1) {
				idPos = areaEvent.indexOf("=", idPos);
				areaId = Integer.parseInt(areaEvent.substring(idPos + 1, areaEvent.indexOf("\r\n", idPos)));
			}

			int eidPos = areaEvent.indexOf("@eid", idPos);
			int lineEnd;
			for (; eidPos != -1; eidPos = areaEvent.indexOf("@eid", lineEnd)) {
				Vector group = new Vector();
				int eq = areaEvent.indexOf("=", eidPos);
				lineEnd = areaEvent.indexOf("\r\n", eq);
				String line = areaEvent.substring(eq + 1, lineEnd);
				int nextEid = line.indexOf("@eid", 0);
				Entity first;
				if (nextEid == -1) {
					first = this.parseEvent(line);
				} else {
					first = this.parseEvent(line.substring(0, nextEid));
				}

				group.addElement(first);

				int segmentEnd;
				for (; nextEid != -1; nextEid = line.indexOf("@eid", segmentEnd)) {
					int segmentEq = line.indexOf("=", nextEid);
					if ((segmentEnd = line.indexOf("@eid", segmentEq)) == -1) {
						segmentEnd = line.length();
					}

					group.addElement(this.parseEvent(line.substring(segmentEq + 1, segmentEnd)));
				}

				for (int index = 0; index < triggers.size(); index++) {
					BonusItem trigger = (BonusItem) triggers.elementAt(index);
					if (areaId == trigger.areaId) {
						if (((Entity) group.elementAt(0)).type == 3) {
							Packet movie = new Packet((short) 20, (byte) GraphicsUtil.randomBelow(3), 2, false);
							Vector movieGroup;
							(movieGroup = new Vector()).addElement(movie);
							trigger.entries.addElement(movieGroup);
						}

						trigger.entries.addElement(group);
					}
				}
			}
		}

		// Published once both event passes have filled the entries; this replaces the previous
		// list even when the phase has no area sections, leaving an empty vector.
		GameWorld.activeTriggers = triggers;

		int widgetAllStart;
		// Each widget block needs @id, @x and @y. @x and @y are searched from the block start, and
		// a missing key makes the '=' search begin at 0 and read the block's first value instead.
		if ((widgetAllStart = phase.indexOf("@widgetAllStart", 0)) != -1) {
			String widgets = phase.substring(widgetAllStart, phase.indexOf("@widgetAllEnd", widgetAllStart));
			int widgetStart = widgets.indexOf("@widgetStart", 0);
			int widgetEnd;
			for (; widgetStart != -1; widgetStart = widgets.indexOf("@widgetStart", widgetEnd)) {
				widgetEnd = widgets.indexOf("@widgetEnd", widgetStart);
				String widgetText = widgets.substring(widgetStart, widgetEnd);
				int idPos = widgetText.indexOf("@id", 0);
				int idEq = widgetText.indexOf("=", idPos);
				int widgetId = Integer.parseInt(widgetText.substring(idEq + 1, widgetText.indexOf("\r\n", idEq)));
				int xEq = widgetText.indexOf("=", widgetText.indexOf("@x", 0));
				int widgetX = Integer.parseInt(widgetText.substring(xEq + 1, widgetText.indexOf("\r\n", xEq)));
				int yEq = widgetText.indexOf("=", widgetText.indexOf("@y", 0));
				int widgetY = Integer.parseInt(widgetText.substring(yEq + 1, widgetText.indexOf("\r\n", yEq)));
				// addDecoration creates the object for the id, and its animation is then attached
				// using the label for its type.
				Sprite2 widget = GameWorld.instance.addDecoration(widgetId);
				EffectFactory.getInstance().attachAnimation(widget, widget.type, Sprite2.labels[widget.type]);
				// The x from the file is shifted 8 to the right, so @x=100 places the widget at
				// 108; y is used unchanged.
				widget.setPosition(widgetX + 8, widgetY);
			}
		}

		int bonusAllStart;
		if ((bonusAllStart = phase.indexOf("@bonusAllStart", 0)) != -1) {
			// The slice starts 14 characters in, just past @bonusAllStart.
			String bonuses = phase.substring(bonusAllStart + 14, phase.indexOf("@bonusAllEnd", bonusAllStart));
			int bonusStart = bonuses.indexOf("@bonusStart", 0);
			while (bonusStart != -1) {
				int bonusEnd = bonuses.indexOf("@bonusEnd", bonusStart);
				String bonus = bonuses.substring(bonusStart, bonusEnd);
				int objectIdPos = bonus.indexOf("@oId", 0);
				// @oId is optional; without it objectId stays -1, the removal check is skipped,
				// and the spawner's bonusId is -1.
				int objectId = -1;
				if (objectIdPos != -1) {
					int objectIdEq = bonus.indexOf("=", objectIdPos);
					objectId = Integer.parseInt(bonus.substring(objectIdEq + 1, bonus.indexOf("\r\n", objectIdEq)));
					// A bonus whose object id is recorded as removed is skipped before any spawner
					// is created.
					if (GameWorld.isBonusRemoved(new StringBuffer().append(objectId).toString())) {
						bonusStart = bonuses.indexOf("@bonusStart", bonusEnd);
						continue;
					}
				}

				// @type, @id, @x and @y are required and are read in that order, each searched
				// after the previous '='.
				int typeEq = bonus.indexOf("=", bonus.indexOf("@type", 0));
				int bonusType = Integer.parseInt(bonus.substring(typeEq + 1, bonus.indexOf("\r\n", typeEq)));
				int idEq = bonus.indexOf("=", bonus.indexOf("@id", typeEq));
				int bonusId = Integer.parseInt(bonus.substring(idEq + 1, bonus.indexOf("\r\n", idEq)));
				int xEq = bonus.indexOf("=", bonus.indexOf("@x", idEq));
				int bonusX = Integer.parseInt(bonus.substring(xEq + 1, bonus.indexOf("\r\n", xEq)));
				int yEq = bonus.indexOf("=", bonus.indexOf("@y", xEq));
				int bonusY = Integer.parseInt(bonus.substring(yEq + 1, bonus.indexOf("\r\n", yEq)));
				// The destination defaults to (0, 0) when @destX or @destY is absent. A missing
				// @destX leaves destXPos at -1, so @destY is then searched from the block start.
				int destX = 0;
				int destY = 0;
				int destXPos;
				if ((destXPos = bonus.indexOf("@destX", yEq)) != -1) {
					destXPos = bonus.indexOf("=", destXPos);
					destX = Integer.parseInt(bonus.substring(destXPos + 1, bonus.indexOf("\r\n", destXPos)));
				}

				int destYPos;
				if ((destYPos = bonus.indexOf("@destY", destXPos)) != -1) {
					int destYEq = bonus.indexOf("=", destYPos);
					destY = Integer.parseInt(bonus.substring(destYEq + 1, bonus.indexOf("\r\n", destYEq)));
				}

				// addSpawner receives the @id value and the @type value, and the spawner's aniId
				// then picks its animation label.
				Spawner spawner = GameWorld.instance.addSpawner(bonusId, bonusType);
				EffectFactory.getInstance().attachAnimation(spawner, Spawner.labels[spawner.aniId]);
				// The cooldown depends on the mode addSpawner set: 2 for mode 0 and 1 for every
				// other mode.
				if (spawner.mode == 0) {
					spawner.cooldown = 2;
				} else {
					spawner.cooldown = 1;
				}

				spawner.bonusId = objectId;
				spawner.setPosition(bonusX, bonusY);
				spawner.setTarget(destX, destY);
				bonusStart = bonuses.indexOf("@bonusStart", bonusEnd);
			}
		}

		int boxAllStart;
		if ((boxAllStart = phase.indexOf("@boxAllStart", 0)) != -1) {
			// The slice starts 12 characters in, past @boxAllStart. Unlike bonuses, every box
			// needs @oId; a missing one makes the '=' search start at 0 and read the block's first
			// value.
			String boxes = phase.substring(boxAllStart + 12, phase.indexOf("@boxAllEnd", boxAllStart));
			int boxStart = boxes.indexOf("@boxStart", 0);
			while (boxStart != -1) {
				int boxEnd = boxes.indexOf("@boxEnd", boxStart);
				String boxText = boxes.substring(boxStart, boxEnd);
				int objectIdPos = boxText.indexOf("@oId", 0);
				int objectIdEq = boxText.indexOf("=", objectIdPos);
				int objectId = Integer.parseInt(boxText.substring(objectIdEq + 1, boxText.indexOf("\r\n", objectIdEq)));
				// Removed boxes are skipped before any object is created.
				if (GameWorld.isBoxRemoved(new StringBuffer().append(objectId).toString())) {
					boxStart = boxes.indexOf("@boxStart", boxEnd);
					continue;
				}

				int typeEq = boxText.indexOf("=", boxText.indexOf("@type", 0));
				int boxType = Integer.parseInt(boxText.substring(typeEq + 1, boxText.indexOf("\r\n", typeEq)));
				int idEq = boxText.indexOf("=", boxText.indexOf("@id", typeEq));
				// The @id value is passed to addTreasure as the first argument and @type as the
				// second, the reverse of their order in the file.
				int boxKind = Integer.parseInt(boxText.substring(idEq + 1, boxText.indexOf("\r\n", idEq)));
				int xEq = boxText.indexOf("=", boxText.indexOf("@x", idEq));
				int boxX = Integer.parseInt(boxText.substring(xEq + 1, boxText.indexOf("\r\n", xEq)));
				int yEq = boxText.indexOf("=", boxText.indexOf("@y", xEq));
				int boxY = Integer.parseInt(boxText.substring(yEq + 1, boxText.indexOf("\r\n", yEq)));
				TreasureBox box = GameWorld.instance.addTreasure(boxKind, boxType);
				// boxId holds the same @oId value that isBoxRemoved was checked against above.
				box.boxId = objectId;
				EffectFactory.getInstance().attachAnimation(box, TreasureBox.labels[box.slot]);
				box.worldX = boxX;
				box.worldY = boxY;
				boxStart = boxes.indexOf("@boxStart", boxEnd);
			}
		}

		int damageAllStart;
		if ((damageAllStart = phase.indexOf("@damageAreaAllStart", 0)) != -1) {
			// The slice skips the 19 characters of @damageAreaAllStart.
			String damageAreas = phase.substring(damageAllStart + 19, phase.indexOf("@damageAreaAllEnd", damageAllStart));
			int damageStart = damageAreas.indexOf("@damageAreaStart", 0);
			// hitAreas is replaced only when this section exists; otherwise the previous list
			// stays in place.
			GameWorld.hitAreas = new Vector();
			int damageEnd;
			for (; damageStart != -1; damageStart = damageAreas.indexOf("@damageAreaStart", damageEnd)) {
				damageEnd = damageAreas.indexOf("@damageAreaEnd", damageStart);
				String damage = damageAreas.substring(damageStart, damageEnd);
				// Every damage area needs @type, @x, @y, @width and @height in that order, each
				// ended by \r\n, and together they form one Bounds in hitAreas.
				int typePos = damage.indexOf("@type", 0);
				int typeEq = damage.indexOf("=", typePos);
				int damageType = Integer.parseInt(damage.substring(typeEq + 1, damage.indexOf("\r\n", typeEq)));
				int xEq = damage.indexOf("=", damage.indexOf("@x", typeEq));
				int damageX = Integer.parseInt(damage.substring(xEq + 1, damage.indexOf("\r\n", xEq)));
				int yEq = damage.indexOf("=", damage.indexOf("@y", xEq));
				int damageY = Integer.parseInt(damage.substring(yEq + 1, damage.indexOf("\r\n", yEq)));
				int widthEq = damage.indexOf("=", damage.indexOf("@width", yEq));
				int damageWidth = Integer.parseInt(damage.substring(widthEq + 1, damage.indexOf("\r\n", widthEq)));
				int heightEq = damage.indexOf("=", damage.indexOf("@height", widthEq));
				int damageHeight = Integer.parseInt(damage.substring(heightEq + 1, damage.indexOf("\r\n", heightEq)));
				Bounds bounds = new Bounds(damageType, damageX, damageY, damageWidth, damageHeight);
				GameWorld.hitAreas.addElement(bounds);
			}
		}

		// Requests a collection once parsing ends, when the many temporary substrings built above
		// are no longer referenced.
		System.gc();
	}

	private Entity parseEvent(String eventText) {
		Entity event = null;
		int nameEnd;
		// With no '|' the whole text is taken as the name.
		if ((nameEnd = eventText.indexOf("|", 0)) == -1) {
			nameEnd = eventText.length();
		}

		String eventName;
		if ((eventName = eventText.substring(0, nameEnd)).equals("STAGE_CHANGE_EVENT")) {
			// @stage is optional and defaults to -1; @mapPath, @dir, @x and @y are required in
			// that order, and only @y may end the text.
			// STAGE_CHANGE_EVENT|@mapPath=m1|@dir=right|@x=40|@y=96 gives packet 3 with x 40, y
			// 96, dir 4, stage -1 and path m1.
			int stagePos = eventText.indexOf("@stage", 0);
			int stage = -1;
			if (stagePos != -1) {
				int stageEq = eventText.indexOf("=", stagePos);
				stage = Integer.parseInt(eventText.substring(stageEq + 1, eventText.indexOf("|", stageEq)));
			}

			int pathEq = eventText.indexOf("=", eventText.indexOf("@mapPath", 0));
			String mapPath = eventText.substring(pathEq + 1, eventText.indexOf("|", pathEq));
			int dirEq = eventText.indexOf("=", eventText.indexOf("@dir", pathEq));
			int dir = parseDirection(eventText.substring(dirEq + 1, eventText.indexOf("|", dirEq)));
			int xEq = eventText.indexOf("=", eventText.indexOf("@x", dirEq));
			int x = Integer.parseInt(eventText.substring(xEq + 1, eventText.indexOf("|", xEq)));
			int yEq = eventText.indexOf("=", eventText.indexOf("@y", xEq));
			int yEnd;
			if ((yEnd = eventText.indexOf("|", yEq)) == -1) {
				yEnd = eventText.length();
			}

			int y = Integer.parseInt(eventText.substring(yEq + 1, yEnd));
			event = new Packet((short) 3, x, y, dir, stage, mapPath);
		} else if (eventName.equals("SPEAK_EVENT")) {
			int nameEq = eventText.indexOf("=", eventText.indexOf("@name", 0));
			String speaker = eventText.substring(nameEq + 1, eventText.indexOf("|", nameEq));
			int talkEq = eventText.indexOf("=", eventText.indexOf("@talk", nameEq));
			int talkEnd;
			if ((talkEnd = eventText.indexOf("|", talkEq)) == -1) {
				talkEnd = eventText.length();
			}

			String talk = eventText.substring(talkEq + 1, talkEnd);
			event = new KeyValueItem((short) 2, speaker, talk);
		} else if (eventName.equals("ACTOR_MOVE_EVENT")) {
			// left gives 3, right gives 4 and any other word 0. @dir needs a following '|', and
			// @dis may close the text.
			int dirEq = eventText.indexOf("=", eventText.indexOf("@dir", 0));
			String dirText = eventText.substring(dirEq + 1, eventText.indexOf("|", dirEq));
			int dir = 0;
			if (dirText.equals("left")) {
				dir = 3;
			} else if (dirText.equals("right")) {
				dir = 4;
			}

			int distanceEq = eventText.indexOf("=", eventText.indexOf("@dis", dirEq));
			int distanceEnd;
			if ((distanceEnd = eventText.indexOf("|", distanceEq)) == -1) {
				distanceEnd = eventText.length();
			}

			int distance = Integer.parseInt(eventText.substring(distanceEq + 1, distanceEnd));
			event = new Packet((short) 4, dir, distance);
		} else if (eventName.equals("ACTOR_JUMP_EVENT")) {
			// up and any unrecognized word both give 1; leftup gives 5 and rightup gives 6.
			int dirEq = eventText.indexOf("=", eventText.indexOf("@dir", 0));
			int dirEnd;
			if ((dirEnd = eventText.indexOf("|", dirEq)) == -1) {
				dirEnd = eventText.length();
			}

			String dirText;
			int dir;
			if (!(dirText = eventText.substring(dirEq + 1, dirEnd)).equals("up")) {
				if (dirText.equals("leftup")) {
					dir = 5;
				} else if (dirText.equals("rightup")) {
					dir = 6;
				} else {
					dir = 1;
				}
			} else {
				dir = 1;
			}

			event = new Packet((short) 5, dir);
		} else if (eventName.equals("ACTOR_SQUAT_EVENT")) {
			// @s is matched at its first occurrence. Any value other than the exact word true
			// leaves squat false, and @time is searched after it.
			int squatEq = eventText.indexOf("=", eventText.indexOf("@s", 0));
			int squatEnd;
			if ((squatEnd = eventText.indexOf("|", squatEq)) == -1) {
				squatEnd = eventText.length();
			}

			String squatText = eventText.substring(squatEq + 1, squatEnd);
			boolean squat = false;
			if (squatText.equals("true")) {
				squat = true;
			} else if (squatText.equals("false")) {
				squat = false;
			}

			int timeEq = eventText.indexOf("=", eventText.indexOf("@time", squatEq));
			int timeEnd;
			if ((timeEnd = eventText.indexOf("|", timeEq)) == -1) {
				timeEnd = eventText.length();
			}

			int time = Integer.parseInt(eventText.substring(timeEq + 1, timeEnd));
			event = new Packet((short) 6, time, squat);
		} else if (eventName.equals("FOCUS_MOVE_ENVET")) {
			// dx must be followed by '|', while dy may end the text.
			int dxEq = eventText.indexOf("=", eventText.indexOf("@dx", 0));
			int dx = Integer.parseInt(eventText.substring(dxEq + 1, eventText.indexOf("|", dxEq)));
			int dyEq = eventText.indexOf("=", eventText.indexOf("@dy", dxEq));
			int dyEnd;
			if ((dyEnd = eventText.indexOf("|", dyEq)) == -1) {
				dyEnd = eventText.length();
			}

			int dy = Integer.parseInt(eventText.substring(dyEq + 1, dyEnd));
			event = new Packet((short) 7, dx, dy);
		} else if (eventName.equals("FOCUS_MOVETO_ACTOR_VIEW_EVENT")) {
			// Only the exact text true sets the flag; any other value gives false.
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isM", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			String flagText = eventText.substring(flagEq + 1, flagEnd);
			boolean flag = false;
			if (flagText.equals("true")) {
				flag = true;
			}

			event = new Packet((short) 8, flag);
		} else if (eventName.equals("SET_LIGHT_APPEAR_EVENT")) {
			int typeEq = eventText.indexOf("=", eventText.indexOf("@type", 0));
			int typeEnd;
			if ((typeEnd = eventText.indexOf("|", typeEq)) == -1) {
				typeEnd = eventText.length();
			}

			int lightType = Integer.parseInt(eventText.substring(typeEq + 1, typeEnd));
			event = new Packet((short) 9, lightType);
		} else if (eventName.equals("SET_TURN_AROUND_EVENT")) {
			// Uses the same mapping as ACTOR_MOVE_EVENT: left 3, right 4, anything else 0.
			int dirEq = eventText.indexOf("=", eventText.indexOf("@dir", 0));
			int dirEnd;
			if ((dirEnd = eventText.indexOf("|", dirEq)) == -1) {
				dirEnd = eventText.length();
			}

			String dirText = eventText.substring(dirEq + 1, dirEnd);
			int dir = 0;
			if (dirText.equals("left")) {
				dir = 3;
			} else if (dirText.equals("right")) {
				dir = 4;
			}

			event = new Packet((short) 10, dir);
		} else if (eventName.equals("SET_ACTOR_STOP_EVENT")) {
			// This and the other boolean branches below treat only the exact word true as true and
			// anything else as false; they differ in key and packet code.
			int flagEq = eventText.indexOf("=", eventText.indexOf("@s", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 14, flag);
		} else if (eventName.equals("SET_EQUIPMENT_ANIMATION_EVENT")) {
			// SET_EQUIPMENT_ANIMATION_EVENT and SET_FAIRY_START_EVENT read the same @start key but
			// produce codes 11 and 12.
			int flagEq = eventText.indexOf("=", eventText.indexOf("@start", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			String flagText = eventText.substring(flagEq + 1, flagEnd);
			boolean flag = false;
			if (flagText.equals("true")) {
				flag = true;
			} else if (flagText.equals("false")) {
				flag = false;
			}

			event = new Packet((short) 11, flag);
		} else if (eventName.equals("SET_FAIRY_START_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@start", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			String flagText = eventText.substring(flagEq + 1, flagEnd);
			boolean flag = false;
			if (flagText.equals("true")) {
				flag = true;
			} else if (flagText.equals("false")) {
				flag = false;
			}

			event = new Packet((short) 12, flag);
		} else if (eventName.equals("SET_INTRO_END_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isEnd", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 13, flag);
		} else if (eventName.equals("SET_LARGE_SKILL_7_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isT", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 15, flag);
		} else if (eventName.equals("SET_LARGE_SKILL_9_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isT", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 16, flag);
		} else if (eventName.equals("SET_HOLDWEAPON_EVENT")) {
			// This branch reads @wID with a capital D, while SET_ACTOR_WEAPON_EVENT reads @wId;
			// indexOf is case-sensitive, so the key must match exactly.
			int weaponEq = eventText.indexOf("=", eventText.indexOf("@wID", 0));
			int weaponEnd;
			if ((weaponEnd = eventText.indexOf("|", weaponEq)) == -1) {
				weaponEnd = eventText.length();
			}

			int weaponId = Integer.parseInt(eventText.substring(weaponEq + 1, weaponEnd));
			event = new Packet((short) 17, weaponId);
		} else if (eventName.equals("SET_NORMALATTACK_EVENT")) {
			int timesEq = eventText.indexOf("=", eventText.indexOf("@times", 0));
			int timesEnd;
			if ((timesEnd = eventText.indexOf("|", timesEq)) == -1) {
				timesEnd = eventText.length();
			}

			int times = Integer.parseInt(eventText.substring(timesEq + 1, timesEnd));
			event = new Packet((short) 18, times);
		} else if (eventName.equals("SET_AIR_ATTACK_EVENT")) {
			// Unlike ACTOR_JUMP_EVENT, an unrecognized jump word here gives 0, not 1.
			int dirEq = eventText.indexOf("=", eventText.indexOf("@jumpDir", 0));
			int dirEnd;
			if ((dirEnd = eventText.indexOf("|", dirEq)) == -1) {
				dirEnd = eventText.length();
			}

			String dirText = eventText.substring(dirEq + 1, dirEnd);
			int dir = 0;
			if (dirText.equals("up")) {
				dir = 1;
			} else if (dirText.equals("leftup")) {
				dir = 5;
			} else if (dirText.equals("rightup")) {
				dir = 6;
			}

			event = new Packet((short) 19, dir);
		} else if (eventName.equals("SET_ACTOR_SPEED_EVENT")) {
			int speedEq = eventText.indexOf("=", eventText.indexOf("@speed", 0));
			int speedEnd;
			if ((speedEnd = eventText.indexOf("|", speedEq)) == -1) {
				speedEnd = eventText.length();
			}

			int speed = Integer.parseInt(eventText.substring(speedEq + 1, speedEnd));
			event = new Packet((short) 24, speed);
		} else if (eventName.equals("SET_BOSS_APPEAR_EVENT")) {
			// @bid, @aniId, @level, @x and @y each need a following '|', and only @speed may end
			// the text. ...|@bid=2|@aniId=5|@level=3|@x=120|@y=64|@speed=4 gives packet 21 with 2,
			// 5, 3, 120, 64 and 4.
			int bossEq = eventText.indexOf("=", eventText.indexOf("@bid", 0));
			int bossId = Integer.parseInt(eventText.substring(bossEq + 1, eventText.indexOf("|", bossEq)));
			int aniEq = eventText.indexOf("=", eventText.indexOf("@aniId", bossEq));
			int aniId = Integer.parseInt(eventText.substring(aniEq + 1, eventText.indexOf("|", aniEq)));
			int levelEq = eventText.indexOf("=", eventText.indexOf("@level", aniEq));
			int level = Integer.parseInt(eventText.substring(levelEq + 1, eventText.indexOf("|", levelEq)));
			int xEq = eventText.indexOf("=", eventText.indexOf("@x", levelEq));
			int x = Integer.parseInt(eventText.substring(xEq + 1, eventText.indexOf("|", xEq)));
			int yEq = eventText.indexOf("=", eventText.indexOf("@y", xEq));
			int y = Integer.parseInt(eventText.substring(yEq + 1, eventText.indexOf("|", yEq)));
			int speedEq = eventText.indexOf("=", eventText.indexOf("@speed", yEq));
			int speedEnd;
			if ((speedEnd = eventText.indexOf("|", speedEq)) == -1) {
				speedEnd = eventText.length();
			}

			int speed = Integer.parseInt(eventText.substring(speedEq + 1, speedEnd));
			event = new Packet((short) 21, bossId, aniId, level, x, y, speed);
		} else if (eventName.equals("SET_BOSS_ACTION_EVENT")) {
			int bossEq = eventText.indexOf("=", eventText.indexOf("@bid", 0));
			int bossId = Integer.parseInt(eventText.substring(bossEq + 1, eventText.indexOf("|", bossEq)));
			int actionEq = eventText.indexOf("=", eventText.indexOf("@action", bossEq));
			int actionEnd;
			if ((actionEnd = eventText.indexOf("|", actionEq)) == -1) {
				actionEnd = eventText.length();
			}

			int action = Integer.parseInt(eventText.substring(actionEq + 1, actionEnd));
			event = new Packet((short) 23, bossId, action);
		} else if (eventName.equals("SET_BOSS_DIRECTION_EVENT")) {
			int bossEq = eventText.indexOf("=", eventText.indexOf("@bid", 0));
			int bossId = Integer.parseInt(eventText.substring(bossEq + 1, eventText.indexOf("|", bossEq)));
			int dirEq = eventText.indexOf("=", eventText.indexOf("@dir", bossEq));
			int dirEnd;
			if ((dirEnd = eventText.indexOf("|", dirEq)) == -1) {
				dirEnd = eventText.length();
			}

			String dirText = eventText.substring(dirEq + 1, dirEnd);
			int dir = 0;
			if (dirText.equals("left")) {
				dir = 3;
			} else if (dirText.equals("right")) {
				dir = 4;
			}

			event = new Packet((short) 25, bossId, dir);
		} else if (eventName.equals("SET_BOSS_MOVE_EVENT")) {
			// destX must be followed by '|', while destY may end the text.
			int bossEq = eventText.indexOf("=", eventText.indexOf("@bid", 0));
			int bossId = Integer.parseInt(eventText.substring(bossEq + 1, eventText.indexOf("|", bossEq)));
			int destXEq = eventText.indexOf("=", eventText.indexOf("@destX", bossEq));
			int destX = Integer.parseInt(eventText.substring(destXEq + 1, eventText.indexOf("|", destXEq)));
			int destYEq = eventText.indexOf("=", eventText.indexOf("@destY", destXEq));
			int destYEnd;
			if ((destYEnd = eventText.indexOf("|", destYEq)) == -1) {
				destYEnd = eventText.length();
			}

			int destY = Integer.parseInt(eventText.substring(destYEq + 1, destYEnd));
			event = new Packet((short) 29, bossId, destX, destY);
		} else if (eventName.equals("SET_BOSS_AI_START_EVENT")) {
			int bossEq = eventText.indexOf("=", eventText.indexOf("@bid", 0));
			int bossEnd;
			if ((bossEnd = eventText.indexOf("|", bossEq)) == -1) {
				bossEnd = eventText.length();
			}

			int bossId = Integer.parseInt(eventText.substring(bossEq + 1, bossEnd));
			event = new Packet((short) 32, bossId);
		} else if (eventName.equals("SET_PLAY_ATTACK_HEAD_ANIMATION_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isP", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			String flagText = eventText.substring(flagEq + 1, flagEnd);
			boolean flag = false;
			if (flagText.equals("true")) {
				flag = true;
			}

			event = new Packet((short) 26, flag);
		} else if (eventName.equals("ACTOR_JUMP_ONAIR_TURNAROUND_EVENT")) {
			// Jump words map as in SET_AIR_ATTACK_EVENT and turn words as in
			// SET_TURN_AROUND_EVENT. @jumpDir, @turnDir and @turnDis need a following '|', while
			// @destY may close the text.
			int jumpEq = eventText.indexOf("=", eventText.indexOf("@jumpDir", 0));
			String jumpText = eventText.substring(jumpEq + 1, eventText.indexOf("|", jumpEq));
			int jumpDir = 0;
			if (jumpText.equals("up")) {
				jumpDir = 1;
			} else if (jumpText.equals("leftup")) {
				jumpDir = 5;
			} else if (jumpText.equals("rightup")) {
				jumpDir = 6;
			}

			int turnEq = eventText.indexOf("=", eventText.indexOf("@turnDir", jumpEq));
			String turnText = eventText.substring(turnEq + 1, eventText.indexOf("|", turnEq));
			int turnDir = 0;
			if (turnText.equals("left")) {
				turnDir = 3;
			} else if (turnText.equals("right")) {
				turnDir = 4;
			}

			int turnDistanceEq = eventText.indexOf("=", eventText.indexOf("@turnDis", turnEq));
			int turnDistance = Integer.parseInt(eventText.substring(turnDistanceEq + 1, eventText.indexOf("|", turnDistanceEq)));
			int destYEq = eventText.indexOf("=", eventText.indexOf("@destY", turnDistanceEq));
			int destYEnd;
			if ((destYEnd = eventText.indexOf("|", destYEq)) == -1) {
				destYEnd = eventText.length();
			}

			int destY = Integer.parseInt(eventText.substring(destYEq + 1, destYEnd));
			event = new Packet((short) 27, jumpDir, turnDir, turnDistance, destY);
		} else if (eventName.equals("SET_ACTOR_ACTION_EVENT")) {
			int actionEq = eventText.indexOf("=", eventText.indexOf("@action", 0));
			int actionEnd;
			if ((actionEnd = eventText.indexOf("|", actionEq)) == -1) {
				actionEnd = eventText.length();
			}

			int action = Integer.parseInt(eventText.substring(actionEq + 1, actionEnd));
			event = new Packet((short) 28, action);
		} else if (eventName.equals("SART_MOVIE_EVENT")) {
			// @type and @isO need a following '|', and @playSpeed may end the text. The resulting
			// code-20 packet has the same shape parseStage builds for the extra group ahead of
			// type-3 groups.
			int typeEq = eventText.indexOf("=", eventText.indexOf("@type", 0));
			int movieType = Integer.parseInt(eventText.substring(typeEq + 1, eventText.indexOf("|", typeEq)));
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isO", typeEq));
			int flagEnd = eventText.indexOf("|", flagEq);
			boolean flag = false;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			}

			int speedEq = eventText.indexOf("=", eventText.indexOf("@playSpeed", flagEq));
			int speedEnd;
			if ((speedEnd = eventText.indexOf("|", speedEq)) == -1) {
				speedEnd = eventText.length();
			}

			int playSpeed = Integer.parseInt(eventText.substring(speedEq + 1, speedEnd));
			event = new Packet((short) 20, movieType, playSpeed, flag);
		} else if (eventName.equals("SET_ANI_PLAY_EVENT")) {
			// @ay is searched after the '=' of @ax, and the animation path may run to the end.
			int axEq = eventText.indexOf("=", eventText.indexOf("@ax", 0));
			int ax = Integer.parseInt(eventText.substring(axEq + 1, eventText.indexOf("|", axEq)));
			int ayEq = eventText.indexOf("=", eventText.indexOf("@ay", axEq));
			int ay = Integer.parseInt(eventText.substring(ayEq + 1, eventText.indexOf("|", ayEq)));
			int pathEq = eventText.indexOf("=", eventText.indexOf("@aniPath", ayEq));
			int pathEnd;
			if ((pathEnd = eventText.indexOf("|", pathEq)) == -1) {
				pathEnd = eventText.length();
			}

			String aniPath = eventText.substring(pathEq + 1, pathEnd);
			event = new Packet((short) 30, ax, ay, aniPath);
		} else if (eventName.equals("SET_ANI_PLAY_AND_MOVE_EVENT")) {
			// Six values are read in fixed order, and only @aniPath may end the text.
			int startXEq = eventText.indexOf("=", eventText.indexOf("@startX", 0));
			int startX = Integer.parseInt(eventText.substring(startXEq + 1, eventText.indexOf("|", startXEq)));
			int startYEq = eventText.indexOf("=", eventText.indexOf("@startY", startXEq));
			int startY = Integer.parseInt(eventText.substring(startYEq + 1, eventText.indexOf("|", startYEq)));
			int destXEq = eventText.indexOf("=", eventText.indexOf("@destX", startYEq));
			int destX = Integer.parseInt(eventText.substring(destXEq + 1, eventText.indexOf("|", destXEq)));
			int destYEq = eventText.indexOf("=", eventText.indexOf("@destY", destXEq));
			int destY = Integer.parseInt(eventText.substring(destYEq + 1, eventText.indexOf("|", destYEq)));
			int speedEq = eventText.indexOf("=", eventText.indexOf("@speed", destYEq));
			int speed = Integer.parseInt(eventText.substring(speedEq + 1, eventText.indexOf("|", speedEq)));
			int pathEq = eventText.indexOf("=", eventText.indexOf("@aniPath", speedEq));
			int pathEnd;
			if ((pathEnd = eventText.indexOf("|", pathEq)) == -1) {
				pathEnd = eventText.length();
			}

			String aniPath = eventText.substring(pathEq + 1, pathEnd);
			event = new Packet((short) 31, startX, startY, destX, destY, speed, aniPath);
		} else if (eventName.equals("SET_BOSS_DISAPPEAR_FROM_MAP_EVENT")) {
			int bossEq = eventText.indexOf("=", eventText.indexOf("@bid", 0));
			int bossEnd;
			if ((bossEnd = eventText.indexOf("|", bossEq)) == -1) {
				bossEnd = eventText.length();
			}

			int bossId = Integer.parseInt(eventText.substring(bossEq + 1, bossEnd));
			event = new Packet((short) 22, bossId);
		} else if (eventName.equals("SET_LOCK_CAMERA_EVENT")) {
			int lockEq = eventText.indexOf("=", eventText.indexOf("@lp", 0));
			int lockEnd;
			if ((lockEnd = eventText.indexOf("|", lockEq)) == -1) {
				lockEnd = eventText.length();
			}

			int lockPosition = Integer.parseInt(eventText.substring(lockEq + 1, lockEnd));
			event = new Packet((short) 33, lockPosition);
		} else if (eventName.equals("SET_ACTOR_WAIT_EVENT")) {
			int waitEq = eventText.indexOf("=", eventText.indexOf("@waitTime", 0));
			int waitEnd;
			if ((waitEnd = eventText.indexOf("|", waitEq)) == -1) {
				waitEnd = eventText.length();
			}

			int waitTime = Integer.parseInt(eventText.substring(waitEq + 1, waitEnd));
			event = new Packet((short) 34, waitTime);
		} else if (eventName.equals("SET_ACTOR_CANATTACKED_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isC", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 35, flag);
		} else if (eventName.equals("SET_GOTO_BIGMAP_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isGo", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 1000, flag);
		} else if (eventName.equals("SET_OPENSTAGE_EVENT")) {
			int stageEq = eventText.indexOf("=", eventText.indexOf("@stage", 0));
			int stageEnd;
			if ((stageEnd = eventText.indexOf("|", stageEq)) == -1) {
				stageEnd = eventText.length();
			}

			int stage = Integer.parseInt(eventText.substring(stageEq + 1, stageEnd));
			event = new Packet((short) 36, stage);
		} else if (eventName.equals("SET_CLOSESTAGE_EVENT")) {
			int stageEq = eventText.indexOf("=", eventText.indexOf("@stage", 0));
			int stageEnd;
			if ((stageEnd = eventText.indexOf("|", stageEq)) == -1) {
				stageEnd = eventText.length();
			}

			int stage = Integer.parseInt(eventText.substring(stageEq + 1, stageEnd));
			event = new Packet((short) 37, stage);
		} else if (eventName.equals("SET_EQUIPMENT_RESUME_EVENT")) {
			int levelEq = eventText.indexOf("=", eventText.indexOf("@nLevel", 0));
			int levelEnd;
			if ((levelEnd = eventText.indexOf("|", levelEq)) == -1) {
				levelEnd = eventText.length();
			}

			int level = Integer.parseInt(eventText.substring(levelEq + 1, levelEnd));
			event = new Packet((short) 38, level);
		} else if (eventName.equals("SET_ACTOR_ATTACK_NODAMAGE")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isT", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			String flagText = eventText.substring(flagEq + 1, flagEnd);
			boolean flag = false;
			if (flagText.equals("true")) {
				flag = true;
			} else if (flagText.equals("false")) {
				flag = false;
			}

			event = new Packet((short) 39, flag);
		} else if (eventName.equals("SET_ACTOR_WEAPON_NUMS")) {
			// @n is matched at its first occurrence, so it must come before any other key in the
			// fragment that begins with @n.
			int countEq = eventText.indexOf("=", eventText.indexOf("@n", 0));
			int countEnd;
			if ((countEnd = eventText.indexOf("|", countEq)) == -1) {
				countEnd = eventText.length();
			}

			int count = Integer.parseInt(eventText.substring(countEq + 1, countEnd));
			event = new Packet((short) 40, count);
		} else if (eventName.equals("SET_ACTOR_WEAPON_ALLDISAPPEAR_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isT", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 41, flag);
		} else if (eventName.equals("SET_ACTOR_WEAPON_EVENT")) {
			int weaponEq = eventText.indexOf("=", eventText.indexOf("@wId", 0));
			int weaponEnd;
			if ((weaponEnd = eventText.indexOf("|", weaponEq)) == -1) {
				weaponEnd = eventText.length();
			}

			int weaponId = Integer.parseInt(eventText.substring(weaponEq + 1, weaponEnd));
			event = new Packet((short) 42, weaponId);
		} else if (eventName.equals("SET_ACTOR_POSITION_EVENT")) {
			// Here @ay is searched from the start of the text rather than after @ax, so the two
			// keys may appear in either order; @ax still needs a following '|'.
			int axEq = eventText.indexOf("=", eventText.indexOf("@ax", 0));
			int ax = Integer.parseInt(eventText.substring(axEq + 1, eventText.indexOf("|", axEq)));
			int ayEq = eventText.indexOf("=", eventText.indexOf("@ay", 0));
			int ayEnd;
			if ((ayEnd = eventText.indexOf("|", ayEq)) == -1) {
				ayEnd = eventText.length();
			}

			int ay = Integer.parseInt(eventText.substring(ayEq + 1, ayEnd));
			event = new Packet((short) 43, ax, ay);
		} else if (eventName.equals("SET_ACTOR_KEYLISTENER_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isS", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 44, flag);
		} else if (eventName.equals("SET_GRAYSCREEN_ANIMATION_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isS", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 45, flag);
		} else if (eventName.equals("SET_ACTOR_SKILL_SWITCH_EVNET")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isT", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 46, flag);
		} else if (eventName.equals("SET_GOTO_GAMEOVER_EVENT")) {
			int flagEq = eventText.indexOf("=", eventText.indexOf("@isT", 0));
			int flagEnd;
			if ((flagEnd = eventText.indexOf("|", flagEq)) == -1) {
				flagEnd = eventText.length();
			}

			boolean flag;
			if (eventText.substring(flagEq + 1, flagEnd).equals("true")) {
				flag = true;
			} else {
				flag = false;
			}

			event = new Packet((short) 47, flag);
		} else if (eventName.equals("SET_ACTOR_LEVEL_EVENT")) {
			int levelEq = eventText.indexOf("=", eventText.indexOf("@level", 0));
			int levelEnd;
			if ((levelEnd = eventText.indexOf("|", levelEq)) == -1) {
				levelEnd = eventText.length();
			}

			int level = Integer.parseInt(eventText.substring(levelEq + 1, levelEnd));
			event = new Packet((short) 48, level);
		} else if (eventName.equals("SET_ACTOR_PURPLESOULS_EVENT")) {
			// Code 49 reads @num, while SET_ACTOR_ADD_PURPLESOULS_EVENT reads @nums for code 50.
			int numEq = eventText.indexOf("=", eventText.indexOf("@num", 0));
			int numEnd;
			if ((numEnd = eventText.indexOf("|", numEq)) == -1) {
				numEnd = eventText.length();
			}

			int souls = Integer.parseInt(eventText.substring(numEq + 1, numEnd));
			event = new Packet((short) 49, souls);
		} else if (eventName.equals("SET_ACTOR_ADD_PURPLESOULS_EVENT")) {
			int numEq = eventText.indexOf("=", eventText.indexOf("@nums", 0));
			int numEnd;
			if ((numEnd = eventText.indexOf("|", numEq)) == -1) {
				numEnd = eventText.length();
			}

			int souls = Integer.parseInt(eventText.substring(numEq + 1, numEnd));
			event = new Packet((short) 50, souls);
		} else if (eventName.equals("SET_GOTOAUTOHINT_EVENT")) {
			// The hint stops at its first '|', so it cannot contain one; without a later '|' it
			// runs to the end of the text.
			int textEq = eventText.indexOf("=", eventText.indexOf("@str", 0));
			int textEnd;
			if ((textEnd = eventText.indexOf("|", textEq)) == -1) {
				textEnd = eventText.length();
			}

			String hint = eventText.substring(textEq + 1, textEnd);
			event = new Packet((short) 51, hint);
		}

		// For unknown names null reaches the caller, which adds it to the group as it is.
		return event;
	}

	/**
	 * Maps a direction word to a code: up and left both give 3, right and down both give 4, and
	 * any other word gives 7. For example, right gives 4 and north gives 7.
	 */
	private static int parseDirection(String dirText) {
		int dir;
		if (!dirText.equals("up") && !dirText.equals("left")) {
			if (!dirText.equals("right") && !dirText.equals("down")) {
				dir = 7;
			} else {
				dir = 4;
			}
		} else {
			dir = 3;
		}
		return dir;
	}
}
