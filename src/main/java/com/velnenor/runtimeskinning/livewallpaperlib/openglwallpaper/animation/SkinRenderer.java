/*
 * Drives an OpenGL wallpaper that shows one skin: onSurfaceCreated creates the layout selector,
 * and rebuildSession then starts a LayoutLoader for the layout it picks. Each drawFrame runs
 * queued tasks, reacts to size changes and advances the loader. Once the loader is done, the frame
 * plays the old scene's transition out and then swaps in the new scene, its overlays and its
 * modifier updaters. The loader, the current scene and the layer set are shared between the render
 * thread and callers, and are guarded by synchronizing on this renderer. The layout selector must
 * exist before any rebuild, which is why onSurfaceCreated and reload create it first.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.content.Context;
import android.view.MotionEvent;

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

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkinRenderer
        implements android.opengl.GLSurfaceView.Renderer
{

    private final Context context;
    private final Wallpaper glView;
    private final int skinId;
    private final TextureManager textures;
    private final SoundBank soundBank;
    private final EventRouter eventRouter;
    private final ScreenLayout layout;
    private final Camera camera;
    private final GestureHandler gestureHandler;
    private final EventQueue eventQueue;
    /**
     * Created in onSurfaceCreated and reload; rebuildSession dereferences it, so no rebuild can
     * run before one of them.
     */
    private LayoutSelector layoutSelector;
    /**
     * Non-null while a layout is loading; applySession sets it back to null once the new scene is
     * in place.
     */
    private LayoutLoader session;
    private LayoutScene currentScene;
    /**
     * Layer set of the last applied layout, passed to each new loader; reload and reset clear it
     * first, so their loader receives null.
     */
    private LayerSet skinData;
    /**
     * Starts true so the first drawFrame sets the viewport and projection and forces a rebuild.
     */
    private boolean sizeDirty;
    /**
     * Keeps resume and pause from starting or stopping the router twice; applySession reads it to
     * leave a paused renderer's router stopped.
     */
    private boolean started;
    /**
     * Remembered so a newly applied scene is told again that the device is locked.
     */
    private boolean deviceLocked;

    public SkinRenderer(Context context, Wallpaper glView, int skinId)
    {
        sizeDirty = true;
        started = false;
        deviceLocked = false;
        this.context = context;
        this.glView = glView;
        this.skinId = skinId;
        textures = new TextureManager();
        soundBank = new SoundBank();
        eventRouter = new EventRouter(context, glView);
        layout = new ScreenLayout(eventRouter, glView);
        camera = new Camera();
        gestureHandler = new GestureHandler(context, layout);
        eventQueue = new EventQueue();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        layoutSelector = LayoutSelectorFactory.create(context, skinId);
        camera.init();
        rebuildSession(true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        // The non-short-circuit OR always calls setSurfaceSize and keeps a flag that is already
        // set, even when this call returns false.
        sizeDirty = layout.setSurfaceSize(width, height) | sizeDirty;
    }

    public void reload()
    {
        // Cleared before the rebuild so the new loader starts without the previous layer set; all
        // textures and the scene are dropped before a forced rebuild.
        skinData = null;
        layoutSelector = LayoutSelectorFactory.create(context, skinId);
        textures.releaseAll();
        releaseScene();
        rebuildSession(true);
    }

    public void queueEvent(Runnable task)
    {
        // The task runs at the start of the next drawFrame on the render thread; requestRender
        // asks for that frame.
        eventQueue.post(task);
        glView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl10)
    {
        drawFrame(true);
    }

    public boolean drawFrame(boolean clear)
    {
        // Queued tasks run before any size or session handling, so their effects are seen by this
        // same frame.
        eventQueue.runPending();
        if (sizeDirty)
        {
            sizeDirty = false;
            int size[] = layout.getViewport();
            camera.setViewport(0, 0, size[0], size[1]);
            camera.setProjection(layout.getFieldOfView(), 0.0F, 0.0F, -1F, 0.0F, 0.0F, 0.0F, 0.0F, -1F, 0.0F, 0.1F, 100F);
            // After a size change the scene is dropped and a forced rebuild starts, so the next
            // scene is built for the new viewport.
            releaseScene();
            rebuildSession(true);
        }
        synchronized (this)
        {
            // For example, with an old scene on screen and a finished loader, the first frame
            // dispatches the transition-out event and starts it. Later frames call transitionOut
            // until it returns true, and then applySession swaps scenes. With no scene, the loaded
            // layout is applied at once.
            if (session != null)
            {
                session.update();
                if (session.isLoaded())
                {
                    if (currentScene == null)
                    {
                        applySession();
                    } else
                    if (!currentScene.isTransitionStarted())
                    {
                        eventRouter.dispatch(WallpaperEvent.ON_LAYOUT_TRANSITION_OUT);
                        currentScene.transitionOut();
                    } else
                    if (currentScene.transitionOut())
                    {
                        applySession();
                    }
                }
                // Keeps asking for frames while a loader exists, so loading and transitions
                // advance without outside triggers.
                glView.requestRender();
            }
            textures.uploadLoaded();
            if (currentScene == null)
            {
                // Returns false when there is nothing to draw and true after the scene is drawn.
                return false;
            } else
            {
                // Without clear, the scene draws over the existing contents.
                if (clear)
                {
                    camera.clear();
                }
                currentScene.draw(camera);
                return true;
            }
        }
    }

    public void setOffset(float offset)
    {
        gestureHandler.setOffset(offset);
    }

    public synchronized void resume()
    {
        if (!started)
        {
            // The gesture handler is resumed only on the change from stopped to started, as is the
            // router.
            gestureHandler.resume();
            eventRouter.start();
            started = true;
        }
    }

    public synchronized void pause()
    {
        if (started)
        {
            eventRouter.stop();
            started = false;
        }
    }

    public void destroy()
    {
        // Pausing first stops the router before it is reset below.
        pause();
        textures.cancelLoads();
        soundBank.release();
        releaseScene();
        eventRouter.reset();
        gestureHandler.destroy();
    }

    public void reset()
    {
        skinData = null;
        // A non-forced rebuild, which is skipped when the selected layout is already loading or
        // already shown.
        rebuildSession(false);
    }

    public void onTouch(TouchEvent event)
    {
        gestureHandler.onTouch(event);
        // Gesture handling always sees the touch; when toSceneCoordinates gives null, neither the
        // router nor the hit test does.
        float local[] = layout.toSceneCoordinates(event.touchX, event.touchY);
        if (local != null)
        {
            SceneTouchEvent localEvent = new SceneTouchEvent(event.action, local[0], local[1]);
            eventRouter.onTouch(localEvent);
            // The hit test uses screen coordinates and runs only if no earlier handler set a hit.
            if (currentScene != null && event.hitResult == 0 && event.action != MotionEvent.ACTION_UP)
            {
                event.hitResult = currentScene.hitTest(event.touchX, event.touchY);
            }
        }
    }

    public void forwardTouch(TouchEvent event)
    {
        eventRouter.onSpriteTouch(event);
    }

    public void setDeviceLocked(boolean locked)
    {
        deviceLocked = locked;
        eventRouter.dispatch(locked ? WallpaperEvent.ON_DEVICE_LOCKED : WallpaperEvent.ON_DEVICE_UNLOCKED);
    }

    /**
     * Example: a loader for layout 3 is running and the selector returns 3, so a non-forced call
     * returns early; if it returns 4, that loader is cancelled and one for 4 is created. With no
     * loader, a non-forced call returns early when the current scene already shows the target.
     * Forcing skips both checks.
     */
    private synchronized void rebuildSession(boolean force)
    {
        int target = layoutSelector.selectLayout(context);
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
        session = new LayoutLoader(context, glView, textures, soundBank, layout, target, skinData);
    }

    /**
     * Must run only with a finished, non-null session; it takes over that session's scene, layer
     * set and camera settings.
     */
    private synchronized void applySession()
    {
        releaseScene();
        currentScene = session.getScene();
        skinData = session.getLayerSet();
        camera.applySettings(session.getCameraSettings());
        // The router and sound bank are emptied first, so only overlays and updaters of the new
        // layout stay registered.
        eventRouter.reset();
        soundBank.clear();
        for (Scene action : skinData.getActions())
        {
            Overlay overlay = createOverlay(action);
            // Actions of other types give null and are skipped.
            if (overlay != null)
            {
                eventRouter.registerOverlay(overlay);
            }
        }
        List<LayerGroup> layers = skinData.getLayers();
        SpriteLayer sprites[] = currentScene.getSpriteLayers();
        // Layer groups and sprite layers are paired by index, so the scene needs at least as many
        // sprite layers as there are groups.
        for (int i = 0; i < layers.size(); i++)
        {
            applyLayer(layers.get(i), sprites[i]);
        }

        // The router is started for the events dispatched below and stopped again if the renderer
        // is paused.
        eventRouter.start();
        eventRouter.registerUpdater(layout.getUpdater());
        eventRouter.dispatch(WallpaperEvent.ON_LAYOUT_TRANSITION_IN);
        if (deviceLocked)
        {
            eventRouter.dispatch(WallpaperEvent.ON_DEVICE_LOCKED);
        }
        if (!started)
        {
            eventRouter.stop();
        }
        // Clearing the session ends the loading branch of drawFrame; textures not named by the new
        // layer set's sources are then released.
        session = null;
        textures.releaseUnused(skinData.collectSources());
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
     * Only SOUND and URL actions produce overlays; each gets all of the action's handlers.
     */
    private Overlay createOverlay(Scene action)
    {
        Overlay overlay = null;
        switch (action.type)
        {
            case SOUND:
                // The id returned by the sound bank is what the overlay plays.
                int sound = soundBank.load(context, action.resourceId);
                overlay = new SoundOverlay(soundBank, sound);
                break;

            case URL:
                // The action's resource id names a string resource that holds the URI.
                overlay = new UrlOverlay(context, android.net.Uri.parse(context.getString(action.resourceId)));
                break;

            default:
                return null;
        }
        for (EventHandler handler : action.handlers)
        {
            overlay.addHandler(handler);
        }
        return overlay;
    }

    private void applyLayer(
            LayerGroup layer,
            SpriteLayer sprites
    )
    {
        // The reciprocal of the frame height: px over it are scene units.
        float absoluteScale = 1.0F / sprites.getFrameHeight();
        // Scene width serves as the relative scale, next to the per-pixel absolute scale.
        float relativeScale = sprites.getSceneWidth();
        List<SkinLayer> skinLayers = layer.getLayers();
        SpriteNode nodes[] = sprites.getNodes();
        // Skin layers and sprite nodes are paired by index, so nodes must have at least as many
        // entries.
        for (int index = 0; index < skinLayers.size(); index++)
        {
            applyModifiers(relativeScale, absoluteScale, skinLayers.get(index), nodes[index]);
        }
    }

    private void applyModifiers(
            float relativeScale,
            float absoluteScale,
            SkinLayer layer,
            SpriteNode node
    )
    {
        for (Modifier modifier : layer.getModifiers())
        {
            try
            {
                // A modifier that fails prepare or throws is logged and skipped; the rest of the
                // layer's modifiers still run.
                if (!modifier.prepare(relativeScale, absoluteScale))
                {
                    SystemLibraryCheck.logInfo("Failed to validate Modifier.");
                } else
                {
                    eventRouter.registerUpdater(ModifierFactory.create(modifier, node));
                }
            }
            catch (ModifierException e)
            {
                SystemLibraryCheck.logError("Failed to initialize modifier.", e);
            }
        }
        // The recursion walks both trees together: child i of the layer is paired with child i of
        // the node.
        List<SkinLayer> list = layer.getChildren();
        for (int index = 0; index < list.size(); index++)
        {
            applyModifiers(relativeScale, absoluteScale, list.get(index), node.getChild(index));
        }
    }
}
