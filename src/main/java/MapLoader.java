/*
 * Parses a binary map resource into public fields. The whole file is read once into a byte array.
 * Each read method finds its segment by scanning for a 0xFF marker byte followed by the segment
 * id, then decodes that segment's big-endian fields with a DataInputStream. The read methods share
 * the lazily loaded array, so after setPath they can run in any order. A missing segment leaves
 * its field untouched and the method still returns true. The largest tile-definition width and
 * height are accumulated while definitions are read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 地图数据加载器。 从二进制地图文件中读取地图的各个数据段： 尺寸/调色板（SEG 1, 12）、图集列表（SEG
 * 2）、切块定义（SEG 3）、格子数据（SEG 7）、热区数据（SEG 11）。
 * 
 * 数据加载由 MapRenderer.load() 调用，本类不持有地图渲染逻辑。
 */
public final class MapLoader {

	// ===== 底层数据 =====
	private String mapPath; // 地图资源路径
	/**
	 * Directory prefix added to every sheet name read from the sheet segment.
	 */
	private String resourcePrefix; // 资源基础路径
	/**
	 * Holds the entire file; null until the first read method needs it, and reset by setPath so a
	 * new path is reloaded.
	 */
	private byte[] rawData; // 地图二进制原始数据

	// ===== SEG 1: 地图尺寸 =====
	public int width; // 地图像素宽度
	/**
	 * Both dimensions come from signed 16-bit values, so their range is -32768 to 32767.
	 */
	public int height; // 地图像素高度
	// SEG 1 还包含 2 个字节（已读取但未使用）

	// ===== SEG 12: 调色板 =====
	private byte[] palette; // 调色板数据

	// ===== SEG 2: 图集列表 =====
	public ImageSlot[] tileSheets; // 图集数组

	// ===== SEG 3: 切块定义 =====
	public SpriteData[] tileDefs; // 切块注册表

	// ===== SEG 7: 原始Cell =====
	public Cell[][] cells; // cells[layer][cellIndex]

	// ===== SEG 11: 热区 =====
	public Bounds[][] hotspots; // hotspots[type][index]

	// ===== 运行时计算 =====
	private int maxWidth; // 所有切块中最大源矩形宽度
	/**
	 * Both stay at zero until readTileDefs runs, and they only grow across calls.
	 */
	private int maxHeight; // 所有切块中最大源矩形高度

	// ===== 访问器 =====

	public final int getMaxWidth() {
		return maxWidth;
	}

	public final int getMaxHeight() {
		return maxHeight;
	}

	// ===== 路径设置 =====

	public final void setPath(String path) {
		mapPath = path;
		// The prefix is computed once here and reused by readSheets for every name.
		resourcePrefix = GraphicsUtil.getParentPath(path);
		rawData = null; // 延迟加载，用时才读
	}

	// ===== 解析方法 =====

