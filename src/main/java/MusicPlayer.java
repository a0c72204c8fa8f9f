/*
 * Plays background music through a single lazily created instance. play tears down any current
 * Player, builds a new one from a class-path resource, realizes and prefetches it, starts it, and
 * then applies the shared volume level. stop and play share the player field: stop closes the
 * player and clears it. I/O and media errors are only printed, so a failed play leaves no music
 * running.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MusicPlayer - MIDI背景音乐播放器(单例)
 * 支持加载MIDI资源、播放/停止、音量控制
 */
public final class MusicPlayer {

    /** MIDI播放器实例 */
    private Player player;
    /** 音量控制 */
    private VolumeControl volume;
    /** 音量等级 */
    public static byte volumeLevel = 1;

    /** 单例实例 */
    private static MusicPlayer instance;

    /** 音乐资源路径: 0=主界面, 1=游戏, 2=BOSS */
    public static String[] TRACKS = {"/music/menu.mid", "/music/game.mid", "/music/boss.mid"};

    private MusicPlayer() {
    }

    /**
     * 获取MusicPlayer单例实例
     * @return 单例实例
     */
    public static MusicPlayer getInstance() {
        // The instance is created on first use. Calls must come from one thread, since there is no
        // locking.
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * 加载并播放MIDI音乐
     * @param resourcePath 资源路径
     * @param mimeType      MIME类型
     * @param loop          是否循环
     */
    public final void play(String resourcePath, String mimeType, boolean loop) {
        InputStream is = this.getClass().getResourceAsStream(resourcePath);
        try {
            // The old player is stopped and closed first, so only one track plays at a time.
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
            this.player = Manager.createPlayer(is, mimeType);
            if (loop) {
                // In MMAPI, a loop count of -1 repeats the track indefinitely. When loop is false,
                // the default count plays it once.
                this.player.setLoopCount(-1);
            }
            this.player.realize();
            this.player.prefetch();
            this.volume = (VolumeControl) this.player.getControl("VolumeControl");
            this.player.start();
            is.close();
            // Volume is volumeLevel times 30: level 1 gives 30 and level 3 gives 90. MMAPI
            // VolumeControl clamps values above 100.
            this.volume.setLevel(volumeLevel * 30);
            // With sound switched off, the track is still loaded and started, then stopped and
            // closed at once.
            if (!GameMidlet.soundOn) {
                stop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用音量到播放器
     */
    public final void applyVolume() {
        // The null check covers calls made before any track has been played.
        if (this.volume != null) {
            this.volume.setLevel(volumeLevel * 30);
        }
    }

    /**
     * 停止播放并关闭播放器
     */
    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
            this.player.close();
            this.player = null;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

}
