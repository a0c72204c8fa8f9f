/*
 * Groups Stat items under an integer id in a Vector and maps an index to a name from a fixed
 * table. The constructor starts with an empty list, and addItem appends items in call order.
 */
import java.util.Vector;

public final class WeaponList {
	public int id;
	public Vector items;
	/**
	 * 装备名字
	 */
	private static String[] weaponNames = {
		"\u6d41\u51b0\u5251",
		"\u8f70\u96f7\u9524",
		"\u75be\u98ce\u97ad",
		"\u7206\u708e\u65a7",
		"\u55dc\u9b42\u6218\u7532"
	};

	/**
	 * 构造装备组
	 * @param id ID
	 */
	public WeaponList(int id) {
		this.id = id;
		this.items = new Vector();
	}

	/**
	 * 添加装备
	 * @param item 装备
	 */
	public final void addItem(Stat item) {
		this.items.addElement(item);
	}

	/**
	 * 获取装备名字
	 * @param index 序号
	 */
	public static String getWeaponName(final int index) {
		String name= null;
		// Indexes 0 to 4 return the matching entry. Any other index, such as -1 or 5, skips every
		// case and returns null instead of throwing.
		switch (index) {
		case 0: {
			name= WeaponList.weaponNames[0];
			break;
		}
		case 1: {
			name= WeaponList.weaponNames[1];
			break;
		}
		case 2: {
			name= WeaponList.weaponNames[2];
			break;
		}
		case 3: {
			name= WeaponList.weaponNames[3];
			break;
		}
		case 4: {
			name= WeaponList.weaponNames[4];
			break;
		}
		}
		return name;
	}
}
