/*
 * Persists game state in MIDP record stores, each holding one record written with a
 * DataOutputStream and read back in the same field order. The main store, named saveBase, holds
 * logs, options, world flags, player stats and equipment; separate stores hold the multipliers and
 * payment count, the box counts, and a single send count. Every save deletes and recreates its
 * store before adding the record, so the record gets id 1, which each loader reads. loadGame and
 * saveGame use the GameWorld given to setGame, so setGame must be called first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{
	public final void setGame(GameWorld gw)
	{
		this.game = gw;
	}

	/**
	 * Supplies the flags array that loadGame replaces and saveGame writes.
	 */
	private GameWorld game;
	private static SaveManager instance;

	/**
	 * Name of the main save store; setBaseName does not change it.
	 */
	public static String saveBase = "zhongkui";
	private static String sendStoreName = saveBase + "send";
	private static String boxStoreName = saveBase + "box";
	private static String dramaStoreName = saveBase + "drama";
	/**
	 * Unlike the other names, this one starts with a fixed prefix rather than saveBase until
	 * setBaseName replaces it.
	 */
	private static String defStoreName = "RMS_NAME" + "def";

	private SaveManager()
	{
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static SaveManager getInstance()
	{
		if (instance == null)
			instance = new SaveManager();
		return instance;
	}

	/**
	 * Renames the send, box, drama and def stores; later calls read the names each time, so the
	 * new names take effect on the next save or load.
	 */
	public static void setBaseName(String name)
	{
		sendStoreName = name + "send";
		boxStoreName = name + "box";
		dramaStoreName = name + "drama";
		defStoreName = name + "def";
	}

	/**
	 * Opens the main store without creating it; if that throws, it creates an empty store instead,
	 * so this check also leaves the store in place for later deletes. The result comes from the
	 * finally block: true only if the store holds at least one record. If neither open succeeds,
	 * the record count call throws, the exception is caught and false is returned.
	 */
	public static boolean hasSaveData()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(saveBase, false);
		} catch (Exception e) {
			try {
				rs = RecordStore.openRecordStore(saveBase, true);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} finally {
			try {
				if (rs.getNumRecords() <= 0) {
					rs.closeRecordStore();
					return false;
				}
				rs.closeRecordStore();
				return true;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		return false;
	}

	/**
	 * Same check as hasSaveData, run on the send store.
	 */
	public static boolean hasSendData()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(sendStoreName, false);
		} catch (Exception e) {
			try {
				rs = RecordStore.openRecordStore(sendStoreName, true);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} finally {
			try {
				if (rs.getNumRecords() <= 0) {
					rs.closeRecordStore();
					return false;
				}
				rs.closeRecordStore();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * Same check as hasSaveData, run on the drama store.
	 */
	public static boolean hasDramaData()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(dramaStoreName, false);
		} catch (Exception e) {
			try {
				rs = RecordStore.openRecordStore(dramaStoreName, true);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} finally {
			try {
				if (rs.getNumRecords() <= 0) {
					rs.closeRecordStore();
					return false;
				}
				rs.closeRecordStore();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * Same check as hasSaveData, run on the def store.
	 */
	public static boolean hasDefData()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(defStoreName, false);
		} catch (Exception e) {
			try {
				rs = RecordStore.openRecordStore(defStoreName, true);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} finally {
			try {
				if (rs.getNumRecords() <= 0) {
					rs.closeRecordStore();
					return false;
				}
				rs.closeRecordStore();
				return true;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		return false;
	}

	/**
	 * Same check as hasSaveData, run on the box store.
	 */
	public static boolean hasBoxData() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(boxStoreName, false);
		} catch (Exception e) {
			try {
				rs = RecordStore.openRecordStore(boxStoreName, true);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} finally {
			try {
				if (rs.getNumRecords() <= 0) {
					rs.closeRecordStore();
					return false;
				}
				rs.closeRecordStore();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * Replaces the main, box and def stores with empty ones and leaves the send and drama stores
	 * alone. One try block covers every step, so an exception, such as deleting a store that does
	 * not exist, skips the stores after it.
	 */
	public static void resetStores() {
		try {
			RecordStore.deleteRecordStore(saveBase);
			RecordStore save = RecordStore.openRecordStore(saveBase, true);
			save.closeRecordStore();

			RecordStore.deleteRecordStore(boxStoreName);
			RecordStore box = RecordStore.openRecordStore(boxStoreName, true);
			box.closeRecordStore();

			RecordStore.deleteRecordStore(defStoreName);
			RecordStore def = RecordStore.openRecordStore(defStoreName, true);
			def.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout: int expMultiplier, int purpleSoulMultiplier, byte count, 9 bytes in all, read back
	 * by loadSendData in the same order.
	 */
	public static void saveSendData()
	{
		try {
			// deleteRecordStore throws when the store does not exist, and the catch then skips the
			// write, so the store must already exist, for example from hasSendData or
			// loadSendData.
			RecordStore.deleteRecordStore(sendStoreName);
			RecordStore rs = RecordStore.openRecordStore(sendStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(Fighter.expMultiplier);
			dos.writeInt(Fighter.purpleSoulMultiplier);
			dos.writeByte(SmsPayment.count);

			byte[] b = baos.toByteArray();
			rs.addRecord(b, 0, b.length);
			baos.close();
			dos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveBoxData() {
		try {
			RecordStore.deleteRecordStore(boxStoreName);
			RecordStore rs = RecordStore.openRecordStore(boxStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Layout: one count byte, then the first byte of each boxCounts row. The count reads
			// back through the signed readByte, so it must stay within 0 to 127 to restore the
			// same length. Example: 3 rows holding 2, 0, 5 are written as the bytes 3, 2, 0, 5.
			dos.writeByte(GameWorld.boxCounts.length);

			for (byte i = 0; i < GameWorld.boxCounts.length; i = (byte)(i + 1)) {
				dos.writeByte(GameWorld.boxCounts[i][0]);
			}

			byte[] b = baos.toByteArray();
			if (Screen.debugMode) {
				int n = rs.getNumRecords();
				GraphicsUtil.debugLog("boxRecordNums", "        " + n);
			}
			rs.addRecord(b, 0, b.length);
			baos.close();
			dos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one byte to the drama store, replacing any earlier value; the delete-first rule of
	 * the other saves applies here too.
	 */
	public static void saveSendCount(byte sendCount) {
		try {
			RecordStore.deleteRecordStore(dramaStoreName);
			RecordStore rs = RecordStore.openRecordStore(dramaStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeByte(sendCount);
			GraphicsUtil.debugLog("sendCount", "      " + sendCount);
			byte[] b = baos.toByteArray();
			rs.addRecord(b, 0, b.length);
			baos.close();
			dos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads record 1 of the main store in the order saveGame writes it. The store is opened with
	 * create, so a missing save leaves an empty store and changes nothing. Send and box data are
	 * loaded afterwards in every case, even when the main record is absent or reading it failed.
	 */
	public final void loadGame(Fighter actor)
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(saveBase, true);
			if (rs.getNumRecords() > 0) {
				byte[] b = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);

				GameWorld.eventLog = dis.readUTF();
				GameWorld.boxLog = dis.readUTF();
				GameMidlet.isOpenCriticalSlow = dis.readBoolean();
				GameMidlet.autoFire = dis.readBoolean();
				MusicPlayer.volumeLevel = dis.readByte();
				Fighter.status = dis.readInt();
				// The flag count comes from the save, so the flags array takes the saved length
				// rather than its current one.
				int flagCount = dis.readInt();
				this.game.flags = new boolean[flagCount];
				for (int i = 0; i < this.game.flags.length; i++) {
					this.game.flags[i] = dis.readBoolean();
				}

				// Stats and equipment follow the flags in the same stream, so their order here
				// must match saveGame.
				SaveManager.readPlayerStats(actor, dis);
				SaveManager.readEquipment(actor, dis);
				bais.close();
				dis.close();
				rs.closeRecordStore();
			} else {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Closes the store after a failure; an error while closing is ignored.
			try {
				rs.closeRecordStore();
			} catch (Exception closeError) {
			}
		}

		SaveManager.loadSendData();
		SaveManager.loadBoxData();
	}

	private static void loadBoxData()
	{
		try {
			RecordStore rs = RecordStore.openRecordStore(boxStoreName, true);
			GraphicsUtil.debugLog("rs.getNumRecords()", new StringBuffer().append(rs.getNumRecords()).toString());
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return;
			}
			byte[] b = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);

			// Replaces boxCounts with a new array of the saved length, one column per row.
			int length = dis.readByte();
			GameWorld.boxCounts = new byte[length][1];
			for (byte i = 0; i < GameWorld.boxCounts.length; i = (byte)(i + 1)) {
				GameWorld.boxCounts[i][0] = dis.readByte();
			}

			bais.close();
			dis.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadSendData()
	{
		try {
			RecordStore rs = RecordStore.openRecordStore(sendStoreName, true);
			GraphicsUtil.debugLog("rs.getNumRecords()", new StringBuffer().append(rs.getNumRecords()).toString());
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return;
			}
			byte[] b = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);

			Fighter.expMultiplier = dis.readInt();
			Fighter.purpleSoulMultiplier = dis.readInt();
			SmsPayment.count = dis.readByte();
			bais.close();
			dis.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field order and widths must match writePlayerStats: eight ints, two bytes, two shorts, one
	 * int and one boolean. An IOException stops reading here but is swallowed, so the remaining
	 * fields keep their old values and the caller goes on reading from the same stream.
	 */
	private static void readPlayerStats(Fighter actor, DataInputStream dis)
	{
		try {
			actor.level = dis.readInt();
			actor.hp = dis.readInt();
			actor.mp = dis.readInt();
			actor.exp = dis.readInt();
			actor.greenSouls = dis.readInt();
			actor.blueSouls = dis.readInt();
			actor.purpleSouls = dis.readInt();
			actor.soulScore = dis.readInt();
			actor.weaponType = dis.readByte();
			actor.weaponLevel = dis.readByte();
			actor.rageLevel = dis.readShort();
			actor.rage = dis.readShort();
			actor.bonusCount = dis.readInt();
			// skillHeld is restored on GameWorld.hero whichever actor is passed.
			GameWorld.hero.skillHeld = dis.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the actor's equipment. For each weapon: int id and int stat count, then for each
	 * stat a byte type, int tier, byte level, three ints (currentValue, accumulated, threshold), a
	 * boolean maxed and an int bonus.
	 */
	private static void readEquipment(Fighter actor, DataInputStream dis)
	{
		try {
			actor.equipment = new Vector();

			int weaponCount = dis.readInt();
			for (int i = 0; i < weaponCount; i++) {
				int weaponId = dis.readInt();
				WeaponList weapon = new WeaponList(weaponId);

				int statCount = dis.readInt();
				Vector stats = new Vector();
				Stat stat = null;
				for (int j = 0; j < statCount; j++) {
					stat = new Stat();
					stat.type = dis.readByte();
					stat.tier = dis.readInt();
					stat.level = dis.readByte();
					stat.currentValue = dis.readInt();
					stat.accumulated = dis.readInt();
					stat.threshold = dis.readInt();
					stat.maxed = dis.readBoolean();
					stat.bonus = dis.readInt();
					stats.addElement(stat);
				}
				weapon.items = stats;
				actor.equipment.addElement(weapon);
			}

			// The flags array has four slots indexed by weapon id, so stored ids must lie within 0
			// to 3. Any other id throws an ArrayIndexOutOfBoundsException, which is not an
			// IOException and reaches loadGame's catch.
			actor.flags = new boolean[4];
			int equipmentCount = actor.equipment.size();
			GraphicsUtil.debugLog("actor.equipment.size()", new StringBuffer().append(equipmentCount).toString());
			for (int i = 0; i < actor.equipment.size() - 1; i++) {
				int id = ((WeaponList)actor.equipment.elementAt(i)).id;
				actor.flags[id] = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout: two UTF strings, two booleans, the volume byte, int status and the int flag count
	 * followed by one boolean per flag, then player stats and equipment. Example: 3 flags write
	 * the int 3 and then 3 booleans.
	 */
	public final void saveGame(Fighter actor)
	{
		try {
			RecordStore.deleteRecordStore(saveBase);
			RecordStore rs = RecordStore.openRecordStore(saveBase, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeUTF(GameWorld.eventLog);
			dos.writeUTF(GameWorld.boxLog);
			dos.writeBoolean(GameMidlet.isOpenCriticalSlow);
			dos.writeBoolean(GameMidlet.autoFire);
			dos.writeByte(MusicPlayer.volumeLevel);
			dos.writeInt(Fighter.status);

			dos.writeInt(this.game.flags.length);
			for (int i = 0; i < this.game.flags.length; i++) {
				dos.writeBoolean(this.game.flags[i]);
			}

			SaveManager.writePlayerStats(dos, actor);
			SaveManager.writeEquipment(dos);

			byte[] b = baos.toByteArray();
			rs.addRecord(b, 0, b.length);
			baos.close();
			dos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the equipment of GameWorld.hero, not of the actor passed to saveGame; the stat field
	 * order must match readEquipment.
	 */
	private static void writeEquipment(DataOutputStream dos)
	{
		try {
			Stat stat = null;
			dos.writeInt(GameWorld.hero.equipment.size());
			WeaponList list = null;
			for (int i = 0; i < GameWorld.hero.equipment.size(); i++) {
				list = (WeaponList)GameWorld.hero.equipment.elementAt(i);
				dos.writeInt(list.id);
				dos.writeInt(list.items.size());
				for (int j = 0; j < list.items.size(); j++) {
					stat = (Stat)list.items.elementAt(j);
					dos.writeByte(stat.type);
					dos.writeInt(stat.tier);
					dos.writeByte(stat.level);
					dos.writeInt(stat.currentValue);
					dos.writeInt(stat.accumulated);
					dos.writeInt(stat.threshold);
					dos.writeBoolean(stat.maxed);
					dos.writeInt(stat.bonus);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the fields that readPlayerStats reads, in the same order and widths.
	 */
	private static void writePlayerStats(DataOutputStream dos, Fighter actor) {
		try {
			dos.writeInt(actor.level);
			dos.writeInt(actor.hp);
			dos.writeInt(actor.mp);
			dos.writeInt(actor.exp);
			dos.writeInt(actor.greenSouls);
			dos.writeInt(actor.blueSouls);
			dos.writeInt(actor.purpleSouls);
			dos.writeInt(actor.soulScore);
			dos.writeByte(actor.weaponType);
			dos.writeByte(actor.weaponLevel);
			dos.writeShort(actor.rageLevel);
			dos.writeShort(actor.rage);
			dos.writeInt(actor.bonusCount);
			dos.writeBoolean(GameWorld.hero.skillHeld);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
