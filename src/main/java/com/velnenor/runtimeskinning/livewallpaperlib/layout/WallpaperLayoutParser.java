/*
 * Turns a wallpaper layout XML resource into a LayerSet of frames (LayerGroup), nested image
 * layers (SkinLayer), modifiers with their paths, triggers and actions. loadWallpaper runs one
 * pull-parser loop that tracks the current frame, a stack of open Image elements, the current
 * modifier or scene, and a list of inline points. For each recognised tag it calls a private
 * loader, which reads that tag's styled attributes and recycles the TypedArray. A path can come
 * either from Point children inside the layout or from a separate XML resource; the separate ones
 * are cached for the rest of the loadWallpaper call. Textures come from drawables, from XML
 * TextureRegion or TextureThumb descriptions, or from array resources that mix both.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIndices;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.Scene;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.action.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.Filter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.filter.TileFilters;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.Point;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.path.points.ValuePoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.EventHandler;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.event.WallpaperEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.core.value.IntValue;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.rendering.Texture;
import com.velnenor.runtimeskinning.livewallpaperlib.util.SystemLibraryCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only static methods, so no state is kept between calls; the path cache is a local of each
 * loadWallpaper call.
 */
public class WallpaperLayoutParser {
    /**
     * If parsing throws XmlPullParserException or IOException, the error is logged and whatever
     * was built up to that point is returned. An Image before any Frame is skipped, a Modifier
     * outside an open Image is skipped, and a Point is kept only while the current modifier got no
     * filter from a path attribute.
     */
    public static LayerSet loadWallpaper(Context context, int layoutId) {
        LayerSet layers = new LayerSet();
        // Holds the open Image layers. The top one is the parent for a nested Image and the target
        // for a Modifier; an Image start pushes it and its end tag pops it.
        Stack<SkinLayer> parents = new Stack<SkinLayer>();

        SkinLayer currentLayer = null;
        // A Trigger attaches to currentModifier if it is set, otherwise to scene. Opening an
        // Action clears currentModifier, and opening a Modifier inside an Image clears scene, so a
        // Trigger goes to whichever of the two was opened last.
        Modifier currentModifier = null;
        Scene scene = null;
        LayerGroup currentFrame = null;

        // Non-null only while the current modifier has no filter; it collects inline Point
        // children until a Path end tag turns them into a filter.
        List<Point> points = null;
        // Source modifiers read indexed points, all others plain value points.
        boolean indexedPoints = false;

        // Keyed by the path resource id plus the point kind. The same resource read as both value
        // points and indexed points is therefore parsed twice, but each kind is parsed at most
        // once per call.
        HashMap<PathKey, Filter> loadedPaths = new HashMap<PathKey, Filter>();

        try (XmlResourceParser xmlResourceParser = context.getResources().getXml(layoutId)) {
            while (true) {
                // TEXT and other event types fall through both switches and are ignored.
                int eventType = xmlResourceParser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        switch (xmlResourceParser.getName()) {
                            case "Frame":
                                // Missing width or height default to 0. The new group stays the
                                // target for top-level Images until the next Frame tag.
                                TypedArray frame = context.obtainStyledAttributes(xmlResourceParser, StyleableIndices.Frame);
                                float width = frame.getDimension(StyleableIndices.Frame_width, 0);
                                float height = frame.getDimension(StyleableIndices.Frame_height, 0);
                                currentFrame = new LayerGroup(width, height);
                                layers.addLayer(currentFrame);
                                frame.recycle();
                                break;
                            case "Image":
                                // An Image nested in another Image becomes that image's child;
                                // otherwise it goes straight into the frame. Pushing it afterwards
                                // makes it the parent for anything that follows until its end tag.
                                if (currentFrame != null) {
                                    currentLayer = loadImage(context, xmlResourceParser);
                                    if (currentLayer != null) {
                                        if (parents.size() != 0) {
                                            parents.peek().addChild(currentLayer);
                                        } else {
                                            currentFrame.addLayer(currentLayer);
                                        }
                                        parents.push(currentLayer);
                                    }
                                }
                                break;
                            case "Modifier":
                                if (parents.size() != 0) {
                                    currentModifier = loadModifier(context, xmlResourceParser, loadedPaths);
                                    if (currentModifier != null) {
                                        // A source modifier makes the following Point tags load as
                                        // IndexedPoint instead of ValuePoint.
                                        indexedPoints = currentModifier.isSource();
                                        parents.peek().addModifier(currentModifier);
                                        // If a path attribute already gave the modifier a filter,
                                        // inline points are ignored by setting the list to null.
                                        // Otherwise a fresh list starts, so points from an earlier
                                        // modifier never carry over.
                                        if (currentModifier.getFilter() == null) {
                                            points = new ArrayList<Point>();
                                        } else {
                                            points = null;
                                        }
                                    }
                                    scene = null;
                                }
                                break;
                            case "Trigger":
                                // A trigger is dropped when loadTrigger returns null or when
                                // neither a modifier nor a scene is current.
                                EventHandler trigger = loadTrigger(context, xmlResourceParser);
                                if (trigger != null) {
                                    if (currentModifier != null) {
                                        currentModifier.addHandler(trigger);
                                    } else if (scene != null) {
                                        scene.handlers.add(trigger);
                                    }
                                }
                                break;
                            case "Action":
                                // The scene is added to the layer set at once. Later Triggers
                                // attach to it until a Modifier is opened.
                                scene = loadAction(context, xmlResourceParser);
                                if (scene != null) {
                                    layers.addAction(scene);
                                    currentModifier = null;
                                } else {
                                    SystemLibraryCheck.logWarning("Could not load Action");
                                }
                                break;
                            case "Wallpaper":
                                TypedArray wp = context.obtainStyledAttributes(xmlResourceParser, StyleableIndices.Wallpaper);
                                // Uses 100 when the attribute is absent.
                                layers.setTransitionOutDuration(wp.getInt(StyleableIndices.Wallpaper_transitionOutDuration, 100));
                                wp.recycle();
                                break;
                            case "Point":
                                if (points != null) {
                                    // Each point's kind follows the indexedPoints flag set when
                                    // the current modifier was opened.
                                    points.add(indexedPoints ? loadIndexedPoint(context, xmlResourceParser) : loadPoint(context, xmlResourceParser));
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = xmlResourceParser.getName();
                        if (name.equals("Image")) {
                            if (!parents.isEmpty()) parents.pop();
                        } else if (name.equals("Path") && points != null) {
                            if (!points.isEmpty()) {
                                currentModifier.setFilter(loadPathFromPoints(points));
                            }
                        }
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            SystemLibraryCheck.logError("Failed to parse wallpaper layout.", e);
            return layers;
        }
        return layers;
    }

    private static Filter loadPathFromPoints(List<Point> points) {
        // Passes a copy, so points added to the caller's list later do not change the filter that
        // was built.
        return TileFilters.create(new ArrayList<>(points));
    }

    /**
     * Defaults when attributes are absent: id 0, x and y 0, scale 1, rotation 0, alpha 1. Without
     * src the layer gets a null source-image array.
     */
    private static SkinLayer loadImage(Context c, XmlResourceParser parser) {
        TypedArray a = c.obtainStyledAttributes(parser, StyleableIndices.Image);
        SourceImageId[] sourceImageIds = null;
        SkinLayer image;
        if (a.hasValue(StyleableIndices.Image_src)) {
            sourceImageIds = loadTextures(c, a.getResourceId(StyleableIndices.Image_src, 0));
        }
        image = new SkinLayer(a.getInt(StyleableIndices.Image_id, 0),
                sourceImageIds,
                a.getDimension(StyleableIndices.Image_x, 0),
                a.getDimension(StyleableIndices.Image_y, 0),
                a.getFloat(StyleableIndices.Image_scale, 1),
                a.getFloat(StyleableIndices.Image_rotation, 0),
                a.getFloat(StyleableIndices.Image_alpha, 1));
        a.recycle();
        return image;
    }

    /**
     * Chooses by resource type name. A drawable gives one id, and xml gives one SourceImageId
     * parsed by loadSourceImage. Any other type is read as a typed array, whose entries are each
     * an xml description or a plain id. For example, an array of three drawables yields a
     * three-element result in the same order.
     */
    private static SourceImageId[] loadTextures(Context c, int textureId) {
        String rName = c.getResources().getResourceTypeName(textureId);
        SourceImageId[] textures;
        switch (rName) {
            case "drawable":
                textures = new SourceImageId[1];
                textures[0] = new SourceImageId(textureId);
                break;
            case "xml":
                textures = new SourceImageId[1];
                textures[0] = loadSourceImage(c, textureId);
                break;
            default:
                TypedArray a = c.getResources().obtainTypedArray(textureId);
                int N = a.length();
                textures = new SourceImageId[N];
                for (int i = 0; i < N; i++) {
                    int id = a.getResourceId(i, 0);
                    if (c.getResources().getResourceTypeName(id).equals("xml")) {
                        textures[i] = loadSourceImage(c, id);
                    } else {
                        textures[i] = new SourceImageId(id);
                    }
                }
                a.recycle();
                break;
        }
        return textures;
    }


    /**
     * Copies each attribute that holds a decimal int into the modifier. The styleable index i is
     * used both to read the TypedArray and as the property id. Values of other types, such as the
     * path reference, are skipped by the loop. isSource() is called only after these properties
     * are set, and it chooses both the point kind and the cache key.
     */
    private static Modifier loadModifier(Context c, XmlResourceParser parser, Map<PathKey, Filter> loadedPaths) {
        TypedValue tv = new TypedValue();
        TypedArray a = c.obtainStyledAttributes(parser, StyleableIndices.Modifier);

        Modifier modifier = new Modifier();

        for (int i = 0; i < StyleableIndices.Modifier.length; i++) {
            if (a.hasValue(i)) {
                a.getValue(i, tv);
                switch (tv.type) {
                    case TypedValue.TYPE_INT_DEC:
                        modifier.setProperty(i, a.getInt(i, 0));
                        break;
                }
            }
        }
        if (a.hasValue(StyleableIndices.Modifier_path)) {
            int path = a.getResourceId(StyleableIndices.Modifier_path, 0);
            PathKey key = new PathKey(path, modifier.isSource());
            // On a cache hit, several modifiers share one Filter instance. A path resource that
            // yields no points is not cached and leaves the filter null, so the caller will then
            // collect inline Point children instead.
            Filter fp = loadedPaths.get(key);
            if (fp != null) {
                modifier.setFilter(fp);
            } else {
                fp = loadPath(c, path, modifier.isSource());
                if (fp != null) {
                    loadedPaths.put(key, fp);
                    modifier.setFilter(fp);
                }
            }
        }

        a.recycle();

        return modifier;
    }

    /**
     * The action type int defaults to -1 before ActionType.fromValue, and the source resource id
     * defaults to 0.
     */
    private static Scene loadAction(Context c, XmlResourceParser parser) {
        TypedArray a = c.obtainStyledAttributes(parser, StyleableIndices.Action);
        ActionType type = ActionType.fromValue(a.getInt(StyleableIndices.Action_actionType, -1));
        int source = a.getResourceId(StyleableIndices.Action_actionSrc, 0);
        a.recycle();

        return new Scene(type, source);
    }

    /**
     * A type of 0, which is also the default, sets setOnEnter to true. triggerOn is required:
     * without it the method logs and returns null. The event int is an ordinal into
     * WallpaperEvent.values(), so triggerOn=2 selects the third constant.
     */
    private static EventHandler loadTrigger(Context c, XmlResourceParser parser) {
        TypedArray a = c.obtainStyledAttributes(parser, StyleableIndices.Trigger);

        boolean setOnEnter = a.getInt(StyleableIndices.Trigger_type, 0) == 0;
        int event = a.getInt(StyleableIndices.Trigger_triggerOn, -1);
        int[] sprites;
        if (event == -1) {
            SystemLibraryCheck.logInfo("Aborting load of Trigger. Attributes are invalid.");
            a.recycle();
            return null;
        }

        TypedValue tv = new TypedValue();

        // A plain decimal gives a one-element sprite array. Any other value is treated as a
        // reference to an int-array resource. With no attribute at all the sprites are {0}.
        if (a.hasValue(StyleableIndices.Trigger_triggerSprite)) {
            a.getValue(StyleableIndices.Trigger_triggerSprite, tv);
            switch (tv.type) {
                case TypedValue.TYPE_INT_DEC:
                    sprites = new int[]{a.getInt(StyleableIndices.Trigger_triggerSprite, 0)};
                    break;
                default:
                    sprites = c.getResources().getIntArray(a.getResourceId(StyleableIndices.Trigger_triggerSprite, 0));
                    break;
            }
        } else {
            sprites = new int[]{0};
        }
        a.recycle();

        return new EventHandler(WallpaperEvent.values()[event], setOnEnter, sprites);
    }

    /**
     * Parses a separate Path XML resource into a filter. A Point outside a Path element is only
     * logged and is still added. A parse error keeps the points read before it. An empty list
     * returns null, which loadModifier treats as "no path".
     */
    private static Filter loadPath(Context c, int pathId, boolean indexedPoints) {
        List<Point> points = new ArrayList<>();

        try (XmlResourceParser xmlResourceParser = c.getResources().getXml(pathId)) {
            boolean inPath = false;
            while (true) {
                int eventType = xmlResourceParser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xmlResourceParser.getName();
                        if (name.equals("Path")) {
                            inPath = true;
                        } else if (name.equals("Point")) {
                            if (!inPath) {
                                SystemLibraryCheck.logInfo("Got point outside path?");
                            }
                            points.add(indexedPoints ? loadIndexedPoint(c, xmlResourceParser) : loadPoint(c, xmlResourceParser));
                        } else {
                            SystemLibraryCheck.logInfo("Unexpected tag in Path xml.");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlResourceParser.getName().equals("Path")) {
                            inPath = false;
                        }
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            SystemLibraryCheck.logError("Failed to parse Path.", e);
        }
        if (points.isEmpty()) {
            SystemLibraryCheck.logInfo("No points found");
            return null;
        } else {
            return loadPathFromPoints(points);
        }
    }

    /**
     * Returns null for an unexpected first tag, for a parse error, or when the document has no
     * start tag.
     */
    private static SourceImageId loadSourceImage(Context c, int spriteXmlId) {
        try (XmlResourceParser xmlResourceParser = c.getResources().getXml(spriteXmlId)) {
            while (true) {
                int eventType = xmlResourceParser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the first start tag is considered.
                        String name = xmlResourceParser.getName();
                        if (name.equals("TextureRegion")) {
                            return loadTextureRegion(c, xmlResourceParser);
                        } else if (name.equals("TextureThumb")) {
                            return loadTextureThumb(c, xmlResourceParser);
                        } else {
                            SystemLibraryCheck.logInfo("Unexpected tag in TextureRegion xml.");
                            return null;
                        }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            SystemLibraryCheck.logError("Failed to parse SourceImageId.", e);
        }
        return null;
    }

    /**
     * fullSrc is required, and thumbSrc falls back to fullSrc, so without a thumbnail the same
     * image serves for both. Each is resolved through loadTextures, and each must yield exactly
     * one entry. The result takes its full fields from the first entry and its thumb fields from
     * the second.
     */
    private static SourceImageId loadTextureThumb(Context c, XmlResourceParser parser) {
        TypedArray a = c.obtainStyledAttributes(parser, StyleableIndices.TextureThumb);
        int fullSrc = a.getResourceId(StyleableIndices.TextureThumb_fullSrc, -1);
        if (fullSrc == -1) {
            SystemLibraryCheck.logInfo("Got thumb without a source image");
            a.recycle();
            return null;
        }
        int thumbSrc = a.getResourceId(StyleableIndices.TextureThumb_thumbSrc, fullSrc);
        a.recycle();
        SourceImageId[] full = loadTextures(c, fullSrc);
        SourceImageId[] thumb = loadTextures(c, thumbSrc);
        if (full.length != 1 || thumb.length != 1) {
            SystemLibraryCheck.logInfo("Thumbnails may not refer to arrays");
            return null;
        } else {
            return new SourceImageId(full[0].fullId, full[0].fullImage, thumb[0].thumbId, thumb[0].thumbImage);
        }
    }

    /**
     * Display size and region width and height default to -1 when absent; the region offset and
     * the four trims default to 0. All of them are read as ints.
     */
    private static SourceImageId loadTextureRegion(Context c, XmlResourceParser xmlResourceParser) {
        TypedArray a = c.obtainStyledAttributes(xmlResourceParser, StyleableIndices.TextureRegion);
        int src = a.getResourceId(StyleableIndices.TextureRegion_textureSrc, 0);
        int[] sourceDims = new int[]{
                a.getInt(StyleableIndices.TextureRegion_textureDisplayWidth, -1),
                a.getInt(StyleableIndices.TextureRegion_textureDisplayHeight, -1)};
        int textureX = a.getInt(StyleableIndices.TextureRegion_textureX, 0);
        int textureY = a.getInt(StyleableIndices.TextureRegion_textureY, 0);
        int width = a.getInt(StyleableIndices.TextureRegion_textureWidth, -1);
        int height = a.getInt(StyleableIndices.TextureRegion_textureHeight, -1);
        int trimLeft = a.getInt(StyleableIndices.TextureRegion_textureTrimLeft, 0);
        int trimTop = a.getInt(StyleableIndices.TextureRegion_textureTrimTop, 0);
        int trimRight = a.getInt(StyleableIndices.TextureRegion_textureTrimRight, 0);
        int trimBottom = a.getInt(StyleableIndices.TextureRegion_textureTrimBottom, 0);
        a.recycle();
        return new SourceImageId(src, new Texture(sourceDims, textureX, textureY, width, height, trimLeft, trimTop, trimRight, trimBottom));
    }

    /**
     * The value's stored type chooses the reader: a float is read as is, a dimension is converted
     * by getDimension, and anything else is read as an int, so "5" becomes 5.0f. A missing value
     * also lands in the int branch and reads 0. A missing argument reads 0.
     */
    private static Point loadPoint(Context c, XmlResourceParser xmlResourceParser) {
        TypedArray a = c.obtainStyledAttributes(xmlResourceParser, StyleableIndices.Point);
        float argument = a.getFloat(StyleableIndices.Point_argument, 0);
        float value;

        TypedValue tv = new TypedValue();
        a.getValue(StyleableIndices.Point_value, tv);
        switch (tv.type) {
            case TypedValue.TYPE_FLOAT:
                value = a.getFloat(StyleableIndices.Point_value, 0);
                break;
            case TypedValue.TYPE_DIMENSION:
                value = a.getDimension(StyleableIndices.Point_value, 0);
                break;
            default:
                value = a.getInt(StyleableIndices.Point_value, 0);
                break;
        }

        a.recycle();

        return new ValuePoint(argument, value);
    }

    /**
     * The value is always read as an int and wrapped in IntValue. Unlike loadPoint, float and
     * dimension values get no special handling.
     */
    private static Point loadIndexedPoint(Context c, XmlResourceParser xmlResourceParser) {
        TypedArray a = c.obtainStyledAttributes(xmlResourceParser, StyleableIndices.Point);
        float argument = a.getFloat(StyleableIndices.Point_argument, 0);
        IntValue value = new IntValue(a.getInt(StyleableIndices.Point_value, 0), 1);

        a.recycle();

        return new IndexedPoint(argument, value);
    }
}
