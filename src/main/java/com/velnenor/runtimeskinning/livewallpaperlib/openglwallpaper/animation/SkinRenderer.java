package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.layout.LayerGroup;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.LayerSet;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.SkinLayer;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.selector.LayoutSelector;
import com.velnenor.runtimeskinning.livewallpaperlib.layout.selector.LayoutSelectorFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.EventRouter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.ModifierException;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Scene;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.SceneTouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.WallpaperEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.modifier.ModifierFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.Overlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.SoundOverlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.overlay.UrlOverlay;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.audio.SoundBank;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.TextureManager;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.SpriteNode;
import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the selected skin layout, loads replacements in the background, transitions between
 * scenes and routes touch and wallpaper events.
 */
public class SkinRenderer
        implements android.opengl.GLSurfaceView.Renderer
{

    private final Context context;
    private final Wallpaper glView;
    private final int skinIndex;
    private final TextureManager resources;
    private final SoundBank bitmapCache;
    private final EventRouter sceneGraph;
    private final ScreenLayout layout;
    private final Camera camera;
    private final GestureHandler gestureHandler;
    private final EventQueue eventQueue;
    private LayoutSelector skin;
    private LayoutLoader session;
    private LayoutScene currentScene;
    private LayerSet skinData;
    private boolean sizeDirty;
    private boolean started;
    private boolean deviceLocked;

    public SkinRenderer(Context context1, Wallpaper glView, int skinIndex)
    {
        sizeDirty = true;
        started = false;
        deviceLocked = false;
        context = context1;
        this.glView = glView;
        this.skinIndex = skinIndex;
        resources = new TextureManager();
        bitmapCache = new SoundBank();
        sceneGraph = new EventRouter(context, glView);
        layout = new ScreenLayout(sceneGraph, glView);
        camera = new Camera();
        gestureHandler = new GestureHandler(context, layout);
        eventQueue = new EventQueue();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        // A new surface always forces a fresh layout load.
        skin = LayoutSelectorFactory.create(context, skinIndex);
        camera.init();
        rebuildSession(true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        // The non-short-circuit OR always calls setSurfaceSize and keeps an unhandled resize
        // pending until drawFrame.
        sizeDirty = layout.setSurfaceSize(width, height) | sizeDirty;
    }

    public void reload()
    {
        // Drops the previous layer set, resources and scene before forcing a new load.
        skinData = null;
        skin = LayoutSelectorFactory.create(context, skinIndex);
        resources.releaseAll();
        releaseScene();
        rebuildSession(true);
    }

    public void queueEvent(Runnable task)
    {
        eventQueue.post(task);
        glView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl10)
    {
        drawFrame(true);
    }

    /**
     * Returns true only when a scene was drawn.
     */
    public boolean drawFrame(boolean complexDraw)
    {
        // Queued tasks run first, before this frame's resize handling and drawing.
        eventQueue.runPending();
        // A size change updates the camera and discards the scene, since the layout is rebuilt for
        // the new size.
        if (sizeDirty)
        {
            sizeDirty = false;
            int size[] = layout.getViewport();
            camera.setViewport(0, 0, size[0], size[1]);
            camera.setProjection(layout.getFieldOfView(), 0.0F, 0.0F, -1F, 0.0F, 0.0F, 0.0F, 0.0F, -1F, 0.0F, 0.1F, 100F);
            releaseScene();
            rebuildSession(true);
        }
        // session and currentScene are also changed by the synchronized helpers below.
        synchronized (this)
        {
            if (session != null)
            {
                session.update();
                if (session.isLoaded())
                {
                    // The first loaded scene is applied at once; otherwise the old scene first
                    // transitions out, and the new one is applied when transitionOut returns true.
                    if (currentScene == null)
                    {
                        applySession();
                    } else
                    if (!currentScene.isTransitionStarted())
                    {
                        sceneGraph.dispatch(WallpaperEvent.ON_LAYOUT_TRANSITION_OUT);
                        currentScene.transitionOut();
                    } else
                    if (currentScene.transitionOut())
                    {
                        applySession();
                    }
                }
                // Keeps frames coming while a session is pending, so loading and transitions
                // advance without other triggers.
                glView.requestRender();
            }
            resources.uploadLoaded();
            boolean flag;
            if (currentScene == null)
            {
                flag = false;
            } else
            {
                // Without complexDraw, the scene draws over the existing contents.
                if (complexDraw)
                {
                    camera.clear();
                }
                currentScene.draw(camera);
                flag = true;
            }
            return flag;
        }
    }

    public void setOffset(float offset)
    {
        gestureHandler.setOffset(offset);
    }

    /**
     * The started flag makes resume and pause idempotent.
     */
    public synchronized void resume()
    {
        if (!started)
        {
            gestureHandler.resume();
            sceneGraph.start();
            started = true;
        }
    }

    public synchronized void pause()
    {
        if (started)
        {
            sceneGraph.stop();
            started = false;
        }
    }

    public void destroy()
    {
        // Stops the router before resources and the scene are released.
        pause();
        resources.cancelLoads();
        bitmapCache.release();
        releaseScene();
        sceneGraph.reset();
        gestureHandler.destroy();
    }

    public void reset()
    {
        // Not forced, so the current session or scene is kept when the selected layout is
        // unchanged.
        skinData = null;
        rebuildSession(false);
    }

    public void onTouch(TouchEvent event)
    {
        gestureHandler.onTouch(event);
        float local[] = layout.toSceneCoordinates(event.touchX, event.touchY);
        if (local != null)
        {
            SceneTouchEvent localEvent = new SceneTouchEvent(event.action, local[0], local[1]);
            sceneGraph.onTouch(localEvent);
            // Action 1 is MotionEvent.ACTION_UP. The hit test uses screen coordinates and runs
            // only if no earlier handler set a hit.
            if (currentScene != null && event.hitResult == 0 && event.action != 1)
            {
                event.hitResult = currentScene.hitTest(event.touchX, event.touchY);
            }
        }
    }

    public void forwardTouch(TouchEvent event)
    {
        sceneGraph.onSpriteTouch(event);
    }

    public void setDeviceLocked(boolean locked)
    {
        // Kept so applySession can resend the lock state to a freshly reset router.
        deviceLocked = locked;
        sceneGraph.dispatch(locked ? WallpaperEvent.ON_DEVICE_LOCKED : WallpaperEvent.ON_DEVICE_UNLOCKED);
    }

    /**
     * With force the pending session is always replaced; otherwise loading is skipped when the
     * pending session, or else the current scene, already has the selected layout.
     */
    private synchronized void rebuildSession(boolean force)
    {
        int target = skin.selectLayout(context);
        if (session != null)
        {
            if (!force && session.getLayoutId() == target)
            {
                return;
            }
            session.cancel();
        } else
        if (!force && currentScene != null && currentScene.getLayoutId() == target)
        {
            return;
        }
        session = new LayoutLoader(context, glView, resources, bitmapCache, layout, target, skinData);
    }

    /**
     * Swaps in the loaded scene, rebuilds all overlays and modifiers on a reset router, then
     * releases resources the new layer set no longer uses.
     */
    private synchronized void applySession()
    {
        releaseScene();
        currentScene = session.getScene();
        skinData = session.getLayerSet();
        camera.applySettings(session.getCameraSettings());
        sceneGraph.reset();
        bitmapCache.clear();
        Iterator overlays = skinData.getActions().iterator();
        do
        {
            if (!overlays.hasNext())
            {
                break;
            }
            Scene overlayScene = (Scene)overlays.next();
            Overlay overlay = createElement(overlayScene);
            // Frames of other types give null and are skipped.
            if (overlay != null)
            {
                sceneGraph.registerOverlay(overlay);
            }
        } while (true);
        List layers = skinData.getLayers();
        SpriteLayer sprites[] = currentScene.getSpriteLayers();
        // Layer i drives sprite layer i; sprites needs at least as many entries as layers.
        for (int i = 0; i < layers.size(); i++)
        {
            applyLayer((LayerGroup)layers.get(i), sprites[i]);
        }

        // Started so the events below are dispatched.
        sceneGraph.start();
        sceneGraph.registerUpdater(layout.getUpdater());
        sceneGraph.dispatch(WallpaperEvent.ON_LAYOUT_TRANSITION_IN);
        if (deviceLocked)
        {
            sceneGraph.dispatch(WallpaperEvent.ON_DEVICE_LOCKED);
        }
        // A paused renderer stops the router again right after those events.
        if (!started)
        {
            sceneGraph.stop();
        }
        // Clearing the session ends the load and transition sequence until the next rebuild.
        session = null;
        resources.releaseUnused(skinData.collectSources());
    }

    private synchronized void releaseScene()
    {
        if (currentScene != null)
        {
            currentScene.release();
            currentScene = null;
        }
    }

    /**
     * Only SOUND and URL frames produce overlays; each gets all of the frame's handlers.
     */
    private Overlay createElement(Scene element)
    {
        Overlay spriteElement = null;
        switch (element.type)
        {
            case SOUND:
                int sound = bitmapCache.load(context, element.resourceId);
                spriteElement = new SoundOverlay(bitmapCache, sound);
                break;

            case URL:
                // resourceId names a string resource holding the URI.
                spriteElement = new UrlOverlay(context, android.net.Uri.parse(context.getString(element.resourceId)));
                break;

            default:
                return null;
        }
        for (Iterator iterator = element.handlers.iterator(); iterator.hasNext(); spriteElement.addHandler((EventHandler)iterator.next()));
        return spriteElement;
    }

    private void applyLayer(
            LayerGroup layer,
            SpriteLayer sprites
    )
    {
        // The reciprocal of the scale: a scale of 2 gives 0.5.
        float transientAlpha = 1.0F / sprites.getTransientScale();
        float transientOffset = sprites.getTransientOffset();
        List lset = layer.getLayers();
        SpriteNode renderedSprites[] = sprites.getNodes();
        for (int index = 0; index < lset.size(); index++)
        {
            // Skin layers pair with sprite nodes by index.
            applyModifiers(transientOffset, transientAlpha, (SkinLayer)lset.get(index), renderedSprites[index]);
        }
    }

    private void applyModifiers(
            float transientOffset,
            float transientAlpha,
            SkinLayer layer,
            SpriteNode node
    )
    {
        Iterator iterator = layer.getModifiers().iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            Modifier modifier = (Modifier)iterator.next();
            try
            {
                // A modifier that fails prepare or throws is logged and skipped; the rest still
                // register.
                if (!modifier.prepare(transientOffset, transientAlpha))
                {
                    SystemLibraryCheck.logInfo("Failed to validate Modifier.");
                } else
                {
                    sceneGraph.registerUpdater(ModifierFactory.create(modifier, node));
                }
            }
            catch (ModifierException e)
            {
                SystemLibraryCheck.logError("Failed to initialize modifier.", e);
            }
        } while (true);
        List list = layer.getChildren();
        for (int index = 0; index < list.size(); index++)
        {
            // Child layers map onto the node's children by index, down the whole tree.
            applyModifiers(transientOffset, transientAlpha, (SkinLayer)list.get(index), node.getChild(index));
        }
    }
}