	/** 读取 SEG 1 地图尺寸 + SEG 12 调色板 */
	public final boolean readHeader() {
		if (mapPath == null)
			return false;
		try {
			if (rawData == null) {
				// If the resource could not be read, rawData stays null, so findSection returns -1
				// for every id. The method then skips both segments and still reports success.
				rawData = readResource(mapPath);
			}
			int segOffset;

			// SEG 1: 地图尺寸
			segOffset = findSection(1);
			if (segOffset >= 0) {
				// findSection returns the offset of the id byte itself, so the segment payload
				// begins one byte later.
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData,
						segOffset + 1, rawData.length - segOffset - 1);
				DataInputStream dis = new DataInputStream(bais);
				width = dis.readShort();
				height = dis.readShort();
				// The two trailing bytes are read and discarded.
				dis.readByte();
				dis.readByte();
				dis.close();
				bais.close();
			}

			// SEG 12: 调色板
			segOffset = findSection(12);
			if (segOffset >= 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData,
						segOffset + 1, rawData.length - segOffset - 1);
				DataInputStream dis = new DataInputStream(bais);
				// The size is an unsigned byte, 0 to 255; a size of 0 leaves palette as it was.
				int paletteSize = dis.readByte() & 0xFF;
				if (paletteSize > 0) {
					palette = new byte[paletteSize];
					for (int i = 0; i < paletteSize; i++) {
						palette[i] = dis.readByte();
					}
				}
				dis.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取 SEG 2 图集引用列表 */
	public final boolean readSheets() {
		if (mapPath == null)
			return false;
		try {
			if (rawData == null) {
				rawData = readResource(mapPath);
			}
			int segOffset = findSection(2);
			if (segOffset >= 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData,
						segOffset + 1, rawData.length - segOffset - 1);
				DataInputStream dis = new DataInputStream(bais);
				// The count is unsigned. With 0 the array is not allocated and the loop does not
				// run, so tileSheets keeps its previous value.
				int sheetNum = dis.readByte() & 0xFF;
				if (sheetNum > 0)
					tileSheets = new ImageSlot[sheetNum];
				for (int i = 0; i < sheetNum; i++) {
					tileSheets[i] = new ImageSlot();
					tileSheets[i].kind = dis.readByte();
					tileSheets[i].name = dis.readUTF();
					// Names are made to start with a slash before the prefix is added. For
					// example, "bg.ps" becomes "/bg.ps", then the prefix plus "/bg.ps", and after
					// the suffix swap below it ends in "/bg.png".
					if (!tileSheets[i].name.substring(0, 1).equals("/")) {
						tileSheets[i].name = "/" + tileSheets[i].name;
					}
					tileSheets[i].name = resourcePrefix + tileSheets[i].name;
					// Everything from the first ".ps" onward is replaced by ".png", so "a.psd"
					// also becomes "a.png".
					int idx = tileSheets[i].name.indexOf(".ps");
					if (idx != -1) {
						String prefix = tileSheets[i].name.substring(0, idx);
						tileSheets[i].name = prefix + ".png";
					}
				}
				dis.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取 SEG 7 原始格子数据 */
	public final boolean readCells() {
		if (mapPath == null)
			return false;
		try {
			if (rawData == null) {
				rawData = readResource(mapPath);
			}
			int segOffset = findSection(7);
			if (segOffset >= 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData,
						segOffset + 1, rawData.length - segOffset - 1);
				DataInputStream dis = new DataInputStream(bais);
				// Each layer holds a signed 16-bit cell count, then three bytes per cell: signed
				// column, signed row and an unsigned tile id. The id is widened to short so ids
				// 128 to 255 stay positive.
				int layerNum = dis.readByte() & 0xFF;
				cells = new Cell[layerNum][];
				for (int layer = 0; layer < layerNum; layer++) {
					short cellNum = dis.readShort();
					cells[layer] = new Cell[cellNum];
					for (int cellIdx = 0; cellIdx < cellNum; cellIdx++) {
						cells[layer][cellIdx] = new Cell();
						cells[layer][cellIdx].col = dis.readByte();
						cells[layer][cellIdx].row = dis.readByte();
						cells[layer][cellIdx].tileId = (short) (dis.readByte() & 0xFF);
					}
				}
				dis.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取 SEG 3 切块定义 */
	public final boolean readTileDefs() {
		if (mapPath == null)
			return false;
		try {
			if (rawData == null) {
				rawData = readResource(mapPath);
			}
			int segOffset = findSection(3);
			if (segOffset >= 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData,
						segOffset + 1, rawData.length - segOffset - 1);
				DataInputStream dis = new DataInputStream(bais);
				// Each definition is 12 bytes: an unsigned id, a kind byte, four signed shorts for
				// source x, y, width and height, then one flip byte per axis.
				int tileNum = dis.readByte() & 0xFF;
				if (tileNum > 0)
					tileDefs = new SpriteData[tileNum];
				for (int i = 0; i < tileNum; i++) {
					tileDefs[i] = new SpriteData();
					tileDefs[i].tileId = (short) (dis.readByte() & 0xFF);
					tileDefs[i].kind = dis.readByte();
					tileDefs[i].srcX = dis.readShort();
					tileDefs[i].srcY = dis.readShort();
					tileDefs[i].width = dis.readShort();
					tileDefs[i].height = dis.readShort();
					tileDefs[i].flipX = dis.readByte();
					tileDefs[i].flipY = dis.readByte();
					// These running maxima feed MapRenderer's visible-window calculation; for
					// widths 16, 48 and 32, maxWidth ends at 48.
					if (maxWidth < tileDefs[i].width)
						maxWidth = tileDefs[i].width;
					if (maxHeight < tileDefs[i].height)
						maxHeight = tileDefs[i].height;
				}
				dis.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取 SEG 11 热区数据 */
	public final boolean readHotspots() {
		if (mapPath == null)
			return false;
		try {
			if (rawData == null) {
				rawData = readResource(mapPath);
			}
			int segOffset = findSection(11);
			if (segOffset >= 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData,
						segOffset + 1, rawData.length - segOffset - 1);
				DataInputStream dis = new DataInputStream(bais);
				// Each type has a signed short count, followed by 9 bytes per hotspot: four shorts
				// and a type byte.
				int typeNum = dis.readByte() & 0xFF;
				Vector hotspotVector = new Vector();
				hotspots = new Bounds[typeNum][];
				for (int type = 0; type < typeNum; type++) {
					int hotspotNum = dis.readShort();
					for (int i = 0; i < hotspotNum; i++) {
						Bounds hotspot = new Bounds();
						hotspot.x = dis.readShort();
						hotspot.y = dis.readShort();
						hotspot.width = dis.readShort();
						hotspot.height = dis.readShort();
						hotspot.type = dis.readByte();
						// Hotspots with zero width or height are read but not kept, so a type's
						// array can be shorter than its count.
						if (hotspot.width != 0 && hotspot.height != 0) {
							hotspotVector.addElement(hotspot);
						}
					}
					hotspots[type] = new Bounds[hotspotVector.size()];
					hotspotVector.copyInto(hotspots[type]);
					// The shared Vector must be emptied here; otherwise each type's array would
					// also contain every earlier type's hotspots.
					hotspotVector.removeAllElements();
				}
				dis.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// ===== 内部工具方法 =====

	/** 一次性读取整个资源文件 */
	private byte[] readResource(String path) {
		byte[] data = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(path);
			// available() can return 0 for resource streams even when data exists, which sends the
			// read to the chunked loop.
			int avail = is.available();
			if (avail <= 0) {
				// available() 不可靠时，手动读到 ByteArrayOutputStream
				ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
				byte[] buf = new byte[256];
				int len;
				// Reads 256-byte chunks until end of stream, so any resource length works.
				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				data = baos.toByteArray();
			} else {
				data = new byte[avail];
				// Fills exactly avail bytes, on the assumption that available() reported the whole
				// resource length.
				new DataInputStream(is).readFully(data);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException data can still be null, which the read methods treat as a file with
		// no segments.
		return data;
	}

	/**
	 * 在 rawData 中查找指定 Section 的位置。 找到 0xFF + id 的连续 2 字节段。 返回 id
	 * 字节的偏移（段数据从其后开始），未找到返回 -1。
	 */
	private int findSection(int id) {
		int offset = -1;
		int packSize = 2;
		// A sliding two-byte window: the first two bytes fill it, and each later byte shifts it
		// left by one.
		byte[] prevTwo = new byte[packSize];
		int idx = 0;
		for (int i = 0; rawData != null && i < rawData.length; i++) {
			byte b = rawData[i];
			if (idx <= packSize - 1) {
				prevTwo[idx] = b;
				idx++;
			} else {
				prevTwo[0] = prevTwo[1];
				prevTwo[1] = b;
			}
			// The byte cast is needed because Java bytes are signed and 0xFF reads as -1. For
			// example, bytes 0xFF 0x07 at offsets 10 and 11 make findSection(7) return 11.
			if (prevTwo[0] == ((byte) 0xFF) && prevTwo[1] == id) {
				offset = i;
				break;
			}
		}
		return offset;
	}
}
