/*
 * Boots the game: create blocks until the loading-screen atlas is ready, starts caching spine
 * skeleton data on a background thread, queues the startup atlases, fonts and audio, then shows
 * the startup loading screen. pause stops all playback and flushes settings, resume restarts
 * playback only when focused, and dispose unloads the paths in Assets' unload list.
 */
package com.misalix.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.SpineData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainGame extends BaseGame {
    public static void onLoadResourceOK(){

        PlatformDC.get().getPlayer().waitFinish(Utils.getAssetManager());

    }

    @Override
    public void create() {
        super.create();
        PlatformDC.get().init2();
        //preloading some resource
        assetManager.load(Assets.loading_ui, TextureAtlas.class);
        PlatformUtils.call0(20);
        // Blocks until loading_ui is loaded, because prepareSpines reads its bgBar region right
        // after.
        assetManager.finishLoading();
        loadResource();
        setScreen(new StartGameLoadingScreen(this));
        switchScreen();
    }

    @Override
    public void dispose() {
        unloadResource();
        super.dispose();
    }

    void loadAudios(){
        for(String sound : Assets.music_files) assetManager.load(Assets.MUSIC_PREFIX+sound, Music.class);
        for(String sound : Assets.sound_files) assetManager.load(Assets.SOUND_PREFIX + sound, Sound.class);
    }
    public void loadResource(){
        // Must run first because it reads the already-loaded loading_ui atlas; after it, the audio
        // files are only queued on the asset manager, not finished here.
        prepareSpines();
        Array<String> fs = Assets.getLoadAtlasNames();
        for(int i=0; i<fs.size; i++) Utils.load(fs.get(i), TextureAtlas.class);
        Array<String> bms = Assets.getLoadBMNames();
        for(int i=0; i<bms.size; i++) Utils.load(bms.get(i), BitmapFont.class);
        loadAudios();
    }

    @Override
    public void pause() {
        super.pause();
        // Playback is paused and the settings flushed together, so stored settings are written
        // whenever the app is paused.
        PlatformDC.get().getPlayer().pauseAll();
        PlatformDC.get().getSettings().flush();
        System.out.println("main game pause");
    }

    void prepareSpines(){
        Collection<SpineData> spineDatas = PlatformDC.get().csv().getSpineDataList();
        TextureAtlas.AtlasRegion barBG = assetManager.get(Assets.loading_ui, TextureAtlas.class).findRegion("bgBar");
        final AttachmentLoader loader = new DoomyAttachmentLoader(barBG);
        final List<SpineData> part = new ArrayList<>();
        Set<String> ignore = new HashSet<>(5);
        //skip spines using these atlases
        ignore.add(Assets.submarine);
        ignore.add(Assets.kongfu);
        ignore.add(Assets.robot);
        ignore.add(Assets.CA);
        ignore.add(Assets.bg_tower);
        ignore.add(Assets.bg_robot);

        // Filtering happens on the calling thread before the worker starts, so the worker only
        // reads the finished part list and the shared loader.
        for(SpineData spineData : spineDatas) {
            if ( !ignore.contains(spineData.spineAtlas())) part.add(spineData);
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread and caches the remaining spines in list order; create
                // carries on without waiting for it.
                for(int i=0; i<part.size(); i++) {
                    PlatformDC.get().cacheSkeletonData(part.get(i), loader);
                }
            }
        })).start();
    }
    @Override
    public void resume() {
        super.resume();
        // Playback resumes only when the platform reports focus; otherwise it stays paused.
        if(PlatformUtils.isFocused(true)) PlatformDC.get().getPlayer().resumeAll();
        System.out.println("main game resume");

    }

    public void unloadResource() {
        Array<String> assets = Assets.getUnloadResourceNames();
        // Releases each listed path through Utils, then empties the temporary list.
        for(String path : assets) Utils.unload(path);
        assets.clear();
    }
}
