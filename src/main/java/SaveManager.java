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

	private GameWorld game;
	private static SaveManager instance;

	public static String saveBase = "zhongkui";
	private static String sendStoreName = saveBase + "send";
	private static String boxStoreName = saveBase + "box";
	private static String dramaStoreName = saveBase + "drama";
	private static String defStoreName = "RMS_NAME" + "def";

	private SaveManager()
	{
	}

	public static SaveManager getInstance()
	{
		if (instance == null)
			instance = new SaveManager();
		return instance;
	}

	public static void setBaseName(String name)
	{
		sendStoreName = name + "send";
		boxStoreName = name + "box";
		dramaStoreName = name + "drama";
		defStoreName = name + "def";
	}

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

	public static void resetStores() {
		try {
			RecordStore.deleteRecordStore(saveBase);
			RecordStore save = RecordStore.openRecordStore(saveBase, true);
			save.closeRecordStore();

			RecordStore.deleteRecordStore(boxStoreName);
			RecordStore s = RecordStore.openRecordStore(boxStoreName, true);
			s.closeRecordStore();

			RecordStore.deleteRecordStore(defStoreName);
			RecordStore def = RecordStore.openRecordStore(defStoreName, true);
			def.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveSendData()
	{
		try {
			RecordStore.deleteRecordStore(sendStoreName);
			RecordStore rs = null;
			rs = RecordStore.openRecordStore(sendStoreName, true);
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
			RecordStore rs = null;
			rs = RecordStore.openRecordStore(boxStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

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

	public static void saveSendCount(byte sendCount) {
		try {
			RecordStore.deleteRecordStore(dramaStoreName);
			RecordStore rs = null;
			rs = RecordStore.openRecordStore(dramaStoreName, true);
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
				GameWorld.label = dis.readUTF();
				GameMidlet.isOpenCriticalSlow = dis.readBoolean();
				GameMidlet.autoFire = dis.readBoolean();
				MusicPlayer.volumeLevel = dis.readByte();
				Fighter.status = dis.readInt();
				int getFlagLen = dis.readInt();
				this.game.flags = new boolean[getFlagLen];
				for (int i = 0; i < this.game.flags.length; i++) {
					this.game.flags[i] = dis.readBoolean();
				}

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

	private static void readPlayerStats(Fighter obj, DataInputStream s)
	{
		try {
			obj.level = s.readInt();
			obj.hp = s.readInt();
			obj.mp = s.readInt();
			obj.exp = s.readInt();
			obj.greenSouls = s.readInt();
			obj.blueSouls = s.readInt();
			obj.purpleSouls = s.readInt();
			obj.soulScore = s.readInt();
			obj.weaponType = s.readByte();
			obj.weaponLevel = s.readByte();
			obj.rageLevel = s.readShort();
			obj.rage = s.readShort();
			obj.bonusCount = s.readInt();
			GameWorld.hero.skillHeld = s.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void readEquipment(Fighter obj, DataInputStream s)
	{
		try {
			obj.equipment = new Vector<WeaponList>();

			int uid = s.readInt();
			for (int i = 0; i < uid; i++) {
				int weaponId = s.readInt();
				WeaponList gun = new WeaponList(weaponId);

				int weaponAttributeNum = s.readInt();
				Vector<Stat> items = new Vector<Stat>();
				Stat s1 = null;
				for (int j = 0; j < weaponAttributeNum; j++) {
					s1 = new Stat();
					s1.type = s.readByte();
					s1.tier = s.readInt();
					s1.level = s.readByte();
					s1.currentValue = s.readInt();
					s1.accumulated = s.readInt();
					s1.threshold = s.readInt();
					s1.maxed = s.readBoolean();
					s1.bonus = s.readInt();
					items.addElement(s1);
				}
				gun.items = items;
				obj.equipment.addElement(gun);
			}

			obj.flags = new boolean[4];
			int idNums = obj.equipment.size();
			GraphicsUtil.debugLog("actor.equipment.size()", new StringBuffer().append(idNums).toString());
			for (int i = 0; i < obj.equipment.size() - 1; i++) {
				int id = ((WeaponList)obj.equipment.elementAt(i)).id;
				obj.flags[id] = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void saveGame(Fighter actor)
	{
		try {
			RecordStore.deleteRecordStore(saveBase);
			RecordStore rs = RecordStore.openRecordStore(saveBase, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeUTF(GameWorld.eventLog);
			dos.writeUTF(GameWorld.label);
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

	private static void writePlayerStats(DataOutputStream dos, Fighter obj) {
		try {
			dos.writeInt(obj.level);
			dos.writeInt(obj.hp);
			dos.writeInt(obj.mp);
			dos.writeInt(obj.exp);
			dos.writeInt(obj.greenSouls);
			dos.writeInt(obj.blueSouls);
			dos.writeInt(obj.purpleSouls);
			dos.writeInt(obj.soulScore);
			dos.writeByte(obj.weaponType);
			dos.writeByte(obj.weaponLevel);
			dos.writeShort(obj.rageLevel);
			dos.writeShort(obj.rage);
			dos.writeInt(obj.bonusCount);
			dos.writeBoolean(GameWorld.hero.skillHeld);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
