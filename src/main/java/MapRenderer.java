/*
 * Builds a tile map from a MapLoader and draws it together with per-stage background images. load
 * copies every decoded segment here, loads the sheet images and spreads the cell list into a grid
 * of 16-pixel cells per layer. Each frame, updateCamera must run before paint and paintTiles. It
 * scrolls the backgrounds by the camera change since its last call and computes the first visible
 * cell, the pixel offset and the visible cell counts. GameWorld.stage chooses which backgrounds
 * are loaded, scrolled and drawn, and Fighter.shakeOffset shifts everything drawn vertically.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {

	// ===== 地图数据 =====
	public ImageSlot[] tileSheets;      // 图集列表
	private SpriteData[] tileDefs;      // 切块定义
	public Bounds[][] hotspots;        // 热区数据
	private Cell[][] cells;             // 原始格子数据

	public int mapWidth;                 // 地图像素宽度
	public int mapHeight;                // 地图像素高度
	private byte cellCols;               // 格子列数
	private byte cellRows;               // 格子行数
	/**
	 * A value of zero means an empty cell, which paintTiles skips.
	 */
	private short[][][] tileGrid;        // tileGrid[layer][col][row] = 切块ID

	// ===== 渲染状态 =====
	private int maxTileWidth;
	private int maxTileHeight;
	private int viewCols;
	private int viewRows;
	private int startRow;
	private int startCol;
	private int offsetX;
	private int offsetY;
	/**
	 * Camera position from the previous updateCamera, compared with the current one to choose the
	 * scroll direction.
	 */
	private int lastCameraX;
	private int lastCameraY;

	// ===== 背景资源 =====
	private Image sceneImage1;
	private Image sceneImage2;
	private Image sceneImage3;

	// ===== 背景滚动状态 =====
	private int scene1Width;
	private int scene1Height;
	/**
	 * Source x of the scrolled strip inside scene 1, kept in 0..scene1Width. span1 is the width
	 * from there to the image's right edge, loops1 the number of whole copies after it, and
	 * remainder1 the final partial piece.
	 */
	private int scrollX1;
	private int loops1;
	private int remainder1;
	private int span1;

	private int scene2Width;
	private int scene2Height;
	private int scrollX2;
	private int loops2;
	private int remainder2;
	private int span2;

	/**
	 * Vertical shift of the scrolled backgrounds, clamped to 0..20 in scrollScene2 and forced to 0
	 * on stages 2, 3, 4 and 6.
	 */
	private int skyOffset = 20;
	/**
	 * Animation frame for stage 7, cycling through 0..15.
	 */
	private int frameCounter;

	// ========== 地图加载 ==========

	public final void load(String path) {
		// Backgrounds are loaded first, and GameWorld.advanceLoad is called after each of the
		// eight steps.
		loadScenes();
		GameWorld.advanceLoad(1, false);

		lastCameraX = 0;

		MapLoader loader = new MapLoader();
		GameWorld.advanceLoad(1, false);

		loader.setPath(path);
		// Return values are ignored; a missing segment just leaves the loader field as it was.
		loader.readHeader();
		loader.readSheets();
		loader.readTileDefs();
		loader.readCells();
		loader.readHotspots();
		GameWorld.advanceLoad(1, false);

		maxTileWidth = loader.getMaxWidth();
		maxTileHeight = loader.getMaxHeight();

		ImageSlot[] sheets = loader.tileSheets;
		tileDefs = loader.tileDefs;
		cells = loader.cells;
		hotspots = loader.hotspots;
		GameWorld.advanceLoad(1, false);

		loadSheetImages(sheets);
		GameWorld.advanceLoad(1, false);

		// 转移引用，清空loader
		tileSheets = sheets;
		mapWidth = loader.width;
		mapHeight = loader.height;
		// The loader gives up the arrays here, so only this renderer keeps them.
		loader.tileSheets = null;
		loader.tileDefs = null;
		loader.cells = null;
		loader.hotspots = null;
		GameWorld.advanceLoad(1, false);

		// Cells are 16 pixels, so a 640-pixel-wide map gives 40 columns. The byte fields hold the
		// count correctly only up to 127 cells, that is, maps under 2048 pixels.
		cellCols = (byte) (mapWidth >> 4);
		cellRows = (byte) (mapHeight >> 4);
		tileGrid = new short[cells.length][cellCols][cellRows];
		GameWorld.advanceLoad(1, false);

		// 预排 tileGrid
		for (int layer = 0; layer < cells.length; layer++) {
			for (int i = 0; i < cells[layer].length; i++) {
				if (cells[layer][i] == null)
					continue;
				// Cells outside the grid are dropped, and a later cell at the same position
				// overwrites an earlier one in the same layer.
				if (cells[layer][i].col < cellCols && cells[layer][i].col >= 0
						&& cells[layer][i].row < cellRows
						&& cells[layer][i].row >= 0) {
					tileGrid[layer][cells[layer][i].col][cells[layer][i].row] = cells[layer][i].tileId;
				}
			}
		}
		GameWorld.advanceLoad(1, false);
	}

	// ========== 背景加载逻辑 ==========

	private void resetSkyOffset() {
		// These stages pin skyOffset to 0; other stages keep their current value.
		if (GameWorld.stage == 2 || GameWorld.stage == 3
				|| GameWorld.stage == 4 || GameWorld.stage == 6)
			skyOffset = 0;
	}

	public final void loadScenes() {
		sceneImage1 = null;
		sceneImage2 = null;
		sceneImage3 = null;

		resetSkyOffset();

		// Stage 3 uses only scene 1 and stage 5 has no background. Stage 7 also loads scene 3 for
		// its animation, and every other stage loads scenes 1 and 2.
		switch (GameWorld.stage) {
		case 3:
			loadScene1();
			break;
		case 5:
			// 该关卡不加载背景
			break;
		case 7:
			loadScene1();
			loadScene2();
			sceneImage3 = GraphicsUtil.loadImage("/map/" + GameWorld.stage
					+ "/scene3.png");
			GraphicsUtil
					.loadImage("/map/" + GameWorld.stage + "/scene4.png");
			break;
		default:
			loadScene1();
			loadScene2();
			break;
		}
		// Requests collection of the images released above.
		System.gc();
	}

	public final void releaseScenes() {
		sceneImage1 = null;
		sceneImage2 = null;
		sceneImage3 = null;
		System.gc();
	}

	public final void releaseMapData() {
		tileDefs = null;
		cells = null;
		hotspots = null;

		if (tileSheets != null) {
			for (int i = 0; i < tileSheets.length; i++) {
				// Images are cleared on each slot first, so any other holder of these slot objects
				// also sees no image.
				tileSheets[i].image = null;
			}
		}
		tileSheets = null;
		tileGrid = null;
	}

	private void loadScene1() {
		sceneImage1 = GraphicsUtil.loadImage("/map/" + GameWorld.stage
				+ "/scene1.png");
		scene1Width = sceneImage1.getWidth();
		scene1Height = sceneImage1.getHeight();
	}

	private void loadScene2() {
		sceneImage2 = GraphicsUtil.loadImage("/map/" + GameWorld.stage
				+ "/scene2.png");
		scene2Width = sceneImage2.getWidth();
		scene2Height = sceneImage2.getHeight();
	}

	// ========== 相机更新 ==========

	public final void updateCamera() {
		// Stages 1 and 2 scroll only scene 2 and stage 3 only scene 1. Stages 4 and 6 scroll scene
		// 1 by one pixel and scene 2 by two, and other stages do not scroll.
		switch (GameWorld.stage) {
		case 1:
		case 2:
			scrollScene2(1);
			break;
		case 3:
			scrollScene1(1);
			break;
		case 4:
		case 6:
			scrollScene1(1);
			scrollScene2(2);
			break;
		}

		// Stored only after scrolling, because the scroll methods compare the previous position
		// with the current one.
		lastCameraX = GameWorld.cameraX;
		lastCameraY = GameWorld.cameraY;

		int camX = GameWorld.cameraX;
		int camY = GameWorld.cameraY;

		// Drawing starts up to maxTileWidth pixels left of the camera. With maxTileWidth 32 and
		// camX 100, startCol is ((100-32)>>4)+1 = 5 and offsetX is 80-100 = -20.
		startCol = (camX < maxTileWidth) ? 0 : ((camX - maxTileWidth) >> 4) + 1;
		startRow = (camY < maxTileHeight) ? 0 : ((camY - maxTileHeight) >> 4) + 1;
		offsetX = (startCol << 4) - camX;
		offsetY = (startRow << 4) - camY;

		// Continuing the example on a 240-pixel screen: (240+20)/16 is 16, not 0, so viewCols is
		// 17, covering pixels -20 to 252.
		viewCols = (Screen.width - offsetX) / 16 == 0 ? (Screen.width
				- offsetX)
				>> 4
				: ((Screen.width - offsetX) >> 4) + 1;
		viewRows = (Screen.height - offsetY) / 16 == 0 ? (Screen.height
				- offsetY)
				>> 4
				: ((Screen.height - offsetY) >> 4) + 1;

	}

	private void scrollScene1(int step) {
		// Moves one pixel per frame in the camera's horizontal direction, wrapping at either end
		// of the image.
		if (lastCameraX < GameWorld.cameraX) {
			scrollX1 += 1;
			if (scrollX1 >= scene1Width) {
				scrollX1 = 0;
			}
		} else if (lastCameraX > GameWorld.cameraX) {
			scrollX1 -= 1;
			if (scrollX1 <= 0) {
				scrollX1 = scene1Width;
			}
		}
		// Example: a 100-pixel image at scrollX1 30 on a 240-pixel screen gives span1 70, loops1 1
		// and remainder1 70. The pieces are then drawn at x 0, 70 and 170.
		span1 = scene1Width - scrollX1;
		loops1 = (Screen.width - span1) / scene1Width;
		remainder1 = (Screen.width - span1) % scene1Width;
	}

	private void scrollScene2(int step) {
		if (lastCameraX < GameWorld.cameraX) {
			scrollX2 += step;
			if (scrollX2 >= scene2Width) {
				scrollX2 = 0;
			}
		} else if (lastCameraX > GameWorld.cameraX) {
			scrollX2 -= step;
			if (scrollX2 <= 0) {
				scrollX2 = scene2Width;
			}
		}
		span2 = scene2Width - scrollX2;
		loops2 = (Screen.width - span2) / scene2Width;
		remainder2 = (Screen.width - span2) % scene2Width;

		// On stages other than 2, 3, 4 and 6, vertical camera movement adjusts skyOffset. Moving
		// down lowers it toward 0 and moving up raises it toward 20.
		if (GameWorld.stage != 2 && GameWorld.stage != 3
				&& GameWorld.stage != 4 && GameWorld.stage != 6) {
			if (lastCameraY < GameWorld.cameraY) {
				skyOffset -= 1;
				if (skyOffset < 0) {
					skyOffset = 0;
					return;
				}
			} else if (lastCameraY > GameWorld.cameraY) {
				skyOffset += 1;
				if (skyOffset > 20) {
					skyOffset = 20;
					return;
				}
			}
		}
	}

	// ========== 渲染 ==========

	public final void paint(Graphics g) {
		GraphicsUtil.fillScreen(g, 1052688);

		switch (GameWorld.stage) {
		case 1:
			g.setColor(205119);
			// Stage 1 paints a sky band down to the height of scene 1 plus 23 plus the current
			// skyOffset, then draws the images over it.
			g.fillRect(0, 0, Screen.width, scene1Height + 23 + skyOffset);
			drawBackdrop(g, 0);
			drawTiledForeground(g, scene1Height);
			break;
		case 2:
			drawBackdrop(g, 0 - GameWorld.cameraY);
			drawTiledForeground(g, scene1Height - GameWorld.cameraY);
			break;
		case 3:
			drawTiledBackdrop(g, -GameWorld.cameraY);
			break;
		case 4:
			drawTiledBackdrop(g, 0);
			drawTiledForeground(g, scene1Height - 75);
			break;
		case 5:
			break;
		case 6:
			drawTiledBackdrop(g, 0);
			drawTiledForeground(g, Screen.height - scene2Height);
			break;
		case 7:
		{
			drawBackdrop(g, (Screen.height - sceneImage1.getHeight()) / 2 );
			
			//动画部分
			if (frameCounter < 15) {
				frameCounter++;
			} else {
				frameCounter = 0;
			}

			// Only frames 10 to 13 and 15 draw anything. Frames 10 and 15 fill the screen with
			// scene 3, and frames 11 to 13 draw a 64 by 80 frame of scene 2 at source x 0, 64 and
			// 128.
			if (frameCounter < 6 || frameCounter == 14) {
				break;
			}
			// 第 6~9 帧不绘制动画
			if (frameCounter == 6 || frameCounter == 8
					|| (frameCounter == 7 || frameCounter == 9)) {
				break;
			}
			if (frameCounter == 10) {
				GraphicsUtil.tileFill(g, sceneImage3, 0, 0, Screen.width,
						Screen.height);
			} else if (frameCounter == 15) {
				GraphicsUtil.tileFill(g, sceneImage3, 0, 0, Screen.width,
						Screen.height);
			}
			else {
				GraphicsUtil.drawRegionSafe(
						g, 
						sceneImage2, 
						(frameCounter - 6 - 5) * 64, 
						0, 
						64, 
						80, 
						0, 
						(Screen.width - sceneImage1.getWidth()) / 2 + 40 + 77, 
						(Screen.height - sceneImage1.getHeight()) / 2 + 156, 
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
			break;
		}
	}

	/** 绘制磁砖地图层 */
	public final void paintTiles(Graphics g) {
		for (int layer = 0; layer < tileGrid.length; layer++) {
			for (int row = 0; row < viewRows; row++) {
				for (int col = 0; col < viewCols; col++) {
					// Cells beyond the grid are skipped, which happens near the right and bottom
					// map edges.
					if (col + startCol >= cellCols
							|| row + startRow >= cellRows)
						continue;
					if (tileGrid[layer][col + startCol][row + startRow] == 0)
						continue;

					int screenX = (col << 4) + offsetX;
					int screenY = (row << 4) + offsetY + Fighter.shakeOffset;

					short tileId = tileGrid[layer][col + startCol][row
							+ startRow];
					if (tileId == 0)
						continue;

					// 查找切块定义
					SpriteData def = null;
					// Scans from the end, so if two definitions share an id the later one is used.
					// The sheet is then chosen the same way, by matching kind.
					for (int i = tileDefs.length - 1; i >= 0; i--) {
						if (tileDefs[i].tileId == tileId) {
							def = tileDefs[i];
							break;
						}
					}

					// 查找图集图像
					ImageSlot slot = null;
					for (int i = tileSheets.length - 1; i >= 0; i--) {
						if (tileSheets[i].kind == def.kind) {
							slot = tileSheets[i];
							break;
						}
					}

					byte flipX = def.flipX;
					byte flipY = def.flipY;
					int transform;
					// The flip bytes map to MIDP transforms. X only mirrors horizontally, y only
					// gives a vertical flip through mirror plus a 180-degree rotation, both give a
					// 180-degree rotation, and any other value draws untransformed.
					if (flipX == 0 && flipY == 0)
						transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
					else if (flipX == 1 && flipY == 0)
						transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
					else if (flipX == 0 && flipY == 1)
						transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
					else if (flipX == 1 && flipY == 1)
						transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
					else
						transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;

					// 裁剪图集部分绘制
					GraphicsUtil.drawRegionSafe(g, slot.image, def.srcX,
							def.srcY, def.width, def.height, transform, screenX,
							screenY, 0);
				}
			}
		}

		// Debug outlines of every hotspot, moved from map to screen coordinates by subtracting the
		// camera position.
		if (Screen.debugMode) {
			g.setColor(65535);
			for (int i = 0; i < hotspots.length; i++) {
				for (int j = 0; j < hotspots[i].length; j++) {
					g.drawRect(
							hotspots[i][j].x - GameWorld.cameraX,
							hotspots[i][j].y - GameWorld.cameraY,
							hotspots[i][j].width,
							hotspots[i][j].height);
				}
			}
		}
	}

	// ========== 图像加载 ==========

	public static void loadSheetImages(ImageSlot[] slots) {
		if (slots == null)
			return;
		for (int i = 0; i < slots.length; i++) {
			// Slots that already hold an image are not reloaded, so calling this again does
			// nothing for them.
			if (slots[i].image == null) {
				slots[i].image = GraphicsUtil.loadImage(slots[i].name);
			}
		}
	}

	// ========== 状态重置 ==========

	public final void resetState() {
		scene1Width = 0;
		scene1Height = 0;
		scrollX1 = 0;
		loops1 = 0;
		remainder1 = 0;
		span1 = 0;

		scene2Width = 0;
		scene2Height = 0;
		scrollX2 = 0;
		span2 = 0;
		loops2 = 0;
		remainder2 = 0;

		frameCounter = 0;
		// Restored to 20, then set back to 0 for stages 2, 3, 4 and 6 by resetSkyOffset.
		skyOffset = 20;
		resetSkyOffset();
	}

	// ========== 背景绘制 ==========

	private void drawBackdrop(Graphics g, int offsetY) {
		if (sceneImage1 == null)
			return;
		// Centred horizontally on the screen, with its top edge at the given y.
		g.drawImage(sceneImage1, Screen.width >> 1, offsetY
				+ Fighter.shakeOffset, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawTiledBackdrop(Graphics g, int offsetY) {
		// Draws the scrolled tail of scene 1 at x 0, then the leading remainder at the right, then
		// whole copies in between; scrollScene1 has a worked example.
		if (span1 > 0) {
			GraphicsUtil
					.drawRegionSafe(g, sceneImage1, scrollX1, 0, span1,
							scene1Height, 0, 0, offsetY
									+ skyOffset + Fighter.shakeOffset,
							0);
		}
		if (remainder1 > 0) {
			GraphicsUtil.drawRegionSafe(g, sceneImage1, 0, 0, remainder1,
					scene1Height, 0, scene1Width - scrollX1
							+ loops1 * scene1Width, offsetY + skyOffset
							+ Fighter.shakeOffset, 0);
		}
		for (int i = 0; i < loops1; i++) {
			g.drawImage(sceneImage1, i * scene1Width + span1, offsetY
					+ skyOffset + Fighter.shakeOffset, 0);
		}
	}

	/**
	 * Uses the same three-piece layout as drawTiledBackdrop, with scene 2 and its scroll state.
	 */
	private void drawTiledForeground(Graphics g, int offsetY) {
		if (span2 > 0) {
			GraphicsUtil
					.drawRegionSafe(g, sceneImage2, scrollX2, 0, span2,
							scene2Height, 0, 0, offsetY
									+ skyOffset + Fighter.shakeOffset,
							0);
		}
		if (remainder2 > 0) {
			GraphicsUtil.drawRegionSafe(g, sceneImage2, 0, 0, remainder2,
					scene2Height, 0, scene2Width - scrollX2
							+ loops2 * scene2Width, offsetY + skyOffset
							+ Fighter.shakeOffset, 0);
		}
		for (int i = 0; i < loops2; i++) {
			g.drawImage(sceneImage2, i * scene2Width + span2, offsetY
					+ skyOffset + Fighter.shakeOffset, 0);
		}
	}
}
